/*
 * Checks how ShareApiImpl stores the lists it fetches from TestServer, using the base URL and app
 * key from share.properties. A refused app key stores no row. A fetched list stores one row per
 * user, and fetching it again replaces that row. getWbList adds a second row, and removeItem
 * deletes one.
 */
package com.brasanix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.share.model.WeiboUserModel;
import com.brasanix.share.service.ShareApi;
import com.brasanix.share.service.impl.ShareApiImpl;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TestServer;

/** ShareApiImpl's lists in the share database. */
@RunWith(RobolectricTestRunner.class)
public class ShareApiImplTest {

    @Test
    public void listsAreKeptInShareDbAndRemoved() throws Exception {
        // TestServer.get is called before the API is built and before any request is made.
        TestServer.get();
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/brasanix/share/share.properties")) {
            settings.load(in);
        }
        String base = settings.getProperty("baseUrl");
        String key = settings.getProperty("appKey");
        ShareApi api = new ShareApiImpl(RuntimeEnvironment.getApplication());

        // a refused list saves nothing
        assertTrue(api.getWeiboList(0, "no-such-app", base).isEmpty());
        assertEquals(0, api.getSize());

        List weibos = api.getWeiboList(0, key, base);
        // The first record's user id is used so that the next calls refer to the same user.
        int userId = ((WeiboUserModel) weibos.get(0)).getUserId();
        assertEquals(1, api.getSize());
        assertEquals(userId, api.getItem(0).getUserId());
        // the same user's list again replaces its row
        api.getWeiboList(userId, key, base);
        assertEquals(1, api.getSize());

        // getWbList returns two items but stores only one new row, so the row count goes from 1 to
        // 2.
        assertEquals(2, api.getWbList(userId, key, base, "sina", "http://info_url/").size());
        assertEquals(2, api.getSize());

        // Index 1 is the row that getWbList added, leaving only the user's list row.
        api.removeItem(1);
        assertEquals(1, api.getSize());
    }
}
