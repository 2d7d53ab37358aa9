/*
 * Robolectric tests of the attendance screens against the stub server that AppTest starts. Before
 * each test, loginAs logs teacher1 in and stores class c101 as the last picked class, so the
 * screens load that class. Helpers lay views out at 1080x1920 so RecyclerView rows exist. Each
 * test opens AttendanceTodayActivity or ManualSignAttendanceActivity, runs the main looper until
 * the answers are shown, then checks rows, totals, toasts and dialogs.
 */
package com.eltelix.edu.teacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.model.UserBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTest {

    /** The app's start (InitService's work), the state UserLoginTask leaves and the class the teacher last picked. */
    public static void loginAs(String account, String password, String classId) throws Exception {
        EleduApplication app = EleduApplication.getInstance();
        // Runs the set-up InitService does at app start directly on the test thread.
        app.init();
        JSONObject body = new JSONObject().put("userId", account).put("userPw", password).put("userType", "1");
        // Blocking call on the test thread; the userInfo object of the answer becomes the app's
        // current user.
        String login = RestWebserviceUtil.getPostMethod(EduURLConstant.CJKQ_HOST + "edu/api/v1/mianyang/login/mobile", body);
        app.setUserBean(new UserBean(new JSONObject(login).getJSONObject("userInfo")));
        // The account's schools and classes; the array under data.data is what the app is given.
        String classes = RestWebserviceUtil.getMethod(EduURLConstant.classAndSchoolUrl + account);
        app.setSchoolAndClassJsonObject(new JSONObject(classes).getJSONObject("data").getJSONArray("data"));
        // Remembering c101 for teacher1 fixes which class's students the screens show.
        UserLastSelectedClassPrefs.setSelectedClass(account, classId);
    }

    @Before
    public void login() throws Exception {
        loginAs("teacher1", "teach123", "c101");
    }

    /**
     * Throws when the id is missing or not a TextView; inside waitUntil that counts as not holding
     * yet.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * EXACTLY specs force this size whatever the view asks for, so a RecyclerView binds rows that
     * findViewHolderForAdapterPosition can return.
     */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The attendance row of a student as shown (after a layout pass). */
    static View row(RecyclerView rv, int position) {
        layout(rv);
        // A position with no bound row gives null and this throws, which waitUntil treats as not
        // yet.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static ActivityController<AttendanceTodayActivity> openToday() {
        // As the conversation list's attendance row and the attendance push start it: a plain intent.
        Intent intent = new Intent(EleduApplication.getInstance(), AttendanceTodayActivity.class);
        // setup runs create, start, resume and makes the activity visible, so its first request
        // goes out here.
        return Robolectric.buildActivity(AttendanceTodayActivity.class, intent).setup();
    }

    @Test
    public void classDayShowsEachStudentAndTotalsAndClearsUnread() {
        ContentValues row = new ContentValues();
        row.put("countNum", 3); // the 今日考勤 row's unread count
        // msgType 4 picks the 今日考勤 row; the assertion after loading shows that opening the screen
        // sets it back to 0.
        CzingDBDAO.update("recent", row, "msgType=?", new String[]{"4"});

        AttendanceTodayActivity a = openToday().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Waits for both the three rows and a normal total of 1, so neither is read before it is
        // shown.
        waitUntil("today's attendance", () -> rv.getAdapter().getItemCount() == 3 && text(a, R.id.tv_normal).equals("1"));
        assertEquals(0, CzingDBDAO.queryRecentByMsgType("4").getMessageNum());

        // Position 1 is the second student; the filter test expects one entry per row after a
        // single period is picked, and here there are two.
        View chen = row(rv, 1);
        assertEquals("Chen Jie", ((TextView) chen.findViewById(R.id.name)).getText().toString());
        assertEquals(2, ((LinearLayout) chen.findViewById(R.id.ll_attendance_state)).getChildCount());
        // Tapping the avatar opens a detail dialog whose first time row must read 08:05.
        chen.findViewById(R.id.avatar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Chen Jie", ((TextView) d.findViewById(R.id.attendance_username_tv)).getText().toString());
        assertEquals("08:05", ((TextView) ((LinearLayout) d.findViewById(R.id.attendance_status_time_ll)).getChildAt(0)).getText().toString());
    }

    @Test
    public void noDayAfterTodayAndADayWithoutRecordsShowsNoInfo() {
        AttendanceTodayActivity a = openToday().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitUntil("today's attendance", () -> rv.getAdapter().getItemCount() == 3);
        String today = text(a, R.id.tv_date);

        // next on today must not move: the toast shows and the date text stays.
        a.findViewById(R.id.next).performClick();
        assertEquals("已经是最新了", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(a, R.id.tv_date));

        // last moves one day back to a day without records, so the list empties and the late total
        // reads 0.
        a.findViewById(R.id.last).performClick();
        // The null check comes first because the hint view may be absent until the empty answer is
        // shown.
        waitUntil("the no-info hint", () -> a.findViewById(R.id.tv_nodata_hint) != null
                && text(a, R.id.tv_nodata_hint).equals(a.getString(R.string.no_infos_response)) && text(a, R.id.tv_late).equals("0"));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void periodFilterShowsOnlyTheChosenPeriod() {
        AttendanceTodayActivity a = openToday().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitUntil("today's attendance", () -> rv.getAdapter().getItemCount() == 3);

        View filter = a.findViewById(R.id.btn_right);
        // The filter button must be visible for the period popup to be reachable.
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // The popup may appear only after a looper turn, so the test waits for it.
        waitUntil("the period popup", () -> shadowOf(a.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        RecyclerView periods = (RecyclerView) popup.getContentView().findViewById(R.id.recycler_view);
        // Laid out by hand so the period list binds holders for both items.
        layout(popup.getContentView());
        assertEquals(2, periods.getAdapter().getItemCount());
        // Picks the second of the two periods and confirms with btn_ok.
        periods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name).performClick();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();

        // row may throw before the reload has bound rows; waitUntil retries until each row has a
        // single entry.
        waitUntil("one bar per student", () -> rv.getAdapter().getItemCount() == 3
                && ((LinearLayout) row(rv, 0).findViewById(R.id.ll_attendance_state)).getChildCount() == 1);
    }

    @Test
    public void manualAttendanceIsStoredAndThenReported() {
        ActivityController<AttendanceTodayActivity> today = openToday();
        // Waits until the late total has any text, so parseInt gets a number.
        waitUntil("today's attendance", () -> !text(today.get(), R.id.tv_late).isEmpty());
        // Baseline late count; the last step expects exactly one more.
        int late = Integer.parseInt(text(today.get(), R.id.tv_late));

        ManualSignAttendanceActivity m = Robolectric.buildActivity(ManualSignAttendanceActivity.class,
                new Intent(today.get(), ManualSignAttendanceActivity.class)).setup().get();
        GridView students = (GridView) m.findViewById(R.id.gv_students_selected);
        GridView periods = (GridView) m.findViewById(R.id.gv_selected_time);
        waitUntil("the class members", () -> students.getAdapter() != null && students.getAdapter().getCount() == 3);
        assertEquals(2, periods.getAdapter().getCount());

        // Selects the third student (position 2), labels the selection late and submits.
        students.performItemClick(null, 2, 2);
        m.findViewById(R.id.tv_attendance_late_btn).performClick();
        m.findViewById(R.id.tv_submit_attendance).performClick();
        // The upload answer comes on a later looper turn, so the test waits for the alert reading
        // 上传成功.
        waitUntil("the upload", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "上传成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Pause and resume make the today screen load again, which must now count one more late
        // student.
        today.pause().resume();
        waitUntil("one more late student", () -> text(today.get(), R.id.tv_late).equals(String.valueOf(late + 1)));
    }

    @Test
    public void submittingNeedsSelectedAndLabelledStudents() {
        openToday();
        // Built without an intent, unlike in the previous test.
        ManualSignAttendanceActivity m = Robolectric.buildActivity(ManualSignAttendanceActivity.class).setup().get();
        GridView students = (GridView) m.findViewById(R.id.gv_students_selected);
        waitUntil("the class members", () -> students.getAdapter() != null && students.getAdapter().getCount() == 3);

        m.findViewById(R.id.tv_submit_attendance).performClick();
        // Submitting with no student selected gives the select-and-label toast.
        assertEquals(m.getString(R.string.select_and_label_stu), ShadowToast.getTextOfLatestToast());

        students.performItemClick(null, 0, 0);
        m.findViewById(R.id.tv_attendance_leave_btn).performClick();
        // Student 0 is labelled leave, then student 1 is selected without a label, so submitting
        // must ask for the selected student to be labelled.
        students.performItemClick(null, 1, 1);
        m.findViewById(R.id.tv_submit_attendance).performClick();
        assertEquals(m.getString(R.string.label_selected_stu), ShadowToast.getTextOfLatestToast());
        // contains is loose: any count text holding the digit 1 passes.
        assertTrue(text(m, R.id.tv_selected_counts).contains("1"));
    }
}
