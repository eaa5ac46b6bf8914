/*
 * Builds the "mine" tab: it shows the user's name and username from MyApp, and its rows open the
 * class list, the student list, or MsgLog in two modes. The layout is inflated once and reused;
 * myApp must be assigned before findView and init run, because init reads the flag and names from
 * it. Switching user and exiting each go through a confirmation dialog. Switching clears the
 * stored isLogin flag, empties MyApp's session fields, opens LoginActivity and finishes the host
 * activity, while exiting only finishes the host.
 */
package jxzg.com.jxzgteacher.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.ClassActivity;
import jxzg.com.jxzgteacher.UI.LoginActivity;
import jxzg.com.jxzgteacher.UI.MsgLog;
import jxzg.com.jxzgteacher.UI.StuActivity;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.utils.SPUtils;

public class MyFragment extends Fragment {
    private View mBaseView;

    private View titleView_V6;
    private TextView titleView;
    private TextView nameView;
    private TextView uNameView;
    
    private LinearLayout myInfoLayout;
    
    private LinearLayout classLayout;
    private LinearLayout stuLayout;

    private LinearLayout zfJlLayout;
    private LinearLayout qfJlLayout;

    private LinearLayout replaceLayout;
    private LinearLayout exitLayout;

    private boolean isShowV6;
    /**
     * Taken from the base view in init and used as the context for the row intents.
     */
    private Context mContext;
    private MyApp myApp;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reusing the stored view means a later onCreateView returns it again, while findView and
        // init rebind listeners on it.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_my, null);
        }
        // Must be set before init, which reads the flag, name and username from it.
        myApp = (MyApp) getActivity().getApplicationContext();

        findView();
        init();
        return mBaseView;
    }

    private void findView() {
        titleView_V6 = mBaseView.findViewById(R.id.title_bar2).findViewById(
                R.id.titleview_V6);
        titleView = (TextView) mBaseView.findViewById(R.id.title_bar2)
                .findViewById(R.id.title_text);
        
        myInfoLayout = (LinearLayout) mBaseView.findViewById(R.id.my_info);
        nameView = (TextView) mBaseView.findViewById(R.id.my_name);
        uNameView = (TextView) mBaseView.findViewById(R.id.my_uName);
        
        classLayout = (LinearLayout) mBaseView.findViewById(R.id.my_class);
        stuLayout = (LinearLayout) mBaseView.findViewById(R.id.my_stu);

        zfJlLayout = (LinearLayout) mBaseView.findViewById(R.id.zf_jl);
        qfJlLayout = (LinearLayout) mBaseView.findViewById(R.id.qf_jl);

        replaceLayout = (LinearLayout) mBaseView.findViewById(R.id.replace_user);
        exitLayout = (LinearLayout) mBaseView.findViewById(R.id.exit_user);
    }

    private void init() {
        mContext = mBaseView.getContext();
        isShowV6 = myApp.isShowV6();
        titleView.setText(getString(R.string.mine));
  
        nameView.setText(myApp.getName());
        // The username is shown after a fixed label prefix.
        uNameView.setText("家校号：" + myApp.getUsername());

        myInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClassActivity.class);
                startActivity(intent);
            }
        });
        stuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StuActivity.class);
                startActivity(intent);
            }
        });
        zfJlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both log rows open MsgLog; only the type extra differs, 0 here and 1 below.
                Intent intent = new Intent(mContext, MsgLog.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        qfJlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MsgLog.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        replaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_zhuxiao();
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // isShowV6 comes from init, which runs in onCreateView before onStart.
        if (isShowV6) {
            titleView_V6.setVisibility(View.VISIBLE);
        } else {
            titleView_V6.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Exit confirmation: confirming finishes the host activity without touching SPUtils or MyApp,
     * so the stored login state stays as it is; cancelling only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定要退出吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * Switch-user confirmation; cancelling leaves every setting as it was.
     */
    protected void dialog_zhuxiao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定要切换其他用户登录?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The stored flag and MyApp are both cleared before LoginActivity starts, so no
                // values from the previous session remain in this process or in preferences.
                SPUtils.put(getActivity(), "isLogin", false);

                emptyMyApp();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing after startActivity closes the host so that the login screen is left
                // on top.
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Resets MyApp's session state: text fields become empty strings, class and student fields
     * become null, and the new-message count becomes 0.
     */
    private void emptyMyApp() {
        MyApp myApp = (MyApp) getActivity().getApplicationContext();
        myApp.setClassSelected(null);
        myApp.setStudentSelected(null);
        myApp.setClassSelected(null);
        myApp.setClass_id(null);
        myApp.setGid("");
        myApp.setCid("");
        myApp.setClassArray(null);
        myApp.setClass_id(null);
        myApp.setClassIDArray(null);
        myApp.setClsDate(null);
        myApp.setClassIDStr("");
        myApp.setFlag("");
        myApp.setSchName("");
        myApp.setSessionid("");

        myApp.set住址("");
        myApp.set权限("");

        myApp.setName("");
        myApp.setCid("");
        myApp.setPhone("");
        myApp.setPass("");
        myApp.setUsid("");

        myApp.setSid("");
        myApp.setCid("");
        // With the count at 0, MessageFragment's positive-count check keeps its badge hidden until
        // the count rises again.
        myApp.setNewNum(0);
        myApp.setSex("");
        myApp.setBirthday("");
    }
}
