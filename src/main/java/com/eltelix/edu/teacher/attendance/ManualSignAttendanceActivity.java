/*
 * Lets a teacher mark students of the last selected class as late, leaving early or on leave for
 * one of today's attendance periods, then upload those marks. Startup loads today's periods first
 * and, only when at least one exists, chains a second request for the class members. A failure at
 * either step puts a hint in the student grid and hides the labeling controls. Taps on the student
 * grid toggle per-student "isChecked" and "status" entries in shared maps, the three label buttons
 * turn checked students into labeled ones, and two counters track both groups so submit can refuse
 * incomplete work. Submit posts one record per labeled student, tagged with the highlighted
 * period.
 */
package com.eltelix.edu.teacher.attendance;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.SignAttendanceAdapter;
import com.eltelix.edu.teacher.main.util.EduVolleyUtils;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * @ClassName: ManualSignAttendanceActivity
 * @Description: 手动签到考勤界面
 */
public class ManualSignAttendanceActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EduVolleyUtils.UpdateData {
    private static final String TAG = "ManualSignAttendance";
    private SignAttendanceAdapter adapter;
    /**
     * Each map is one class member from the server plus two keys added here: "isChecked" (Boolean,
     * picked but not yet labeled) and "status" ("none" or the text passed by the label button that
     * was pressed). The same list is handed to SignAttendanceAdapter, so changes made here show
     * after notifyDataSetChanged.
     */
    private List<Map<String, Object>> studentList = new ArrayList<Map<String, Object>>();
    private TextView tvTitleName, tvAttendanceLateButton, tvAttendanceLeaveButton, tvAttendanceLeaveEarlierButton, tvSelectedCounts, tvSubmitAttendance;
    private GridView gvStudentsSelected, gvTimeSelected;
    /**
     * Number of students currently checked but not yet labeled; submit is refused while it is
     * above zero.
     */
    private int selectedStudentCounts = 0;
    private LinearLayout llSelectLabel;
    private View attendance_line;
    private ProgressDialog dialog;
    private DialogHelper dialogHelper;
    /**
     * Host prefix for every request built below; each service path is appended to it.
     */
    private String serverUrl = EduURLConstant.CJKQ_HOST;
    private RelativeLayout rlHolidyHint;
    /**
     * now is today's date as yyyy-MM-dd, set when periods are loaded and reused as attendanceDate
     * on submit.
     */
    private String now, selectedTime = "";
    /**
     * Number of students carrying a label other than "none"; submit is refused while it is zero.
     */
    private int selectedStatusCounts = 0;
    private View noDataView;
    private ImageView tvBack;
    /**
     * Stays null until the period request returns a non-empty list; submit checks it to detect a
     * screen that is still loading.
     */
    private List<PeriodBean> mPeriodList;
    /**
     * Index into mPeriodList of the highlighted period, whose id and inOutFlag are attached to
     * every submitted record.
     */
    private int currentPosition = 0;
    private TimeSelectAdapter periodAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_sign_attendance);
        // initViews must run first: it creates the ProgressDialog and the no-data view that
        // getAttendanceTime uses.
        initViews();
        getAttendanceTime();
    }

    /**
     * Loads today's attendance periods for the current school and class. The progress dialog shown
     * here stays up through the chained student request and is dismissed by whichever step ends
     * the chain.
     */
    private void getAttendanceTime() {
        dialog.setMessage(getString(R.string.loading_stu_infos));
        dialog.show();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The same date string goes into this query and into the records that are submitted later.
        now = sdf.format(new Date());
        String account = EleduApplication.getInstance().getUserBean().getAccount();
        String selectedClass = UserLastSelectedClassPrefs.getSelectedClass(account);
        // Role is fixed to 3, and the class id is the last class saved for the logged-in account.
        String api = serverUrl + "edu/api/v2/attendtimesvc/times/school/" + EleduApplication.getInstance().getCurrentSelectSchoolId() + "?role=3&date=" + now + "&classId=" + selectedClass;
        EduApi.instance().getJsonObjectObservable(api).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                // The load-failure hint appears only when both network checks pass; otherwise the
                // error is reported as a network problem.
                if (NetworkHelper.isNetworkAvailable(ManualSignAttendanceActivity.this) && NetworkHelper.checkNetState(ManualSignAttendanceActivity.this)) {
                    //当前网络正常，但是数据返回失败了时。
                    setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                }
                // With no data, the label buttons and submit have nothing to act on, so they are
                // hidden.
                hideApplyWidgets();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    int code = jsonObject.get("code").getAsInt();
                    Log.d(TAG, "code===--->" + code);
                    if (code == 200) {
                        JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                        // An empty array means there are no periods today and gets the same
                        // no-attendance hint as a non-200 code, not an error.
                        if (jsonArray.size() != 0) {
                            mPeriodList = new ArrayList<>();
                            // Reset so that a reload from the retry view highlights the first
                            // period again, matching the isSelected flag set on item 0 below.
                            currentPosition = 0;
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject asJsonObject = jsonArray.get(i).getAsJsonObject();
                                PeriodBean periodBean = new PeriodBean();
                                periodBean.isSelected = (i == 0);
                                periodBean.id = asJsonObject.get("id").getAsString();
                                // Display text is "startTime~endTime"; for example, start "08:00"
                                // and end "08:30" give "08:00~08:30".
                                periodBean.name = asJsonObject.get("startTime").getAsString() + "~" + asJsonObject.get("endTime").getAsString();
                                periodBean.inOutFlag = asJsonObject.get("inOutFlag").getAsInt();
                                mPeriodList.add(periodBean);
                            }
                            periodAdapter.setPeriods(mPeriodList);
                            periodAdapter.notifyDataSetChanged();
                            Log.i(TAG, "onNext: " + periodAdapter.periods.size());
                            // The dialog is deliberately left open here; initData takes over and
                            // closes it.
                            initData();
                        } else {
                            setNoDataHintAndResId(getString(R.string.no_need_attendance), R.drawable.have_rest_tips);
                            hideApplyWidgets();
                            dialog.dismiss();
                        }
                    } else {
                        setNoDataHintAndResId(getString(R.string.no_need_attendance), R.drawable.have_rest_tips);
                        hideApplyWidgets();
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.no_infos_response);
                    hideApplyWidgets();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * tvSubmitAttendance stays INVISIBLE and keeps its space, while the label row and divider
     * collapse with GONE; gvTimeSelected keeps its current visibility.
     */
    private void hideApplyWidgets() {
        tvSubmitAttendance.setVisibility(View.INVISIBLE);
        llSelectLabel.setVisibility(View.GONE);
        attendance_line.setVisibility(View.GONE);
    }

    /**
     * Undoes hideApplyWidgets and also shows the period grid; it is called once students have
     * loaded.
     */
    private void reDisplayApplyWidget() {
        tvSubmitAttendance.setVisibility(View.VISIBLE);
        gvTimeSelected.setVisibility(View.VISIBLE);
        llSelectLabel.setVisibility(View.VISIBLE);
        attendance_line.setVisibility(View.VISIBLE);
    }

    /**
     * @Function: initData
     * @Description: 加载学生的信息到列表中
     */
    private void initData() {
        // Fetches the members of the same saved class that the period query used.
        String api = serverUrl + "edu/api/v1/classsvc/classes/members/" + UserLastSelectedClassPrefs.getSelectedClass(EleduApplication.getInstance().getUserBean().getAccount());
        EduApi.instance().getJsonObjectObservable(api).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                if (NetworkHelper.isNetworkAvailable(ManualSignAttendanceActivity.this) && NetworkHelper.checkNetState(ManualSignAttendanceActivity.this)) {
                    //当前网络正常，但是数据返回失败了时。
                    setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                }
                hideApplyWidgets();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    // The Gson object is re-parsed into org.json so that
                    // JsonUtil.getListFromJSONArray can turn each member into a map; the code is
                    // still read from the Gson object.
                    JSONObject obj = new JSONObject(jsonObject.toString());
                    int code = jsonObject.get("code").getAsInt();
                    Log.d(TAG, "code===--->" + code);
                    if (code == 200) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        if (jsonArray.length() != 0) {
                            studentList = JsonUtil.getListFromJSONArray(jsonArray);
                            // Every student starts unchecked and unlabeled, which is the starting
                            // state that setChecked and checkSelectedStatus expect.
                            for (int i = 0; i < studentList.size(); i++) {
                                studentList.get(i).put("isChecked", false);
                                studentList.get(i).put("status", "none");
                            }

                            // A new adapter is built on each load and bound to the freshly parsed
                            // studentList.
                            adapter = new SignAttendanceAdapter(ManualSignAttendanceActivity.this, studentList);
                            reDisplayApplyWidget();
                            gvStudentsSelected.setAdapter(adapter);
                            dialog.dismiss();
                        } else {
                            // A class with no members shows the no-info hint instead of an empty
                            // grid.
                            setNoDataHintAndResId(getString(R.string.no_infos_response), R.drawable.no_infos_response);
                            hideApplyWidgets();
                            dialog.dismiss();
                        }
                    } else {
                        setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                        hideApplyWidgets();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                    hideApplyWidgets();
                    dialog.dismiss();
                }
            }
        });
    }

    private void showToast(String content) {
        Toast.makeText(ManualSignAttendanceActivity.this, content, Toast.LENGTH_SHORT).show();
    }


    /**
     * @Function: initViews
     * @Description: 初始化各控件及背景
     */
    private void initViews() {
        dialogHelper = new DialogHelper(this);
        dialog = new ProgressDialog(this);
        // The back key can cancel the progress dialog, but taps outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        tvTitleName = (TextView) findViewById(R.id.txt_title_name);
        tvBack = (ImageView) findViewById(R.id.txt_title_back);
        tvSubmitAttendance = (TextView) findViewById(R.id.tv_submit_attendance);
        tvSubmitAttendance.setOnClickListener(this);

        tvTitleName.setText(R.string.manul_sign_attendance_title);
        tvBack.setOnClickListener(this);

        gvStudentsSelected = (GridView) findViewById(R.id.gv_students_selected);
        // setNoData needs gvStudentsSelected to be found first, because it attaches the hint view
        // to that grid.
        setNoData();
        gvStudentsSelected.setOnItemClickListener(this);

        rlHolidyHint = (RelativeLayout) findViewById(R.id.rl_holidy_hint);

        gvTimeSelected = (GridView) findViewById(R.id.gv_selected_time);
        periodAdapter = new TimeSelectAdapter();
        gvTimeSelected.setAdapter(periodAdapter);
        // A click on another period moves the highlight so that only one PeriodBean keeps
        // isSelected, and currentPosition decides which period submit uses. Items exist only after
        // loading, because the adapter reports zero items while its list is null.
        gvTimeSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentPosition != position) {
                    currentPosition = position;
                    for (int i = 0; i < mPeriodList.size(); i++) {
                        PeriodBean periodBean = mPeriodList.get(i);
                        periodBean.isSelected = position == i;
                    }
                    periodAdapter.notifyDataSetChanged();
                }
            }
        });
        llSelectLabel = (LinearLayout) findViewById(R.id.ll_select_label);
        attendance_line = (View) findViewById(R.id.attendance_line);

        tvAttendanceLateButton = (TextView) findViewById(R.id.tv_attendance_late_btn);
        tvAttendanceLeaveEarlierButton = (TextView) findViewById(R.id.tv_attendance_leave_earlier_btn);
        tvAttendanceLeaveButton = (TextView) findViewById(R.id.tv_attendance_leave_btn);
        tvSelectedCounts = (TextView) findViewById(R.id.tv_selected_counts);
        // The counter text starts at zero and is rewritten after every toggle, label or reset.
        tvSelectedCounts.setText("已选中" + selectedStudentCounts + "人:");
        tvAttendanceLateButton.setOnClickListener(this);
        tvAttendanceLeaveEarlierButton.setOnClickListener(this);
        tvAttendanceLeaveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each label button passes the text that is stored as a student's status; submit later
        // maps that text back to a numeric result.
        switch (v.getId()) {
            case R.id.tv_attendance_late_btn:
                checkSelectedStatus("迟到");
                break;
            case R.id.tv_attendance_leave_btn:
                checkSelectedStatus("请假标志");
                break;
            case R.id.tv_attendance_leave_earlier_btn:
                checkSelectedStatus("早退");
                break;
            case R.id.tv_submit_attendance:
                Log.d(TAG, "selectedStudentCounts--->" + selectedStudentCounts + "selectedStatusCounts--->" + selectedStatusCounts);
                // Checks run in order: nothing labeled comes first, then students picked but left
                // unlabeled. For example, two labeled students plus one still checked give the
                // second toast.
                if (selectedStatusCounts == 0) {
                    Toast.makeText(this, R.string.select_and_label_stu, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedStudentCounts > 0) {
                    Toast.makeText(this, R.string.label_selected_stu, Toast.LENGTH_SHORT).show();
                    break;
                }
                submit();
                break;
            case R.id.txt_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @Function: submit
     * @Description: 手动签到考情后提交
     */
    private void submit() {
        // Blocks a submit made before the periods list has loaded, because each record needs the
        // chosen period.
        if (mPeriodList == null) {
            Toast.makeText(this, "正在加载数据，请稍后！", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.submitting_manual_sign_attendance));
        dialog.show();
        JsonArray jsonArray = new JsonArray();
        // Only labeled students become records; onClick has already blocked a submit while any
        // student is checked but unlabeled.
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).get("status").toString() != "none") {
                Log.d(TAG, "此处发送---" + studentList.get(i).get("status").toString() + "---请求");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("schoolId", EleduApplication.getInstance().getCurrentSelectSchoolId());
                jsonObject.addProperty("classId", UserLastSelectedClassPrefs.getSelectedClass(EleduApplication.getInstance().getUserBean().getAccount()));
                jsonObject.addProperty("attendanceDate", now);
                jsonObject.addProperty("uid", studentList.get(i).get("uid").toString());
                jsonObject.addProperty("studentName", studentList.get(i).get("realname").toString());
                // Maps status text to the numeric result: the late button's text gives 1,
                // leave-early gives 2, leave gives 3, and any other text sends 0.
                short result = 0;
                if (studentList.get(i).get("status").toString().equals("迟到")) {
                    result = 1;
                } else if (studentList.get(i).get("status").toString().equals("早退")) {
                    result = 2;
                } else if (studentList.get(i).get("status").toString().equals("请假标志")) {
                    result = 3;
                }
                jsonObject.addProperty("result", result);
                // Every record shares the period at currentPosition, so one submission covers a
                // single period.
                PeriodBean periodBean = mPeriodList.get(currentPosition);
                jsonObject.addProperty("inOutFlag", periodBean.inOutFlag);
                jsonObject.addProperty("attendanceTimeId", periodBean.id);
                jsonArray.add(jsonObject);
            }
        }
        // All records go in one POST, and the reply's code decides between success and failure.
        EduApi.instance().postJsonArrayObservable(serverUrl + "edu/api/v1/attendrecordsvc/records/manual", jsonArray).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "------------onError----------》" + e.toString());
                Toast.makeText(ManualSignAttendanceActivity.this, R.string.failed_to_submit_attendance, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // On failure every mark is wiped, so the teacher has to label the students again.
                clearCheckedStatus();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                Log.d(TAG, "noNext--->" + jsonObject.get("code").getAsInt());
                // On success the marks stay on screen, and the posted "update_attendance" event
                // lets EventBus subscribers elsewhere refresh.
                if (jsonObject.get("code").getAsInt() == 200) {
                    dialogHelper.alertSubimitSuccessDialog("上传成功");
                    dialog.dismiss();
                    EventBus.getDefault().post("update_attendance");
                } else {
                    Toast.makeText(ManualSignAttendanceActivity.this, R.string.failed_to_submit_attendance, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    clearCheckedStatus();
                }
            }
        });

    }

    /**
     * @Function: checkSelectedStatus
     * @Description: 对选中的学生添加考勤状态标记
     * @param status 具体的考勤状态
     */
    private void checkSelectedStatus(String status) {

        // Labels every checked student with status and unchecks it. setChecked checks a student
        // only while its status is "none", so each checked student moves from one counter to the
        // other. For example, 3 checked and 0 labeled become 0 checked and 3 labeled.
        for (int i = 0; i < studentList.size(); i++) {
            if ((boolean) studentList.get(i).get("isChecked")) {
                if (studentList.get(i).get("status").toString() == "none") {
                    studentList.get(i).put("status", status);
                    selectedStatusCounts++;
                }
                studentList.get(i).put("isChecked", false);
                selectedStudentCounts--;
            }
        }
        // The grid is refreshed only when some label exists overall; otherwise only the counter
        // text changes.
        if (selectedStatusCounts > 0) {
            adapter.notifyDataSetChanged();
        }
        tvSelectedCounts.setText("已选中" + selectedStudentCounts + "人:");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setChecked(position);
    }


    /**
     * @Function: setChecked
     * @Description: 设置具体的被选中状态半透明状态
     */
    private void setChecked(int index) {

        // Each tap moves a student one step: a checked student becomes unchecked, a labeled
        // student loses its label, and an unlabeled, unchecked student becomes checked. Each
        // branch adjusts the matching counter by one.
        boolean isChecked = (boolean) studentList.get(index).get("isChecked");
        if (isChecked) {
            studentList.get(index).put("isChecked", false);
            adapter.notifyDataSetChanged();
            selectedStudentCounts--;
        } else if (studentList.get(index).get("status").toString() != "none") {
            studentList.get(index).put("status", "none");
            adapter.notifyDataSetChanged();
            selectedStatusCounts--;
        } else {
            studentList.get(index).put("isChecked", true);
            adapter.notifyDataSetChanged();
            selectedStudentCounts++;
        }
        tvSelectedCounts.setText("已选中" + selectedStudentCounts + "人:");
    }

    /**
     * @Function: clearCheckedStatus
     * @Description: 清除所有被选中学生信息的选中状态
     */
    private void clearCheckedStatus() {
        // Resets every map and both counters, and also calls the adapter's clearAllSelectedStatus.
        for (int i = 0; i < studentList.size(); i++) {
            studentList.get(i).put("isChecked", false);
            studentList.get(i).put("status", "none");
        }
        adapter.clearAllSelectedStatus();
        selectedStudentCounts = 0;
        selectedStatusCounts = 0;
        tvSelectedCounts.setText("已选中" + selectedStudentCounts + "人:");
    }

    /**
     * Left empty; the EduVolleyUtils.UpdateData interface requires this method.
     */
    @Override
    public void updateInstance(boolean isloadmore) {
    }

    @Override
    public void setNoData() {
        // The hint view's click handler restarts the whole load, beginning with the period
        // request.
        noDataView = ViewUtil.setNoData(this, gvStudentsSelected, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAttendanceTime();
            }
        });
    }

    /**
     * Changes the text and image of the hint view that setNoData created.
     */
    private void setNoDataHintAndResId(String hint, int rid) {
        ViewUtil.setNoDataTextAndResId(noDataView, hint, rid);
    }

    /**
     * One attendance period: name is display text, id is sent as attendanceTimeId, and inOutFlag
     * is passed through unchanged.
     */
    class PeriodBean {
        String name;
        boolean isSelected;
        String id;
        int inOutFlag;
    }

    class TimeSelectAdapter extends BaseAdapter {
        private List<PeriodBean> periods;
        /**
         * Cell width in pixels, computed from the parent grid on the first call that yields a
         * positive value.
         */
        private int textViewWidth;

        public void setPeriods(List<PeriodBean> periods) {
            this.periods = periods;
        }

        @Override
        public int getCount() {
            // Reports zero items until setPeriods is called, so the grid is empty before the
            // periods load.
            return periods == null ? 0 : periods.size();
        }

        @Override
        public Object getItem(int i) {
            return periods.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The width is the parent width minus dp_20, halved. For example, a 720px grid with a
            // 40px dp_20 gives 340px per cell. A parent not yet laid out has width 0, which gives
            // a negative value, so the check runs again on the next call.
            if (textViewWidth <= 0) {
                textViewWidth = (viewGroup.getWidth() - viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.dp_20)) / 2;
            }
            // A new row is inflated on every call, so no state carries over from an earlier view.
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attendance_period, null);
            TextView textView = (TextView) rootView.findViewById(R.id.name);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = textViewWidth;
            textView.setLayoutParams(layoutParams);
            PeriodBean periodBean = periods.get(i);
            textView.setText(periodBean.name);
            // The selected period gets the selected shape with white text, and the others get the
            // normal shape and color.
            if (periodBean.isSelected) {
                textView.setBackgroundResource(R.drawable.tv_time_btn_selected_shape);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundResource(R.drawable.tv_time_btn_normal_shape);
                textView.setTextColor(getResources().getColor(R.color.time_unselect_text_color));
            }
            return rootView;
        }
    }
}
