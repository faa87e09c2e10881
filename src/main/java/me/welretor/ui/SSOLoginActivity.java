package me.welretor.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.GlobalUser;

import org.apache.commons.lang3.StringUtils;

/**
 * Single sign-on (sso_login_enabled): shows the organiser's sign-in page (sso_login_url). When
 * the page redirects to sso_redirect_url with the account's "userid" and "token" parameters, they
 * are kept as the global user and the screen ends with RESULT_OK.
 */
public class SSOLoginActivity extends ActionBarActivity {

    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_login);
        mProgress = findViewById(R.id.web_login_progress);
        WebView webView = (WebView) findViewById(R.id.web_login_webview);
        // The sign-in page is loaded with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect URL. Any other URL
                // returns false and loads as usual.
                return handleRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getString(R.string.sso_login_url));
    }

    /**
     * Returns true when the url is the sign-in redirect, which then ends the screen.
     */
    boolean handleRedirect(String url) {
        // This is a prefix match, so the redirect URL with any query string or extra path counts
        // as the redirect.
        if (!url.startsWith(getString(R.string.sso_redirect_url))) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String userId = uri.getQueryParameter("userid");
        String token = uri.getQueryParameter("token");
        // A missing parameter gives null, and isBlank treats null, empty and whitespace alike. In
        // that case nothing is stored and the result is RESULT_CANCELED.
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(token)) {
            setResult(RESULT_CANCELED);
        } else {
            GlobalUser globalUser = new GlobalUser();
            globalUser.setId(userId);
            globalUser.setPasswordToken(token);
            StateManager.setGlobalUser(this, globalUser);
            setResult(RESULT_OK);
        }
        // The screen closes in both branches, so the redirect page is never shown.
        finish();
        return true;
    }
}
