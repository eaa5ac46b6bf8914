/*
 * Shows the teacher's classes for picking message recipients, in one of two layouts chosen by the
 * index argument. Index 0 lists classes to tick; any other index shows one button per class and
 * lists that class's students to tick. Each tick lives in the mIsSelected flag of a ClassVo or
 * StudentVo. After every change, addFilterTag or addFilterTag2 rebuilds a row of removable tags
 * from those flags and hands the selected list to MyApp through setClassSelected or
 * setStudentSelected. Classes are read from MyApp.getClasses() when the view is created; with
 * none, an error page offers a reload that calls ClassUtil.getClassList on a worker thread and
 * then, through MyHandler, detaches and reattaches the fragment so onCreateView runs again.
 */
package jxzg.com.jxzgteacher.UI.qiyong;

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

/**
 * Each instance serves only one of the two layouts, fixed by the index in its arguments, so only
 * the fields of that layout get filled.
 */
public class MsgFrament1 extends Fragment {

    /**
     * Fields ending in 1 and those starting with Student belong to the student layout; the others
     * belong to the class layout, so in any one instance one group stays null.
     */
    private ScrollView mScrollViewFilter,mScrollViewFilter1,StudentScrollViewFilter;
    private FlowLayout mFlowLayoutFilter,mFlowLayoutFilter1,StudentFlowLayoutFilter;
    private ListView mListView,studentListView;
    private MyApp myApp;
    private CommonAdapter<ClassVo> class_Adapter;
    private CommonAdapter<StudentVo> student_Adapter;
    private TextView alltext1, allpic1,alltext2,allpic2;
    private Button tryagain;
    private RelativeLayout allcheck,studentallcheck;


    /**
     * Class buttons of the student layout, kept by class position, so classbtns.get(i) is the
     * button for classList.get(i) and for classIdArray.get(i).
     */
    private ArrayList<View> classbtns;
    //判断是否全选
      private Boolean ALLSEC = false;
      /**
       * Same toggle for the student select-all row; initStudent sets it back to true whenever
       * another class is shown.
       */
      private boolean ALLSEC02 = true;
      //存储查询到的班级成员
      private ArrayList<StudentVo> StudentArr;

    private Map<String, ArrayList> studentarray;

    private View mBaseView;
    private int index;
    private final String TAG = "MsgFrament";
    private CustomViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private Handler myHandler;
    /**
     * Refers to the same list object as classList, so the class buttons and the class rows read
     * the same entries.
     */
    private ArrayList<ClassVo> mArrFilter2;
    /**
     * classIdArray holds the map keys in the same order as classList holds the values, which lets
     * a button position be turned into a class id.
     */
    private ArrayList classarray, classIdArray;


    private ArrayList<ClassVo> classList;

