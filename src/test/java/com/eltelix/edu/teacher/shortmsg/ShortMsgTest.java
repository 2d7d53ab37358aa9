/*
 * Tests the short message flow: picking recipients, sending, finding the message in the sent box
 * and its details, the grade tab shown only to some teachers, and the text checks of the send
 * screen. Logins and layout passes come from AttendanceTest's loginAs and layout. send() carries
 * the intent from the recipient screen's OK into a SendShortMsgActivity, types the text, presses
 * send and waits until that screen finishes. stored() reads a message back from the server's
 * detail endpoint to check the fields the server saved.
 */
package com.eltelix.edu.teacher.shortmsg;

import static com.eltelix.edu.teacher.attendance.AttendanceTest.layout;
import static com.eltelix.edu.teacher.attendance.AttendanceTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.shortmsg.addressee.AddresseeActivity;
import com.eltelix.edu.teacher.shortmsg.data.source.local.ShortMsgLocalDataSource;
import com.eltelix.edu.teacher.shortmsg.msgbox.MsgBoxActivity;
import com.eltelix.edu.teacher.shortmsg.msgbox.MsgDetailActivity;
import com.eltelix.edu.teacher.shortmsg.send.SendShortMsgActivity;
import com.weavey.loading.lib.LoadingLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortMsgTest extends AppTest {

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Lays the list out first, because findViewHolderForAdapterPosition returns null for
        // positions that have no laid-out view.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Opens the recipient screen, as the message box's right button does. */
    static AddresseeActivity openAddressees() {
        AddresseeActivity a = Robolectric.buildActivity(AddresseeActivity.class).setup().get();
        // A layout pass gives the pager's pages and their lists real views before tests look
        // inside them.
        layout(a.getWindow().getDecorView());
        return a;
    }

    /** Sends the text with the recipients picked in the current tab, as the recipient screen's OK does. */
    static SendShortMsgActivity send(AddresseeActivity addr, String content) {
        addr.findViewById(R.id.tv_ok).performClick();
        // The recipient screen starts the send screen for a result; its intent is taken from that
        // pending request.
        Intent toSend = shadowOf(addr).getNextStartedActivityForResult().intent;
        SendShortMsgActivity s = Robolectric.buildActivity(SendShortMsgActivity.class, toSend).setup().get();
        ((EditText) s.findViewById(R.id.etContent)).setText(content);
        s.findViewById(R.id.btn_right).performClick();
        // The send screen finishing is taken as the sign that the send went through.
        waitUntil("the message sent", s::isFinishing);
        return s;
    }

    static JSONObject stored(String msgId) throws Exception {
        // GETs the detail URL for the id, parses the reply and returns the first element of its
        // "data" array.
        return new JSONObject(RestWebserviceUtil.getMethod(EduURLConstant.MSG_DETAILS + msgId)).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void teacherSendsToParentsOfAClassAndFindsItInTheBoxAndItsDetails() throws Exception {
        loginAs("teacher1", "teach123", "c101");
        // As MainActivity's list starts it: a plain intent.
        MsgBoxActivity box = Robolectric.buildActivity(MsgBoxActivity.class,
                new Intent(EleduApplication.getInstance(), MsgBoxActivity.class)).setup().get();
        RecyclerView msgs = (RecyclerView) box.findViewById(R.id.lv_msg);
        waitUntil("my sent messages", () -> msgs.getAdapter().getItemCount() > 0);
        int before = msgs.getAdapter().getItemCount();
        // The box count must equal page 1 of 20 from the local data source for u1001;
        // toBlocking().first() blocks until its first emission.
        assertEquals(before, ShortMsgLocalDataSource.getInstance(box).loadMsgs("u1001", 1, 20).toBlocking().first().getData().size());

        box.findViewById(R.id.btn_right).performClick();
        assertEquals(AddresseeActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
        AddresseeActivity addr = openAddressees();
        // Page 0 of the recipient pager holds the class's parents.
        RecyclerView parents = (RecyclerView) addr.adapter.getPage(0).getView().findViewById(R.id.recycler_member);
        waitUntil("the parents of the class", () -> parents.getAdapter() != null && parents.getAdapter().getItemCount() == 2);
        // Row 1 of the two parents is Chen Hong, the one picked.
        RecyclerView.ViewHolder chen = row(parents, 1);
        assertEquals("Chen Hong", text(chen.itemView, R.id.tv_real_name));
        chen.itemView.performClick();

        send(addr, "Parents' meeting on Friday");
        assertEquals("message sent", ShadowToast.getTextOfLatestToast());
        // Feeds RESULT_OK back to the recipient screen, which must then finish.
        shadowOf(addr).receiveResult(new Intent(addr, SendShortMsgActivity.class), Activity.RESULT_OK, null);
        assertTrue(addr.isFinishing());

        // The box holds exactly one more message, and row 0 is the new one.
        waitUntil("the box refreshed", () -> msgs.getAdapter().getItemCount() == before + 1);
        RecyclerView.ViewHolder first = row(msgs, 0);
        assertEquals("Parents' meeting on Friday", text(first.itemView, R.id.tv_content));
        assertEquals("Chen Hong", text(first.itemView, R.id.tv_receiver));

        first.itemView.performClick();
        Intent toDetail = shadowOf(box).getNextStartedActivity();
        JSONObject msg = stored(toDetail.getStringExtra("msgId"));
        // The server stored the parent's user id as receiver, with type 1 and method "1".
        assertEquals("u2002", msg.getString("receiver"));
        assertEquals(1, msg.getInt("type"));
        assertEquals("1", msg.getString("method"));
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, toDetail).setup().get();
        RecyclerView details = (RecyclerView) detail.findViewById(R.id.lv_msg);
        waitUntil("the details", () -> details.getAdapter().getItemCount() == 1);
        // Waits for the row to be laid out as a child as well, before its holder is read.
        waitUntil("the details on screen", () -> details.getChildCount() == 1);
        assertEquals("Parents' meeting on Friday", text(row(details, 0).itemView, R.id.tv_content));
    }

    @Test
    public void detailsOfAMessageTheServerDoesNotKnowShowTheLoadError() throws Exception {
        loginAs("teacher1", "teach123", "c101");
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class,
                new Intent(EleduApplication.getInstance(), MsgDetailActivity.class).putExtra("msgId", "m-none")).setup().get();
        LoadingLayout loading = (LoadingLayout) detail.findViewById(R.id.loadingLayout);
        // An id the server does not know ends in the LoadingLayout's error state.
        waitUntil("the load error", () -> loading.getStatus() == LoadingLayout.Error);
        // The refresh layout must also be back in IDLE after the failed load.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE,
                ((BGARefreshLayout) detail.findViewById(R.id.msg_refresh)).getCurrentRefreshStatus());
    }

    @Test
    public void gradeTabOnlyForGradeLeadersAndSendsToTheGrade() throws Exception {
        loginAs("teacher2", "teach456", "c201");
        // teacher2 sees 2 recipient tabs; teacher1 sees 3, the third, at index 2, being the grade
        // tab.
        assertEquals(2, openAddressees().adapter.getCount());

        loginAs("teacher1", "teach123", "c101");
        AddresseeActivity addr = openAddressees();
        assertEquals(3, addr.adapter.getCount());
        addr.mViewPager.setCurrentItem(2);
        // Lays out again after switching pages so the grade page's list has views.
        layout(addr.getWindow().getDecorView());
        RecyclerView grades = (RecyclerView) addr.adapter.getPage(2).getView().findViewById(R.id.recycler_member);
        waitUntil("the grades", () -> grades.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder grade = row(grades, 0);
        assertEquals("Grade 3", text(grade.itemView, R.id.tv_real_name));
        grade.itemView.performClick();

        send(addr, "Sports day next week");
        // Reads teacher1's sent list, page 1 of 20; element 0 is the grade message just sent.
        JSONObject sent = new JSONObject(RestWebserviceUtil.getMethod(EduURLConstant.MSG_LIST + "createUser=u1001&offset=1&limit=20"))
                .getJSONArray("data").getJSONObject(0);
        // For a grade the receiver is the grade id, with type 3 and method "2".
        assertEquals("gr3", sent.getString("receiver"));
        assertEquals(3, sent.getInt("type"));
        assertEquals("2", sent.getString("method"));
    }

    @Test
    public void emptyAndOverLongTextAreRefused() throws Exception {
        loginAs("teacher1", "teach123", "c101");
        SendShortMsgActivity s = Robolectric.buildActivity(SendShortMsgActivity.class,
                new Intent(EleduApplication.getInstance(), SendShortMsgActivity.class).putExtra("position", 0)).setup().get();
        EditText content = (EditText) s.findViewById(R.id.etContent);
        // Text of only spaces is refused with a toast, and the send button stays enabled.
        content.setText("   ");
        s.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());
        assertTrue(s.findViewById(R.id.btn_right).isEnabled());

        StringBuilder full = new StringBuilder();
        // Fills exactly 270 characters, then tries to append one more.
        for (int i = 0; i < 270; i++) full.append('a');
        content.setText(full);
        content.setSelection(270);
        content.getText().append("b");
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        // The extra character is dropped, so the text stays at 270 and the counter shows 270/270.
        assertEquals(full.toString(), content.getText().toString());
        assertEquals("短信长度 270/270", ((TextView) s.findViewById(R.id.tvTextCount)).getText().toString());
    }
}
