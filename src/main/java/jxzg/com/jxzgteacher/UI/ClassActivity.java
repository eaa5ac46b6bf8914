/*
 * Shows the teacher's classes in a list. onCreate binds an initially empty list to a CommonAdapter
 * that shows each ClassVo's name, opens a progress dialog and loads the classes from ClassUtil on
 * a background thread. The result comes back to MyHandler on the UI thread, which closes the
 * dialog. The title bar and back button are set up the same way as on the app's other screens.
 */
package jxzg.com.jxzgteacher.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.util.ClassUtil;
import jxzg.com.jxzgteacher.adapter.CommonAdapter;
import jxzg.com.jxzgteacher.adapter.ViewHolder;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.vo.ClassVo;

public class ClassActivity extends Chenjin {
	private Context mContext;
	private TextView titleview, leftBtn, rightBtn;
	private ListView mListView;
	private List<ClassVo> classList, list;
	private String uid, cid, gid, sid, power;
	private ProgressDialog pd;
	private CommonAdapter<ClassVo> mAdapter;
	private Handler myHandler;
	private MyApp myApp;
	private boolean isShowV6;
	private View titleView_V6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		mContext = this;
		myApp = (MyApp) getApplicationContext();
		// Created in onCreate on the main thread, so handleMessage runs there and can touch the
		// views and the adapter.
		myHandler = new MyHandler();
		findView();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isShowV6 was read in init, which runs in onCreate before onStart.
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
		mListView = (ListView) findViewById(R.id.class_listView);
	}

	private void init() {
		uid = myApp.getUsid();
		cid = myApp.getCid();
		power = myApp.get权限();
		gid = myApp.getGid();
		sid = myApp.getSid();

		isShowV6 = myApp.isShowV6();

		titleview.setText("我的班级");
		leftBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		classList = new ArrayList<ClassVo>();
		// The adapter is also stored in mAdapter so the handler can call notifyDataSetChanged
		// after filling classList.
		mListView.setAdapter(mAdapter = new CommonAdapter<ClassVo>(mContext,
				classList, R.layout.item_class) {

			@Override
			public void convert(ViewHolder holder, ClassVo classVo) {
				holder.setText(R.id.class_name, classVo.getmName());
			}
		});
		// The dialog is dismissed only when message 1000 arrives, so it stays up until the
		// background load has delivered its result.
		pd = ProgressDialog.show(mContext, "", "加载中。。。");
		new Thread() {
			public void run() {
				// The classes go to the UI thread with message 1000, which adds them to classList,
				// the adapter's backing list, and tells the adapter.
				myHandler.obtainMessage(1000, ClassUtil.getClassList(mContext, myApp)).sendToTarget();
			};
		}.start();
	}

	class MyHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what code 1000 is handled; any other message is ignored.
			switch (msg.what) {
			case 1000:
				pd.dismiss();
				// msg.obj must be the List<ClassVo> from ClassUtil.getClassList; addAll appends to
				// whatever classList already holds.
				classList.addAll((List<ClassVo>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
