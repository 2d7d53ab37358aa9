/*
 * Drives the course-video, micro-lesson and comment screens under Robolectric against the test
 * server's store, after the base class has logged teacher1 in with c101 as the last selected
 * class. Helpers build the on-demand launch intent, read the path the player fragment inside
 * bofang_layout was given, and reach the pager's pages: page 0 holds the details title, page 1 the
 * comment list and the compose buttons. Comment tests start VideoCommentActivity from the intent a
 * page button fired and hand it media the way the recorder or picker would. They wait until the
 * server's commentMedia record holds the uploaded part, then send and read the saved record back
 * from the server's "comments" list. waitUntil covers every result that arrives after the call
 * that triggers it.
 */
package com.eltelix.edu.teacher.openclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.VideoCommentActivity;
import com.eltelix.edu.teacher.main.VideoDisplayActivity;
import com.eltelix.edu.teacher.main.VideoDisplayActivity_v2;
import com.eltelix.edu.teacher.main.WeVideoRecordActivity;
import com.eltelix.edu.teacher.main.WeikeVideoDisplayActivity;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 16–18: a course video with its details and comments, resource videos, posting a comment. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends OpenClassTestBase {

    /** The extras DibbleSeedingFragment puts for an on-demand course. */
    private static Intent onDemand(String id) {
        // "id" and "courseId" carry the same value; media 5, flag 2 and broadcastType 2 are the
        // values the test passes for an on-demand course.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDisplayActivity.class);
        i.putExtra("media", 5);
        i.putExtra("id", id);
        i.putExtra("courseId", id);
        i.putExtra("flag", 2);
        i.putExtra("broadcastType", 2);
        return i;
    }

    /**
     * Robolectric's VideoView shadow only records the path handed to setVideoPath and decodes
     * nothing, so the result is null until a path is set;
     * resourceScreenPlaysNothingBeforeItsDetailsCome relies on that null.
     */
    private static String playing(Activity a) {
        // The player is a platform fragment, not a support one, so it is found through
        // getFragmentManager by its container id.
        VideoView v = a.getFragmentManager().findFragmentById(R.id.bofang_layout).getView().findViewById(R.id.video_view);
        return shadowOf(v).getVideoPath();
    }

    /**
     * The pager's adapter is a FragmentPagerItemAdapter; the callers use index 0 for the details
     * page and 1 for the comments page.
     */
    private static Fragment tab(Activity a, int i) {
        return ((FragmentPagerItemAdapter) ((ViewPager) a.findViewById(R.id.vedio_viewpager)).getAdapter()).getPage(i);
    }

    /**
     * Reads the list's own adapter through data(), which unwraps a header/footer wrapper. It
     * matches each JSONObject item's textContent, and optString gives "" for a missing key, so an
     * item without text never matches a non-empty text.
     */
    private static boolean hasComment(Activity a, String text) {
        ListView list = tab(a, 1).getView().findViewById(R.id.comment_list);
        for (int i = 0; i < data(list).getCount(); i++) {
            if (text.equals(((JSONObject) data(list).getItem(i)).optString("textContent"))) return true;
        }
        return false;
    }

    /** The row the comments tab's list lays out for a comment's text, or null. */
    private static View drawnRow(Activity a, String text) {
        // A ListView creates child rows only after it is measured and laid out, so the list is
        // forced into a 480 by 2000 pixel frame; only rows that fit in those 2000 pixels exist as
        // children and can be found.
        ListView list = tab(a, 1).getView().findViewById(R.id.comment_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Children without an R.id.content view are skipped by the null check instead of failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            if (content != null && text.equals(content.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Picks a fresh JPEG through the comment screen's picture picker, as the picker hands it back. */
    private static void pickPhoto(VideoCommentActivity c) throws Exception {
        // The footer bar makes the comment screen start the picker for a result; the test takes
        // that request and answers it without running the picker.
        c.findViewById(R.id.llFooterBar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(c).getNextStartedActivityForResult();
        // Real JPEG bytes from jpeg() are written so the path handed back points at a decodable
        // image.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), jpeg());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The answer carries a "select_result" string list with one path and RESULT_OK, matched to
        // the original request intent.
        shadowOf(c).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
    }

    /** Opens the comments tab's button for one kind of comment. */
    private static VideoCommentActivity compose(Activity a, int button) {
        // The intent the button started is replayed into a built activity, so the comment screen
        // receives exactly the extras that button set.
        tab(a, 1).getView().findViewById(button).performClick();
        return Robolectric.buildActivity(VideoCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** Posts the comment once the server holds its media's part ("content", or "thumb" for a picture). */
    private static JsonObject post(VideoCommentActivity c, String part, String text) {
        // The private mCommentId names the commentMedia record to watch; the comment is only sent
        // after that record holds the given part, so the upload has landed first.
        waitUntil("media uploaded", () -> stored("commentMedia", "id", ReflectionHelpers.getField(c, "mCommentId")).has(part));
        ((EditText) c.findViewById(R.id.etFeedback)).setText(text);
        // btn_right sends; the screen finishing is the sign the save is done. The first stored
        // comment with this text is returned, so each test uses its own text.
        c.findViewById(R.id.btn_right).performClick();
        waitUntil("comment saved", c::isFinishing);
        return stored("comments", "textContent", text);
    }

    /**
     * The title view on the details page (page 0).
     */
    private static String title(Activity a) {
        return ((TextView) tab(a, 0).getView().findViewById(R.id.tv_video_title)).getText().toString();
    }

    @Test
    public void courseShowsDetailsPlaysItsUrlAndListsComments() {
        // setup() takes the activity through create, start and resume, so the pages exist before
        // details and comments arrive.
        VideoDisplayActivity a = Robolectric.buildActivity(VideoDisplayActivity.class, onDemand("uc1")).setup().get();
        waitUntil("details", () -> "Recorded: Shapes".equals(title(a)));
        // The path comes from the course details the server returned, not from the launch intent.
        assertEquals("http://media.example/shapes.mp4", playing(a));
        waitUntil("comments", () -> hasComment(a, "Clear explanation"));

        // The video button opens the comment screen with the course id and contentType "VIDEO".
        tab(a, 1).getView().findViewById(R.id.comment_video).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uc1", next.getStringExtra("courseId"));
        assertEquals("VIDEO", next.getStringExtra("contentType"));
    }

    @Test
    public void resourceVideosPlayTheServersUrl() {
        // TextbookAdapter_v2 opens a micro-lesson this way
        Intent weike = new Intent(RuntimeEnvironment.getApplication(), WeikeVideoDisplayActivity.class)
                .putExtra("media", 5).putExtra("CourseId", "r4").putExtra("resName", "Counting to ten");
        // This screen takes its id under "CourseId" with a capital C, unlike the course screen's
        // "courseId".
        WeikeVideoDisplayActivity w = Robolectric.buildActivity(WeikeVideoDisplayActivity.class, weike).setup().get();
        waitUntil("resource details", () -> "Counting to ten".equals(title(w)));
        // The intent carries no URL, so the played path can only come from the server's resource
        // details.
        assertEquals("http://media.example/weike/counting.mp4", playing(w));

        // WeiVideoGridAdapter opens one of my micro-videos this way
        String url = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + "f-video";
        // Here the URL is in the intent, so playing() equals it right after setup with no wait;
        // the title arrives later in the player fragment's own video_title view.
        Intent v2 = new Intent(RuntimeEnvironment.getApplication(), VideoDisplayActivity_v2.class)
                .putExtra("media", 5).putExtra("id", "r4").putExtra("flag", 2).putExtra("broadcastType", 3).putExtra("url", url);
        VideoDisplayActivity_v2 p = Robolectric.buildActivity(VideoDisplayActivity_v2.class, v2).setup().get();
        assertEquals(url, playing(p));
        TextView t = p.getFragmentManager().findFragmentById(R.id.bofang_layout).getView().findViewById(R.id.video_title);
        waitUntil("title", () -> "Counting to ten".equals(t.getText().toString()));
    }

    @Test
    public void resourceScreenPlaysNothingBeforeItsDetailsCome() {
        Intent weike = new Intent(RuntimeEnvironment.getApplication(), WeikeVideoDisplayActivity.class)
                .putExtra("media", 5).putExtra("CourseId", "r4").putExtra("resName", "Counting to ten");
        // Only create and start run, so the screen never resumes; executePendingTransactions
        // commits the player fragment so playing() can find it.
        WeikeVideoDisplayActivity w = Robolectric.buildActivity(WeikeVideoDisplayActivity.class, weike).create().start().get();
        w.getFragmentManager().executePendingTransactions(); // the player is in; the tabs have not asked yet
        // No path has been set because the details have not been asked for yet.
        assertNull(playing(w));
    }

    @Test
    public void textCommentIsSaved() {
        // A text comment needs no media, so it can be sent at once with no upload wait.
        Intent text = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class)
                .putExtra("courseId", "uc1").putExtra("contentType", VideoCommentActivity.ContentType.TEXT);
        VideoCommentActivity c = Robolectric.buildActivity(VideoCommentActivity.class, text).setup().get();
        ((EditText) c.findViewById(R.id.etFeedback)).setText("Well paced");
        c.findViewById(R.id.btn_right).performClick();
        waitUntil("comment saved", c::isFinishing);
        assertEquals("TEXT", stored("comments", "textContent", "Well paced").get("contentType").getAsString());
    }

    @Test
    public void videoCommentIsUploadedSavedAndShownInTheCommentsTab() throws Exception {
        VideoDisplayActivity a = Robolectric.buildActivity(VideoDisplayActivity.class, onDemand("uc1")).setup().get();
        waitUntil("comments", () -> hasComment(a, "Clear explanation"));
        tab(a, 1).getView().findViewById(R.id.comment_video).performClick();
        VideoCommentActivity c = Robolectric.buildActivity(VideoCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();

        // For a video comment the footer bar starts WeVideoRecordActivity for a result with
        // isForResult set.
        c.findViewById(R.id.llFooterBar).performClick();
        ShadowActivity.IntentForResult rec = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(WeVideoRecordActivity.class.getName(), rec.intent.getComponent().getClassName());
        assertTrue(rec.intent.getBooleanExtra("isForResult", false));
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "recorded video bytes".getBytes());
        // The recorder's result is a WeVideoEntity under "WeVideoEntity", holding the clip's file
        // path and a JPEG thumbnail as bytes.
        WeVideoEntity entity = new WeVideoEntity();
        entity.setPath(video.getPath());
        entity.setThumb(jpeg());
        shadowOf(c).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().putExtra("WeVideoEntity", entity));
        // Any commentMedia record with a thumb satisfies this wait; unlike post(), it does not
        // look up this screen's comment id.
        waitUntil("video and thumbnail uploaded", () -> {
            for (com.google.gson.JsonElement m : server.store().list("commentMedia"))
                if (m.getAsJsonObject().has("thumb")) return true;
            return false;
        });
        // Runs the tasks queued on the main looper, so the screen's state after the upload is
        // applied before the text is set and sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((EditText) c.findViewById(R.id.etFeedback)).setText("Nice shapes");
        c.findViewById(R.id.btn_right).performClick();
        waitUntil("comment saved", c::isFinishing);
        JsonObject saved = stored("comments", "textContent", "Nice shapes");
        assertEquals("VIDEO", saved.get("contentType").getAsString());
        assertEquals("mp4", saved.get("mediaSuffix").getAsString());
        // c101 is the class the base login stored as teacher1's last selected class.
        assertEquals("c101", saved.get("commentClassId").getAsString());
        assertTrue(saved.has("mediaURL") && saved.has("thumbURL"));
        waitUntil("shown in the comments tab", () -> hasComment(a, "Nice shapes"));
        // A video comment's row draws an ivVideo view.
        assertTrue(drawnRow(a, "Nice shapes").findViewById(R.id.ivVideo) != null);
    }

    @Test
    public void voiceAndPictureCommentsAreStoredAndTheirRowsDraw() throws Exception {
        VideoDisplayActivity a = Robolectric.buildActivity(VideoDisplayActivity.class, onDemand("uc1")).setup().get();
        waitUntil("comments", () -> hasComment(a, "Clear explanation"));

        // The clip file starts with the AMR header bytes, and onFinished is called directly with a
        // 2-second length, as the recorder dialog would call it.
        VideoCommentActivity voice = compose(a, R.id.comment_audio);
        File clip = File.createTempFile("voice", ".amr");
        Files.write(clip.toPath(), "#!AMR\n voice clip bytes".getBytes());
        voice.onFinished(2f, clip.getPath()); // as the recorder dialog hands it over
        // Audio waits for the "content" part, because no thumbnail is made for a voice clip.
        JsonObject saved = post(voice, "content", "Said aloud");
        assertEquals("AUDIO", saved.get("contentType").getAsString());
        assertEquals("amr", saved.get("mediaSuffix").getAsString());

        VideoCommentActivity picture = compose(a, R.id.comment_image);
        pickPhoto(picture);
        // A picture is only sent once its "thumb" part is stored.
        saved = post(picture, "thumb", "Drawn by hand");
        assertEquals("IMAGE", saved.get("contentType").getAsString());
        assertTrue(saved.has("mediaURL") && saved.has("thumbURL"));

        waitUntil("both in the comments tab", () -> hasComment(a, "Said aloud") && hasComment(a, "Drawn by hand"));
        // Each kind of comment draws its own media view: ivAudio for voice, iv_picture for a
        // picture.
        assertTrue(drawnRow(a, "Said aloud").findViewById(R.id.ivAudio) != null);
        assertTrue(drawnRow(a, "Drawn by hand").findViewById(R.id.iv_picture) != null);
    }

    @Test
    public void courseScreenRecreatedKeepsOnePlayer() {
        // recreate() destroys and rebuilds the screen; one child in bofang_layout means the player
        // fragment is not added a second time.
        VideoDisplayActivity a = Robolectric.buildActivity(VideoDisplayActivity.class, onDemand("uc1")).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.bofang_layout)).getChildCount());
    }

    @Test
    public void deletedPictureIsNotPosted() throws Exception {
        VideoDisplayActivity a = Robolectric.buildActivity(VideoDisplayActivity.class, onDemand("uc1")).setup().get();
        waitUntil("comments", () -> hasComment(a, "Clear explanation"));
        VideoCommentActivity picture = compose(a, R.id.comment_image);
        pickPhoto(picture);
        // The picture is fully uploaded and the looper drained before it is deleted, so removing
        // it is checked after the upload rather than before.
        waitUntil("picture uploaded", () -> stored("commentMedia", "id", ReflectionHelpers.getField(picture, "mCommentId")).has("thumb"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // With the picture removed, sending is refused with the add_content_hint toast naming the
        // video comment, and the screen stays open.
        picture.findViewById(R.id.img_delete).performClick();
        ((EditText) picture.findViewById(R.id.etFeedback)).setText("Picture taken back");
        picture.findViewById(R.id.btn_right).performClick();
        assertEquals(picture.getString(R.string.add_content_hint, picture.getString(R.string.vedio_comment)), ShadowToast.getTextOfLatestToast());
        assertTrue(!picture.isFinishing());
    }

    @Test
    public void commentWithoutPictureVoiceOrVideoIsRefused() {
        // contentType here is the plain string "IMAGE", and no picture is picked before sending.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class)
                .putExtra("courseId", "uc1").putExtra("contentType", "IMAGE");
        VideoCommentActivity c = Robolectric.buildActivity(VideoCommentActivity.class, i).setup().get();
        ((EditText) c.findViewById(R.id.etFeedback)).setText("text only");
        c.findViewById(R.id.btn_right).performClick();
        assertEquals(c.getString(R.string.add_content_hint, c.getString(R.string.vedio_comment)), ShadowToast.getTextOfLatestToast());
        assertTrue(!c.isFinishing());
    }

    /**
     * An 8 by 8 ARGB bitmap compressed as a JPEG at quality 80 gives a small, valid JPEG, used
     * both as a picked photo and as a video thumbnail.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
