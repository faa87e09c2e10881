package me.welretor.ui;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page screen (the app has none of its own yet, so a plain page of the base here): a load
 * that fails after the user has left the screen still shows its error.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseCustomWebFragmentTest {

    @Test
    public void aLoadErrorAfterTheUserLeftTheScreenIsShownAsAnError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        WebView web = page.getWebView();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The WebView reports the failed load, as the engine does once the lookup times out.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", Page.URL);
        assertEquals(activity.getString(R.string.error) + " -2: net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    public static class Page extends BaseCustomWebFragment {
        static final String URL = "https://venue.example.com/map";

        @Override
        protected String getJavaScriptFunctionToLoad() {
            return "javascript:void(0)";
        }

        @Override
        protected String getJavaScriptInterfaceName() {
            return "venue";
        }

        @Override
        protected Object getJavascriptInterFace() {
            return new Object();
        }

        @Override
        protected String getUrltoLoad() {
            return URL;
        }
    }
}
