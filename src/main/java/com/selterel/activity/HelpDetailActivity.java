/*
 * Shows a web page whose title bar text comes from the "title" extra and whose address comes from
 * the "url" extra. initviewTitle must run before initview, because initview loads the url that
 * initviewTitle reads. A WebChromeClient moves the progress bar and hides it when loading reaches
 * 100.
 */
package com.selterel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selterel.activity.base.MatchActionBarActivity;
import com.selterel.mthumbstreet.R;
import com.selterel.view.TitleBarView;

/**
 * 帮助、协议等网页：标题取 "title"，地址取 "url"
 */
public class HelpDetailActivity extends MatchActionBarActivity {
	private WebView webview;
	private ProgressBar progressbar;
	private String title, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_activity_webview);
		initviewTitle();
		initview();
	}

	private void initviewTitle() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, R.color.title_bar);
		mTitleBarView.setIvLeftOnclickListener(this);
		mTitleBarView.setTitleText(title);
	}

	private void initview() {
		progressbar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		webview = (WebView) findViewById(R.id.pub_activity_webview);
		// 页内链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100. Nothing here makes the bar visible again, so
				// after the first page finishes it stays hidden for later pages.
				progressbar.setProgress(newProgress);
				// 加载完成后隐藏进度条
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				}
			}
		});
		// Loaded after both clients are set, so the first page already reports progress to the
		// bar.
		webview.loadUrl(url);
	}
}
