/*
 * Builds the message tab and keeps its unread badge and latest-content line in step with MyApp and
 * MsgDao. onCreateView inflates the layout once, reads Sid from MyApp, then findView looks up the
 * views and init reads the isShowV6 flag and attaches a click listener to each row. Each onStart
 * applies that flag to the title bar, registers a receiver for "org.load.action.MSG" if none is
 * held, and reloads the content text. The receiver stays registered until onDestroy calls
 * recDestory, so broadcasts can update the badge and text even while the tab is stopped.
 */
package jxzg.com.jxzgteacher.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jxzg.com.jxzgteacher.Dao.impl.MsgDao;
import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.JxMsg;
import jxzg.com.jxzgteacher.UI.Luntan;
import jxzg.com.jxzgteacher.UI.Msg;
import jxzg.com.jxzgteacher.UI.ZuoyeMsg;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.tool.MyWeb;

public class MessageFragment extends Fragment {
    /**
     * Tag for the Log.d call in initMaxContent.
     */
    private final String TAG = "MessageFragment";
    private View mBaseView;

    private TextView titleView;
    private View titleView_V6;

    private View xuexiaoBtn;
    private View zuoyeBtn;
    private View ziyuanBtn;
    private View luntanBtn;
    private View newsBtn;

    /**
     * Badge holding MyApp's new-message count; it is only made visible when that count is above
     * zero.
     */
    private TextView newsNum;
    private TextView newsjj;

    private String newsStr;
    /**
     * Read once in onCreateView, then passed to MsgDao.getMaxContent by both initMaxContent and
     * the receiver.
     */
    private String Sid;
    private MyApp myApp;

    private boolean isShowV6;
    /**
     * Null means no receiver is registered; recInit and recDestory test this so repeated onStart
     * calls register at most one receiver.
     */
    private BroadcastReceiver rec = null;
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            // The inflated view is kept in the field, so a later onCreateView returns the same
            // view, though findView and init still run again and rebind listeners on it.
            if (mBaseView == null) {
                mBaseView = inflater.inflate(R.layout.fragment_message, null);
        }
        myApp = (MyApp) getActivity().getApplicationContext();
        Sid = myApp.getSid();

        findView();
        init();
        return mBaseView;
    }
    private void findView() {
        titleView_V6 = mBaseView.findViewById(R.id.title_bar1).findViewById(R.id.titleview_V6);
        titleView = (TextView) mBaseView.findViewById(R.id.title_bar1).findViewById(R.id.title_text);

        // Only a positive count changes the badge: with a count of 3 it becomes visible showing
        // "3"; with 0 it keeps the visibility set in the layout.
        String numStr = String.valueOf(myApp.getNewNum());
        newsNum = (TextView) mBaseView.findViewById(R.id.newsNo);
        if (myApp.getNewNum() > 0) {
            newsNum.setVisibility(View.VISIBLE);
            newsNum.setText(numStr);
        }
        newsjj = (TextView) mBaseView.findViewById(R.id.newsjj);


        xuexiaoBtn = mBaseView.findViewById(R.id.ll_xuexiao);
        zuoyeBtn = mBaseView.findViewById(R.id.ll_zuoye);
        ziyuanBtn = mBaseView.findViewById(R.id.ll_ziyuan);
        luntanBtn = mBaseView.findViewById(R.id.ll_luntan);
        newsBtn =mBaseView.findViewById(R.id.ll_news);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recDestory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // isShowV6 is set by init during onCreateView, which runs before onStart, so the flag is
        // current here.
        if (isShowV6) {
            titleView_V6.setVisibility(View.VISIBLE);
        } else {
            titleView_V6.setVisibility(View.GONE);
        }

        recInit();
        // Runs on every start, so the content line is refreshed even when the count is zero,
        // unlike the receiver path.
        initMaxContent();

    }

    private void init() {
        // This local shadows the myApp field but holds the same application object.
        MyApp myApp = (MyApp) getActivity().getApplicationContext();
        isShowV6 = myApp.isShowV6();
        titleView.setText(getString(R.string.message));
        xuexiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(), JxMsg.class);
                startActivity(intent);
            }
        });
        zuoyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(), ZuoyeMsg.class);
                // ZuoyeMsg receives index 1 plus a title; the forum row below passes index 2 to
                // Luntan.
                intent.putExtra("index", 1);
                intent.putExtra("title", "作业通知");
                startActivity(intent);
            }
        });
        luntanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(), Luntan.class);
                intent.putExtra("index", 2);
                intent.putExtra("title", "成绩通知");
                startActivity(intent);
            }
        });
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is cleared in MyApp before launching, so later checks in findView and
                // the receiver see 0; INVISIBLE hides the badge but keeps its space.
                MyApp myApp = (MyApp) getActivity().getApplicationContext();
                myApp.setNewNum(0);
                newsNum.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(mBaseView.getContext(), Msg.class);
                intent.putExtra("title", "学校通知");
                startActivity(intent);
            }
        });
        ziyuanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one passes MyWeb both a title and a fixed url extra.
                Intent intent = new Intent(mBaseView.getContext(), MyWeb.class);
                intent.putExtra("title", "资源中心");
                intent.putExtra("url", "http://resources.example:8081/?id=C_ADMIN");
                startActivity(intent);
            }
        });
    }

    private void recInit() {
        if (rec == null) {
            rec = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.load.action.MSG");
            // The receiver is registered on the host activity, so recDestory must unregister it
            // through that same activity.
            getActivity().registerReceiver(rec, filter);
        }
    }

    private void recDestory() {
        if (rec != null) {
            getActivity().unregisterReceiver(rec);
            rec = null;
        }
    }


    /**
     * An inner class, so onReceive can reach the fragment's badge, content view and Sid.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "back" extra is "1" trigger a refresh, and the count is read
            // fresh from MyApp, so the sender must update it first.
            if (intent.getStringExtra("back").equals("1")) {
                MyApp myApp = (MyApp) getActivity().getApplicationContext();
                String numStr = String.valueOf(myApp.getNewNum());
                // When the count is zero nothing changes, including the content text.
                if (myApp.getNewNum() > 0) {
                    newsNum.setVisibility(View.VISIBLE);
                    newsNum.setText(numStr);
                    // A new MsgDao is opened and closed around each query rather than kept across
                    // calls.
                    MsgDao msg = new MsgDao(getActivity());
                    newsStr = msg.getMaxContent(Sid);
                    msg.close();
                    newsjj.setText(newsStr);
                }
            }
        }

    }

    private void initMaxContent() {
        MsgDao msg = new MsgDao(getActivity());
        Log.d(TAG, "Sid" + Sid);
        newsStr = msg.getMaxContent(Sid);
        msg.close();
        newsjj.setText(newsStr);
    }

}
