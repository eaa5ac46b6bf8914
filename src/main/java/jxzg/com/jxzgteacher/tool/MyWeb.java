package jxzg.com.jxzgteacher.tool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jxzg.com.jxzgteacher.R;

/**
 * Shows the web page of the "url" extra under the title of the "title" extra.
 */
public class MyWeb extends Chenjin {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		MyApp myApp = (MyApp) getApplicationContext();
		findViewById(R.id.titleview_V6).setVisibility(myApp.isShowV6() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		TextView leftBtn = (TextView) findViewById(R.id.left_btn);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
