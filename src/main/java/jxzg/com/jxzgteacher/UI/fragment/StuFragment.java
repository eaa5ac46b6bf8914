package jxzg.com.jxzgteacher.UI.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.util.StudentUtil;
import jxzg.com.jxzgteacher.adapter.CommonAdapter;
import jxzg.com.jxzgteacher.adapter.ViewHolder;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.vo.StudentVo;

/**
 * Shows the students of the class whose id comes in the "cid" argument. They are loaded on a
 * background thread, and the list is refreshed through the handler.
 */
public class StuFragment extends Fragment {
    private final String TAG="StuFragment";

    private View mBaseView;
    private Context mContext;

    private ListView mListView;

    private List<StudentVo> studentList;
    private CommonAdapter<StudentVo> mAdapter;
    private String cid;
    private MyApp myApp;
    private Handler myHandler;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again. Every view lookup
        // and the load still run again each time.
        if(mBaseView == null){
            mBaseView = inflater.inflate(R.layout.fragment_stu, null);
        }
        // Created on the main thread in onCreateView, so handleMessage runs on the UI thread.
        myHandler = new MyHandler();
        mContext = mBaseView.getContext();
        myApp=(MyApp)getActivity().getApplicationContext();
        Log.d(TAG, "======走了======");
        findView();
        init();
        return mBaseView;
    }
    /**
     查找控件
     */
    private void findView(){
        mListView = (ListView) mBaseView.findViewById(R.id.stu_listView);
    }
    /**
     初始化
     */
    private void init(){
        //获得cid
        cid = getArguments().getString("cid");
        Log.d(TAG, "cid=" + cid);

        studentList = new ArrayList<StudentVo>();
        mListView.setAdapter(mAdapter = new CommonAdapter<StudentVo>(mContext, studentList, R.layout.item_student) {
            @Override
            public void convert(ViewHolder holder, StudentVo studentVo) {
                holder.setText(R.id.stu_name,studentVo.getName());
            }
        });

        pd = ProgressDialog.show(mContext,"","加载中");
        new Thread(){
            @Override
            public void run() {
                // With a missing or empty cid nothing is fetched, but message 1000 is still sent,
                // so the dialog always closes and an empty list is shown. The students are added
                // to studentList by message 1000, on the UI thread.
                List<StudentVo> students = new ArrayList<StudentVo>();
                if(cid != null && cid.length() > 0){
                    students.addAll(StudentUtil.getStuList(mContext,myApp,cid));
                }
                myHandler.obtainMessage(1000, students).sendToTarget();

            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the page or screen goes leaves no dialog on a dead window.
        pd.dismiss();
    }

    class MyHandler extends Handler{

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 1000 marks the end of the load. The students are added and the adapter
                // notified here.
                case 1000:
                    if (pd != null){
                        pd.dismiss();
                    }
                    studentList.addAll((List<StudentVo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
