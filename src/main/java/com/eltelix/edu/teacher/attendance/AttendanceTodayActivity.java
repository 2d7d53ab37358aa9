/*
 * A screen that shows one class's attendance for a single day in a four-column grid, with status
 * counters above it. The day can be stepped one at a time or picked from a date picker. Each
 * change of day or filter goes through fetchAttendanceDataByDate, which reloads both the list and
 * the counters for mClassId and mAttendanceDateStr. In the "my" flavor, the title button opens a
 * time-period filter run by an AtdcFilterContract presenter. An EventBus message causes a reload
 * on the next resume.
 */
package com.eltelix.edu.teacher.attendance;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.BuildConfig;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.attendance.timefilter.AtdcFilterContract;
import com.eltelix.edu.teacher.attendance.timefilter.AtdcFilterPresenter;
import com.eltelix.edu.teacher.attendance.timefilter.AtdcModel;
import com.eltelix.edu.teacher.attendance.timefilter.TimeFilterPopupWindow;
import com.eltelix.edu.teacher.attendance.timefilter.TimeRank;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DBManager;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.db.SQLiteTemplate;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.DatePickerActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class AttendanceTodayActivity extends BaseFragmentActivity implements View.OnClickListener,  AtdcFilterContract.View<AtdcFilterContract.Presenter>{

    private static final String TAG = AttendanceTodayActivity.class.getSimpleName().toString();
    /**
     * EventBus payload that marks the data as stale; the reload waits until onResume.
     */
    public static final String UPDATE_UI = "update_attendance";
    private RecyclerView mRecyclerView;
    private AttendanceTodayAdapter mAdapter;
    private LinearLayout mLoading;
    private View mNoData;
    /**
     * The "yyyy-MM-dd" form of mDate, sent to the server and the adapter; updateDate keeps the two
     * in step.
     */
    private String mAttendanceDateStr;
    /**
     * The account's last selected class; it stays null when no user is logged in and is passed on
     * unchanged.
     */
    private String mClassId;
    /**
     * The same list instance the adapter holds. It is filled in place and followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List attendanceDatas;

    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfmdE = new SimpleDateFormat("MM-dd EEEE");
    /**
     * mOldDate is today at midnight and is the upper bound for stepping forward; mDate is the day
     * on screen.
     */
    private Date mOldDate, mDate;
    private TextView tvNormal, tvLate, tvLeaveEarly, tvLeave, tvUnKnown, tvDate;
    public static final int REQUST_DATE=100;
    boolean isRefreshUiOnResume = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.last:
                mDate = getSpecifiedDayBefore(mDate);
                updateDate();
                break;
            case R.id.ll_date_select:
                DatePickerActivity.startForResult(this, REQUST_DATE, mDate, false);
                break;
            case R.id.next:
                // Steps forward only while the shown day is before today. For example, with
                // yesterday shown it moves to today; with today shown, only the toast appears.
                if(mOldDate.after(mDate)){
                    mDate = getSpecifiedDayAfter(mDate);
                    updateDate();
                }else{
                    Toast.makeText(this,"已经是最新了",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_right:
                // BuildConfig.FLAVOR is "my" here, so this branch opens the period filter instead
                // of manual sign-in.
                if (BuildConfig.FLAVOR.equals("my")) {
                    showTimeRankFilterPopupIfExist();
                } else {
                    Intent intent = new Intent(this, ManualSignAttendanceActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The popup is created only in showTimeRankUI, so until that has run, the presenter is started
     * instead of showing anything.
     */
    private void showTimeRankFilterPopupIfExist() {
        if (timeFilterPopupWindow == null) {
            presenter.start();
        } else {
            showFilterPopup();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_today_2);
        ((TextView) findViewById(R.id.txt_title_name)).setText("今日考勤");
        EleduApplication app = EleduApplication.getInstance();
        final UserBean userBean = app.getUserBean();
        if (userBean != null) {
            mClassId = UserLastSelectedClassPrefs.getSelectedClass(userBean.getAccount());
        }
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvLate = (TextView) findViewById(R.id.tv_late);
        tvLeaveEarly = (TextView) findViewById(R.id.tv_leave_early);
        tvLeave = (TextView) findViewById(R.id.tv_ask_for_leave);
        tvUnKnown = (TextView) findViewById(R.id.tv_unknown);

        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.last).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        // Formatting today and parsing it back gives mDate and mOldDate the time of midnight, so
        // the after() check in onClick compares whole days.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        mAttendanceDateStr = format.format(new Date());
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        if (BuildConfig.FLAVOR.equals("my")) {
            btnRight.setVisibility(View.VISIBLE);
        }
        btnRight.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        attendanceDatas = new ArrayList();
        mAdapter = new AttendanceTodayAdapter(this,attendanceDatas);
        mAdapter.setDate(mAttendanceDateStr);
        mRecyclerView.setAdapter(mAdapter);
        // Must run before updateDisplayDate, which formats mDate.
        try {
            mDate = sdfYmd.parse(mAttendanceDateStr);
            mOldDate = sdfYmd.parse(mAttendanceDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvDate = (TextView) findViewById(R.id.tv_date);
        updateDisplayDate();
        findViewById(R.id.ll_date_select).setOnClickListener(this);
        mLoading = (LinearLayout) findViewById(R.id.vedio_ll_loading);
        // mLoading must already be looked up here, since the fetch shows it at once.
        fetchAttendanceDataByDate();
        EventBus.getDefault().register(this);
        // Sets the recent-list count for message type 4 to zero and marks its notifications as
        // handled.
        ClearNoticeNumber(String.valueOf(4));
        // The presenter is created last; until then btn_right cannot reach presenter.start().
        presenter = new AtdcFilterPresenter();
        presenter.setMV(new AtdcModel(), this);
    }

    /**
     * Called by EventBus on the main thread; it only sets a flag so the reload happens when the
     * screen is visible again.
     */
    public void onEventMainThread(String operate) {
        if (UPDATE_UI.equals(operate)) {
            isRefreshUiOnResume = true;
        }
    }

    private void updateDisplayDate() {
        String dateDisplayStr = getDisplayDate();
        tvDate.setText(dateDisplayStr);
    }

    private String getDisplayDate() {
        // Under a locale whose full weekday name starts with 星期, the name is shortened to start
        // with 周.
        return sdfmdE.format(mDate).replace("星期", "周");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after an UPDATE_UI event; fetchAttendanceDataByDate resets the flag.
        if (isRefreshUiOnResume) {
            fetchAttendanceDataByDate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the counters request and the list request in parallel; the loading view is hidden
     * when the list stream completes or fails.
     */
    private void fetchAttendanceDataByDate() {
        mLoading.setVisibility(View.VISIBLE);
        fetchAttendanceStatisticsByDate();
        isRefreshUiOnResume = false;
        EduApi.instance().fetchAttendanceDataByDate(mClassId, mAttendanceDateStr).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
                mLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                mLoading.setVisibility(View.INVISIBLE);
                // A failure keeps an already shown list and shows the empty view only when nothing
                // is loaded. The network checks choose between a load failure and a network error.
                if(attendanceDatas.size() == 0 ) {
                    if(NetworkHelper.isNetworkAvailable(AttendanceTodayActivity.this) && NetworkHelper.checkNetState(AttendanceTodayActivity.this)) {
                        setNoData(R.drawable.failed_to_load, getString(R.string.failed_to_load));
                    } else {
                        setNoData(R.drawable.network_error, getString(R.string.network_error));
                    }
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                // Only code 200 with a "data" array replaces the list. Any other reply falls
                // through to the failure view at the end.
                if (jsonObject.get("code").getAsInt() == 200) {
                    // Clears the list and removes any empty view before refilling, so old rows and
                    // placeholders never mix with the new day.
                    attendanceDatas.clear();
                    if (mNoData != null) {
                        ((ViewGroup) mRecyclerView.getParent()).removeView(mNoData);
                    }
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject object = jsonArray.get(i).getAsJsonObject();
                            // Each row is stored already filtered, so changing the filter later
                            // needs a fresh fetch rather than a re-filter.
                            attendanceDatas.add(filterByTimeRank(object));
                        }
                        mAdapter.notifyDataSetChanged();
                        // A successful reply with zero students shows the "no info" placeholder
                        // instead of the failure one.
                        if(attendanceDatas.size() == 0)
                            setNoData(R.drawable.no_infos_response, getString(R.string.no_infos_response));
                        return;
                    }
                }
                setNoData(R.drawable.failed_to_load, getString(R.string.failed_to_load));
            }
        });
    }

    private void fetchAttendanceStatisticsByDate() {
        isRefreshUiOnResume = false;
        // On an error the counters are cleared, so they never show another day's values.
        EduApi.instance().fetchAttendanceStatisticsByDate(mClassId, mAttendanceDateStr).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                clearStatisticsView();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                // Uses only the first element of the "data" array as the day's totals.
                if (jsonObject.get("code").getAsInt() == 200) {
                    JsonObject attendenceData = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject();
                    updateStatisticsView(attendenceData);
                }
            }
        });
    }

    /**
     * Empty text rather than zero, so an error shows blank counters.
     */
    private void clearStatisticsView() {
        tvNormal.setText("");
        tvLate.setText("");
        tvLeaveEarly.setText("");
        tvLeave.setText("");
        tvUnKnown.setText("");
    }

    /**
     * Reads the keys normalCount, arriveLateCount and leaveEarlyCount, and writes each to its own
     * TextView as plain text.
     */
    private void updateStatisticsView(JsonObject attendenceData) {
        int normalCount = attendenceData.get("normalCount").getAsInt();
        tvNormal.setText(normalCount+"");
        int arriveLateCount = attendenceData.get("arriveLateCount").getAsInt();
        tvLate.setText(arriveLateCount + "");
        int leaveEarlyCount = attendenceData.get("leaveEarlyCount").getAsInt();
        tvLeaveEarly.setText(leaveEarlyCount + "");
    }


    /**
     * Relies on Calendar's default leniency: day 1 minus one rolls back to the last day of the
     * previous month, and the time of day is kept.
     */
    public static Date getSpecifiedDayBefore(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);

        Date dayBefore = c.getTime();
        return dayBefore;
    }

    /**
     * Leniency works the same way forward, so the last day of a month plus one becomes day 1 of
     * the next month.
     */
    public static Date getSpecifiedDayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + 1);

        Date dayAfter = c.getTime();
        return dayAfter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUST_DATE){
            // Plays the picker's exit animation for any result, including a cancel.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.anim_exit_from_bottom);
            // A cancel or a missing intent leaves the current day unchanged.
            if(resultCode ==  RESULT_OK && data != null){
                mDate = (Date) data.getSerializableExtra("date");
                updateDate();
            }
        }
    }

    /**
     * The date string must be updated before the fetch, which reads mAttendanceDateStr.
     */
    private void updateDate() {
        updateDisplayDate();
        mAttendanceDateStr = sdfYmd.format(mDate);
        mAdapter.setDate(mAttendanceDateStr);
        fetchAttendanceDataByDate();
    }


    /**
     * Keeps at most one placeholder in the RecyclerView's parent by removing the previous one
     * first. The -1 values are MATCH_PARENT and RelativeLayout.TRUE for centring.
     */
    private void setNoData(int ResId, String hint){
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                -1 , -1);
        par.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        if (mNoData != null) {
            ((ViewGroup) mRecyclerView.getParent()).removeView(mNoData);
        }
        mNoData = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        ImageView nothingImg = (ImageView) mNoData.findViewById(R.id.nothing_img);
        nothingImg.setImageResource(ResId);
        TextView tvNoDataHint = (TextView) mNoData.findViewById(R.id.tv_nodata_hint);
        tvNoDataHint.setText(hint);
        // Tapping the image removes the placeholder and retries the same day.
        nothingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) mRecyclerView.getParent()).removeView(mNoData);
                fetchAttendanceDataByDate();
            }
        });
        mNoData.setLayoutParams(par);
        mNoData.setVisibility(View.VISIBLE);
        ((ViewGroup) mRecyclerView.getParent()).addView(mNoData);
    }

    /**
     * Runs only when the recent entry reports a message count above -1. It then zeroes that count,
     * sets type "1" on the matching notifications, and posts two refresh commands so other screens
     * update.
     */
    private void ClearNoticeNumber(String msgType){
        ContentValues recentvalues = new ContentValues();
        recentvalues.put(DataBaseHelper.recentCloums.countNum, 0);
        CzingMessageBean cmb1 = CzingDBDAO.queryRecentByMsgType(msgType);
        if(cmb1.getMessageNum() >-1){
            CzingDBDAO.update("recent", recentvalues, "msgType=?",new String[]{msgType});
            String[] msgtypes = { msgType };
            String where = DataBaseHelper.NotificationCloums.msgtype + "=?";
            ContentValues values = new ContentValues();
            values.put(DataBaseHelper.NotificationCloums.type, "1");
            SQLiteTemplate.getInstance(DBManager.getInstance(), false).update(
                    "notification", values, where, msgtypes);
            EventBus.getDefault().post(
                    ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
            EventBus.getDefault().post(
                    ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
        }
    }


    // 考勤管理筛选

    private TimeFilterPopupWindow timeFilterPopupWindow;
    /**
     * Created in onCreate with an AtdcModel and this activity as its view.
     */
    AtdcFilterContract.Presenter presenter;

    @Override
    public void showTimeRankUI(List<TimeRank> timeRanks) {
        // The popup is built once with the first list of periods; later calls reuse it and ignore
        // the new list.
        if (timeFilterPopupWindow == null) {
            timeFilterPopupWindow = new TimeFilterPopupWindow(this, presenter, timeRanks);
        }
        showFilterPopup();
    }

    private void showFilterPopup() {
        // Drops down under the select_bar view.
        timeFilterPopupWindow.showAsDropDown(findViewById(R.id.select_bar));
    }

    /**
     * Id of the period chosen in the filter; null shows every period of the day.
     */
    private String mTimeRankId;

    @Override
    public void hideTimeRankUI() {
        // Safe to call before any popup exists, since a null or hidden popup is left alone.
        if (timeFilterPopupWindow != null && timeFilterPopupWindow.isShowing()) {
            timeFilterPopupWindow.dismiss();
        }
    }

    @Override
    public void updateAttendance(TimeRank timeRank) {
        // The blank TimeRank of reset (or of OK with nothing chosen) has no id and clears the filter.
        mTimeRankId = timeRank.getId();
        // Closes the popup, then fetches again so filterByTimeRank applies the new mTimeRankId to
        // fresh rows.
        hideTimeRankUI();
        fetchAttendanceDataByDate();
    }

    @Override
    public void showError(String msg) {
        hideTimeRankUI();
        // A null message shows a default text saying no attendance period is available.
        Toast.makeText(this, msg == null ? "暂无考勤时段" : msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps only the results of the chosen period in a copy of the student's row.
     */
    private JsonObject filterByTimeRank(JsonObject student) {
        // A missing or non-array attendanceResult counts as no results, and the row is returned
        // unchanged.
        JsonArray results = student.has("attendanceResult") && student.get("attendanceResult").isJsonArray()
                ? student.getAsJsonArray("attendanceResult") : null;
        if (mTimeRankId == null || results == null) {
            return student;
        }
        JsonArray kept = new JsonArray();
        for (int i = 0; i < results.size(); i++) {
            JsonObject result = results.get(i).getAsJsonObject();
            // Keeps a result only when its attendanceTimeId string equals the chosen id. For
            // example, ids a, b, a filtered by a keep two entries.
            if (result.has("attendanceTimeId") && mTimeRankId.equals(result.get("attendanceTimeId").getAsString())) {
                kept.add(result);
            }
        }
        // Filters a deep copy, so the row parsed from the response is left unchanged.
        JsonObject copy = student.deepCopy();
        copy.add("attendanceResult", kept);
        return copy;
    }

    @Override
    public void setPresenter(AtdcFilterContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
