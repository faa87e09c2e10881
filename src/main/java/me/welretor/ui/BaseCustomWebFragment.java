/*
 * Hosts a WebView whose page URL, JavaScript bridge object, bridge name and post-load script come
 * from a subclass. While a page loads, the spinner is shown and the WebView hidden; when it
 * finishes they swap and the subclass's script URL is loaded. Settings, the first load and the
 * bridge are applied in a posted task after the view is built.
 */
package me.welretor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.util.DDLog;

public abstract class BaseCustomWebFragment extends BaseFragment {
    /**
     * Static, so one value governs every instance. When true, the whole cache, disk files
     * included, is cleared before the first load.
     */
    private static boolean CLEAR_CACHE_ON_LOAD = false;
    private WebView mWebView;
    private View mLoadingSpinner;

    private WebViewClient mWebViewClient = new WebViewClient() {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadingSpinner.setVisibility(View.VISIBLE);
            getWebView().setVisibility(View.INVISIBLE);

        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mLoadingSpinner.setVisibility(View.GONE);
            getWebView().setVisibility(View.VISIBLE);

            // Runs after every finished page, including later navigations inside the view, not
            // just the first URL.
            getWebView().loadUrl(getJavaScriptFunctionToLoad());

        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DDLog.e("dd", "Error " + errorCode + ": " + description);
            // The text comes from the WebView's context, as the fragment may be detached by now.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.error) + " " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            DDLog.i("dd", "JS Console message: (" + sourceID + ":" + " " + lineNumber + ") " + message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root params are dropped, and MATCH_PARENT
        // params are set on the next line to fill the container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.venue_map_webview, null);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadingSpinner = root.findViewById(R.id.loading_spinner);

        setWebView((WebView) root.findViewById(R.id.webview));
        getWebView().setWebChromeClient(mWebChromeClient);
        getWebView().setWebViewClient(mWebViewClient);
        // Posted to the WebView's message queue, so this runs after onCreateView returns.
        // JavaScript is enabled before the first loadUrl.
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                if (CLEAR_CACHE_ON_LOAD) {
                    getWebView().clearCache(true);
                }
                getWebView().getSettings().setJavaScriptEnabled(true);
                getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                getWebView().getSettings().setDefaultTextEncodingName("utf-8");
                getWebView().loadUrl(getUrltoLoad());
                getWebView().addJavascriptInterface(getJavascriptInterFace(), getJavaScriptInterfaceName());
            }
        });
        return root;
    }

    /**
     * Null until onCreateView runs, so the page callbacks and subclasses must not use getWebView()
     * before then.
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    protected WebView getWebView() {
        return this.mWebView;
    }

    protected abstract String getJavaScriptFunctionToLoad();

    /**
     * The name under which the bridge object becomes visible to page scripts through
     * addJavascriptInterface.
     */
    protected abstract String getJavaScriptInterfaceName();

    protected abstract Object getJavascriptInterFace();

    protected abstract String getUrltoLoad();

}
