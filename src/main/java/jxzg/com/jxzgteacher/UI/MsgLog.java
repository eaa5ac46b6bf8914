/*
 * Shows a paged list of sent-message records for the current user, fetched through MainService ten
 * rows at a time. init reads the record type from the intent and the user id from MyApp, then
 * starts the first load. loadDate fetches on a worker thread, turns each JSON row into a MsgLogVo
 * and posts it into mDatas. It then signals MyHandler with 1111 for the first page or 1112 for
 * later pages. Message 1111 creates the adapter over mDatas, so mAdapter stays null until then;
 * loadMore asks for the next page, using the current row count as the offset.
 */
package jxzg.com.jxzgteacher.UI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.Service.MainService;
import jxzg.com.jxzgteacher.adapter.CommonAdapter;
import jxzg.com.jxzgteacher.adapter.ViewHolder;
import jxzg.com.jxzgteacher.tool.Chenjin;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.NetWorkUtils;
import jxzg.com.jxzgteacher.vo.MsgLogVo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgLog extends Chenjin implements AbsListView.OnScrollListener {
    private View titleView_V6;
    private ListView listView;
    private TextView titleView, leftBtn, rightBtn;

    private Handler myHandler;
    private CommonAdapter<MsgLogVo> mAdapter;
    private Button loadMoreButton;
    private ProgressDialog pdialog;
    private View loadMoreView;

    private List<MsgLogVo> mDatas;
    private String usid;
    /**
     * onScroll refreshes visibleLastIndex and visibleItemCount, and MyHandler reads them after a
     * later page arrives to restore the scroll position. pagesize is both the request size and the
     * test for a short last page. type comes from the intent and selects which records are
     * fetched.
     */
    private int visibleLastIndex = 0, visibleItemCount, pagesize = 10, type;// 类型

    private boolean isShowV6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.msglog);
        myHandler = new MyHandler();

        findView();

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isShowV6 is set in init during onCreate, which runs before onStart, so the header
        // follows MyApp's setting each time the screen becomes visible.
        if (isShowV6) {
            titleView_V6.setVisibility(View.VISIBLE);
        } else {
            titleView_V6.setVisibility(View.GONE);
        }
    }

    private void findView() {
        titleView_V6 = findViewById(R.id.titleview_V6);
        titleView = (TextView) findViewById(R.id.title_text);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        listView = (ListView) findViewById(R.id.msglog);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

    }

    private void init() {
        // A missing extra gives 0. Only 0 and 1 set a title; any other value keeps the layout's
        // title text but is still sent to the server as the type.
        type = getIntent().getIntExtra("type", 0);

        MyApp myApp = (MyApp) getApplicationContext();
        isShowV6 = myApp.isShowV6();
        usid = myApp.getUsid();

        switch (type){
            case 0:
                titleView.setText("组发记录");
                break;
            case 1:
                titleView.setText("群发记录");
                break;
        }

        leftBtn.setText("返回");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgLog.this.finish();
            }
        });

        loadMoreButton.setText("加载更多");

        // The footer is added here, before MyHandler sets any adapter. It then sits at the index
        // equal to the row count, which onScrollStateChanged relies on.
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);

        mDatas = new ArrayList<MsgLogVo>();
        // Without a network no request starts and no progress dialog is shown.
        if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            pdialog = ProgressDialog.show(MsgLog.this, null, "加载中，请稍后……");
            // Offset 0 with mode 0 fetches the first page, and its completion sends 1111 to
            // dismiss the dialog and build the adapter.
            loadDate(0, 0);
        } else {
            Toast.makeText(getApplication(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Example: rows 3 to 7 visible gives firstVisibleItem 3 and visibleItemCount 5, so
        // visibleLastIndex is 3 + 5 - 1 = 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // With 10 rows, itemsLastIndex is 9 and lastIndex is 10, the footer's position. The check
        // therefore matches only when scrolling stops with the footer as the last visible item,
        // and then it only logs.
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        if (scrollState == SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            Log.i("LOADMORE", "正在加载...");
        }
    }


    /**
     * 加载更多数据
     *
     * @param view
     */
    public void loadMore(View view) {
        // The button stays unclickable while a page loads, until message 1112 resets it.
        loadMoreButton.setText("正在加载...");
        if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            loadMoreButton.setClickable(false);
            // The offset is the number of rows already held, so with 20 rows the request starts at
            // 20 and asks for pagesize 10 more. Mode 1 makes completion send 1112.
            loadDate(mDatas.size(), 1);
        } else {
            Toast.makeText(getApplication(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadDate(final int count, final int init) {
        new Thread() {
            public void run() {
                try {
                    try {
                        // Runs on a worker thread because it is a blocking network call. Rows are
                        // appended to mDatas, the list the adapter shows, on the UI thread.
                        String result = MainService.getMsglog(count, pagesize, usid,
                                String.valueOf(type));
                        // A null or empty reply parses nothing but still reaches the finally block
                        // below.
                        if (result != null && result.length() > 0) {
                            JSONArray jsonArray = new JSONArray(result);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MsgLogVo msgLogVo = new MsgLogVo();
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                                    // getLong, getString and getInt throw JSONException when a key
                                    // is missing or has the wrong type. The catch then ends the
                                    // loop, and rows already posted stay in the list.
                                    msgLogVo.setId(jsonObj.getLong("id"));
                                    msgLogVo.setGid(jsonObj.getLong("gid"));
                                    msgLogVo.setSid(jsonObj.getLong("sid"));
                                    msgLogVo.setUid(jsonObj.getLong("uid"));

                                    msgLogVo.setClsName(jsonObj.getString("clsName"));
                                    msgLogVo.setInfo(jsonObj.getString("info"));
                                    msgLogVo.setCtime(jsonObj.getString("ctime"));
                                    msgLogVo.setTotal(jsonObj.getInt("total"));

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            mDatas.add(msgLogVo);
                                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // The finally block sends the completion message even after an exception, so
                    // the dialog is dismissed or the button re-enabled on failure too. The row
                    // posts were queued earlier on the same main-thread queue, so the handler
                    // finds every parsed row already in mDatas.
                    switch (init) {
                        case 0:
                            myHandler.sendEmptyMessage(1111);
                            break;
                        case 1:
                            myHandler.sendEmptyMessage(1112);
                            break;
                    }
                }
            }
        }.start();
    }

    /**
     * Created in onCreate with the no-argument constructor, so it handles messages on the main
     * thread and may touch views.
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1111) {// 首次加载数据
                // The dialog exists here because only the first load sends 1111, and init starts
                // that load right after showing the dialog.
                pdialog.dismiss();

                // The adapter is given mDatas, the same list that loadDate keeps appending to.
                listView.setAdapter(mAdapter = new CommonAdapter<MsgLogVo>(getApplicationContext(), mDatas,
                        R.layout.item_msglog) {
                    @Override
                    public void convert(ViewHolder helper, MsgLogVo item) {
                        helper.setText(R.id.info, "内容：" + item.getInfo());
                        helper.setText(R.id.ctime, "时间：" + item.getCtime());
                        helper.setText(R.id.clsName, "接收：" + item.getClsName());

                    }

                });
                if (mDatas.size() > 0)
                    mAdapter.notifyDataSetChanged();

            } else if (msg.what == 1112) { // 加载更多数据
                // Re-enables the button that loadMore disabled.
                loadMoreButton.setClickable(true);
                mAdapter.notifyDataSetChanged();
                // 保证下次加载时数据之间的衔接
                listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                // A page shorter than pagesize leaves a remainder. For example, 23 rows gives 3,
                // so the button shows the no-more text; 20 rows gives 0 and keeps the load-more
                // text.
                if (mDatas.size() % pagesize != 0)
                    loadMoreButton.setText("无更多数据");
                else
                    loadMoreButton.setText("加载更多");
            }
        }
    }
}
