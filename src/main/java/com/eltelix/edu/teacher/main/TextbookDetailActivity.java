/*
 * Shows a textbook's resources as four tabs (electronic textbook, courseware, exercises and
 * micro-lessons) in a ViewPager driven by a SmartTabLayout strip, titled from the "courseName"
 * intent extra. A popup holds three linked lists of subjects, units and child lessons read from
 * JSON arrays. Picking a subject fills the units, and picking a unit either selects it directly
 * when it has no children or fills the lesson list, where a pick selects that lesson. Each
 * selection stores the book id, lesson id and name in fields and then sends message 2 to the
 * main-thread handler, which refreshes the lists and title, saves the ids to the "course"
 * preferences and rebuilds the tabs. The activity also listens on EventBus and, on a
 * SWITCH_CHILDREN_UPDATE command, takes the class_id of the first school/class entry.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.main.adapter.PopupCourseAdapter;
import com.eltelix.edu.teacher.main.adapter.PopupMoreSubjectAdapter;
import com.eltelix.edu.teacher.main.adapter.PopupMoreUnitAdapter;
import com.eltelix.edu.teacher.main.entity.CourseEntity;
import com.eltelix.edu.teacher.main.fragment.ElectronicBookFragment;
import com.eltelix.edu.teacher.main.fragment.ElectronicBookFragment_v2;
import com.eltelix.edu.teacher.main.fragment.WeikeFragment;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the default EventBus in onCreate and unregisters in onDestroy, so event
 * delivery is bound to the activity's lifetime.
 */
