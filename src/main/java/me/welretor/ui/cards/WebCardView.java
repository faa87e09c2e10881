/*
 * Card view that holds a title, a divider line and a WebView. Both constructors inflate the
 * web_card layout into the card and look up its views, so the setters work on any instance right
 * after it is built. Content is given either as an HTML string or as a URL.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.ItemDetailsWebViewClient;

public class WebCardView extends BaseCardView {
	
	private WebView mWebView;
	private TextView mTitle;
	private Context mContext;
	private View mLine;
	
	public WebCardView(Context context) {
		super(context);
		mContext = context;
		
		setup();
	}

	public WebCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		setup();
	}
	
	private void setup() {
		addView(inflate(mContext, R.layout.web_card, null));
		
		mWebView = (WebView) findViewById(R.id.web_card_web_view);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mTitle = (TextView) findViewById(R.id.web_card_title);
		
		mWebView.setWebViewClient(new ItemDetailsWebViewClient(mContext));
		
		mLine = findViewById(R.id.web_card_horizontal_line);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	/**
	 * The divider line follows the title's visibility, so a hidden title leaves no stray line.
	 */
	public void setTitleVisibility(int visibility) {
		mTitle.setVisibility(visibility);
		mLine.setVisibility(visibility);
	}
	
	public void setWebViewData(String data) {
		mWebView.loadDataWithBaseURL(null, data , "text/html", "UTF-8", null);
	}
	
	public void setWebViewUrl(String url) {
		mWebView.loadUrl(url);
	}
}
