/*
 * Exercises the micro-video screens against the fake server of OpenClassTestBase. It lists the
 * teacher's own videos and one day's, follows a video from picking a file through preview to
 * upload and publishing, checks that an empty title or text blocks publishing, and checks an
 * upload the server refuses. Activities are built with Robolectric and chained by taking each next
 * started intent from the previous screen's shadow, so every step uses the intent the app itself
 * made. Video frames come from ShadowMediaMetadataRetriever, registered for a uri or path before a
 * screen can read them.
 */
package com.eltelix.edu.teacher.openclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.PreviewVideoActivity;
import com.eltelix.edu.teacher.main.SendWeVideoActivity;
import com.eltelix.edu.teacher.main.WeVideoRecordActivity;
import com.eltelix.edu.teacher.main.WeiVideoAcivity;
import com.eltelix.edu.teacher.main.WeiVideoSingleDayAcivity;
import com.eltelix.edu.teacher.main.adapter.WeiVideoGridAdapter;
import com.eltelix.edu.teacher.main.adapter.WeiVideoSingleDayGridAdapter;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;
import com.eltelix.edu.teacher.main.util.MD5Util;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Job 19: my micro-videos, one day's, and recording and publishing one to classes. */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest extends OpenClassTestBase {

    /**
     * Both list screens keep their items as maps. Only maps with a title key count, so the result
     * is the titles in adapter order. Any adapter other than the two grid adapters would fail the
     * cast.
     */
    private static List<Object> titles(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.wei_vidio_lv)).getAdapter();
        List<Map<String, Object>> items = adapter instanceof WeiVideoGridAdapter
                ? ((WeiVideoGridAdapter) adapter).getListItems() : ((WeiVideoSingleDayGridAdapter) adapter).getListItems();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items) if (m.containsKey("title")) out.add(m.get("title"));
        return out;
    }

    private static WeiVideoAcivity mine() {
        return Robolectric.buildActivity(WeiVideoAcivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeiVideoAcivity.class)).setup().get();
    }

    /**
     * Reporting a date makes the main screen start the single-day screen, and that started intent
     * is used to build it, so the day screen gets whatever the main screen put in the intent.
     */
    private static WeiVideoSingleDayAcivity day(WeiVideoAcivity from, Date date) {
        from.onDateSelected(date); // what the date popup reports
        return Robolectric.buildActivity(WeiVideoSingleDayAcivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void myMicroVideosAndOneDaysAreListed() throws Exception {
        WeiVideoAcivity a = mine();
        waitUntil("my micro-videos", () -> titles(a).contains("Counting to ten"));
        // The list shows only the logged-in teacher's own videos.
        assertTrue(!titles(a).contains("Hello song")); // another teacher's
        WeiVideoSingleDayAcivity d = day(a, new SimpleDateFormat("yyyy-MM-dd").parse("2026-10-08"));
        waitUntil("that day's", () -> titles(d).contains("Counting to ten"));
        // Exactly one video is stored for that date, so the day screen lists only it.
        assertEquals(1, titles(d).size());
    }

    @Test
    public void recordedVideoIsPublishedToClassesAndListed() throws Exception {
        WeiVideoAcivity a = mine();
        waitUntil("my micro-videos", () -> titles(a).contains("Counting to ten"));
        // The add button must start the recording screen, whose intent is taken from the shadow.
        a.findViewById(R.id.add_video).performClick();
        WeVideoRecordActivity rec = Robolectric.buildActivity(WeVideoRecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();

        // Picking must launch an ACTION_GET_CONTENT request. Its result is delivered by hand,
        // carrying the uri of a temporary file with known bytes.
        rec.findViewById(R.id.pick_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(rec).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = File.createTempFile("picked", ".mp4");
        Files.write(picked.toPath(), "micro video bytes".getBytes());
        Uri uri = Uri.fromFile(picked);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The frame is registered for the uri before the result is delivered, so any frame read
        // during handling finds it.
        ShadowMediaMetadataRetriever.addFrame(rec, uri, 1, frame);
        shadowOf(rec).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent toPreview = shadowOf(rec).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), toPreview.getComponent().getClassName());
        // The preview must get a path whose file holds the same bytes as the picked file.
        String path = toPreview.getStringExtra("videoPath");
        assertEquals("micro video bytes", new String(Files.readAllBytes(new File(path).toPath())));
        // A frame is registered for that path too, separately from the uri registered earlier.
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.btn_pre_finish).performClick();

        Intent toSend = shadowOf(preview).getNextStartedActivity();
        assertEquals(path, ((WeVideoEntity) toSend.getSerializableExtra("WeVideoEntity")).getPath());
        SendWeVideoActivity send = Robolectric.buildActivity(SendWeVideoActivity.class, toSend).setup().get();
        TextView progress = send.findViewById(R.id.video_upload_progress);
        // The send screen starts uploading once it is set up, and the title and text are filled in
        // only after the progress reads 100%.
        waitUntil("video uploaded", () -> "上传：100%".equals(progress.getText().toString()));
        ((EditText) send.findViewById(R.id.we_video_title_et)).setText("Counting song");
        ((EditText) send.findViewById(R.id.send_comment_text)).setText("Sing along");
        send.findViewById(R.id.chat_title_send).performClick();
        waitUntil("published", send::isFinishing);

        // The stored resource must name the test user as creator and the test class as the group
        // of its first share range.
        JsonObject res = stored("resources", "title", "Counting song");
        assertEquals("u1001", res.get("createUserId").getAsString());
        assertEquals("c101", res.getAsJsonArray("shareRanges").get(0).getAsJsonObject().get("groupId").getAsString());
        waitUntil("listed as mine", () -> titles(a).contains("Counting song"));
        // new Date picks today, the day the video was just published.
        WeiVideoSingleDayAcivity today = day(a, new Date());
        waitUntil("listed under today", () -> titles(today).contains("Counting song"));
    }

    @Test
    public void publishingNeedsTitleAndText() throws Exception {
        WeVideoEntity entity = new WeVideoEntity();
        File video = File.createTempFile("clip", ".mp4");
        entity.setPath(video.getPath());
        entity.setThumb(VideoTest.jpeg());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendWeVideoActivity.class).putExtra("WeVideoEntity", entity);
        SendWeVideoActivity send = Robolectric.buildActivity(SendWeVideoActivity.class, i).setup().get();
        // With both fields empty the title is checked first; once a title is set the text is
        // checked next. The screen stays open in both cases.
        send.findViewById(R.id.chat_title_send).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.we_video_title_et)).setText("A title");
        send.findViewById(R.id.chat_title_send).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isFinishing());
    }

    @Test
    public void videoWhoseChunkTheServerKeepsRefusingFailsTheUpload() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "refused bytes".getBytes()); // 13 bytes: chunks of 8 and 5
        // the server holds this file as 99 bytes in chunks of 8, so it takes chunk 0 and refuses chunk 1
        server.store().chunkSize = 8;
        // The file's md5 is registered with the server directly, before the send screen exists, so
        // the upload the screen starts meets that record.
        HttpURLConnection save = (HttpURLConnection) new URL(EduURLConstant.SAVEFILE
                + "?fileName=clip.mp4&fileSize=99&md5=" + MD5Util.getFileMD5String(video)).openConnection();
        save.setRequestMethod("POST");
        assertEquals(200, save.getResponseCode());
        // The chunk size goes back to 1 << 20 (1048576 bytes) before the app uploads.
        server.store().chunkSize = 1 << 20;
        WeVideoEntity entity = new WeVideoEntity();
        entity.setPath(video.getPath());
        entity.setThumb(VideoTest.jpeg());
        SendWeVideoActivity send = Robolectric.buildActivity(SendWeVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendWeVideoActivity.class).putExtra("WeVideoEntity", entity)).setup().get();
        TextView progress = send.findViewById(R.id.video_upload_progress);
        // The upload must end on the failure text instead of stopping at some percentage.
        waitUntil("upload failed", () -> "上传失败，点击请重新上传".equals(progress.getText().toString()));
        assertTrue(progress.isEnabled()); // a tap uploads again
    }
}
