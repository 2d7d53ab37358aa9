/*
 * Drives the teacher app's posting screens and the score report under Robolectric, then checks
 * what the server side stored, which toast appeared or what the views show. Most tests call login
 * first, then start an activity and fill its fields. They tap through click, which idles the main
 * looper so that work posted by the tap runs before the assertions. Screens opened for a result
 * are handled by runChild, which runs the child screen and hands its result back, or by
 * optionResult, which delivers a result directly. Image picks go through pick, which answers the
 * picker and waits until the presenter holds an upload id for each image. The server, its store
 * and waitUntil are inherited from AppTest.
 */
package com.eltelix.edu.teacher.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.SelectClassActivity;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.main.DatePickerActivity;
import com.eltelix.edu.teacher.main.EditOptionActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.PostNoticeActivity;
import com.eltelix.edu.teacher.main.PostWeiboActivity;
import com.eltelix.edu.teacher.main.ScoreStatisticsActivity;
import com.eltelix.edu.teacher.main.SetVoteActivity;
import com.eltelix.edu.teacher.main.UploadImageActivity;
import com.eltelix.edu.teacher.main.VoteTypeActivity;
import com.eltelix.edu.teacher.task.UserLoginTask;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 20–24: class notice, weibo, vote, album photos and the score report, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassworkTest extends AppTest {

    /** The app's start-up work (InitService), the login as the app does it, and the class last selected. */
    private static void login(String lastClass) {
        Context app = RuntimeEnvironment.getApplication();
        // Application start-up runs before the login task, so the login finds the state it
        // expects.
        EleduApplication.getInstance().init();
        // The last-selected class is keyed by account. Putting null clears the entry, so the
        // notice screen opens with no class chosen, which noticeNeedsClassTitleAndText relies on.
        app.getSharedPreferences("user_last_selected_class", Context.MODE_PRIVATE).edit().putString("teacher1", lastClass).commit();
        new UserLoginTask("teacher1", "teach123", app, null).execute();
        // A non-empty school-and-class JSON is the signal that the login finished; later screens
        // read their class names from it.
        waitUntil("login", () -> EleduApplication.getInstance().getSchoolAndClassJsonObject().length() > 0);
        // Granted up front so that screens checking camera or storage permission go on without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static File file(String name, boolean image) throws Exception {
        // The file sits in the app cache directory, and a second call with the same name
        // overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (image) {
                // The width is 8 plus the name length, so different names give different images;
                // for example "w1.png" gives 14×8 and "w22.png" gives 15×8.
                Bitmap.createBitmap(8 + name.length(), 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(name.getBytes("UTF-8"));
            }
        }
        return f;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the handler messages and callbacks the click queued, so
        // results are visible when the call returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The child screen the tap opened, run to its result, which goes back to the caller. */
    private static Intent runChild(Activity caller, Class<? extends Activity> c, java.util.function.Consumer<Activity> steps) {
        // Takes the intent the caller last started for a result; this fails if the tap started
        // nothing.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), started.getComponent().getClassName());
        // The child is built from the same intent, so it sees exactly the extras the caller sent.
        Activity child = start(c, started);
        steps.accept(child);
        // The steps must end the child, through finish or setResult plus finish; otherwise no
        // result exists to return.
        assertTrue(child.isFinishing());
        // receiveResult matches the intent to the caller's original request, so the caller's
        // onActivityResult runs with the child's code and data.
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return started;
    }

    /** Picks images through the picture grid's add tile, as the user does in the picker. */
    private static void pick(Activity a, File... images) {
        GridView grid = (GridView) a.findViewById(R.id.pictureGridView);
        // The add tile sits after the existing pictures, so its position equals the current
        // picture count; with no pictures yet, that is position 0.
        grid.performItemClick(null, presenter(a).getPictures().size(), 0);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File f : images) paths.add(f.getPath());
        // The paths come back under the multi-image selector's result key, as the real picker
        // returns them.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        // This waits until the number of upload ids equals the number of images passed in, so it
        // assumes the screen had no pictures before.
        waitUntil("pictures saved", () -> presenter(a).getPictureIds().size() == images.length);
    }

    private static AddPicturePresenter presenter(Activity a) {
        try {
            // getDeclaredField looks only at the activity's own class, so the field must be
            // declared there and not in a superclass.
            Field f = a.getClass().getDeclaredField("mPresenter");
            f.setAccessible(true);
            return (AddPicturePresenter) f.get(a);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of
            // throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    private static JsonArray stored(String list) {
        return server.store().list(list);
    }

    private static JsonObject last(String list) {
        JsonArray a = stored(list);
        // Returns the newest record, and it throws if the list is empty; callers first wait for
        // the list size to grow.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- job 20: class notice ----

    @Test
    public void noticeWithPictureAndVoiceIsSentToTheChosenClasses() throws Exception {
        login(null);
        PostNoticeActivity a = start(PostNoticeActivity.class, new Intent());
        click(a, R.id.ivSelectClass);
        // Tapping btn_right and then btn_ok in the class picker selects every class, which the
        // label then shows as "全部".
        runChild(a, SelectClassActivity.class, s -> { click(s, R.id.btn_right); click(s, R.id.btn_ok); });
        assertEquals("全部", ((TextView) a.findViewById(R.id.tvCLassName)).getText().toString());
        pick(a, file("board.png", true));
        // Feeds the voice-recorder callback a length value and the path of a text file, as if a
        // recording had just ended.
        a.onFinished(3f, file("voice.amr", false).getPath());
        // The voice upload progress view is hidden once the upload completes.
        waitUntil("voice saved", () -> a.findViewById(R.id.voice_up_progress).getVisibility() == View.GONE);
        // The count is taken before sending, so the wait below can tell exactly one new notice
        // apart from earlier ones.
        int before = stored("notices").size();
        type(a, R.id.etTitle, "Sports day");
        type(a, R.id.etContent, "Bring trainers on Friday.");
        click(a, R.id.btn_right);
        waitUntil("notice stored", () -> stored("notices").size() == before + 1);
        waitUntil("screen closed", a::isFinishing);
        JsonObject n = last("notices");
        // With every class chosen, the class ids go out as one comma-joined string.
        assertEquals("c201,c101", n.get("classId").getAsString());
        assertEquals("Sports day", n.get("title").getAsString());
        assertEquals("Bring trainers on Friday.", n.get("content").getAsString());
        JsonArray ids = n.getAsJsonArray("attachmentMongoids");
        // There are two attachments, the picture and the voice, and each id must match a stored
        // resource.
        assertEquals(2, ids.size());
        for (JsonElement id : ids) assertTrue(server.store().find("resources", "id", id.getAsString()) != null);
        assertEquals("班级通知发布成功！", toast());
    }

    @Test
    public void noticeNeedsClassTitleAndText() {
        login(null);
        PostNoticeActivity a = start(PostNoticeActivity.class, new Intent());
        int before = stored("notices").size();
        // With no class chosen, the tap shows only the class prompt and sends nothing.
        click(a, R.id.btn_right);
        assertEquals("请选择班级", toast());
        a.finish();
        // Storing c101 as the last class and restarting the screen makes it pick that class up
        // from preferences at creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_last_selected_class", Context.MODE_PRIVATE).edit().putString("teacher1", "c101").commit();
        a = start(PostNoticeActivity.class, new Intent());
        assertEquals("Grade 3 Class 1", ((TextView) a.findViewById(R.id.tvCLassName)).getText().toString());
        // The checks run in order: class, then title, then text, and each stops the send with its
        // own toast.
        click(a, R.id.btn_right);
        assertEquals("请输入标题！", toast());
        type(a, R.id.etTitle, "Trip");
        click(a, R.id.btn_right);
        assertEquals("请输入文字！", toast());
        // None of the failed taps stored a notice.
        assertEquals(before, stored("notices").size());
    }

    @Test
    public void noticeTextStopsAt140Characters() {
        login("c101");
        PostNoticeActivity a = start(PostNoticeActivity.class, new Intent());
        EditText content = (EditText) a.findViewById(R.id.etContent);
        char[] full = new char[140];
        Arrays.fill(full, 'x');
        content.setText(new String(full));
        // The cursor is placed at the end before the extra character goes in.
        content.setSelection(140);
        content.getText().append("y");
        // The 141st character is rejected, so the text stays at exactly 140 characters, a toast
        // appears and the counter reads count/limit.
        assertEquals(new String(full), content.getText().toString());
        assertEquals("你输入的字数已经超过了限制！", toast());
        assertEquals("140/140", ((TextView) a.findViewById(R.id.tvTextCount)).getText().toString());
    }

    // ---- job 21: weibo ----

    @Test
    public void weiboWithPicturesIsPublished() throws Exception {
        login("c101");
        PostWeiboActivity a = start(PostWeiboActivity.class, new Intent());
        // The first tap is made with no text and no pictures and is refused with the text prompt.
        click(a, R.id.btn_right);
        assertEquals("请输入文字！", toast());
        pick(a, file("w1.png", true), file("w22.png", true));
        type(a, R.id.etWeibo, "Our class garden & the first tomatoes");
        int before = stored("weibos").size();
        click(a, R.id.btn_right);
        waitUntil("weibo stored", () -> stored("weibos").size() == before + 1);
        waitUntil("screen closed", a::isFinishing);
        JsonObject w = last("weibos");
        assertEquals("teacher1", w.get("account").getAsString());
        assertEquals("Our class garden & the first tomatoes", w.get("content").getAsString());
        assertEquals("postimage", w.get("type").getAsString());
        // The attachment ids arrive as one pipe-separated string; split takes a regex, so the pipe
        // is escaped.
        String[] attach = w.get("attach_id").getAsString().split("\\|");
        assertEquals(2, attach.length);
        // Each id must name a stored attach record.
        for (String id : attach) assertTrue(server.store().find("attaches", "attach_id", id) != null);
    }

    // ---- job 22: vote ----

    private static void option(Activity vote, int tap, String text, File image) {
        // Tapping the option view opens EditOptionActivity for that option.
        click(vote, tap);
        runChild(vote, EditOptionActivity.class, e -> {
            if (image != null) {
                click(e, R.id.option_img_add);
                Intent picker = shadowOf(e).getNextStartedActivityForResult().intent;
                ArrayList<String> paths = new ArrayList<>(Arrays.asList(image.getPath()));
                // The option editor's picker result uses the key "select_result", not the
                // multi-image selector constant that pick uses.
                shadowOf(e).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
                // The delete icon turns visible only after the option image has uploaded, so the
                // text and confirm wait until then.
                waitUntil("option image uploaded", () -> e.findViewById(R.id.option_img_del).getVisibility() == View.VISIBLE);
            }
            type(e, R.id.optionText, text);
            // btn_right confirms the option and ends the editor, which runChild requires.
            click(e, R.id.btn_right);
        });
    }

    @Test
    public void voteWithImageOptionsTypeAndEndDateIsCreatedForTheSelectedClass() throws Exception {
        login("c101");
        SetVoteActivity v = start(SetVoteActivity.class, new Intent());
        type(v, R.id.etTitle, "Where should we go?");
        type(v, R.id.etExplain, "Spring outing");
        option(v, R.id.option_text_1, "Zoo", file("zoo.png", true));
        option(v, R.id.option_img_2, "Park", file("park.png", true));
        // The add-tips tap creates a third option, and the list view then shows it as one row.
        option(v, R.id.option_add_tips, "Museum", file("museum.png", true));
        assertEquals(1, ((ListView) v.findViewById(R.id.list_view)).getAdapter().getCount());
        click(v, R.id.vote_type);
        // Choosing option_3 in the type screen means multiple choice with up to 3 picks; it is
        // shown as text and sent as type 2.
        runChild(v, VoteTypeActivity.class, t -> click(t, R.id.option_3));
        assertEquals("多选，最多3项", ((TextView) v.findViewById(R.id.vote_type_text)).getText().toString());
        click(v, R.id.vote_end_time);
        // Confirming the date picker without changes keeps its default date, which is read back
        // from the label.
        runChild(v, DatePickerActivity.class, d -> click(d, R.id.btn_right));
        String end = ((TextView) v.findViewById(R.id.vote_end_time)).getText().toString();
        int before = stored("votes").size();
        click(v, R.id.btn_right);
        waitUntil("vote stored", () -> stored("votes").size() == before + 1);
        waitUntil("screen closed", v::isFinishing);
        JsonObject vote = last("votes");
        assertEquals("c101", vote.get("quanId").getAsString());
        assertEquals("Where should we go?", vote.get("title").getAsString());
        assertEquals(2, vote.get("type").getAsInt());
        // The end date is sent as the shown date with " 23:59:59" appended.
        assertEquals(end + " 23:59:59", vote.get("endDate").getAsString());
        JsonArray opts = vote.getAsJsonArray("voteOpts");
        assertEquals(3, opts.size());
        assertEquals("Museum", opts.get(2).getAsJsonObject().get("name").getAsString());
        // Every option's fileId must resolve to a stored file, so each of the three image uploads
        // reached the server.
        for (JsonElement o : opts) assertTrue(server.store().file(o.getAsJsonObject().get("fileId").getAsString()) != null);
    }

    /** The result EditOptionActivity gives, for the option the tap opened. */
    private static void optionResult(Activity vote, int tap, String text, String imgUri) {
        click(vote, tap);
        Intent started = shadowOf(vote).getNextStartedActivityForResult().intent;
        // No child screen runs here. nFileId is "f1" when an image URI is given and empty
        // otherwise, so an empty URI means an option without an image.
        shadowOf(vote).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("nImgUri", imgUri).putExtra("nFileId", imgUri.isEmpty() ? "" : "f1").putExtra("nOptionText", text));
    }

    @Test
    public void voteNeedsTitleOptionTextsAndImagesOnAllOrNone() {
        login("c101");
        SetVoteActivity v = start(SetVoteActivity.class, new Intent());
        int before = stored("votes").size();
        // Validation runs in order: title first, then option texts, then the image rule.
        click(v, R.id.btn_right);
        assertEquals("请输入主题", toast());
        type(v, R.id.etTitle, "Lunch");
        optionResult(v, R.id.option_text_1, "Rice", "file:///sdcard/rice.png");
        // Only one option is filled, and the send is refused because the other option text is
        // missing.
        click(v, R.id.btn_right);
        assertEquals("请填写选项内容", toast());
        optionResult(v, R.id.option_text_2, "Noodles", "");
        click(v, R.id.btn_right);
        // Rice has an image and Noodles has none, which breaks the all-or-none rule.
        assertEquals("选项需要全部有图片或者都没有图片", toast());
        optionResult(v, R.id.option_text_1, "Rice", "");
        // The first option's image is cleared, and a third option with an image breaks the rule
        // again.
        optionResult(v, R.id.option_add_tips, "Soup", "file:///sdcard/soup.png");
        click(v, R.id.btn_right);
        assertEquals("选项需要全部有图片或者都没有图片", toast());
        // None of the refused taps stored a vote.
        assertEquals(before, stored("votes").size());
    }

    @Test
    public void voteTappedTwiceWhileSendingIsPublishedOnce() throws Exception {
        login("c101");
        SetVoteActivity v = start(SetVoteActivity.class, new Intent());
        type(v, R.id.etTitle, "Lunch");
        optionResult(v, R.id.option_text_1, "Rice", "");
        optionResult(v, R.id.option_text_2, "Noodles", "");
        int before = stored("votes").size();
        // The two taps run back to back with no looper idle between them, so the second arrives
        // while the first send is still pending.
        v.findViewById(R.id.btn_right).performClick();
        v.findViewById(R.id.btn_right).performClick();
        waitUntil("screen closed", v::isFinishing);
        // The pause gives a possible second request time to reach the server before the count is
        // checked.
        Thread.sleep(500);
        // Only one vote was stored.
        assertEquals(before + 1, stored("votes").size());
    }

    // ---- job 23: album photos ----

    @Test
    public void photosAreAddedToTheAlbum() throws Exception {
        login("c101");
        // The album id and name come in as intent extras; the name is shown and the id goes with
        // each photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadImageActivity.class)
                .putExtra("albumId", "al1").putExtra("albumName", "Spring outing");
        UploadImageActivity a = start(UploadImageActivity.class, intent);
        assertEquals("Spring outing", ((TextView) a.findViewById(R.id.tv_album_name)).getText().toString());
        pick(a, file("p1.png", true), file("p22.png", true));
        int before = stored("photos").size();
        click(a, R.id.btn_right);
        // Each picked image becomes its own photo record, so two picks add two records.
        waitUntil("photos stored", () -> stored("photos").size() == before + 2);
        waitUntil("screen closed", a::isFinishing);
        // The screen returns RESULT_OK to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject p = last("photos");
        assertEquals("al1", p.get("albumId").getAsString());
        // The photo's mongodbId must resolve to a stored file.
        assertTrue(server.store().file(p.get("mongodbId").getAsString()) != null);
    }

    // ---- job 24: score report ----

    private static String cell(TableLayout t, int row, int col) {
        // Row 0 is the header row and column 0 holds the rank, so rows 1 to 3 are students.
        return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void scoreReportShowsTotalsChartsAndSortsTheTable() {
        // No login runs here; the class and exam come only from the intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreStatisticsActivity.class)
                .putExtra("classId", "c101").putExtra("examId", "e2");
        ScoreStatisticsActivity a = start(ScoreStatisticsActivity.class, intent);
        ViewGroup panel = (ViewGroup) a.findViewById(R.id.score_table);
        // The table sits three levels inside the score panel, each time as the first child.
        TableLayout t = (TableLayout) ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Loading is done when the table has a header row plus three student rows, both charts
        // have axis formatters and the total count is filled in.
        waitUntil("report loaded", () -> t.getChildCount() == 4
                && ((Chart<?>) a.findViewById(R.id.chart_score_growup)).getXAxis().getValueFormatter() != null
                && ((Chart<?>) a.findViewById(R.id.chart_score_distribution)).getXAxis().getValueFormatter() != null
                && ((TextView) a.findViewById(R.id.tv_total)).getText().length() > 0);
        assertEquals("Midterm", ((TextView) a.findViewById(R.id.tv_exam_title)).getText().toString());
        assertEquals("Grade 3 Class 1", ((TextView) a.findViewById(R.id.tv_class)).getText().toString());
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_total)).getText().toString());
        Chart<?> line = (Chart<?>) a.findViewById(R.id.chart_score_statistics);
        // The x value 1.5 on the line chart's axis is labelled "Chinese".
        assertEquals("Chinese", line.getXAxis().getValueFormatter().getFormattedValue(1.5f, line.getXAxis()));
        Chart<?> grow = (Chart<?>) a.findViewById(R.id.chart_score_growup);
        assertEquals("October monthly test", grow.getXAxis().getValueFormatter().getFormattedValue(0.5f, grow.getXAxis()));
        Chart<?> dist = (Chart<?>) a.findViewById(R.id.chart_score_distribution);
        // The x value 12 on the distribution chart's axis is labelled "0-40".
        assertEquals("0-40", dist.getXAxis().getValueFormatter().getFormattedValue(12f, dist.getXAxis()));
        // The header reads name, then one column per subject, then total.
        assertEquals(Arrays.asList("姓名", "Math", "Chinese", "总分"), Arrays.asList(cell(t, 0, 1), cell(t, 0, 2), cell(t, 0, 3), cell(t, 0, 4)));
        ((TableRow) t.getChildAt(0)).getChildAt(3).performClick();
        // Tapping the Chinese header re-sorts the rows by that column.
        assertEquals(Arrays.asList("Zhang Wei", "Liu Yang", "Chen Jie"), Arrays.asList(cell(t, 1, 1), cell(t, 2, 1), cell(t, 3, 1)));
        ((TableRow) t.getChildAt(0)).getChildAt(2).performClick();
        // Tapping the Math header sorts again, and the rank column is renumbered so the top row
        // reads 1.
        assertEquals(Arrays.asList("Zhang Wei", "Chen Jie", "Liu Yang"), Arrays.asList(cell(t, 1, 1), cell(t, 2, 1), cell(t, 3, 1)));
        assertEquals("1", cell(t, 1, 0));
    }

    @Test
    public void scoreRateBarsOfTwoSubjectsSitUnderTheirLabels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreStatisticsActivity.class)
                .putExtra("classId", "c101").putExtra("examId", "e2");
        ScoreStatisticsActivity a = start(ScoreStatisticsActivity.class, intent);
        BarChart rate = (BarChart) a.findViewById(R.id.chart_score_rate);
        // The chart data is read from its "data" field by reflection; two data sets means one per
        // subject.
        waitUntil("rates loaded", () -> ReflectionHelpers.<BarData>getField(rate, "data").getDataSetCount() == 2);
        for (IBarDataSet subject : ReflectionHelpers.<BarData>getField(rate, "data").getDataSets()) {
            // For each subject, the x of entry 0 is labelled 优秀率 and the x of entry 1 is labelled
            // 通过率, so both subjects' bars line up under the same two labels.
            assertEquals("优秀率", rate.getXAxis().getValueFormatter().getFormattedValue(subject.getEntryForIndex(0).getX(), rate.getXAxis()));
            assertEquals("通过率", rate.getXAxis().getValueFormatter().getFormattedValue(subject.getEntryForIndex(1).getX(), rate.getXAxis()));
        }
    }
}
