/*
 * Shows the current user's classes as swipeable pages, one StuFragment per class, each titled with
 * the class name. init builds an empty pager adapter over titleList and fragList, shows a progress
 * dialog and fetches the class list through ClassUtil on a worker thread. That thread then sends
 * message 1000. MyHandler, on the main thread, dismisses the dialog, appends one title and one
 * fragment per class and notifies the adapter, so the pager stays empty until that message
 * arrives.
 */
package jxzg.com.jxzgteacher.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.fragment.StuFragment;
import jxzg.com.jxzgteacher.UI.util.ClassUtil;
import jxzg.com.jxzgteacher.adapter.MyFragmentPagerAdapter2;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.vo.ClassVo;

public class StuActivity extends Chenjin implements ViewPager.OnPageChangeListener {
	private View titleView_V6;
	private TextView titleview, leftBtn, rightBtn;
	private PagerTabStrip tab;// 标题栏
	private ViewPager pager;
	private MyFragmentPagerAdapter2 mAdapter;
	private List<String> titleList;
	private List<Fragment> fragList;
	private List<ClassVo> classList;// 当前用户的班级列表

	private MyHandler myHandler;
	private ProgressDialog pd;
	private Context mContext;

	private String uid, cid, power, gid, sid;
	private MyApp myApp;
	private final String TAG = "StuActivity";

	private boolean isShowV6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu);

		mContext = this;
		myApp = (MyApp) getApplicationContext();
		myHandler = new MyHandler();
		findView();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isShowV6 is read in init during onCreate, before onStart runs, so the header follows
		// MyApp's setting each time the screen becomes visible.
		if (isShowV6) {
			titleView_V6.setVisibility(View.VISIBLE);
		} else {
			titleView_V6.setVisibility(View.GONE);
		}
	}

	private void findView() {
		titleView_V6 = findViewById(R.id.titleview_V6);
		titleview = (TextView) findViewById(R.id.title_text);
		leftBtn = (TextView) findViewById(R.id.left_btn);
		rightBtn = (TextView) findViewById(R.id.right_btn);

		// The lists are created here, before init hands them to the adapter, so the handler later
		// appends to these same list objects.
		titleList = new ArrayList<String>();
		fragList = new ArrayList<Fragment>();
		pager = (ViewPager) findViewById(R.id.pager);
		tab = (PagerTabStrip) findViewById(R.id.tab);
	}

	private void init() {
		uid = myApp.getUsid();
		cid = myApp.getCid();
		power = myApp.get权限();
		gid = myApp.getGid();
		sid = myApp.getSid();
		isShowV6 = myApp.isShowV6();

		titleview.setText("我的学生");
		leftBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);
		tab.setBackgroundColor(Color.WHITE);
		tab.setDrawFullUnderline(false);
		tab.setTabIndicatorColor(Color.BLUE);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StuActivity.this.finish();
			}
		});

		// Dismissed by message 1000, or in onDestroy if the screen closes first.
		pd = ProgressDialog.show(mContext, "", "加载中。。。");
		classList = new ArrayList<ClassVo>();

		mAdapter = new MyFragmentPagerAdapter2(getSupportFragmentManager(),
				fragList, titleList);
		pager.setAdapter(mAdapter);
		pager.addOnPageChangeListener(this);

		// getClassList runs off the main thread. classList is filled there and is only read after
		// message 1000 reaches the handler.
		new Thread() {
			public void run() {
				classList.addAll(ClassUtil.getClassList(mContext, myApp));

				myHandler.sendEmptyMessage(1000);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes leaves no dialog on a dead window.
		pd.dismiss();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so the first page logs 1.
		Log.d(TAG, "当前是第" + (position + 1) + "个界面");
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 获取班级数据后，开始更新显示
				pd.dismiss();
				Log.d(TAG, "== == == == == ==");
				// An empty class list still dismisses the dialog but adds no pages.
				if (classList != null && classList.size() > 0) {
					for (ClassVo c : classList) {
						StuFragment tF = new StuFragment();
						Bundle bd = new Bundle();
						// Each fragment gets its class id as the cid argument. titleList and
						// fragList grow together, so index i in each refers to the same class.
						bd.putString("cid", c.getCid());
						tF.setArguments(bd);
						titleList.add(c.getmName());
						fragList.add(tF);
					}

					// Appending to the lists given to the adapter in init and then notifying it is
					// what makes the new pages appear.
					mAdapter.notifyDataSetChanged();
				}

				break;

			}
		}
	}
}
