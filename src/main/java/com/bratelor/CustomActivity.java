package com.bratelor;

/**
 * The shop's web screen opened on a given page: the one its intent's "url" extra names, or the
 * home page when there is none.
 */
public class CustomActivity extends YDTActivity {

	/**
	 * A "url" extra that is present is loaded even when empty; only a missing one falls back to
	 * loadUrl.
	 */
	@Override
	protected void initWebView(String loadUrl) {
		String url = getIntent().getStringExtra("url");
		super.initWebView(url == null ? loadUrl : url);
	}
}
