/*
 * Drives the homework screens end to end under Robolectric against the server that AppTest starts,
 * then reads the results back from that server's Store. Each test logs in a teacher and opens
 * SetHomeworkActivity or CommentHomeworkActivity through a helper that waits for the screen's
 * asynchronous load. It then acts on widgets by id and checks either the latest toast or the
 * records and files the store now holds. The picker helpers replay the class and image pickers:
 * they capture the intent the screen started for a result and hand a result back with
 * receiveResult, so they can only run once the screen is set up.
 */
package com.eltelix.edu.teacher.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.ui.MyRatingBar;
import com.eltelix.stub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest extends AppTest {

    /**
     * Starts the app before every test; each test then logs in on top of it.
     */
    @Before
    public void runInitService() {
        startApp();
    }

    /**
     * Builds the screen through setup and blocks until its private mHomeworkSubjects field is
     * filled, because the subjects load asynchronously and reading tvSubject or publishing earlier
     * would see no subject.
     */
    private static SetHomeworkActivity openSetHomework() {
        SetHomeworkActivity a = Robolectric.buildActivity(SetHomeworkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetHomeworkActivity.class)).setup().get();
        waitUntil("subjects", () -> ReflectionHelpers.getField(a, "mHomeworkSubjects") != null);
        return a;
    }

    /** Opens the class picker the way the screen does and returns its OK result to the screen. */
    private static void pickClasses(SetHomeworkActivity a, boolean all, int... toggledRows) {
        // The tap must start SelectClassActivity for a result; the intent is taken from the shadow
        // so the matching result can be delivered later.
        a.findViewById(R.id.ivSelectClass).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectClassActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the exact intent the screen sent, so it gets whatever extras
        // the screen passed.
        SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class, pick.intent).setup().get();
        // btn_right selects every class (the first test then posts both c101 and c201); rows
        // listed in toggledRows are clicked afterwards, so they toggle relative to that state.
        if (all) {
            select.findViewById(R.id.btn_right).performClick();
        }
        ListView list = (ListView) select.findViewById(R.id.mListView);
        for (int row : toggledRows) {
            // getView builds a fresh row view for the position, and clicking it toggles that
            // class; row 0 is the class ticked by default, per
            // homeworkNeedsSubjectClassAndContent.
            list.getAdapter().getView(row, null, list).performClick();
        }
        select.findViewById(R.id.btn_ok).performClick();
        // Passes the picker's own result code and intent back to the screen, as the system would
        // after btn_ok finishes the picker.
        shadowOf(a).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Picks a new photo in the screen's picture picker and waits until it is uploaded and saved. */
    private static void pickPhoto(SetHomeworkActivity a, String name) throws IOException {
        // Writes a real 40x30 PNG so the upload has a decodable image; the first test later finds
        // it stored under a .jpg name.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Both permissions are granted before the click, so the click on the photo area leads
        // straight to MultiImageSelectorActivity, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.ll_photo_homework).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // RESULT_OK with the path list under EXTRA_RESULT is the result shape the selector library
        // returns.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        // The picture presenter is private to the screen; exactly one saved id is the completion
        // signal, so this helper expects no photo picked earlier.
        AddPicturePresenter pictures = ReflectionHelpers.getField(a, "mPresenter");
        waitUntil("photo saved", () -> pictures.getPictureIds().size() == 1);
    }

    /** Hands the screen a voice clip of the given length, as the recorder does, and returns its file. */
    private static File recordVoice(SetHomeworkActivity a, String name, float seconds) throws IOException {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // Only the byte count matters to the tests: the first test compares it with the stored
            // file's size.
            out.write("#!AMR\n voice clip bytes".getBytes("UTF-8"));
        }
        // Calls the recorder's finish callback directly; the screen titles the clip in whole
        // seconds, so 3.4 shows as 3.
        a.onFinished(seconds, voice.getPath());
        return voice;
    }

    /**
     * The stub server's data, read directly to check what the app's requests stored.
     */
    private static Store store() {
        return server.store();
    }

    @Test
    public void teacherSetsHomeworkWithPhotoAndVoiceForTwoClasses() throws Exception {
        login("teacher1", "teach123");
        SetHomeworkActivity a = openSetHomework();
        assertEquals("Math", ((TextView) a.findViewById(R.id.tvSubject)).getText().toString());
        pickClasses(a, true);
        // Choosing all classes shows the all-classes label rather than a class name.
        assertEquals("全部", ((TextView) a.findViewById(R.id.tvCLassName)).getText().toString());
        ((EditText) a.findViewById(R.id.etHomework)).setText("Read chapter 3");
        ((RadioGroup) a.findViewById(R.id.mRadioGroup)).check(R.id.rbImage);

        pickPhoto(a, "photo.png");
        File voice = recordVoice(a, "voice.amr", 3.4f);
        assertEquals("语音3\"", ((TextView) a.findViewById(R.id.tvAudioTitle)).getText().toString());
        // The voice uploads on its own; its progress view going GONE marks the upload done, and
        // publishing before that only toasts (see the next test).
        waitUntil("voice saved", () -> a.findViewById(R.id.voice_up_progress).getVisibility() == View.GONE);

        // Counting first lets the assertion below hold whatever homeworks the store was seeded
        // with.
        int before = store().list("homeworks").size();
        a.findViewById(R.id.btn_right).performClick();
        // A successful post finishes the activity, so isFinishing marks completion.
        waitUntil("homework posted", a::isFinishing);

        JsonArray homeworks = store().list("homeworks");
        assertEquals(before + 1, homeworks.size());
        JsonObject hw = homeworks.get(homeworks.size() - 1).getAsJsonObject();
        // Both selected classes travel as one comma-joined classId.
        assertEquals("c101,c201", hw.get("classId").getAsString());
        assertEquals("Read chapter 3", hw.get("content").getAsString());
        // The rbImage choice above is sent as feedback type IMAGE.
        assertEquals("IMAGE", hw.get("feedbackType").getAsString());
        assertEquals("Math", hw.get("subjectName").getAsString());
        JsonArray resIds = hw.getAsJsonArray("attachmentResids");
        // One resource for the photo and one for the voice clip.
        assertEquals(2, resIds.size());
        Map<String, Store.FileEntry> files = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            JsonObject res = store().find("resources", "id", resIds.get(i).getAsString());
            assertEquals("HOMEWORK_ATTACHEMENT", res.getAsJsonArray("resCategorys").get(0).getAsJsonObject().get("category").getAsString());
            // Each resource points at a file entry, which must be fully uploaded.
            Store.FileEntry f = store().file(res.get("srcFileId").getAsString());
            assertTrue(f.finished());
            files.put(res.get("srcFileName").getAsString(), f);
        }
        // The voice keeps its name and exact size; the remaining entry, the photo, was saved with
        // a .jpg name even though a .png was picked.
        assertEquals(voice.length(), files.get("voice.amr").size);
        files.remove("voice.amr");
        assertTrue(files.keySet().iterator().next().endsWith(".jpg"));
    }

    @Test
    public void publishTappedWhileTheVoiceUploadsSendsThePhotoOnce() throws Exception {
        login("teacher1", "teach123");
        SetHomeworkActivity a = openSetHomework();
        ((EditText) a.findViewById(R.id.etHomework)).setText("Read chapter 4");
        pickPhoto(a, "photo2.png");
        recordVoice(a, "voice2.amr", 2f);

        // A tap while the voice is still uploading posts nothing and only toasts.
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("语音上传中", ShadowToast.getTextOfLatestToast());
        waitUntil("voice saved", () -> a.findViewById(R.id.voice_up_progress).getVisibility() == View.GONE);
        a.findViewById(R.id.btn_right).performClick();
        waitUntil("homework posted", a::isFinishing);

        JsonArray homeworks = store().list("homeworks");
        JsonArray resIds = homeworks.get(homeworks.size() - 1).getAsJsonObject().getAsJsonArray("attachmentResids");
        // Still two attachments after two taps, so the first tap did not upload or attach the
        // photo a second time.
        assertEquals(2, resIds.size());
    }

    @Test
    public void homeworkNeedsSubjectClassAndContent() {
        // a teacher who teaches no subject gets none to choose
        JsonObject teachers = store().find("classes", "classId", "c201").getAsJsonObject("teachers");
        // Taking teacher2 out of class c201's teachers map leaves that teacher no subject; remove
        // returns the array so finally can put it back for later logins.
        JsonArray taught = teachers.remove("teacher2").getAsJsonArray();
        try {
            login("teacher2", "teach456");
            SetHomeworkActivity a = openSetHomework();
            a.findViewById(R.id.btn_right).performClick();
            // With no subject, publishing stops at the subject check before any other.
            assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        } finally {
            teachers.add("teacher2", taught);
        }

        login("teacher1", "teach123");
        SetHomeworkActivity a = openSetHomework();
        int before = store().list("homeworks").size();
        a.findViewById(R.id.btn_right).performClick();
        // Empty content is refused before the class check.
        assertEquals("请添加作业内容", ShadowToast.getTextOfLatestToast());
        // the first class is chosen by default; unticking it leaves none
        ((EditText) a.findViewById(R.id.etHomework)).setText("Read chapter 3");
        // Toggles row 0 without select-all, unticking the default class so none is chosen.
        pickClasses(a, false, 0);
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // None of the refused taps posted a homework.
        assertEquals(before, store().list("homeworks").size());
    }

    /**
     * Opens the feedback screen for homework hw1 and one student; postedJsonStr lists students s1
     * and s2, and teacherUid is the viewing teacher that the comment check compares against (see
     * commentNeedsStarsAndThePublisher).
     */
    private static Activity openFeedback(String studentUid, String status, String teacherUid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentHomeworkActivity.class)
                .putExtra("homeworkId", "hw1")
                .putExtra("studentUid", studentUid)
                .putExtra("childrenName", "Zhang Wei")
                .putExtra("feedbackStatus", status)
                .putExtra("postedJsonStr", "[{\"homeworkId\":\"hw1\",\"childrenUid\":\"s1\"},{\"homeworkId\":\"hw1\",\"childrenUid\":\"s2\"}]")
                .putExtra("teacherUid", teacherUid);
        Activity a = Robolectric.buildActivity(CommentHomeworkActivity.class, intent).setup().get();
        // Non-empty content text marks the asynchronous feedback load as finished.
        waitUntil("feedback", () -> ((TextView) a.findViewById(R.id.homework_content_tv)).getText().length() > 0);
        return a;
    }

    @Test
    public void publisherRatesAndCommentsFeedback() {
        login("teacher1", "teach123");
        Activity a = openFeedback("s1", "FEEDBACKED", "u1001");
        assertEquals("Finished page 12", ((TextView) a.findViewById(R.id.homework_content_tv)).getText().toString());
        // The feedback has one attached image in the grid.
        assertEquals(1, ((android.widget.GridView) a.findViewById(R.id.gv_homework)).getAdapter().getCount());
        ((MyRatingBar) a.findViewById(R.id.my_ratingbar)).getChildAt(3).performClick();
        ((EditText) a.findViewById(R.id.et_input_comments)).setText("Neat work");
        // The wait below polls this same object for a new lastModifyAt, so it relies on the server
        // updating the stored record in place.
        JsonObject fb = store().find("feedbacks", "id", "fb1");
        long lastModified = fb.get("lastModifyAt").getAsLong();
        a.findViewById(R.id.btn_right).performClick();
        waitUntil("comment stored", () -> fb.get("lastModifyAt").getAsLong() != lastModified);
        assertEquals("Neat work", fb.get("comment").getAsString());
        // Clicking child index 3 of the rating bar, the fourth star, gives score 4.
        assertEquals(4, fb.get("score").getAsInt());
        // commentUid is the teacherUid the screen was opened with.
        assertEquals("u1001", fb.get("commentUid").getAsString());
    }

    @Test
    public void commentNeedsStarsAndThePublisher() {
        login("teacher1", "teach123");
        JsonObject fb = store().find("feedbacks", "id", "fb1");
        // Read before both refused taps to show afterwards that neither changed the record.
        String lastModified = fb.get("lastModifyAt").getAsString();
        Activity a = openFeedback("s1", "FEEDBACKED", "u1001");
        a.findViewById(R.id.btn_right).performClick();
        // With no stars picked, the stars check refuses first.
        assertEquals("请评价星级", ShadowToast.getTextOfLatestToast());

        // Stars are set this time, so the refusal below comes from teacherUid u1002 not being the
        // publisher.
        Activity other = openFeedback("s1", "FEEDBACKED", "u1002");
        ((MyRatingBar) other.findViewById(R.id.my_ratingbar)).getChildAt(1).performClick();
        other.findViewById(R.id.btn_right).performClick();
        assertEquals("只有作业发布人才能点评", ShadowToast.getTextOfLatestToast());
        assertEquals(lastModified, fb.get("lastModifyAt").getAsString());
    }

    @Test
    public void showsTheCommentAlreadyGiven() {
        login("teacher1", "teach123");
        Activity a = openFeedback("s2", "COMMENTED", "u1001");
        // s2's feedback is already commented, so the stored comment shows in its own view.
        assertEquals("Done", ((TextView) a.findViewById(R.id.homework_content_tv)).getText().toString());
        assertEquals("Well done", ((TextView) a.findViewById(R.id.already_comment_content_tv)).getText().toString());
    }
}
