/*
 * Builds the "more" tab, where each of three rows opens MyWeb with a title and a URL made by
 * appending a fixed path to the R.string.wurl base. onCreateView inflates a new view on each call,
 * and findView plus init bind that view, hide the title bar's side buttons and read the isShowV6
 * flag. onStart then shows or hides titleView_V6 from that flag.
 */
package jxzg.com.jxzgteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.tool.MyWeb;

public class MoreFragment extends Fragment {
    private View mBaseView;

    private TextView titleView;
    private TextView leftBtn;
    private TextView rightBtn;
    private View gywmBtn;
    private View lxwmBtn;
    private View wxzghBtn;

    private View titleView_V6;
    private boolean isShowV6;
    /**
     * Base URL loaded in init; the listeners read it at click time, and init sets it in
     * onCreateView before the view can be clicked.
     */
    private String wurl;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fresh view is inflated on every call, so findView and init always bind the view being
        // returned.
        mBaseView = inflater.inflate(R.layout.fragment_more, null);
        findView();
        init();
        return mBaseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isShowV6 is read in init during onCreateView, so it is already set when onStart runs.
        if (isShowV6) {
            titleView_V6.setVisibility(View.VISIBLE);
        } else {
            titleView_V6.setVisibility(View.GONE);
        }
    }

    private void findView() {
        // Each title-bar lookup is scoped to the title_bar2 container, so the ids resolve to
        // children of that bar.
        titleView_V6 = mBaseView.findViewById(R.id.title_bar2).findViewById(
                R.id.titleview_V6);
        titleView = (TextView) mBaseView.findViewById(R.id.title_bar2).findViewById(
                R.id.title_text);
        leftBtn = (TextView) mBaseView.findViewById(R.id.title_bar2).findViewById(
                R.id.left_btn);
        rightBtn = (TextView) mBaseView.findViewById(R.id.title_bar2).findViewById(
                R.id.right_btn);
        gywmBtn = mBaseView.findViewById(R.id.ll_gywm);
        lxwmBtn = mBaseView.findViewById(R.id.ll_lxwm);
        wxzghBtn = mBaseView.findViewById(R.id.ll_wxgzh);
    }

    private void init() {
        wurl = getString(R.string.wurl);
        MyApp myApp = (MyApp) getActivity().getApplicationContext();
        isShowV6 = myApp.isShowV6();
        titleView.setText(getString(R.string.more));
        // INVISIBLE keeps both buttons' space in the bar, so the title's position does not shift.
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        gywmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(),
                        MyWeb.class);
                intent.putExtra("title", "关于我们");
                // Plain concatenation adds no separator: a base of "B" yields "B/m/about.html".
                intent.putExtra("url", wurl + "/m/about.html");
                startActivity(intent);
            }
        });
        lxwmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(),
                        MyWeb.class);
                intent.putExtra("title", "联系我们");
                // Same base as the first row with a different path, giving "B/m/about2.html" for a
                // base of "B".
                intent.putExtra("url", wurl + "/m/about2.html");
                startActivity(intent);
            }
        });
        wxzghBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseView.getContext(),
                        MyWeb.class);
                intent.putExtra("title", "微信公众号");
                // Third page from the same base, "B/m/wx.html" for a base of "B".
                intent.putExtra("url", wurl + "/m/wx.html");
                startActivity(intent);
            }
        });
    }

}
