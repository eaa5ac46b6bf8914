/*
 * Runs the main screen: a bottom bar of four tab buttons, each swapping one fragment into the
 * content frame, plus a background check for a newer app version. onCreate creates MyHandler
 * first, starts the version-check thread, schedules PollingService through PollingUtils, then
 * binds the views and opens the news tab. The check thread writes newVersion and
 * newVersionMessage, then posts message 1000. MyHandler runs downloadApp on the UI thread, which
 * reads those fields for the dialog. setButton keeps exactly one tab button disabled, marking it
 * as the selected tab.
 */
package jxzg.com.jxzgteacher.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.Service.PollingService;
import jxzg.com.jxzgteacher.fragment.MoreFragment;
import jxzg.com.jxzgteacher.fragment.MyFragment;
import jxzg.com.jxzgteacher.fragment.NewsFragment;
import jxzg.com.jxzgteacher.fragment.XuexiFragment;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.PollingUtils;
import jxzg.com.jxzgteacher.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Chenjin {
	protected static final String TAG = "xiaoxi";
	protected static final String TAG2 = "my";
	protected static final String TAG3 = "yingyong";
	protected static final String TAG4 = "mine";
	private View currentButton;
	private ImageButton mMessage;
	private ImageButton mMy;
	private ImageButton mYingyong;
	private ImageButton mMore;
	private RelativeLayout right_btn_main;
	private TextView exitbtn;
	private boolean isShowV6;
	
	private MyApp myApp;

	private Handler myHandler;
	private String newVersion;
	private String newVersionMessage;
	private String appVersion;
	private JSONObject jsonNv;
	private String nurl;
	private String uid;
	private String name;
	private String username;
	private String power;
	private String cid;
	private ArrayList ass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The no-argument Handler binds to the looper of the thread that builds it, here the main
		// thread, so handleMessage can show dialogs; it must exist before upIsApp starts the
		// thread that posts to it.
		myHandler = new MyHandler();
		upIsApp();
		myApp = (MyApp) getApplicationContext();
		// 3 * 60 gives 180; its unit is whatever PollingUtils.startPollingService applies to the
		// period.
		int period = 3 * 60;
		PollingUtils.startPollingService(this, period, PollingService.class, PollingService.ACTION);
		findView();
		init();
	}
	
	/**
	 * Asks for confirmation before leaving: the positive button dismisses the dialog and finishes
	 * the activity, while the negative button only dismisses it.
	 */
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});


		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	public void findView() {
		mMessage = (ImageButton) findViewById(R.id.buttom_news);
		mYingyong = (ImageButton) findViewById(R.id.buttom_yingyong);
		mMore = (ImageButton) findViewById(R.id.buttom_more);
		mMy = (ImageButton) findViewById(R.id.buttom_my);
		right_btn_main = (RelativeLayout) findViewById(R.id.right_btn_main);
		exitbtn = (TextView) findViewById(R.id.exit_btn);
	}

	public void init() {
		isShowV6 = myApp.isShowV6();
		// finish() does not return from init, so the padding, listeners and first tab click below
		// still run on the closing activity.
		if(myApp.getUsername()==null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		if(isShowV6){
			// When isShowV6 is set, the top padding is 18 dp converted to pixels by
			// ScreenUtils.dp2px; otherwise the padding is reset to zero.
			right_btn_main.setPadding(0, ScreenUtils.dp2px(getApplicationContext(), 18), 0, 0);
		}else{
			right_btn_main.setPadding(0, 0, 0, 0);
		}
		exitbtn.setVisibility(View.GONE);
		
		mMessage.setOnClickListener(messageOnClickListener);
		mYingyong.setOnClickListener(yingyongOnClickListener);
		mMore.setOnClickListener(moreOnClickListener);
		mMy.setOnClickListener(myOnClickListener);

		// Runs messageOnClickListener directly, so the news fragment is shown and its button
		// disabled at start.
		mMessage.performClick();

	}

	/**
	 * Each tap builds a new fragment, and replace discards whatever fragment fl_content held, so
	 * no tab keeps its state between switches.
	 */
	private View.OnClickListener messageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			NewsFragment newsFragment = new NewsFragment();
			ft.replace(R.id.fl_content, newsFragment, TAG);
			ft.commit();
			setButton(v);
		}
	};

	private View.OnClickListener yingyongOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			XuexiFragment xuexiFragment = new XuexiFragment();
			ft.replace(R.id.fl_content, xuexiFragment, TAG3);
			ft.commit();
			setButton(v);
		}
	};

	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			MoreFragment moreFragment = new MoreFragment();
			ft.replace(R.id.fl_content, moreFragment, TAG4);
			ft.commit();
			setButton(v);
		}
	};

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			MyFragment myFragment = new MyFragment();
			ft.replace(R.id.fl_content, myFragment, TAG2);
			ft.commit();
			setButton(v);
		}

	};

	/**
	 * 标记按钮是否启用
	 * 
	 * @param v
	 */
	private void setButton(View v) {
		// For example, with news selected, tapping "my" re-enables news and disables "my"; the id
		// check skips re-enabling when the same view is passed again.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	private void upIsApp() {
		nurl = getString(R.string.nurl);
		appVersion = getString(R.string.v);
		new Thread() {
			@Override
			public void run() {
				try {
					// Fetches nurl + "/adk-tea/v.txt", decodes it as GB2312 and parses it as JSON;
					// getString throws JSONException when "v" or "m" is missing.
					jsonNv = new JSONObject(MainService.getTextCode(nurl+"/adk-tea/v.txt", "GB2312"));
					if (jsonNv != null) {
						newVersion = jsonNv.getString("v");
						newVersionMessage = jsonNv.getString("m");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}finally{
					// The finally block runs even after the catch returns. Any difference from the
					// bundled version triggers the prompt, not only a higher one: bundled "1.2"
					// against server "1.1" still posts 1000.
					if (newVersion != null && newVersion.length() > 0 && !appVersion.equals(newVersion)) {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		}.start();
	}

	/**
	 * 提示更新对话框
	 */
	private void downloadApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有新版本" + newVersion + "，是否更新?" + "\n更新内容：" + newVersionMessage);
		builder.setTitle("新版本提醒");
		builder.setPositiveButton("开始更新",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens nurl + "/up/jxapp_teacher.apk" with ACTION_VIEW, leaving the
						// download to whichever app handles that URI.
						Uri uri = Uri.parse(nurl+"/up/jxapp_teacher.apk");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						dialog.dismiss();

					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// The isFinishing check keeps a dialog from being shown on an activity that is
			// closing, for example after init redirected to login.
			super.handleMessage(msg);
			// 1000 is the only code handled; it is sent by upIsApp when the versions differ. A
			// finished screen shows no dialog.
			if (msg.what == 1000 && !isFinishing()) {
				downloadApp();
			}
		}

	}

}
