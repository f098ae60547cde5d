package com.zalbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PageLoadShadow;
import standin.TestServer;

/** The offer wall as the app uses it (ZalbevoSdk), against the stand-in ad network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadShadow.class)
public class OfferWallTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private Application application;
    private Activity host;
    private WebView webView;
    private ServiceController<ZalbevoOfferHelpService> service;

    @Before
    public void setUp() throws Exception {
        TestServer.fresh(null);
        for (Field f : new Field[] {ZalbevoSession.class.getDeclaredField("instance"),
                AdTracker.class.getDeclaredField("gInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ZalbevoOfferHelpService.pendingTasks.clear();
        ZalbevoOfferHelpService.completedTasks.clear();
        ZalbevoOfferHelpService.activeTasks.clear();
        ZalbevoOfferHelpService.queuedAdIds.clear();
        ZalbevoOfferHelpService.launchState = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.setupActivity(Activity.class);
        ZalbevoSdk.init(host, "obritor_paipaidianjoy");
        topPackage(application.getPackageName());
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void choosingOfferDownloadsApkAndOpensInstaller() throws Exception {
        String wall = openWall();
        Intent install = choose(link(get(wall), wall, 0));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("stand-in APK of com.standin.fruitlink",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
        assertEquals(1, ZalbevoOfferHelpService.completedTasks.size());
    }

    @Test
    public void failedDownloadLeavesQueueFreeForNextOffer() throws Exception {
        String wall = openWall();
        String bad = URI.create(wall).resolve("apk?ad_id=9999&package_name=com.standin.none&limit=1").toString();
        assertTrue(clientOf(webView).shouldOverrideUrlLoading(webView, bad));
        service = Robolectric.buildService(ZalbevoOfferHelpService.class,
                shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        TestServer.await(() -> ZalbevoOfferHelpService.queuedAdIds.isEmpty());
        assertTrue(ZalbevoOfferHelpService.pendingTasks.isEmpty());

        Intent install = choose(link(get(wall), wall, 1));
        assertTrue(install.getData().getPath().endsWith("com.standin.wordcards.apk"));
    }

    @Test
    public void openingOfferAppUpToItsLimitCreditsPoints() throws Exception {
        assertEquals(0L, balance());
        OfferRecord offer = new OfferRecord("com.standin.wordcards", "1002", null, 2);
        offer.addedTime = offer.lastShownTime = System.currentTimeMillis();
        ZalbevoOfferHelpService.completedTasks.add(offer);
        PackageInfo installed = new PackageInfo();
        installed.packageName = offer.packageName;
        shadowOf(application.getPackageManager()).installPackage(installed);
        topPackage(offer.packageName);

        List<Map<String, String>> credits = TestServer.get().data.records("adCredit");
        service = Robolectric.buildService(ZalbevoOfferHelpService.class).create();
        TestServer.await(() -> !credits.isEmpty());
        assertTrue(offer.shownCount > offer.limit);
        assertTrue(ZalbevoOfferHelpService.activeTasks.isEmpty());
        assertEquals(80L, balance());
    }

    @Test
    public void spendPointsLowersBalanceOrFails() throws Exception {
        earn();
        assertTrue(spend(20));
        // a refused spend reaches onSpendFailed and leaves the balance
        assertFalse(spend(101));
        assertEquals(100L, balance());
    }

    @Test
    public void balanceFailsOnNonNumericAccount() throws Exception {
        earn();
        for (Map<String, String> account : TestServer.get().data.records("adAccount")) account.put("points", "many");
        assertEquals(-1L, balance());
    }

    @Test
    public void balanceFailsWhenNetworkUnreachable() throws Exception {
        TestServer.get().stop();
        try {
            assertEquals(-1L, balance());
        } finally {
            TestServer.fresh(null);
        }
    }

    /** Opens the offer wall through the SDK; returns the address its WebView loaded. */
    private String openWall() throws Exception {
        ZalbevoSdk.startOfferActivity();
        Intent started = shadowOf(host).getNextStartedActivity();
        ZalbevoOfferActivity wall = Robolectric.buildActivity(ZalbevoOfferActivity.class, started).setup().get();
        webView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        TestServer.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(Looper.getMainLooper().getThread(), PageLoadShadow.loader);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Taps the offer link on the wall, runs the service it starts, and returns the installer intent. */
    private Intent choose(String link) throws Exception {
        assertTrue(clientOf(webView).shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(application).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(ZalbevoOfferHelpService.class, started).create().startCommand(0, 1);
        } else {
            service.withIntent(started).startCommand(0, 2);
        }
        Intent[] install = {null};
        TestServer.await(() -> (install[0] = shadowOf(application).getNextStartedActivity()) != null);
        return install[0];
    }

    private static android.webkit.WebViewClient clientOf(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /** The n-th download link of the page, as the WebView resolves it. */
    private static String link(String page, String base, int n) {
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        for (int i = 0; i <= n; i++) assertTrue(m.find());
        return URI.create(base).resolve(m.group(1).replace("&amp;", "&")).toString();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void topPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Step one of offer 1001 (120 points) for this device, as the service reports it. */
    private void earn() throws Exception {
        assertTrue(AdTracker.getInstance(host).submitStepOne(new OfferRecord("com.standin.fruitlink", "1001", null, 1)));
        assertEquals(120L, balance());
    }

    /** The balance through requestCurrency, or -1 when it failed. */
    private long balance() throws Exception {
        long[] got = {Long.MIN_VALUE};
        ZalbevoSdk.requestCurrency(new AdCallback() {
            public void onBalanceReceived(long balance) {
                got[0] = balance;
            }

            public void onBalanceFailed() {
                got[0] = -1;
            }
        });
        TestServer.await(() -> got[0] != Long.MIN_VALUE);
        return got[0];
    }

    private boolean spend(int points) throws Exception {
        Boolean[] got = {null};
        ZalbevoSdk.spendPoints(points, new AdEventListener() {
            public void onSpendSucceeded() {
                got[0] = true;
            }

            public void onSpendFailed() {
                got[0] = false;
            }
        });
        TestServer.await(() -> got[0] != null);
        return got[0];
    }
}
