package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** For the tests: notes the thread that loads a page, as a WebView takes calls on the main thread only. */
@Implements(WebView.class)
public class PageLoadShadow extends ShadowWebView {
    public static Thread loader;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loader = Thread.currentThread();
        super.loadUrl(url);
    }
}
