/*
 * Shows one of two selection pages, picked by the "index" argument. Index 0 lists the classes held
 * in MyApp. Any other index shows one tag per class and lists the students of the tapped class. On
 * both pages, tapping a row toggles its mIsSelected flag, and a select-all row sets or clears
 * every flag. Each change rebuilds the strip of removable tags for the selected items and
 * publishes the selection to MyApp through setClassSelected or setStudentSelected. Students are
 * fetched on a background thread and handed to MyHandler, which runs on the UI thread. MyHandler
 * also rebuilds the fragment after the retry button reloads the classes.
 */
package jxzg.com.jxzgteacher.UI.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jxzg.com.jxzgteacher.R;
import jxzg.com.jxzgteacher.UI.FlowLayout;
import jxzg.com.jxzgteacher.UI.util.ClassUtil;
import jxzg.com.jxzgteacher.UI.util.StudentUtil;
import jxzg.com.jxzgteacher.adapter.CommonAdapter;
import jxzg.com.jxzgteacher.tool.CustomViewPager;
import jxzg.com.jxzgteacher.tool.MyApp;
import jxzg.com.jxzgteacher.adapter.ViewHolder;
import jxzg.com.jxzgteacher.vo.ClassVo;
import jxzg.com.jxzgteacher.vo.StudentVo;

public class MsgFrament extends Fragment {
    private View mBaseView;
    private int index;
    private int index2;
    private ScrollView mScrollViewFilter;
    private FlowLayout mFlowLayoutFilter;
    private Button tryagain;
    /**
     * The index is stored in the arguments, so onCreateView reads it back from getArguments() even
     * after the fragment is recreated.
     */
    public static MsgFrament create(int index) {
        MsgFrament f = new MsgFrament();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }
    private final String TAG = "MsgFrament";
    private PagerAdapter mPagerAdapter;
    private CustomViewPager mViewPager;
    private ListView mListView;
    private ArrayList<ClassVo> mArrFilter2;
    private List<StudentVo> StudentArr;
    private ArrayList classarray;
    private CommonAdapter<ClassVo> class_Adapter;
    private Map<String, ArrayList> studentarray;
    private ArrayList<ClassVo> classList;
    private MyApp myApp;
    private Handler myHandler;
    /**
     * Boxed Boolean, set to true in init1 before any click can read it, so unboxing never meets
     * null on the class page.
     */
    private Boolean ALLSEC;
    private boolean ALLSEC02;
    private RelativeLayout allcheck;
    private TextView alltext1;
    private TextView alltext2;
    private TextView allpic1;
    private TextView allpic2;
    private RelativeLayout studentallcheck;
    private ProgressDialog pd;