public class TextbookDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageButton mBack;

    /**
     * Replaced by the class_id of the first school/class entry whenever a SWITCH_CHILDREN_UPDATE
     * event arrives.
     */
    private String classId = "100935" ;

    private EventBus eventBus ;
    private UserBean userBean;

    private TextView titleTv;

    private String TAG = "ClassActivity";
    /**
     * First entry of the application's school/class array, refreshed on each
     * SWITCH_CHILDREN_UPDATE event; if a later read fails it keeps its previous value.
     */
    private JSONObject selectChildrenJsonObject;
    private ProgressDialog progressDialog;

    private Button goto_downloadmanager;
    private RelativeLayout showPopup_rl;
    private ImageView showPopup_iv;

    //popup_subject

    private JSONArray jsonAry;
    /**
     * Catalog (unit) array of the subject picked last. The unit click handler indexes it by the
     * clicked position, so a subject must be picked before a unit.
     */
    private JSONArray jsonArycatalogs;
    private JSONArray jsonAryChild;
    /**
     * Backing lists for the three popup columns. The click handlers clear and refill them, then
     * notify the matching adapter.
     */
    private ArrayList<String> subjectItems = new ArrayList<>();
    private ArrayList<String> unitItems = new ArrayList<>();
    private ArrayList<CourseEntity> courseItems = new ArrayList<>();
    private CourseEntity courseEntity ;

    private PopupMoreSubjectAdapter moreSubjectAdapter;
    private PopupMoreUnitAdapter moreUnitAdapter;
    private PopupCourseAdapter moreCourseAdapter;

    private int currentSubject;
    private int currentUnit;
    /**
     * Selected lesson row, set to -1 when a different unit is picked, which clears the lesson
     * highlight.
     */
    private int currentCourse;
    private String uid ;
    /**
     * Book id, lesson id and display name of the current selection. The click handlers set them
     * and message 2 in the handler reads them.
     */
    private String bookID;
    private String currentClassId;
    private String CurrentClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        eventBus = EventBus.getDefault();
        // Must be paired with the unregister in onDestroy, or the bus keeps a reference to this
        // activity after it is destroyed.
        eventBus.register(this);
        userBean = EleduApplication.getInstance().getUserBean();

        titleTv = (TextView)findViewById(R.id.title);

        goto_downloadmanager=(Button)findViewById(R.id.goto_downloadmanager);
        showPopup_rl=(RelativeLayout)findViewById(R.id.show_popup_rl);


        titleTv.setText(getIntent().getStringExtra("courseName"));
        titleTv.setTextColor(getResources().getColor(R.color.black));

        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        goto_downloadmanager.setOnClickListener(this);

       /*     开始初始化本activity基本不变的元素 */

        showPopup_iv=(ImageView) findViewById(R.id.show_popup_windows);
        // The dropdown arrow starts hidden; the popup code only swaps its image.
        showPopup_iv.setVisibility(View.GONE);

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices keep the
        // background from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showPopup_rl.setBackground(getResources().getDrawable(R.color.white));
        }
        //所有初始化


        initView();
    }




    /*初始化本activity基本不变的元素*/
    private void initView() {


        // Logs the current book and lesson ids. Both are still null on the first call from
        // onCreate and are set only by a popup selection.
        Log.d(TAG, "" + bookID + "initView: ============="+currentClassId);



        // Builds a new adapter on each call, so a call from the handler replaces the pages with
        // fresh fragment instances. Courseware and exercises both use ElectronicBookFragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("电子教材", ElectronicBookFragment_v2.class)
                .add("课件", ElectronicBookFragment.class)
                .add("习题", ElectronicBookFragment.class)
                .add("微课", WeikeFragment.class)
                .create());

        // The lookups below search the layout already set by setContentView.
        View view = findViewById(android.R.id.content);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every other page alive, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(3);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // Binds the tab strip to the pager so tab taps and swipes stay in sync.
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery, matching the register in onCreate.
        eventBus.unregister(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.goto_downloadmanager:
                Intent intent=new Intent(this,NewDownloadManagerActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Under greenrobot EventBus naming, this handler runs off the main thread, so it only updates
     * fields and touches no views.
     */
    public void onEventBackgroundThread(ImCommonConstants.IM_COMMANDS actionCode) {
        switch (actionCode) {
            case SWITCH_CHILDREN_UPDATE:
                try {
                    // Takes the first entry of the array. If the array is empty, getJSONObject
                    // throws, the exception is only printed and the old object stays in use.
                    selectChildrenJsonObject = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (selectChildrenJsonObject != null) {
                        // Using get(...).toString() turns the value into its text form whether the
                        // JSON stores it as a number or a string; a missing key throws and leaves
                        // classId unchanged.
                        classId = selectChildrenJsonObject.get("class_id").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and may safely touch views. Only message 2 does any work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {


                case 2:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    if(moreSubjectAdapter != null){
                        moreSubjectAdapter.notifyDataSetChanged();
                    }
                    if(moreUnitAdapter != null){
                        moreUnitAdapter.notifyDataSetChanged();
                    }
                    if(moreCourseAdapter != null){
                        moreCourseAdapter.notifyDataSetChanged();
                    }
                    // The click handlers send message 2 before assigning the name, but the message
                    // is handled only after that click callback returns, since both run on the
                    // main thread, so the name is set by then.
                    titleTv.setText(CurrentClassName);
                    // The tabs read the book and lesson from the "course" preferences, so the ids
                    // that the click handlers set before sending message 2 are stored first.
                    getSharedPreferences("course", MODE_PRIVATE).edit().putString("bookId", bookID)
                            .putString("leason", currentClassId).commit();
                    // Recreates the tabs so their fragments load the newly stored book and lesson.
                    initView();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * popupWindow
     * @param view
     */
    private void showPopupWindowMoreSubject(View view){

        //加载popupWindow
        View contentView = LayoutInflater.from(OkHttpUtils.getContext())
                .inflate(R.layout.popup_more_subject, null);
        final ListView subject_lv=(ListView)contentView.findViewById(R.id.subject_lv);
        final ListView unit_lv=(ListView)contentView.findViewById(R.id.unit_lv);
        final ListView course_lv=(ListView)contentView.findViewById(R.id.course_lv);

        subject_lv.setAdapter(moreSubjectAdapter);
        unit_lv.setAdapter(moreUnitAdapter);
        course_lv.setAdapter(moreCourseAdapter);

        //获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the screen size in pixels; only the height is used, to size the popup.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //声明PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, screenHeight/2, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //获取窗口属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置背景为灰色
        params.alpha = 0.6f;
        //保存设置
        getWindow().setAttributes(params);

        //监听popupwindow关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //获取窗口属性
                WindowManager.LayoutParams params = getWindow().getAttributes();
                //设置背景为正常颜色
                params.alpha = 1f;
                //保存设置
                getWindow().setAttributes(params);
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                showPopup_iv.setImageResource(R.drawable.arrow_show_popup);
                // Returning false lets the popup handle the touch itself, including dismissing on
                // an outside tap.
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }


        });

        //设置点击背景后提示框消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        //在出现在某个控件的下方
        //x，y方向偏移量
        popupWindow.showAsDropDown(view,0, 25);

        subject_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSubject = position;
                moreSubjectAdapter.setSelectItem(currentSubject);
                moreSubjectAdapter.notifyDataSetInvalidated();
                // Clears both lower levels so units or lessons from a previous subject are not
                // shown under the new one.
                unitItems.clear();
                courseItems.clear();
                JSONObject obj = null;

                try {
                    // Throws JSONException if the position is outside jsonAry; the catch then
                    // leaves the unit and lesson lists empty.
                    obj = jsonAry.getJSONObject(currentSubject);//电子教材书本数组
                    String bookName= obj.optString("bookName");
                    String bookId = obj.optString("bookId");
                    jsonArycatalogs=obj.getJSONArray("catalogs");

                    for(int j=0;j<jsonArycatalogs.length();j++) {
                        JSONObject objcatalogs = jsonArycatalogs.getJSONObject(j);
                        String unitLessonName=objcatalogs.optString("unitLessonName");
                        String unitLessonId=objcatalogs.optString("unitLessonId");

                        unitItems.add(unitLessonName);
                        // Notifies the unit adapter after each added unit; after the loop the list
                        // holds one name per catalog entry.
                        moreUnitAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        unit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets the lesson selection only when a different unit is picked, so tapping the
                // same unit again keeps the highlighted lesson.
                if(currentUnit != position) {
                    currentUnit = position;

                    currentCourse = -1;
                    moreCourseAdapter.setSelectItem(currentCourse);
                    moreCourseAdapter.notifyDataSetInvalidated();
                }

                moreUnitAdapter.setSelectItem(currentUnit);
                moreUnitAdapter.notifyDataSetInvalidated();

                // Emptied before reading so a unit with no children shows no lessons left over
                // from the previous unit.
                courseItems.clear();
                try {
                    JSONObject objcatalogs = jsonArycatalogs.getJSONObject(currentUnit);
                    // Throws JSONException when "children" is missing or is not an array, so such
                    // a unit ends in the catch and selects nothing.
                    JSONArray objChild = objcatalogs.getJSONArray("children");
                    // A unit with no child lessons is itself the selection: its book id, lesson id
                    // and name are used, and the popup closes.
                    if(objChild == null || objChild.length() == 0){
                        Log.d(TAG, "onMemberClick: " + objChild.toString());
                        bookID = objcatalogs.optString("bookId");
                        currentClassId = objcatalogs.optString("unitLessonId");
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        CurrentClassName = objcatalogs.optString("unitLessonName");

                        //点完浮动框消失
                        popupWindow.dismiss();

                        //向下的箭头动画
                        showPopup_iv.setImageResource(R.drawable.arrow_show_popup);
                    } else {
                        // Builds one CourseEntity per child with its name, lesson id and book id,
                        // which the lesson click handler later reads by position.
                        for(int k=0;k<objChild.length();k++) {
                            JSONObject objChildren=objChild.getJSONObject(k);
                            String childLessonName=objChildren.optString("unitLessonName");
                            String childLessonId=objChildren.optString("unitLessonId");
                            String childBookId = objChildren.optString("bookId");

                            courseEntity = new CourseEntity();
                            courseEntity.setCourseName(childLessonName);
                            courseEntity.setCourseId(childLessonId);
                            courseEntity.setBookId(childBookId);
                            courseItems.add(courseEntity);

                            moreCourseAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentCourse=position;

                moreCourseAdapter.setSelectItem(currentCourse);
                moreCourseAdapter.notifyDataSetInvalidated();
                // Reads the selection from courseItems at the clicked row, which matches the list
                // shown because both are refilled together by the unit handler.
                bookID = courseItems.get(position).getBookId();
                currentClassId = courseItems.get(position).getCourseId();
                CurrentClassName = courseItems.get(position).getCourseName();

                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);

                //点完浮动框消失
                popupWindow.dismiss();

                //向下的箭头动画
                showPopup_iv.setImageResource(R.drawable.arrow_show_popup);
            }
        });
    }
}
