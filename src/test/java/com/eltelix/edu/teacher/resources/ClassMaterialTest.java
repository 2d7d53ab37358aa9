/*
 * Drives the class screen, the e-textbook viewer, the download manager screen and the legacy
 * download service under Robolectric against the test server. Each test checks what the tab lists
 * show and that played or downloaded bytes equal the bytes the server store holds. Every test
 * starts from the base class's @Before state: app started, download tasks cleared, teacher1 logged
 * in. Tabs are read by pager position: 0 e-textbooks, 1 courseware, 2 exercises, 3 micro-lessons,
 * as the wait labels name them. Expected bytes always come from served(), and download state from
 * task().
 */
package com.eltelix.edu.teacher.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.download.DownloadBean;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.main.ClassActivity;
import com.eltelix.edu.teacher.main.EbookActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.service.DownloadProService;
import com.eltelix.edu.teacher.ui.DownloadProgress;
import com.google.gson.JsonArray;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10–12: the class's course material, an e-textbook, and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ClassMaterialTest extends ResourcesTestBase {

    /**
     * Expected bytes for a file id, read from the test server's store, so downloads and streamed
     * plays are compared with the source itself rather than with a copied constant.
     */
    private static byte[] served(String fileId) {
        return server.store().file(fileId).bytes();
    }

    /**
     * Looks up the app's download task for a URL. Null means there is no task, which tests use
     * both while waiting for a download to register and to prove removal.
     */
    private static DownloadInfo task(String url) {
        return EleduApplication.getInstance().getDownloadManager().getDownloadInfo(url);
    }

    @Test
    public void currentLessonsMaterialAndSwitchingLesson() throws Exception {
        ClassActivity a = start(ClassActivity.class);
        TextView title = a.findViewById(R.id.title);
        // The title is the first sign that the class's current lesson has loaded, and the tab
        // checks below come after it.
        waitUntil("current lesson", () -> "Lesson 1 Counting".equals(title.getText().toString()));
        // List equality is order-sensitive, so this also fixes the row order: counting2.png before
        // counting.png.
        waitUntil("e-textbooks", () -> rows(a, 0, "srcFileName").equals(Arrays.asList("counting2.png", "counting.png")));
        waitUntil("courseware", () -> rows(a, 1, "srcFileName").equals(Collections.singletonList("counting-slides.png")));
        waitUntil("micro-lessons", () -> rows(a, 3, "srcFileName").equals(Collections.singletonList("counting.mp4")));
        assertTrue(rows(a, 2, "srcFileName").isEmpty()); // exercises are for lesson 2
        // Builds row 0 straight from the adapter and clicks it, so the click does not depend on
        // the grid having been laid out.
        AdapterView<?> weike = tab(a, 3).getView().findViewById(R.id.electronicbook);
        weike.getAdapter().getView(0, null, weike).performClick(); // plays from the resource host
        // The click starts an activity whose "url" extra is the play address;
        // getNextStartedActivity takes it off the shadow's queue of started intents.
        String play = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        assertEquals("http://resaccess.example/counting.mp4", play);
        // Opens the play URL over plain java.net and reads it to the end, so the address must
        // really resolve to f-video's bytes; try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL(play).openStream()) {
            assertArrayEquals(served("f-video"), in.readAllBytes());
        }

        a.findViewById(R.id.show_popup_rl).performClick();
        // The popup is taken as the application shadow's latest popup window, so the click above
        // must be what showed it.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView units = popup.getContentView().findViewById(R.id.unit_lv);
        // Picks list position 1 with id 1; no row view is passed.
        units.performItemClick(null, 1, 1); // Unit 2 Shapes
        ListView lessons = popup.getContentView().findViewById(R.id.course_lv);
        // After the unit is picked, the lesson list holds only that unit's lessons, here one.
        assertEquals(1, lessons.getAdapter().getCount());
        lessons.performItemClick(null, 0, 0);
        waitUntil("switched lesson", () -> "Lesson 3 Triangles".equals(title.getText().toString()));
        // The picked lesson id is saved in the "course" preferences under the key "leason", which
        // other screens read back.
        assertEquals("l3", app().getSharedPreferences("course", 0).getString("leason", null));
        waitUntil("no e-textbooks for lesson 3", () -> rows(a, 0, "srcFileName").isEmpty());

        // Switches user partway through; everything below concerns the second teacher's class
        // c201.
        login("teacher2", "teach456"); // teaches c201 alone: its micro-lesson plays a file the resource host has
        ClassActivity c201 = start(ClassActivity.class);
        waitUntil("c201's micro-lessons", () -> rows(c201, 3, "srcFileName").equals(Collections.singletonList("hello.mp4")));
        weike = tab(c201, 3).getView().findViewById(R.id.electronicbook);
        weike.getAdapter().getView(0, null, weike).performClick();
        play = shadowOf(c201).getNextStartedActivity().getStringExtra("url");
        assertEquals("http://resaccess.example/hello.mp4", play);
        try (java.io.InputStream in = new java.net.URL(play).openStream()) {
            assertArrayEquals(served("f-hello"), in.readAllBytes());
        }
    }

    @Test
    public void classWithTwoBooksListsTheUnitsOfTheBookItOpens() {
        // Appends "b2" to class c101's book list in the store for this test only; the finally
        // block removes the last element again so later tests see the original list.
        JsonArray books = server.store().find("classes", "classId", "c101").getAsJsonArray("bookIds");
        books.add("b2");
        try {
            ClassActivity a = start(ClassActivity.class);
            TextView title = a.findViewById(R.id.title);
            // With two books the screen opens the last one in the list, so the title is b2's first
            // lesson.
            waitUntil("the last book's lesson", () -> "Lesson 1 Hello".equals(title.getText().toString()));
            a.findViewById(R.id.show_popup_rl).performClick();
            ListView units = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.unit_lv);
            // The unit popup lists only the opened book's units: b2's single unit, none from the
            // first book.
            assertEquals(1, units.getAdapter().getCount());
            assertEquals("Unit 1 Greetings", units.getAdapter().getItem(0));
        } finally {
            books.remove(books.size() - 1);
        }
    }

    @Test
    public void eTextbookPagesAutoPlayAndSavePage() throws Exception {
        ClassActivity c = start(ClassActivity.class);
        waitUntil("e-textbooks", () -> rows(c, 0, "srcFileName").size() == 2);
        AdapterView<?> grid = tab(c, 0).getView().findViewById(R.id.electronicbook);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(c).getNextStartedActivity();
        assertEquals(EbookActivity.class.getName(), open.getComponent().getClassName());

        // Starts the viewer with the exact intent the class screen built, so all its extras carry
        // over.
        EbookActivity e = start(EbookActivity.class, open);
        TextView name = e.findViewById(R.id.ebook_name);
        // The title has the form name(page/total): here page 1 of the book's 2 pages.
        assertEquals("counting2.png(1/2)", name.getText().toString()); // titled with the row's file name
        e.findViewById(R.id.ebook_play_auto).performClick();
        // Advances the paused main looper by 4 seconds, so the auto-play step must fire within
        // that time; the title then moves from (1/2) to (2/2).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("counting2.png(2/2)", name.getText().toString());

        e.findViewById(R.id.ebook_download).performClick(); // saves the page shown (the book's 2nd: f-page1)
        assertEquals(NewDownloadManagerActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        // A file's download URL is the upload download prefix followed by its file id.
        String url = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + "f-page1";
        // task(url) is null until the task is registered, hence the null check before reading its
        // state.
        waitUntil("page saved", () -> task(url) != null && task(url).getState() == DownloadManager.FINISH);
        // The saved file is read from the task's own target path, so the test depends on no fixed
        // download folder.
        assertArrayEquals(served("f-page1"), Files.readAllBytes(new File(task(url).getTargetPath()).toPath()));
    }

    @Test
    public void coursewareDownloadsIsListedOpensAndIsRemoved() throws Exception {
        ClassActivity c = start(ClassActivity.class);
        waitUntil("courseware", () -> rows(c, 1, "srcFileName").size() == 1);
        AdapterView<?> list = tab(c, 1).getView().findViewById(R.id.electronicbook);
        // data() unwraps any header adapter so position 0 is the first courseware row; the
        // download button is looked up in that row view.
        DownloadProgress button = data(list).getView(0, null, list).findViewById(R.id.download_btn);
        button.performClick();
        String url = EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + "f-page2";
        waitUntil("downloaded", () -> task(url) != null && task(url).getState() == DownloadManager.FINISH);
        File file = new File(task(url).getTargetPath());
        assertArrayEquals(served("f-page2"), Files.readAllBytes(file.toPath()));
        // Waits for the button's status to reach 2, the value the wait label calls showing open.
        waitUntil("row shows open", () -> button.getStatue() == 2);

        NewDownloadManagerActivity m = start(NewDownloadManagerActivity.class);
        ListView tasks = m.findViewById(R.id.download_lv);
        // Exactly one task, because the base setup removed every earlier test's tasks and this
        // test started one.
        assertEquals(1, tasks.getAdapter().getCount());
        android.view.View row = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("counting-slides.png", ((TextView) row.findViewById(R.id.download_name)).getText().toString());
        row.findViewById(R.id.download_btn).performClick();
        Intent view = shadowOf(m).getNextStartedActivity();
        // Opening a finished task sends ACTION_VIEW whose data path is the downloaded file's
        // absolute path.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());

        // Removal empties the row list, deletes the file and drops the task, so task(url) goes
        // back to null.
        row.findViewById(R.id.download_remove).performClick();
        assertEquals(0, tasks.getAdapter().getCount());
        assertFalse(file.exists());
        assertEquals(null, task(url));
    }

    @Test
    public void legacyDownloadServiceRecordsTheResourceAndItsFile() throws Exception {
        DownloadBean bean = new DownloadBean();
        bean.setResId("r3");
        bean.setUrl(EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL + "f-page2");
        bean.setFilename("adding.png");
        Intent intent = new Intent(app(), DownloadProService.class).putExtra("downloadBean", bean);
        // create() then startCommand with flags 0 and start id 1 delivers the intent carrying the
        // DownloadBean extra.
        Robolectric.buildService(DownloadProService.class, intent).create().startCommand(0, 1);
        // Waits for the database record of r3 to exist and reach status 6, the value this test
        // treats as recorded done.
        waitUntil("recorded done", () -> CzingDBDAO.queryDownload("r3") != null && CzingDBDAO.queryDownload("r3").getStatus() == 6);
        // The service saves under external storage in tyky_eledu/download, named by the bean's
        // file name rather than by the file id in the URL.
        File file = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/download/adding.png");
        assertArrayEquals(served("f-page2"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void legacyDownloadServiceRestartedWithoutAnIntentStartsNothing() {
        // Calls onStartCommand directly with a null intent; it must return START_STICKY.
        DownloadProService service = Robolectric.buildService(DownloadProService.class).create().get();
        // how Android restarts a sticky service after its process died
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