    /**
     * The index goes into the arguments rather than a field, so it is still there when the system
     * recreates the fragment; onCreateView reads it back.
     */
    public static MsgFrament1 create(int index) {
        MsgFrament1 f = new MsgFrament1();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myApp = (MyApp)getActivity().getApplicationContext();
        // Created here on the UI thread, so messages sent to it from the reload thread are handled
        // on the UI thread, where views may be touched.
        myHandler = new MyHandler();
        StudentArr = new ArrayList<>();
        //班级的ID
        classIdArray = new ArrayList();
        //班级列表
        classList = new ArrayList();
        // Both lists are filled in one pass over the same entry set, so position i in each refers
        // to the same class; for example, the third button maps to classIdArray.get(2).
        Map<String, ClassVo> classes = myApp.getClasses();
        for (Map.Entry<String, ClassVo> entry : classes.entrySet()) {
            classIdArray.add(entry.getKey());
            classList.add(entry.getValue());
        }
        index = getArguments().getInt("index");
        mArrFilter2 = classList;
       // With at least one class the chosen layout is built; otherwise the error page with its
       // reload button replaces it.
       if(mArrFilter2.size()>0&&mArrFilter2!=null) {
           // Index 0 gives the class picker; any other value, for example 1, gives the class
           // buttons with their students.
           if (index == 0) {
               mBaseView = inflater.inflate(R.layout.fragment_viewpager1_layout1, null);
               init1();//班级
           }else{
               mBaseView = inflater.inflate(R.layout.frament_msmstudent, null);
               myApp = (MyApp)getActivity().getApplicationContext();
               init2();//班级学生
           }
       }else {
           mBaseView = inflater.inflate(R.layout.error_pag, null);
           tryagain = (Button) mBaseView.findViewById(R.id.tryagain);
           tryagain.setText("重新加载");
           tryagain.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Loads the classes again, then message 1000 builds this page anew from them.
                   new Thread() {
                       @Override
                       public void run() {
                           ClassUtil.getClassList(myApp, myApp);
                           // Sent only after getClassList has returned, so the rebuild in
                           // handleMessage runs after the reload call has finished.
                           myHandler.sendEmptyMessage(1000);
                       }
                   }.start();
               }
           });
       }
		return mBaseView;

	}

    private void init1() {
        //滚动条布局
        ALLSEC = true;
        mScrollViewFilter = (ScrollView)mBaseView.findViewById(R.id.scrollViewFilter);
        //流式布局
        mFlowLayoutFilter = (FlowLayout)mBaseView.findViewById(R.id.flowLayout);
        mListView = (ListView) mBaseView.findViewById(R.id.listViewaaa);
        myApp = (MyApp)getActivity().getApplicationContext();
        //初始化全选按钮
        allcheck = (RelativeLayout)mBaseView.findViewById(R.id.allcheck);
        alltext1 = (TextView)allcheck.findViewById(R.id.tvName);
        allpic1 = (TextView)allcheck.findViewById(R.id.tvSelected1);
        // Rows bind to the ClassVo objects of classList, so flipping mIsSelected on one and
        // calling notifyDataSetChanged is enough to redraw its row.
        class_Adapter = new CommonAdapter<ClassVo>(getActivity().getApplicationContext(), classList, R.layout.filter_list_item) {
            @Override
            public void convert(ViewHolder helper, final ClassVo item) {
                final TextView mTtvName = helper.getView(R.id.tvName);
                TextView mTvSelected = helper.getView(R.id.tvSelected);

                final RelativeLayout listItem=helper.getView(R.id.list_itemc);

                mTtvName.setText(item.mName);
                // Selected rows get a white name on grey with the marker shown; unselected rows
                // get a grey name on white with the marker hidden but still taking its space.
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

                        item.mIsSelected = !item.mIsSelected;
                        mScrollViewFilter.setVisibility(View.VISIBLE);
                        // Runs after the flag flip, so the tags and the selection in MyApp already
                        // include this click; if the click cleared the last tick, addFilterTag
                        // hides the scroll view just shown.
                        addFilterTag();
                        notifyDataSetChanged();
                    }
                });
                // This listener is set again for every bound row; each copy does the same work
                // over all of classList, so whichever copy was set last behaves the same.
                allcheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle does not look at the current ticks: if every class was ticked
                        // by hand, ALLSEC is still true and the next click ticks them all again
                        // instead of clearing them.
                        if(ALLSEC) {
                            alltext1.setTextColor(Color.parseColor("#436EEE"));
                            allpic1.setTextColor(Color.parseColor("#436EEE"));

                            allpic1.setVisibility(View.VISIBLE);
                            Log.d("sss","全选全选");
                            for(int i =0; i <classList.size();i++){
                                classList.get(i).mIsSelected = true;
                            }
                        }else{
                            alltext1.setTextColor(Color.parseColor("#000000"));
                            allpic1.setVisibility(View.GONE);
                            for(int i =0; i <classList.size();i++){
                                classList.get(i).mIsSelected = false;
                            }
                        }
                        ALLSEC = !ALLSEC;
                        addFilterTag();
                        notifyDataSetChanged();
                    }
                });
            };

            };
        if(class_Adapter == null){
            Log.d(TAG,"数据源为空");
        }else{
            Log.d(TAG,"数据源不为空");
            mListView.setAdapter(class_Adapter);
        }
        }
    //按钮班级
    private void init2() {
        // The buttons are built before Student(0) runs at the end of this method, and initclassbtn
        // highlights button 0, which matches the class Student(0) loads.
        initclassbtn();
        StudentScrollViewFilter = (ScrollView)mBaseView.findViewById(R.id.scrollViewFilter001);
        StudentFlowLayoutFilter = (FlowLayout)mBaseView.findViewById(R.id.flowLayout001);


        studentListView = (ListView) mBaseView.findViewById(R.id.listViewaaa001);
        myApp = (MyApp)getActivity().getApplicationContext();
        //初始化全选按钮
        studentallcheck = (RelativeLayout)mBaseView.findViewById(R.id.allcheck_c);
        alltext2 = (TextView)studentallcheck.findViewById(R.id.tvName_c);
        allpic2 = (TextView)studentallcheck.findViewById(R.id.tvSelected_c);
        alltext2.setText("全选");
        //默认显示第一个班级
        Student(0);
    }
    /**
     * Position of the highlighted class button; starts at 0 to match the button highlighted after
     * the loop.
     */
    private int secnum;
    //实现班级按钮style的切换
    private void initclassbtn(){

        classbtns = new ArrayList<>();
        mScrollViewFilter1 = (ScrollView) mBaseView.findViewById(R.id.scrollViewFilter1);
        mFlowLayoutFilter1 = (FlowLayout) mBaseView.findViewById(R.id.flowLayout1);
        mScrollViewFilter1.setVisibility(View.VISIBLE);
        int size = mArrFilter2.size();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean selet = true;
        secnum=0;

        // Read once and captured by every click listener: selec colors the highlighted button,
        // color colors all others.
        final int selec =getResources().getColor(R.color.selec );

        final int color = getResources().getColor(R.color.unselec);
        for (int i = 0; i < size; i++) {
            final View view = layoutInflater.inflate(
                    R.layout.filter_tag_edit02, null);
            final int position = i ;
            view.setTag(position);
            view.setTag(R.id.tag_seclet, selet);
            final TextView tv = (TextView) view.findViewById(R.id.tvTag02);
            final ClassVo filter_object = mArrFilter2.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This shadows the outer position but holds the same value, since it comes from
                    // the tag set above.
                    int position = (int) v.getTag();
                    // Loads the tapped class's students first; this also clears the student tags
                    // and the student selection held in MyApp.
                    Student(position);

                    // The old button is reset before the new one is colored, so a click on the
                    // already highlighted button leaves it highlighted; for example, with secnum 0
                    // a click on button 2 leaves button 0 in color, button 2 in selec and secnum
                    // at 2.
                    View oldButton = classbtns.get(secnum);
                    oldButton.setBackgroundColor(color);

                    LinearLayout oldLayout = (LinearLayout)oldButton.findViewById(R.id.layout22);
                    oldLayout.setBackgroundColor(color);

                    View newButton = classbtns.get(position);
                    newButton.setBackgroundColor(selec);
                    LinearLayout newLayout = (LinearLayout)newButton.findViewById(R.id.layout22);
                    newLayout.setBackgroundColor(selec);
                    secnum = position;
                }
            });
            tv.setText(filter_object.mName);


            view.setBackgroundColor(color);

            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);

            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.leftMargin = 10;
            lp.bottomMargin = 5;

            view.setLayoutParams(lp);
            // Because i counts up from 0, adding at index position is the same as appending.
            classbtns.add(position,view);
            mFlowLayoutFilter1.addView(view);
        }
        // Button 0 starts highlighted; onCreateView calls init2 only when there is at least one
        // class, so get(0) has an entry.
        View firstButton = classbtns.get(0);
        firstButton.setBackgroundColor(selec);
        LinearLayout firstLayout = (LinearLayout)firstButton.findViewById(R.id.layout22);
        firstLayout.setBackgroundColor(selec);
    }
    /*
    * 班级显示
    *
    * */
    public void addFilterTag() {
        // Rebuilds the class tags from scratch: the old tags are removed, then one tag is added
        // for each class whose mIsSelected is set, in classList order.
        ArrayList<ClassVo> arrFilterSelected = new ArrayList<ClassVo>();
        mFlowLayoutFilter.removeAllViews();

        int length = classList.size();
        boolean isSelected = false;
        for (int i = 0; i < length; i++) {
            ClassVo fil = classList.get(i);
            if (fil.mIsSelected) {
                isSelected = true;
                arrFilterSelected.add(fil);
            }
        }
        // The tag row is hidden when nothing is ticked, for example after the last tag is closed.
        if (isSelected) {
            mScrollViewFilter.setVisibility(View.VISIBLE);
        } else {
            mScrollViewFilter.setVisibility(View.GONE);
        }

        int size = arrFilterSelected.size();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // MyApp gets a new list on every call, an empty one when nothing is ticked, so it always
        // reflects the last change.
        myApp.setClassSelected(arrFilterSelected);
        for (int i = 0; i < size; i++) {
            View view = layoutInflater.inflate(
                    R.layout.filter_tag_edit, null);

            TextView tv = (TextView) view.findViewById(R.id.tvTag);
            LinearLayout linClose = (LinearLayout) view
                    .findViewById(R.id.linClose);
            final ClassVo filter_object = arrFilterSelected.get(i);
            // Closing a tag clears every class whose name matches ignoring case, so one close on
            // Class A would also untick a class named class a.
            linClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mSize = classList.size();
                    for (int j = 0; j < mSize; j++) {
                        ClassVo mFilter_Object = classList.get(j);
                        if (mFilter_Object.mName.equalsIgnoreCase(filter_object.mName)) {
                            mFilter_Object.mIsSelected = false;
                        }
                    }
                    // The tags are rebuilt first, then classList is handed to the adapter so the
                    // list rows lose their highlight too.
                    addFilterTag();
                    class_Adapter.updateListView(classList);
                }
            });
            tv.setText(filter_object.mName);
            final int color = getResources().getColor(R.color.themecolor);

            view.setBackgroundColor(color);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);

            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.leftMargin = 10;
            lp.bottomMargin = 5;

            view.setLayoutParams(lp);
            mFlowLayoutFilter.addView(view);

        }
    }

    /**
     * Switches the student view to the class at position tag: the old students and their ticks are
     * dropped, the new class's students are loaded and a new adapter is built over them.
     */
    private void Student(Integer tag) {
            // The stored student selection in MyApp is emptied with the list, by addFilterTag2.
            StudentFlowLayoutFilter.removeAllViews();

        if(StudentArr !=null) {
            StudentArr.clear();
        }
        student_Adapter=null;

        myApp = (MyApp)getActivity().getApplicationContext();
        // StudentArr has just been cleared, so this leaves no tags and hides the student tag row.
        addFilterTag2();
        // tag is a button position; since classIdArray and classList are filled in the same order,
        // position 2 gives the id of the class on the third button.
        String classid = (String) classIdArray.get(tag);
        // getStuList runs on the UI thread and its result is appended to the same StudentArr
        // object that the listeners and addFilterTag2 keep reading.
        StudentArr.addAll(StudentUtil.getStuList(mBaseView.getContext(),myApp,classid));

           initStudent();

    }

    /**
     * Builds a new adapter over StudentArr and attaches it, so the list shows the class just
     * loaded by Student.
     */
    private void initStudent() {
        //标识全选
        ALLSEC02 = true;
        // Student rows use the same row layout and colors as class rows, except that unselected
        // names are black.
        student_Adapter = new CommonAdapter<StudentVo>(getActivity().getApplicationContext(), StudentArr, R.layout.filter_list_item) {

            @Override
            public void convert(ViewHolder helper, final StudentVo item) {
                TextView mTtvName02 = helper.getView(R.id.tvName);
                TextView mTvSelected = helper.getView(R.id.tvSelected);
                final RelativeLayout listItem=helper.getView(R.id.list_itemc);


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
                        item.mIsSelected = !item.mIsSelected;
                        StudentScrollViewFilter.setVisibility(View.VISIBLE);
                        addFilterTag2();
                        notifyDataSetChanged();
                    }
                });

                //全选按钮
                studentallcheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As for classes, the toggle ignores the current ticks: the first click
                        // after a class switch ticks every student and the next one clears them.
                        if(ALLSEC02){
                            alltext2.setTextColor(Color.parseColor("#436EEE"));
                            allpic2.setTextColor(Color.parseColor("#436EEE"));
                            allpic2.setVisibility(View.VISIBLE);
                            for(int i =0; i <StudentArr.size();i++){
                                StudentArr.get(i).mIsSelected = true;
                            }
                        }else{
                            alltext2.setTextColor(Color.parseColor("#000000"));
                            allpic2.setTextColor(Color.parseColor("#000000"));
                            allpic2.setVisibility(View.GONE);
                            for(int i =0; i <StudentArr.size();i++){
                                StudentArr.get(i).mIsSelected = false;
                            }
                        }
                        ALLSEC02 = !ALLSEC02;
                        addFilterTag2();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        if(student_Adapter == null){
            Log.d("debug","数据源为空");
        }else{
            Log.d("debug","数据源不为空");
            student_Adapter.notifyDataSetChanged();
            studentListView.setAdapter(student_Adapter);
        }
    }
    /*
    动态布局 添加Tag
     */
    public void addFilterTag2() {
        // The same rebuild as addFilterTag but over StudentArr; Student also runs it while
        // StudentArr is empty, to clear the tags of the previous class.
        ArrayList<StudentVo> stuSelected = new ArrayList<StudentVo>();
        StudentFlowLayoutFilter.removeAllViews();
        int length = StudentArr.size();
        boolean isSelected = false;
        for (int i = 0; i < length; i++) {
            StudentVo studentVo = StudentArr.get(i);
            if (studentVo.mIsSelected) {
                isSelected = true;
                stuSelected.add(studentVo);
            }
        }
        if (isSelected) {
            StudentScrollViewFilter.setVisibility(View.VISIBLE);
        } else {
            StudentScrollViewFilter.setVisibility(View.GONE);
        }
        int size = stuSelected.size();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("mess","arrFilterSelected"+stuSelected.toString());
        //成员选择变量存储
        myApp.setStudentSelected(stuSelected);
        for (int i = 0; i < size; i++) {
            View view = layoutInflater.inflate(
                    R.layout.filter_tag_edit, null);

            TextView tv = (TextView) view.findViewById(R.id.tvTag);

            LinearLayout linClose = (LinearLayout) view
                    .findViewById(R.id.linClose);
            final StudentVo studentSelect = stuSelected.get(i);
            // Closing a tag unticks that StudentVo, rebuilds the tags and refreshes the list rows
            // through the adapter.
            linClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mSize = StudentArr.size();
                    for (int j = 0; j < mSize; j++) {
                        StudentVo studentVo = StudentArr.get(j);
                        // Only the student of this tag is deselected, even if others share the name.
                        if (studentVo == studentSelect) {
                            studentVo.mIsSelected = false;
                        }
                    }
                    addFilterTag2();
                    student_Adapter.updateListView(StudentArr);
                }
            });
            tv.setText(studentSelect.Name);
            final int color = getResources().getColor(R.color.themecolor);
            view.setBackgroundColor(color);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.leftMargin = 10;
            lp.bottomMargin = 5;
            view.setLayoutParams(lp);
            StudentFlowLayoutFilter.addView(view);
        }

    }
    /**
     * An inner class, so it can reach the fragment as MsgFrament1.this; only message 1000 is acted
     * on.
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
                // The classes were loaded again: the page is built anew.
                case 1000:
                    // Detaching and reattaching recreates the fragment's view, so onCreateView
                    // runs again, rereads MyApp.getClasses() and chooses between a picker layout
                    // and the error page anew.
                    getFragmentManager().beginTransaction().detach(MsgFrament1.this).attach(MsgFrament1.this).commit();
                    break;
                default:
                    break;
            }
        }
    }
}