    private ScrollView StudentScrollViewFilter;
    private ScrollView mScrollViewFilter1;
    private FlowLayout StudentFlowLayoutFilter;
    private FlowLayout mFlowLayoutFilter1;
    private ListView studentListView;
    private CommonAdapter<StudentVo> student_Adapter;
    /**
     * Class ids in the same order as classList, so a tag position found in the class strip gives
     * the id to load.
     */
    private ArrayList classIdArray;
    /**
     * Class tag views by position; secnum indexes into it to find the tag that is highlighted.
     */
    private ArrayList<View> classbtns;
    /**
     * Position of the highlighted class tag. It starts at 0, matching the first tag that
     * initclassbtn highlights and the Student(0) call in init2.
     */
    private int secnum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myApp=(MyApp)getActivity().getApplicationContext();
        myHandler= new MyHandler();
        StudentArr=new ArrayList<StudentVo>();
        classIdArray=new ArrayList<>();
        classList = new ArrayList<ClassVo>();
        // One pass over the entry set fills both lists together, so for every i, classIdArray[i]
        // is the key of classList[i]. Their order is whatever order the map iterates in.
        for (Map.Entry<String,ClassVo> m :myApp.getClasses().entrySet()){
            classIdArray.add(m.getKey());
            classList.add(m.getValue());
        }
        index=getArguments().getInt("index");
        // mArrFilter2 is the same list object as classList, not a copy, so the class tags and the
        // class list see the same ClassVo objects.
        mArrFilter2 =classList;
        // With no classes, neither page can be built: initclassbtn reads the first tag and Student
        // reads the first id. The error page is shown instead.
        if(mArrFilter2.size()>0&&mArrFilter2!=null){
            //      班级页面
            if (index == 0) {
                mBaseView = inflater.inflate(R.layout.fragment_viewpager1_layout1, null);
                init1();

            } else {
                // Every index other than 0 gets the student page.
                mBaseView = inflater.inflate(R.layout.frament_msmstudent, null);
                myApp = (MyApp) getActivity().getApplicationContext();
                init2();
            }
        }
        else{
            // The retry button below reloads the classes, and message 1000 runs onCreateView
            // again, which re-reads myApp.getClasses().
            mBaseView = inflater.inflate(R.layout.error_pag, null);
            tryagain= (Button) mBaseView.findViewById(R.id.tryagain);
            tryagain.setText("重新加载");
            tryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the classes again, then message 1000 builds this page anew from them.
                    new Thread() {
                        @Override
                        public void run() {
                            ClassUtil.getClassList(myApp, myApp);
                            myHandler.sendEmptyMessage(1000);
                        }
                    }.start();
                }
            });
        }
        return mBaseView;

    }

    /**
     * Sets up the class page. ALLSEC starts true, so the first tap on the select-all row selects
     * every class and the second tap clears them all.
     */
    private void init1() {
        ALLSEC=true;
        mScrollViewFilter = (ScrollView)mBaseView.findViewById(R.id.scrollViewFilter);
        mFlowLayoutFilter = (FlowLayout)mBaseView.findViewById(R.id.flowLayout);
        mListView = (ListView)mBaseView.findViewById(R.id.listViewaaa);
        myApp=(MyApp)getActivity().getApplicationContext();
        allcheck= (RelativeLayout) mBaseView.findViewById(R.id.allcheck);
        alltext1= (TextView) allcheck.findViewById(R.id.tvName);
        allpic1= (TextView) allcheck.findViewById(R.id.tvSelected1);

        // The adapter holds classList itself, so toggling a ClassVo flag shows up once
        // notifyDataSetChanged runs.
        mListView.setAdapter(class_Adapter = new CommonAdapter<ClassVo>(getActivity().getApplicationContext(), classList, R.layout.filter_list_item) {
            @Override
            public void convert(ViewHolder helper, final ClassVo item) {

                TextView mTtvName = helper.getView(R.id.tvName);
                TextView mTvSelected = helper.getView(R.id.tvSelected);
                RelativeLayout listItem = helper.getView(R.id.list_itemc);
                mTtvName.setText(item.mName);

                // Selected rows are drawn white on grey with the tick shown. Unselected rows are
                // drawn grey on white with the tick hidden but still taking space.
                if (item.mIsSelected) {
                    mTtvName.setTextColor(Color.parseColor("#ffffff"));
                    listItem.setBackgroundColor(Color.parseColor("#AFAFAF"));
                    mTvSelected.setVisibility(View.VISIBLE);
                } else {
                    mTtvName.setTextColor(Color.parseColor("#AFAFAF"));
                    listItem.setBackgroundColor(Color.parseColor("#ffffff"));
                    mTvSelected.setVisibility(View.INVISIBLE);
                }
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is the row's own ClassVo, so toggling it changes the shared
                        // classList directly. addFilterTag then rebuilds the tags and pushes the
                        // new selection to MyApp.
                        item.mIsSelected =!item.mIsSelected;
                        mScrollViewFilter.setVisibility(View.VISIBLE);
                        addFilterTag();
                        notifyDataSetChanged();
                    }
                });
                // This listener is installed from convert, so it is set again each time a row is
                // bound. The select-all row does nothing until at least one class row has been
                // bound.
                allcheck.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //全选时变蓝，取消时恢复黑色
                        if (ALLSEC) {
                            alltext1.setTextColor(Color.parseColor("#436EEE"));
                            allpic1.setTextColor(Color.parseColor("#436EEE"));
                            allpic1.setVisibility(View.VISIBLE);
                            Log.d("sss", "全选全选");
                            for (int i = 0; i < classList.size(); i++) {
                                ClassVo parent = classList.get(i);

                                parent.mIsSelected = true;
                            }
                        } else{
                            alltext1.setTextColor(Color.parseColor("#000000"));
                            allpic1.setVisibility(View.GONE);

                            for (int i = 0; i < classList.size(); i++) {
                                ClassVo parent = classList.get(i);
                                parent.mIsSelected = false;
                            }
                        }
                        // The flag flips after the flags are applied. For example, the first tap
                        // (true) selects all and leaves false, and the next tap clears all and
                        // leaves true.
                        ALLSEC = !ALLSEC;
                        addFilterTag();
                        notifyDataSetChanged();
                    }
                });



            }
        });



    }
    /**
     * initclassbtn only wires clicks, so it may run before the student views are found. Student(0)
     * uses StudentFlowLayoutFilter and studentListView, so it must come last.
     */
    private void init2() {
        initclassbtn();
        StudentScrollViewFilter = (ScrollView)mBaseView.findViewById(R.id.scrollViewFilter001);
        StudentFlowLayoutFilter = (FlowLayout)mBaseView.findViewById(R.id.flowLayout001);
        studentListView = (ListView)mBaseView.findViewById(R.id.listViewaaa001);
        myApp=(MyApp)getActivity().getApplicationContext();
        studentallcheck= (RelativeLayout) mBaseView.findViewById(R.id.allcheck_c);
        alltext2= (TextView) studentallcheck.findViewById(R.id.tvName_c);
        allpic2= (TextView) studentallcheck.findViewById(R.id.tvSelected_c);
        alltext2.setText("全选");
        Student(0);
    }
    private void initclassbtn() {
        classbtns = new ArrayList<>();


        mScrollViewFilter1= (ScrollView) mBaseView.findViewById(R.id.scrollViewFilter1);
        mFlowLayoutFilter1= (FlowLayout) mBaseView.findViewById(R.id.flowLayout1);

        mScrollViewFilter1.setVisibility(View.VISIBLE);
        final int size = mArrFilter2.size();
        LayoutInflater layoutInflater =
                (LayoutInflater)getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reset before any click handler can read it, so the first tap recolors tag 0 as the old
        // selection.
        secnum =0;
        final int selec = getResources().getColor(R.color.selec);
        final int color = getResources().getColor(R.color.unselec);
        for (int i = 0; i <size; i++)
        {

            View view = layoutInflater.inflate(R.layout.filter_tag_edit02, null);
            // The position is stored as the plain view tag, and the click listener reads it back
            // to pick the class id and the tag to highlight.
            view.setTag(i);
            view.setTag(R.id.tag_seclet,true);
            TextView tv = (TextView)view.findViewById(R.id.tvTag02);

            final ClassVo filter_object = mArrFilter2.get(i);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position= (int) v.getTag();
                    Student(position);
                    // The old tag is cleared before the new one is colored. Tapping the
                    // highlighted tag again therefore clears and recolors the same view, so it
                    // stays highlighted while its students are reloaded.
                    View oldButton=classbtns.get(secnum);
                    oldButton.setBackgroundColor(color);
                    LinearLayout oldLayout = (LinearLayout) oldButton.findViewById(R.id.layout22);
                    oldLayout.setBackgroundColor(color);

                    final View newButton=classbtns.get(position);
                    newButton.setBackgroundColor(selec);
                    LinearLayout newLayout = (LinearLayout) newButton.findViewById(R.id.layout22);
                    newLayout.setBackgroundColor(selec);
                    secnum=position;
                }
            });
       tv.setText(filter_object.mName);
            view.setBackgroundColor(color);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.topMargin = 5;
            params.leftMargin = 10;
            params.bottomMargin = 5;
            view.setLayoutParams(params);
            // Tags are added in position order, so classbtns.get(i) is the view for classList[i].
            classbtns.add(i,view);
            mFlowLayoutFilter1.addView(view);
        }
        // Safe because init2 only runs when classList is non-empty.
        View firstButton=classbtns.get(0);
        firstButton.setBackgroundColor(selec);
        LinearLayout firstLayout = (LinearLayout) firstButton.findViewById(R.id.layout22);
        firstLayout.setBackgroundColor(selec);
    }
    /**
     * Rebuilds every tag from scratch on each call. For example, with 3 classes of which the 1st
     * and 3rd are selected, it adds 2 tags, shows the scroll view, and passes those 2 ClassVo
     * objects to setClassSelected in classList order.
     */
    public void addFilterTag()
    {

        ArrayList<ClassVo> arrFilterSelected = new ArrayList<ClassVo>();
        mFlowLayoutFilter.removeAllViews();

        int length=classList.size();
        boolean isSelected=false;

        for (int i = 0; i < length; i++)
        {
            ClassVo fil =classList.get(i);
            if (fil.mIsSelected) {
                isSelected = true;
                arrFilterSelected.add(fil);
            }
        }
        if(isSelected){
            mScrollViewFilter.setVisibility(View.VISIBLE);
        }
        else{
            // With nothing selected, the whole tag strip is hidden instead of showing an empty
            // area.
            mScrollViewFilter.setVisibility(View.GONE);
        }

        int size = arrFilterSelected.size();
        LayoutInflater layoutInflater =
                (LayoutInflater)getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Called even when nothing is selected, so MyApp then receives an empty list, not the old
        // selection.
        myApp.setClassSelected(arrFilterSelected);

        for (int i = 0; i < size; i++)
        {
            View view = layoutInflater.inflate(R.layout.filter_tag_edit, null);
            TextView tv = (TextView)view.findViewById(R.id.tvTag);
            LinearLayout linClose = (LinearLayout) view.findViewById(R.id.linClose);

            final ClassVo filter_object = arrFilterSelected.get(i);

            linClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Matching is by name, ignoring case, so every class whose name equals the
                    // tag's name this way is deselected.
                    int innerSize = classList.size();
                    for (int j = 0; j < innerSize; j++)
                    {
                        ClassVo mFilter_Object = classList.get(j);
                        if (mFilter_Object.mName.equalsIgnoreCase(filter_object.mName)) {
                            mFilter_Object.mIsSelected = false;
                        }
                    }

                    // The tags are rebuilt first, then the list is refreshed, so both reflect the
                    // cleared flag.
                    addFilterTag();
                    class_Adapter.updateListView(classList);

                }
            });
            // 设置其它属性
            tv.setText(filter_object.mName);
            // Each tag takes the theme color, unlike the class tags of initclassbtn, which use the
            // selec and unselec colors.
            int color = getResources().getColor(R.color.themecolor);
            view.setBackgroundColor(color);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.topMargin = 5;
            params.leftMargin = 10;
            params.bottomMargin = 5;
            view.setLayoutParams(params);
            mFlowLayoutFilter.addView(view);
        }
    }
    /**
     * Starts a fresh, empty StudentArr and a new adapter on it before the load, so the list is
     * empty while loading, and publishes the now empty selection. The background thread hands the
     * students to message 1111, which adds them to this list and refreshes the adapter.
     */
    private void Student(Integer tag) {
        StudentFlowLayoutFilter.removeAllViews();
        StudentArr.clear();

        StudentArr = new ArrayList<StudentVo>();
        initStudent();
        myApp=(MyApp)getActivity().getApplicationContext();
        addFilterTag2();
        // The tag position indexes classIdArray, whose order matches classList and classbtns.
        final String cid = (String) classIdArray.get(tag);
        // pd is replaced on each load, and message 1111 dismisses whichever dialog is stored here
        // at that time.
        pd = ProgressDialog.show(mBaseView.getContext(),"","加载中。。。");

        new Thread(){
            @Override
            public void run() {
                // The students are read off the main thread and added on the UI thread, through
                // message 1111.
                myHandler.obtainMessage(1111, StudentUtil.getStuList(mBaseView.getContext(),myApp, cid)).sendToTarget();
            }
        }.start();
    }
    /**
     * Runs on every class load, so ALLSEC02 restarts at true and the next tap on select-all
     * selects every student of the newly loaded class.
     */
    private void initStudent() {
        ALLSEC02=true;
        // The adapter is bound to the StudentArr list that exists at this moment, the one that
        // message 1111 later adds to.
        studentListView.setAdapter(student_Adapter = new CommonAdapter<StudentVo>(getActivity().getApplicationContext(), StudentArr, R.layout.filter_list_item) {
            @Override
            public void convert(ViewHolder helper, final StudentVo item) {
                TextView mTtvName02 = helper.getView(R.id.tvName);

                TextView mTvSelected= helper.getView(R.id.tvSelected);
                RelativeLayout listItem = helper.getView(R.id.list_itemc);
                mTtvName02.setText(item.Name);
                if (item.mIsSelected) {
                    mTtvName02.setTextColor(Color.parseColor("#ffffff"));

                    listItem.setBackgroundColor(Color.parseColor("#AFAFAF"));
                    mTvSelected.setVisibility(View.VISIBLE);
                } else {
                    mTtvName02.setTextColor(Color.parseColor("#000000"));

                    listItem.setBackgroundColor(Color.parseColor("#ffffff"));
                    mTvSelected.setVisibility(View.INVISIBLE);
                }
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the row's own StudentVo, which lives in StudentArr, so
                        // addFilterTag2 sees the change at once.
                        item.mIsSelected =!item.mIsSelected;
                        StudentScrollViewFilter.setVisibility(View.VISIBLE);
                        addFilterTag2();
                        notifyDataSetChanged();
                    }
                });
                // Set from convert like the class page's select-all, so it has no listener until a
                // student row has been bound.
                studentallcheck.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ALLSEC02) {
                            alltext2.setTextColor(Color.parseColor("#436EEE"));
                            allpic2.setTextColor(Color.parseColor("#436EEE"));
                            allpic2.setVisibility(View.VISIBLE);
                            // Only the students already in StudentArr are marked. Before message
                            // 1111 arrives the list is empty and nothing changes but the header
                            // colors.
                            for (int i = 0; i < StudentArr.size(); i++) {
                                StudentVo parent =StudentArr.get(i);

                                parent.mIsSelected = true;
                            }
                        } else{
                            alltext2.setTextColor(Color.parseColor("#000000"));
                            allpic2.setTextColor(Color.parseColor("#000000"));
                            allpic2.setVisibility(View.GONE);

                            for (int i = 0; i < StudentArr.size(); i++) {
                                StudentVo parent =StudentArr.get(i);
                                parent.mIsSelected = false;
                            }
                        }
                        // Flipped after the flags are applied, so taps alternate between selecting
                        // all and clearing all.
                        ALLSEC02 = !ALLSEC02;
                        addFilterTag2();
                        notifyDataSetChanged();
                    }
                });


            }
        });

    }
    /**
     * This mirrors addFilterTag for students and publishes the selection through
     * setStudentSelected. Loading another class calls it with the emptied StudentArr.
     */
    public void addFilterTag2()
    {

        ArrayList<StudentVo> stuSelected = new ArrayList<StudentVo>();
        StudentFlowLayoutFilter.removeAllViews();
        int length=StudentArr.size();
        boolean isSelected=false;
        for (int i = 0; i < length; i++)
        {
            StudentVo fil =StudentArr.get(i);
            if (fil.mIsSelected) {
                isSelected = true;
                stuSelected.add(fil);
            }
        }
        if(isSelected){
            StudentScrollViewFilter.setVisibility(View.VISIBLE);
        }
        else{
            StudentScrollViewFilter.setVisibility(View.GONE);
        }

        int size = stuSelected.size();
        LayoutInflater layoutInflater =
                (LayoutInflater)getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logs the selected list through its toString before publishing it.
        Log.d("mess", "arrFilterSelected" + stuSelected.toString());
        // Published on every call, including the call from Student with the emptied list, so
        // loading another class clears the student selection in MyApp.
        myApp.setStudentSelected(stuSelected);
        for (int i = 0; i < size; i++)
        {
            View view = layoutInflater.inflate(R.layout.filter_tag_edit, null);
            TextView tv = (TextView)view.findViewById(R.id.tvTag);
            LinearLayout linClose = (LinearLayout) view.findViewById(R.id.linClose);
            final StudentVo studentSelect = stuSelected.get(i);

            linClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int innerSize = StudentArr.size();
                    for (int j = 0; j < innerSize; j++)
                    {
                        StudentVo studentVo = StudentArr.get(j);
                        // Only the student of this tag is deselected, even if others share the name.
                        if (studentVo == studentSelect) {
                            studentVo.mIsSelected = false;
                        }
                    }

                    // The tags are rebuilt before the list is refreshed with the same StudentArr,
                    // so both show the cleared flag.
                    addFilterTag2();
                    student_Adapter.updateListView(StudentArr);

                }
            });
            // 设置其它属性

            tv.setText(studentSelect.Name);
            // The theme color is read from resources once per tag.
            int color = getResources().getColor(R.color.themecolor);
            view.setBackgroundColor(color);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.topMargin = 5;
            params.leftMargin = 10;
            params.bottomMargin = 5;
            view.setLayoutParams(params);
            StudentFlowLayoutFilter.addView(view);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A student load still running leaves no dialog on a dead window.
        if (pd != null) pd.dismiss();
    }

    /**
     * Created with the no-argument constructor in onCreateView, on the main thread, so its
     * messages are handled there and may touch views.
     */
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

                case 1111:
                    // Dismisses the dialog shown by the latest Student call, then adds the fetched
                    // list to StudentArr, the list that the current adapter holds.
                    pd.dismiss();
                    StudentArr.addAll((List<StudentVo>) msg.obj);
                    student_Adapter.notifyDataSetChanged();
                    break;
                // The classes were loaded again: the page is built anew.
                case 1000:
                    // Detaching and re-attaching the fragment runs onCreateView again, which
                    // re-reads myApp.getClasses() and chooses between the class page, the student
                    // page and the error page anew.
                    getFragmentManager().beginTransaction().detach(MsgFrament.this).attach(MsgFrament.this).commit();
                    break;

            }
        }
    }

}
