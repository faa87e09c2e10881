package me.welretor.ui.phone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows the web page whose url is in the "ARGS" extra (e.g. another user's social profile), with
 * a spinner until the page has loaded.
 */
public class WebsiteFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website);
        showUpToFinish();
        final View spinner = findViewById(R.id.website_progress);
        WebView webView = (WebView) findViewById(R.id.website_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Hides the spinner once the page has finished loading. Setting a client also keeps
        // followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                spinner.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("ARGS");
        // A missing url closes the screen. The url doubles as the title.
        if (url == null) {
            finish();
            return;
        }
        setTitle(url);
        webView.loadUrl(url);
    }
}
