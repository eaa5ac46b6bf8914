/*
 * Lists forum posts for the sid held in MyApp, one page of pagesize rows at a time, with
 * pull-to-refresh, a load-more footer, and a button that opens AddLuntan. Worker threads call
 * MainService.getBBSList and report to MyHandler with a code: 1111 after the first load, 1113
 * after a refresh, 1112 after a further page, and 1000 when an exception reaches the thread.
 * initAdapter builds a fresh adapter from offset zero, and loadData appends rows starting at the
 * adapter's current count. The shared jsonArray holds the last page fetched. The handler compares
 * its length with pagesize to decide whether the footer reads "加载更多" or "暂无更多".
 */
package jxzg.com.jxzgteacher.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.adapter.BBSListViewAdapter;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.view.RefreshableView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Luntan extends Chenjin implements OnScrollListener {
	
	private TextView titleview,leftBtn,rightBtn;
	
	/** 加载更多 */
	private View loadMoreView;
	/** 加载更多按钮 */
	private Button loadMoreButton;
	private BBSListViewAdapter adapter;
	private ListView listView;
	/** 可视最后一个Item的索引值 ,总共可视的条目*/
	private int visibleLastIndex = 0,visibleItemCount;
	//顶部iew
	private View titleView_V6;
	//下拉刷新View
	private RefreshableView refreshableView;
	
	/**
	 * School id read from MyApp and sent with every list request.
	 */
	private String sid;
	private boolean isShowV6;
	
	/**
	 * The last page parsed, written by the worker and read by the handler to decide whether more
	 * pages remain.
	 */
	private JSONArray jsonArray;
	private ProgressDialog pdialog;
	/**
	 * Both the page size requested and the length below which a page counts as the last one.
	 */
	private int pagesize=10;
	
	private Handler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is the order the
		// feature request requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.luntan);
		myHandler = new MyHandler();
		findView();
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// isShowV6 is filled in init, which runs in onCreate, before this method.
		if(isShowV6){
			titleView_V6.setVisibility(View.VISIBLE);
		}else{
			titleView_V6.setVisibility(View.GONE);
		}
	}
	@SuppressLint("InflateParams")
	private void findView(){
		//顶部
		titleView_V6 = findViewById(R.id.titleview_V6);
		//下拉刷新表
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		//标题栏
		titleview = (TextView) findViewById(R.id.title_text);
		leftBtn = (TextView) findViewById(R.id.left_btn);
		rightBtn = (TextView) findViewById(R.id.right_btn);
		//加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		//ListView
		listView = (ListView) findViewById(R.id.luntan_listview);
		//加载更多按钮，放在最底下
		listView.addFooterView(loadMoreView);
	}
	private void init(){
		MyApp myApp = (MyApp) getApplicationContext();
		sid = myApp.getSid();
		isShowV6 = myApp.isShowV6();
		
		titleview.setText("家校论坛");
		leftBtn.setText("返回");
		rightBtn.setText("发帖");
		
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(Luntan.this,AddLuntan.class);
				startActivity(intent);
			}
		});
		// The sleep blocks the calling thread for two seconds. finishRefreshing then runs as soon
		// as the worker has started, not when the data arrives.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					Thread.sleep(2000);
					if(NetWorkUtils.isNetworkAvailable(getApplicationContext())){
						new Thread(){
							@Override
							public void run() {
								int flag = 0;
								try {
									initAdapter();
									// 1113 makes the handler attach the new adapter and reset the
									// footer text.
									flag = 1113;
								} catch (Exception e) {
									flag = 1000;
								}finally{
									myHandler.sendEmptyMessage(flag);
								}
							}
						}.start();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshableView.finishRefreshing();
			}
		}, 0);
		
		loadMoreButton.setText("加载更多");
		listView.setOnScrollListener(this);
		
		// Without a network nothing is loaded and the list is left without an adapter.
		if(NetWorkUtils.isNetworkAvailable(getApplicationContext())){
			pdialog = ProgressDialog.show(this, null, "加载中，请稍后……");
			new Thread(){
				@Override
				public void run() {
					int flag = 0;
					try {
						initAdapter();
						flag = 1111;
					} catch (Exception e) {
						flag = 1000;
					}finally{
						myHandler.sendEmptyMessage(flag);
					}
				}
			}.start();
		}else{
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Exceptions from the fetch or the parse are caught here, so a partial or empty list still
	 * produces an adapter. In that case the caller reports success. If the fetch fails before
	 * parsing, jsonArray keeps its previous value.
	 */
	private void initAdapter(){
		List<Map<String, String>> items = new ArrayList<Map<String,String>>(); 
		
		try {
			String data = MainService.getBBSList(sid, 0,pagesize);
			if(!data.equals("") && data.length()>0){
				jsonArray = new JSONArray(data);
				if(!jsonArray.equals("") && jsonArray != null){
					for(int i=0;i<jsonArray.length();i++){
						Map<String, String> values = new HashMap<String, String>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						values.put("id", jsonObject.getString("id"));
						values.put("sid", jsonObject.getString("sid"));
						values.put("cid", jsonObject.getString("cid"));
						values.put("pid", jsonObject.getString("pid"));
						values.put("uid", jsonObject.getString("uid"));
						values.put("uname", jsonObject.getString("uname"));
						values.put("title", jsonObject.getString("title"));
						values.put("info", jsonObject.getString("info"));
						values.put("stime", jsonObject.getString("stime"));
						values.put("reply", jsonObject.getString("reply"));
						values.put("click", jsonObject.getString("click"));
						values.put("bc", jsonObject.getString("bc"));
						values.put("rpTime", jsonObject.getString("rpTime"));
						values.put("rper", jsonObject.getString("rper"));
						items.add(values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is created on the worker thread, but it is attached to the list only in the
		// handler.
		adapter = new BBSListViewAdapter(this,items);
	}
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
 		this.visibleItemCount = visibleItemCount;
        // Example: with the first visible position at 5 and 6 rows showing, visibleLastIndex is
        // 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * ListView滑动状态改变调用方法
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 posts, itemsLastIndex is 9 and lastIndex is 10, which is the footer. A
		// load starts when the footer is the last visible row and scrolling stops.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// 判断是否滚动到底部并且时间是暂停事件
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "正在加载...");
			// The footer text "暂无更多" means the last page was short. A non-clickable footer means a
			// load is already running, so a second scroll stop does not start another one.
			if (!loadMoreButton.getText().equals("暂无更多") && loadMoreButton.isClickable()) {
				loadMoreButton.setText("正在加载...");
				loadMoreButton.setClickable(false);
				new Thread() {
					public void run() {
						int flag = 0;
						try {
							Thread.sleep(500);
							loadData();
							flag = 1112;
						} catch (Exception e) {
							flag = 1000;
						}finally{
							myHandler.sendEmptyMessage(flag);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 加载更多信息
	 * 
	 * @param view
	 */
	public void loadMore(View view) {
		// Starts the same load as the scroll path, but skips its checks on the footer text and the
		// clickable state.
		loadMoreButton.setText("正在加载...");
		loadMoreButton.setClickable(false);
		new Thread() {
			@Override
			public void run() {
				int flag = 0;
				try {
					Thread.sleep(500);
					loadData();
					flag = 1112;
				} catch (Exception e) {
					flag = 1000;
				}finally{
					myHandler.sendEmptyMessage(flag);
				}
			}
		}.start();
	}
 
	 /**
     * 加载更多数据
     */
    private void loadData(){
    	// The offset is the number of rows already shown. With 10 rows, for example, the request
    	// starts at 10 and asks for pagesize more.
    	int lastItemId = adapter.getCount();
    	// Cleared first, so if the fetch fails the handler finds null and shows "暂无更多".
    	jsonArray = null;
    	try {
			String data = MainService.getBBSList(sid, lastItemId,pagesize);
			if(!data.equals("") && data.length()>0){
				jsonArray = new JSONArray(data);
				if(jsonArray != null && !jsonArray.equals("")){
					for(int i=0;i<jsonArray.length();i++){
						Map<String, String> values = new HashMap<String, String>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						values.put("id", jsonObject.getString("id"));
						values.put("sid", jsonObject.getString("sid"));
						values.put("cid", jsonObject.getString("cid"));
						values.put("pid", jsonObject.getString("pid"));
						values.put("uid", jsonObject.getString("uid"));
						values.put("uname", jsonObject.getString("uname"));
						values.put("title", jsonObject.getString("title"));
						values.put("info", jsonObject.getString("info"));
						values.put("stime", jsonObject.getString("stime"));
						values.put("reply", jsonObject.getString("reply"));
						values.put("click", jsonObject.getString("click"));
						values.put("bc", jsonObject.getString("bc"));
						values.put("rpTime", jsonObject.getString("rpTime"));
						values.put("rper", jsonObject.getString("rper"));
						// Rows are added to the adapter on the UI thread because the adapter feeds
						// the visible ListView. Each row is posted and refreshed on its own.
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.addItem(values);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    
    @SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
    	public MyHandler() {}
    	public MyHandler(Looper L){
    		super(L);
    	}	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		// The footer is made clickable again so the user can retry, and the dialog is closed
    		// if one is open.
    		if(msg.what == 1000){
    			loadMoreButton.setClickable(true);
    			if(pdialog != null) pdialog.dismiss();
    			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
    		}else if(msg.what == 1111){
    			loadMoreButton.setClickable(true);
				if(pdialog != null) pdialog.dismiss();
				listView.setAdapter(adapter);
				// A missing first page, or one shorter than pagesize, ends paging straight away.
				if(jsonArray == null || jsonArray.length()<pagesize){
    				loadMoreButton.setText("暂无更多");
    			}
    		}else if(msg.what == 1112){
    			loadMoreButton.setClickable(true);
		        adapter.notifyDataSetChanged();
		        //移动当前可视的最后一项
		        listView.setSelection(visibleLastIndex - visibleItemCount + 1);
		        if(jsonArray != null && jsonArray.length()>=pagesize){
	    			loadMoreButton.setText("加载更多");
	    		}else{
	    			loadMoreButton.setText("暂无更多");
	    		}
    		}else if(msg.what == 1113){
    			// A refresh puts the newly built adapter in place of the old one, and the page
    			// length then sets the footer again.
    			adapter.notifyDataSetInvalidated();
    			listView.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
		        if(jsonArray != null && jsonArray.length()>=pagesize){
	    			loadMoreButton.setText("加载更多");
	    		}else{
	    			loadMoreButton.setText("暂无更多");
	    		}
    		}
    	}
    }
}
