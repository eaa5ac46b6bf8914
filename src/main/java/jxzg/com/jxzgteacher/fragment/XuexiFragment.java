/*
 * Hosts the learning page in a ProgressWebView. The address is built from the wurl string resource
 * plus a fixed path, and init sets the cache, storage and JavaScript options before loading it.
 * Scripts on the page can call back into the app through the object exposed as jxappjs, either to
 * open MyWeb with a given title and url or to open the wireless settings screen. The title bar's
 * right button steps back through the WebView history.
 */
package jxzg.com.jxzgteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.tool.MyWeb;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.view.ProgressWebView;

public class XuexiFragment extends Fragment {
	private ProgressWebView webview;
	private String url;

	private View mBaseView;
	private TextView titleView, leftBtn, rightBtn;
	private View titleView_V6;

	private boolean isShowV6;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_xuexi, null);
		}
		findView();
		init();
		return mBaseView;
	}


	@Override
	public void onStart() {
		super.onStart();
		if (isShowV6) {
			titleView_V6.setVisibility(View.VISIBLE);
		} else {
			titleView_V6.setVisibility(View.GONE);
		}
	}

	private void findView() {
		titleView_V6 = mBaseView.findViewById(R.id.title_bar4).findViewById(
				R.id.titleview_V6);
		titleView = (TextView) mBaseView.findViewById(R.id.title_bar4)
				.findViewById(R.id.title_text);
		leftBtn = (TextView) mBaseView.findViewById(R.id.title_bar4)
				.findViewById(R.id.left_btn);
		rightBtn = (TextView) mBaseView.findViewById(R.id.title_bar4)
				.findViewById(R.id.right_btn);
		webview = (ProgressWebView) mBaseView
				.findViewById(R.id.yingyongWebView);
		// 取出外网域名
		String wurl = this.getString(R.string.wurl);
		url = wurl+"/m/hztg/index.asp?";
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {

		MyApp myApp = (MyApp) getActivity().getApplicationContext();
		isShowV6 = myApp.isShowV6();
		titleView.setText(getString(R.string.xuexi));

		// INVISIBLE keeps the left button's space in the title bar, so the title keeps its place
		// in the layout.
		leftBtn.setVisibility(View.INVISIBLE);
		// 网络检查
		if (NetWorkUtils.isNetworkAvailable(getActivity()
				.getApplicationContext())) {
			// When online, the WebView follows normal cache rules. When offline, it uses cached
			// copies, even expired ones, before trying the network, so pages seen before can still
			// show.
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webview.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webview.getSettings().setDomStorageEnabled(true);

		webview.getSettings().setDatabaseEnabled(true);

		// 启用JavaScript
		webview.getSettings().setJavaScriptEnabled(true);

		// 禁用垂直滚动条
		webview.setVerticalScrollBarEnabled(false);

		// 禁用水平滚动条
		webview.setHorizontalScrollBarEnabled(false);

		// Methods marked @JavascriptInterface become callable from page scripts as
		// jxappjs.toMyActivity(title, url) and jxappjs.toNetworkSettings().
		webview.addJavascriptInterface(new JavaScriptInterface(), "jxappjs");

		// 加载需要显示的网页
		webview.loadUrl(url);

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// goBack does nothing when there is no history, so on the first page this button
				// has no effect.
				webview.goBack();

			}
		});

	}

	// 注入JS实现的回调函数
	public class JavaScriptInterface {
		@JavascriptInterface
		public void toMyActivity(String title, String url) {
			Intent intent = new Intent(mBaseView.getContext(), MyWeb.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void toNetworkSettings() {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
		}
	}

}
