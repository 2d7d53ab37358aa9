/*
 * Shows the synchronized course view for one class: a title naming the current lesson, a four-tab
 * pager, and a dropdown popup with three linked lists (book, unit, lesson) for choosing another
 * lesson. getData asks EduApi for the schedule of the first class in the application's
 * school/class array. It fills the three backing lists and the selection indexes, then posts
 * message 2 to the handler, which refreshes the adapters, sets the title and rebuilds the pager
 * through initView. initView first stores bookID and currentClassId in the "course" preferences.
 * Popup clicks change the same fields and post message 2 again, and an EventBus command reloads
 * everything.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okhttputils.OkHttpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.PopupCourseAdapter;
import com.eltelix.edu.teacher.main.adapter.PopupMoreSubjectAdapter;
import com.eltelix.edu.teacher.main.adapter.PopupMoreUnitAdapter;
import com.eltelix.edu.teacher.main.entity.CourseEntity;
import com.eltelix.edu.teacher.main.fragment.ElectronicBookFragment;
import com.eltelix.edu.teacher.main.fragment.ElectronicBookFragment_v2;
import com.eltelix.edu.teacher.main.fragment.WeikeFragment;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ClassActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button goto_downloadmanager;
    private TextView titleTv;
    /**
     * The request id for getData. It is replaced by the first class entry's class_id, but keeps
     * its previous value whenever that lookup throws JSONException.
     */
    private String classId = "100935";
    private UserBean userBean;
    private JSONObject selectChildrenJsonObject;
    private ProgressDialog progressDialog;
    private String TAG = "ClassActivity";
    private ImageButton mBack;
    /**
     * Units array of one book. getData leaves it on the last book parsed and a book click points
     * it at the clicked book; unit clicks index into it with currentUnit.
     */
    private JSONArray jsonArycatalogs;
    private PopupMoreSubjectAdapter moreSubjectAdapter;
    /**
     * Book names in the order of jsonAry, so list position i is jsonAry index i; a book click
     * relies on this to find the book's JSON.
     */
    private ArrayList<String> subjectItems = new ArrayList<>();
    private ImageView showPopup_iv;
    private RelativeLayout showPopup_rl;
    /**
     * The parsed "data" array of the last successful response, read again by the book list's click
     * handler.
     */
    private JSONArray jsonAry;
    private JSONArray jsonAryChild;
    private PopupMoreUnitAdapter moreUnitAdapter;
    private PopupCourseAdapter moreCourseAdapter;
    private ArrayList<String> unitItems = new ArrayList<>();
    private ArrayList<CourseEntity> courseItems = new ArrayList<>();
    /**
     * Selection indexes into subjectItems, unitItems and courseItems; currentCourse is set to -1
     * when the unit changes, meaning no lesson is highlighted.
     */
    private int currentSubject;
    private int currentUnit;
    private int currentCourse;
    /**
     * bookID and currentClassId (a lesson or unit id, not a class id) are what initView writes to
     * preferences as "bookId" and "leason".
     */
    private String bookID;
    private String currentClassId;
    private String uid;
    private EventBus eventBus;
    /**
     * Text that message 2 puts in the title: the scheduled unit or lesson name, or the one picked
     * in the popup.
     */
    private String CurrentClassName;
    private CourseEntity courseEntity;
    private FrameLayout mFlContent;
    private View mView;
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the activity. The response parser and the popup's list clicks post message 2 here instead of
     * rebuilding the pager themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Each message 2 closes the dialog, refreshes all three lists, sets the title and
                // builds a new pager adapter. With n books in a response this runs n times.
                case 2:
                    progressDialog.dismiss();
                    if (moreSubjectAdapter != null)
                        moreSubjectAdapter.notifyDataSetChanged();
                    if (moreUnitAdapter != null)
                        moreUnitAdapter.notifyDataSetChanged();
                    if (moreCourseAdapter != null)
                        moreCourseAdapter.notifyDataSetChanged();
                    titleTv.setText(CurrentClassName);
                    // Rebuilding also rewrites the preferences from the current bookID and
                    // currentClassId, so the new fragments are created after the selection is
                    // stored.
                    initView();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class);
        //显示加载进度
        progressDialog = new ProgressDialog(ClassActivity.this);
        // Stays up until the response is handled: dismissed by onCompleted, onError, a non-200
        // code or message 2.
        progressDialog.setMessage("数据加载中……");
        progressDialog.show();

        eventBus = EventBus.getDefault();
        // Registered before getData so a SWITCH_CHILDREN_UPDATE during loading still triggers a
        // reload; onDestroy unregisters it.
        eventBus.register(this);

        // getData reads the user id from userBean, so this must be assigned before the call below.
        userBean = EleduApplication.getInstance().getUserBean();


        //先进行一次请求，用于获取返回的json数据
        getData();


        titleTv = (TextView) findViewById(R.id.title);
        goto_downloadmanager = (Button) findViewById(R.id.goto_downloadmanager);
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        goto_downloadmanager.setOnClickListener(this);


        showPopup_iv = (ImageView) findViewById(R.id.show_popup_windows);
        showPopup_rl = (RelativeLayout) findViewById(R.id.show_popup_rl);
        showPopup_rl.setOnClickListener(this);

        mFlContent = (FrameLayout) findViewById(R.id.fl_content);

        // No response has been handled yet, so bookID and currentClassId are still null here; the
        // pager is built once now and rebuilt by message 2.
        initView();

    }


    /**
     * Stores the current selection, then creates a fresh pager adapter and binds it to the tab
     * strip; each call replaces the previous adapter and its fragments.
     */
    private void initView() {
        //数据加载完之后，进行tab Viewpager的显示加载
        Log.d(TAG, bookID + "initView: =============" + currentClassId);

        SharedPreferences sharedPreferences = getSharedPreferences("course", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bookId", bookID);
        editor.putString("leason", currentClassId);
        // commit writes synchronously, so the values are on disk before the fragments below are
        // created.
        editor.commit();
        // Four pages; the second and third both use ElectronicBookFragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("电子教材", ElectronicBookFragment_v2.class)
                .add("课件", ElectronicBookFragment.class)
                .add("习题", ElectronicBookFragment.class)
                .add("微课", WeikeFragment.class)
                .create());


        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive from any position: from page 0 it
        // keeps pages 1 to 3, and from page 3 it keeps pages 0 to 2.
        viewPager.setOffscreenPageLimit(3);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);

        // 设置ViewPager页面滑动监听事件
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The show animation is built on every click but used only by the popup branch.
        Animation operatingAnim = AnimationUtils.loadAnimation(ClassActivity.this, R.anim.class_title_show);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // setFillAfter keeps the arrow in its end state until onDismiss plays the hide animation.
        operatingAnim.setFillAfter(true);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.goto_downloadmanager:
                Intent intent = new Intent(this, NewDownloadManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.show_popup_rl:


                // With no books loaded, a new request is started and the popup opens at once on
                // the fresh adapters that getData just created; the lists fill when the response
                // arrives.
                if (subjectItems.size() == 0 || subjectItems == null) {
                    getData();
                    showPopupWindowMoreSubject(v);
                    showPopup_iv.startAnimation(operatingAnim);
                    return;

                }


                showPopup_iv.startAnimation(operatingAnim);
                showPopupWindowMoreSubject(v);


                // Reapplies the stored indexes so the highlights match the last choice when the
                // lists are bound again.
                moreSubjectAdapter.setSelectItem(currentSubject);
                moreSubjectAdapter.notifyDataSetInvalidated();
                moreUnitAdapter.setSelectItem(currentUnit);
                moreUnitAdapter.notifyDataSetInvalidated();
                moreCourseAdapter.setSelectItem(currentCourse);
                moreCourseAdapter.notifyDataSetInvalidated();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the three lists and wraps them in new adapters, then requests the class schedule. A
     * popup opened earlier keeps its old adapters, which still wrap the same list objects.
     */
    private void getData() {
        subjectItems.clear();
        unitItems.clear();
        courseItems.clear();
        moreSubjectAdapter = new PopupMoreSubjectAdapter(OkHttpUtils.getContext(), subjectItems);
        moreUnitAdapter = new PopupMoreUnitAdapter(OkHttpUtils.getContext(), unitItems);
        moreCourseAdapter = new PopupCourseAdapter(OkHttpUtils.getContext(), courseItems);

        uid = userBean.getId();

        try {
            // Only entry 0 of the school/class array is used to choose the class.
            selectChildrenJsonObject = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0);
            classId = selectChildrenJsonObject.get("class_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EduApi.instance().getSynchronizeClass(classId, uid).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // The failure image replaces the content area, and the popup trigger is disabled.
                progressDialog.dismiss();
                disableShowPopup();
                showEmptyViev(getString(R.string.failed_to_load), R.drawable.failed_to_load);
            }

            @Override
            public void onNext(JsonObject result) {
                Log.d(TAG, result.toString());
                JSONObject response = null;
                try {
                    response = new JSONObject(result.toString());
                    // The code must be the JSON number 200: org.json parses it as an Integer,
                    // which equals the autoboxed 200, while a string "200" would not match.
                    if (response.get("code").equals(200)) {
                        showPopup_rl.setVisibility(View.VISIBLE);
                        showPopup_iv.setVisibility(View.VISIBLE);
                        showPopup_rl.setClickable(true);
                        // setBackground needs API 16; on older devices the trigger keeps its
                        // previous background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            showPopup_rl.setBackground(getResources().getDrawable(R.drawable.class_title_shape));
                        }
                        // The "data" field is read as text and parsed again as a JSONArray.
                        String data = response.optString("data");
                        jsonAry = new JSONArray(data);


                        // bookID, currentClassId, the stored preferences and the unit and lesson
                        // lists are overwritten for every book, so the last book in "data" wins,
                        // as jsonArycatalogs does. A message 2 is also sent once per book.
                        for (int i = 0; i < jsonAry.length(); i++) {

                            JSONObject obj = jsonAry.getJSONObject(i);
                            unitItems.clear();
                            courseItems.clear();
                            String bookName = obj.optString("bookName");

                            String objBookId = obj.optString("bookId");

                            // Added before anything below can throw, so the name stays in the list
                            // even if this book's JSON is incomplete.
                            subjectItems.add(bookName);
                            JSONObject classSchedule = obj.getJSONObject("classSchedule");


                            bookID = objBookId;
                            currentClassId = classSchedule.optString("lesson");
                            //课件的Unit id
                            String currentUnitId = classSchedule.optString("unit");
                            SharedPreferences sharedPreferences = getSharedPreferences("course", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("bookId", bookID);
                            editor.putString("leason", currentClassId);
                            editor.commit();
                            jsonArycatalogs = obj.getJSONArray("catalogs");

                            // A book with no units disables the popup; disableShowPopup sets a
                            // fixed title, which the book name then replaces when it is non-empty.
                            if (jsonArycatalogs.length() == 0) {
                                disableShowPopup();
                                if (!StringUtils.isEmptyOrNull(bookName)) {
                                    titleTv.setText(bookName);
                                }


                            }

                            for (int j = 0; j < jsonArycatalogs.length(); j++) {

                                JSONObject objcatalogs = jsonArycatalogs.getJSONObject(j);

                                String unitLessonName = objcatalogs.optString("unitLessonName");
                                String unitLessonId = objcatalogs.optString("unitLessonId");

                                // Only the unit whose id equals the schedule's "unit" is expanded.
                                // For example, with unit "u2" and catalogs [u1, u2, u3],
                                // currentUnit becomes 1 and courseItems gets u2's children.
                                if (currentUnitId.equals(unitLessonId)) {

                                    // Title falls back to the unit name; a matching lesson below
                                    // replaces it.
                                    CurrentClassName = unitLessonName;
                                    currentSubject = i;
                                    moreSubjectAdapter.setSelectItem(currentSubject);
                                    moreSubjectAdapter.notifyDataSetInvalidated();


                                    currentUnit = j;
                                    moreUnitAdapter.setSelectItem(currentUnit);
                                    // getJSONArray throws when "children" is missing or not an
                                    // array, which ends parsing of the whole response in the catch
                                    // below; message 2 is not posted for this book.
                                    jsonAryChild = objcatalogs.getJSONArray("children");

                                    if (jsonAryChild != null) {
                                        for (int k = 0; k < jsonAryChild.length(); k++) {
                                            JSONObject objChildren = jsonAryChild.getJSONObject(k);
                                            String childrenUnitLessonName = objChildren.optString("unitLessonName");
                                            String childrenUnitLessonId = objChildren.optString("unitLessonId");
                                            String childrenbookId = objChildren.optString("bookId");


                                            // Matches lesson ids against the schedule's "lesson".
                                            // For example, with lesson "l5" and children [l4, l5],
                                            // currentCourse becomes 1 and the title uses l5's
                                            // name.
                                            if (currentClassId.equals(childrenUnitLessonId)) {
                                                currentCourse = k;
                                                moreCourseAdapter.setSelectItem(currentCourse);
                                                CurrentClassName = childrenUnitLessonName;
                                            }

                                            // Every child is listed, whether or not it matched.
                                            courseEntity = new CourseEntity();
                                            courseEntity.setCourseName(childrenUnitLessonName);
                                            courseEntity.setCourseId(childrenUnitLessonId);
                                            courseEntity.setBookId(childrenbookId);
                                            courseItems.add(courseEntity);

                                        }
                                    }

                                }

                                // Added for every unit, so unitItems index j stays aligned with
                                // catalogs index j.
                                unitItems.add(unitLessonName);


                            }


                            Message menuMsg = new Message();
                            menuMsg.what = 2;
                            handler.sendMessage(menuMsg);


                        }


                    } else {
                        // Any other code shows the no-data view instead of the pager.
                        progressDialog.dismiss();
                        disableShowPopup();
                        showEmptyViev(getString(R.string.no_infos_response), R.drawable.no_infos_response);

                    }
                } catch (JSONException e) {
                    // A JSONException stops parsing; items already added stay in the lists.
                    e.printStackTrace();
                }
            }


        });


    }

    /**
     * 显示空数据视图
     */
    private void showEmptyViev(String string, int no_infos_response) {
        // The second parameter is any drawable id; both callers pass an image matching their
        // message.
        ViewUtil.setNoDataTextAndResId(mFlContent, string, no_infos_response);
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_content).setVisibility(View.GONE);
    }


    /**
     * Makes the title bar a plain label: not clickable, white background on API 16 and up, arrow
     * hidden, fixed black title. A code-200 response turns clickability, visibility and background
     * back on.
     */
    private void disableShowPopup() {
        showPopup_rl.setClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showPopup_rl.setBackground(getResources().getDrawable(R.color.white));
        }

        showPopup_iv.setVisibility(View.GONE);
        titleTv.setText("同步课程");
        titleTv.setTextColor(getResources().getColor(R.color.black));
    }


    /**
     * Called on the main thread, by the bus's onEventMainThread naming, since getData refills the
     * lists behind the popup's adapters. Only SWITCH_CHILDREN_UPDATE triggers a reload, for the
     * class now first in the school/class array.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS imcommands) {
        switch (imcommands) {
            case SWITCH_CHILDREN_UPDATE:
                try {
                    selectChildrenJsonObject = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // selectChildrenJsonObject keeps its earlier value if the lookup above threw, so
                // classId may come from the previous class.
                try {
                    if (selectChildrenJsonObject != null) {
                        classId = selectChildrenJsonObject.get("class_id").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getData repeats the same lookup itself before sending the request.
                getData();
            default:
                break;

        }

    }


    /**
     * Builds a new popup on each call, binds the three current adapters, and shows it below the
     * given view; its list clicks update the selection fields shared with getData.
     */
    private void showPopupWindowMoreSubject(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(OkHttpUtils.getContext()).inflate(R.layout.popup_more_subject, null);
        ListView subject_lv = (ListView) contentView.findViewById(R.id.subject_lv);
        ListView unit_lv = (ListView) contentView.findViewById(R.id.unit_lv);
        ListView course_lv = (ListView) contentView.findViewById(R.id.course_lv);
        subject_lv.setAdapter(moreSubjectAdapter);
        unit_lv.setAdapter(moreUnitAdapter);
        course_lv.setAdapter(moreCourseAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int height = dm.heightPixels;

        // Full screen width and half the screen height, for example 960 px on a 1920 px tall
        // display; focusable, so the popup takes key input while open.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height / 2, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; onDismiss sets alpha back to 1.
        params.alpha = 0.6f;

        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Plays the reverse arrow animation so the indicator returns to its closed state.
                Animation operatingAnim = AnimationUtils.loadAnimation(ClassActivity.this, R.anim.class_title_hide);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                operatingAnim.setFillAfter(true);
                showPopup_iv.startAnimation(operatingAnim);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });


        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

        // Drops down 5 px below the anchor, with no horizontal offset.
        popupWindow.showAsDropDown(view, 0, 5);


        // A book click only refills the unit list from that book and clears the lessons. bookID,
        // the pager and currentUnit stay as they were until a unit or lesson is chosen.
        subject_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                currentSubject = position;
                moreSubjectAdapter.setSelectItem(currentSubject);
                moreSubjectAdapter.notifyDataSetInvalidated();
                unitItems.clear();
                courseItems.clear();

                JSONObject obj = null;
                String bookName;
                try {
                    // Position maps straight to jsonAry because subjectItems was filled in the
                    // same order; jsonArycatalogs now points to this book for later unit clicks.
                    obj = jsonAry.getJSONObject(currentSubject);
                    bookName = obj.optString("bookName");
                    String objBookId = obj.optString("bookId");
                    jsonArycatalogs = obj.getJSONArray("catalogs");

                    for (int j = 0; j < jsonArycatalogs.length(); j++) {

                        JSONObject objcatalogs = jsonArycatalogs.getJSONObject(j);

                        String unitLessonName = objcatalogs.optString("unitLessonName");
                        String unitLessonId = objcatalogs.optString("unitLessonId");
                        unitItems.add(unitLessonName);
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

                // Switching to a different unit drops the lesson highlight, because the lesson
                // list is about to be replaced.
                if (currentUnit != position) {

                    currentUnit = position;
                    currentCourse = -1;
                    moreCourseAdapter.setSelectItem(currentCourse);
                    moreCourseAdapter.notifyDataSetInvalidated();

                }


                moreUnitAdapter.setSelectItem(currentUnit);
                moreUnitAdapter.notifyDataSetInvalidated();

                courseItems.clear();
                JSONObject objcatalogs = null;


                try {
                    // currentUnit indexes the units of the book last clicked, or of the last book
                    // parsed if no book was clicked.
                    objcatalogs = jsonArycatalogs.getJSONObject(currentUnit);

                    JSONArray objChild = objcatalogs.getJSONArray("children");

                    // A unit without lessons is chosen directly: its own bookId and unitLessonId
                    // become the selection, message 2 rebuilds the pager, and the popup closes.
                    if (objChild == null || objChild.length() == 0) {

                        Log.d(TAG, "onMemberClick: " + objChild.toString());
                        bookID = objcatalogs.optString("bookId");
                        currentClassId = objcatalogs.optString("unitLessonId");

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                        Intent intent = new Intent();
                        intent.putExtra("isUnit", true);
                        // Replaces the activity's intent with one carrying only isUnit = true, so
                        // later getIntent calls see the unit flag instead of the launch extras.
                        setIntent(intent);
                        CurrentClassName = objcatalogs.optString("unitLessonName");

                        popupWindow.dismiss();
                        return;


                    }


                    // Otherwise the popup stays open and the lesson list is filled so a lesson can
                    // be picked.
                    for (int k = 0; k < objChild.length(); k++) {
                        JSONObject objChildren = objChild.getJSONObject(k);
                        String childLessonName = objChildren.optString("unitLessonName");
                        String childLessonId = objChildren.optString("unitLessonId");
                        String childBookId = objChildren.optString("bookId");


                        courseEntity = new CourseEntity();
                        courseEntity.setCourseName(childLessonName);
                        courseEntity.setCourseId(childLessonId);
                        courseEntity.setBookId(childBookId);
                        courseItems.add(courseEntity);
                        moreCourseAdapter.notifyDataSetChanged();


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the book id, lesson id and name from the chosen CourseEntity. Message 2
                // then stores them and rebuilds the pager, and dismissing the popup runs
                // onDismiss, which restores the window alpha.
                currentCourse = position;

                moreCourseAdapter.setSelectItem(currentCourse);
                moreCourseAdapter.notifyDataSetInvalidated();
                bookID = courseItems.get(position).getBookId();
                currentClassId = courseItems.get(position).getCourseId();
                CurrentClassName = courseItems.get(position).getCourseName();


                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);


                popupWindow.dismiss();


            }
        });


    }


}
