/*
 * Tests the lesson plan list and one plan's resource tabs, the textbook filter popup, a book's
 * table of contents, and a lesson's resource tabs, all against the shared test server. textbooks()
 * opens the textbook screen and waits for the default filter's result and for the local filter
 * caches to fill. openFirstPlan() opens the plan list and follows the first row's intent into the
 * plan screen. Filter choices go through choose(), which waits for the named radio button to
 * appear before checking it. Tests that edit the server store put it back in a finally block.
 */
package com.eltelix.edu.teacher.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.main.BeikeActivity_v2;
import com.eltelix.edu.teacher.main.BeikeResActivity;
import com.eltelix.edu.teacher.main.EbookActivity;
import com.eltelix.edu.teacher.main.ResourceTextbookActivity;
import com.eltelix.edu.teacher.main.TextBookContentsActivity;
import com.eltelix.edu.teacher.main.TextbookDetailActivity;
import com.eltelix.edu.teacher.main.ui.filter.SyncResFilterPopupWindow;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13–14: my lesson plans, and published textbooks by filter down to a lesson's resources. */
@RunWith(RobolectricTestRunner.class)
public class TextbooksAndPlansTest extends ResourcesTestBase {

    /**
     * Names of the books the list shows, in order, read from each JsonObject item's "name" through
     * the unwrapped data adapter.
     */
    private static List<String> books(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data(lv).getCount(); i++) out.add(((JsonObject) data(lv).getItem(i)).get("name").getAsString());
        return out;
    }

    /** Checks the filter choice with this name once the group shows it. */
    private static void choose(View content, int group, String name) {
        RadioGroup g = content.findViewById(group);
        // Waits because a group's buttons exist only after its choices have loaded.
        waitUntil(name, () -> find(g, name) != null);
        // setChecked fires the group's check listener the same way a tap would.
        find(g, name).setChecked(true);
    }

    /**
     * Matches on the exact button text and returns null when nothing matches; every child is cast
     * to RadioButton.
     */
    private static RadioButton find(RadioGroup g, String name) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (name.equals(((RadioButton) g.getChildAt(i)).getText().toString())) return (RadioButton) g.getChildAt(i);
        return null;
    }

    private static ResourceTextbookActivity textbooks() {
        ResourceTextbookActivity a = start(ResourceTextbookActivity.class);
        ListView lv = a.findViewById(R.id.lv_res);
        // The screen first shows the default filter's result: the single primary grade 1 book.
        waitUntil("default filter: primary grade 1", () -> books(lv).equals(Collections.singletonList("Math Grade 1 Volume 1")));
        // Waits for both caches: 2 book versions, and 3 books when phase, subject and version are
        // all passed as empty codes.
        waitUntil("filter caches", () -> CzingDBDAO.loadAllBookVersions().size() == 2
                && CzingDBDAO.querySyncBookByPhaseSubAndVersion("", "", "").size() == 3);
        return a;
    }

    /** Opens the first of my lesson plans from the plan list, as a tap on its row does. */
    private BeikeResActivity openFirstPlan() {
        BeikeActivity_v2 a = start(BeikeActivity_v2.class);
        ListView lv = a.findViewById(R.id.beike_lv);
        // teacher1 has 2 plans in the server's data.
        waitUntil("my plans", () -> data(lv).getCount() == 2);
        // Clicks a row view built from the adapter, which starts the plan screen with the row's
        // intent.
        data(lv).getView(0, null, lv).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("Lesson 1 Counting", open.getStringExtra("courseName"));
        return start(BeikeResActivity.class, open);
    }

    @Test
    public void myLessonPlansAndOnePlansResources() {
        BeikeResActivity r = openFirstPlan();
        // Plan rows carry the name under "fileName", while the class and lesson screens use
        // "srcFileName".
        waitUntil("e-textbook", () -> rows(r, 0, "fileName").equals(Collections.singletonList("page1.png")));
        // Beyond the adapter data, this waits for the row to be laid out with a height on screen.
        waitUntil("e-textbook on screen", () -> drawnRows(r, 0) == 1);
        waitUntil("courseware", () -> rows(r, 1, "fileName").equals(Collections.singletonList("page2.png")));
        waitUntil("exercises", () -> rows(r, 2, "fileName").equals(Collections.singletonList("adding.png")));
        waitUntil("micro-lessons", () -> rows(r, 3, "fileName").equals(Collections.singletonList("counting.mp4")));
    }

    @Test
    public void planWithoutAnEtextbookOrMicroLessonListSaysSo() {
        JsonObject plan = server.store().find("lessonPlans", "id", "bk1");
        // Removes both lists from plan bk1 in the store for this test, keeping the removed values
        // so finally can put them back.
        com.google.gson.JsonElement etextbooks = plan.remove("etextbookList"); // the server sends null
        com.google.gson.JsonElement microLessons = plan.remove("smallclassList");
        try {
            BeikeResActivity r = openFirstPlan();
            for (int t : new int[] {0, 3}) {
                AdapterView<?> grid = tab(r, t).getView().findViewById(R.id.electronicbook);
                TextView hint = grid.getEmptyView().findViewById(R.id.tv_nodata_hint);
                // Tab 0 expects the no_textbook text and tab 3 the no_micro_class text.
                String says = r.getString(t == 0 ? R.string.no_textbook : R.string.no_micro_class);
                waitUntil("tab " + t + " says so", () -> says.equals(hint.getText().toString()));
                // An empty result must also leave the pull-to-refresh layout in IDLE.
                assertEquals(BGARefreshLayout.RefreshStatus.IDLE, ((BGARefreshLayout) tab(r, t).getView()
                        .findViewById(R.id.electronicbook_refresh)).getCurrentRefreshStatus());
            }
        } finally {
            plan.add("etextbookList", etextbooks);
            plan.add("smallclassList", microLessons);
        }
    }

    @Test
    public void leavingAPlanOrALessonWhileItsTabsLoad() throws Exception {
        BeikeActivity_v2 a = start(BeikeActivity_v2.class);
        ListView lv = a.findViewById(R.id.beike_lv);
        waitUntil("my plans", () -> data(lv).getCount() == 2);
        data(lv).getView(1, null, lv).performClick(); // a plan with nothing in any tab
        // The plan screen is opened with the intent the row click started.
        leaveWhileTabsLoad(BeikeResActivity.class, shadowOf(a).getNextStartedActivity());

        // as TextBookContentsActivity opens lesson 3, which has nothing in any tab
        app().getSharedPreferences("course", 0).edit().putString("bookId", "b1").putString("leason", "l3").commit();
        // The lesson detail screen is opened with only a course name; the book and lesson ids come
        // from the preferences written above.
        leaveWhileTabsLoad(TextbookDetailActivity.class, new Intent(app(), TextbookDetailActivity.class)
                .putExtra("courseName", "Lesson 3 Triangles"));
    }

    private static void leaveWhileTabsLoad(Class<? extends FragmentActivity> screen, Intent open) throws Exception {
        // crashesAfterLeaving gets the screen, its intent and a readiness check, tab 3 having a
        // view, and must return an empty list.
        assertEquals("the late answers reach no tab", Collections.emptyList(), crashesAfterLeaving(screen, open,
                a -> tab(a, 3) != null && tab(a, 3).getView() != null));
    }

    @Test
    public void planEtextbookOpensTitledWithItsFileName() {
        BeikeResActivity r = openFirstPlan();
        waitUntil("e-textbook", () -> rows(r, 0, "fileName").equals(Collections.singletonList("page1.png")));
        AdapterView<?> list = tab(r, 0).getView().findViewById(R.id.electronicbook);
        // Uses the unwrapped adapter so position 0 is the e-textbook row and not a header.
        data(list).getView(0, null, list).performClick();
        // Runs the posted work of the click before reading the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent ebook = shadowOf(r).getNextStartedActivity();
        assertEquals(EbookActivity.class.getName(), ebook.getComponent().getClassName());
        // The e-textbook opens titled with the plan row's file name, passed as the "title" extra.
        assertEquals("page1.png", ebook.getStringExtra("title"));
    }

    @Test
    public void textbookByFilterItsContentsAndALessonsResources() {
        ResourceTextbookActivity a = textbooks();
        ListView lv = a.findViewById(R.id.lv_res);
        a.findViewById(R.id.fcv_phase).performClick();
        // The popup is read from the activity's private field by reflection, under the name it
        // has.
        SyncResFilterPopupWindow w = ReflectionHelpers.getField(a, "mPopuoWindow");
        View c = w.getContentView();
        choose(c, R.id.rg_phase, "小学");
        // Switches the popup to the next category before choosing in that category's group, one
        // category at a time.
        w.setCategory(R.id.fcv_subject);
        choose(c, R.id.rg_subject, "数学");
        w.setCategory(R.id.fcv_version);
        choose(c, R.id.rg_version, "People's Edition");
        w.setCategory(R.id.fcv_volume);
        RadioGroup volumes = c.findViewById(R.id.rg_volume);
        waitUntil("volumes", () -> volumes.getChildCount() == 3); // 全部, Math 3A, Math 1A
        choose(c, R.id.rg_volume, "Math 3A");
        // OK applies the chosen phase, subject, version and volume, and the list reloads to one
        // book.
        c.findViewById(R.id.tv_ok).performClick();
        waitUntil("filtered", () -> books(lv).equals(Collections.singletonList("Math Grade 3 Volume 1")));

        lv.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The picked book's id travels as the "bookId" extra.
        assertEquals("b1", open.getStringExtra("bookId"));
        TextBookContentsActivity t = start(TextBookContentsActivity.class, open);
        ExpandableListView contents = t.findViewById(R.id.course_list);
        // Waits until the contents adapter exists with two unit groups.
        waitUntil("contents", () -> contents.getExpandableListAdapter() != null && contents.getExpandableListAdapter().getGroupCount() == 2);
        contents.expandGroup(0);
        // With group 0 expanded, flat position 0 is the unit header and position 1 its first
        // lesson, hence position 1.
        contents.performItemClick(null, 1, 0); // Unit 1's first lesson
        Intent lesson = shadowOf(t).getNextStartedActivity();
        assertEquals("Lesson 1 Counting", lesson.getStringExtra("courseName"));
        // Picking a lesson also saves its id under "leason" in the "course" preferences.
        assertEquals("l1", app().getSharedPreferences("course", 0).getString("leason", null));

        TextbookDetailActivity d = start(TextbookDetailActivity.class, lesson);
        waitUntil("lesson's e-textbooks", () -> rows(d, 0, "srcFileName").equals(Arrays.asList("counting2.png", "counting.png")));
        // Both e-textbook rows must also be laid out with a height, not only present in the
        // adapter.
        waitUntil("lesson's e-textbooks on screen", () -> drawnRows(d, 0) == 2);
        waitUntil("lesson's courseware", () -> rows(d, 1, "srcFileName").equals(Collections.singletonList("counting-slides.png")));
    }

    @Test
    public void allAndResetSendEmptyCodesAndNoPageBeyondTheLast() {
        ResourceTextbookActivity a = textbooks();
        ListView lv = a.findViewById(R.id.lv_res);
        a.findViewById(R.id.fcv_volume).performClick();
        SyncResFilterPopupWindow w = ReflectionHelpers.getField(a, "mPopuoWindow");
        choose(w.getContentView(), R.id.rg_volume, "Math 1A");
        // Picking "Math 1A" sets both gradeId and termId to "1"; picking 全部 afterwards clears both
        // to empty strings.
        assertEquals("1", ReflectionHelpers.getField(w, "gradeId"));
        assertEquals("1", ReflectionHelpers.getField(w, "termId"));
        choose(w.getContentView(), R.id.rg_volume, "全部");
        assertEquals("", ReflectionHelpers.getField(w, "gradeId"));
        assertEquals("", ReflectionHelpers.getField(w, "termId"));

        w.getContentView().findViewById(R.id.tv_reset).performClick(); // no filter at all: every published book
        waitUntil("all books", () -> books(lv).size() == 3);
        // Reset also closes the popup.
        assertTrue(!w.isShowing());

        // Calls the load-more callback directly; with all 3 books on page 1, offset stays 1 so no
        // further page is asked for, and the footer view is visible.
        a.onBGARefreshLayoutBeginLoadingMore(a.findViewById(R.id.res_refresh)); // 3 books fit on page 1
        assertEquals(1, (int) ReflectionHelpers.getField(a, "offset"));
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(a, "mFooterView")).getVisibility());
    }

    @Test
    public void volumeWithoutATermFiltersByGradeOnly() {
        ResourceTextbookActivity a = textbooks();
        ContentValues v = new ContentValues();
        // A local book row for grade 5 whose term is empty, to see what the volume choice sends
        // when a book has no term.
        v.put(DataBaseHelper.syncBookSvcCloums.phase, "2");
        v.put(DataBaseHelper.syncBookSvcCloums.grade, "5");
        v.put(DataBaseHelper.syncBookSvcCloums.term, "");
        v.put(DataBaseHelper.syncBookSvcCloums.subjectCode, "2");
        v.put(DataBaseHelper.syncBookSvcCloums.bookVersion, "v1");
        v.put(DataBaseHelper.syncBookSvcCloums.syncBookName, "Math 5");
        CzingDBDAO.insert("sync_book_svc", v);
        a.findViewById(R.id.fcv_volume).performClick();
        SyncResFilterPopupWindow w = ReflectionHelpers.getField(a, "mPopuoWindow");
        choose(w.getContentView(), R.id.rg_volume, "Math 5");
        // The grade comes from the row while the term stays empty, so the filter goes by grade
        // alone.
        assertEquals("5", ReflectionHelpers.getField(w, "gradeId"));
        assertEquals("", ReflectionHelpers.getField(w, "termId"));
    }

    @Test
    public void filterCacheOlderThanAWeekIsReloadedAFreshOneKept() {
        // Ten days back: 10 × 86,400,000 ms, written in the same yyyy-MM-dd form as stored
        // creation times.
        String old = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
        ContentValues v = new ContentValues();
        v.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId, "gone");
        v.put(DataBaseHelper.bookVersionSvcCloums.bookName, "Old Edition");
        v.put(DataBaseHelper.bookVersionSvcCloums.createTime, old);
        CzingDBDAO.insert("book_version_svc", v);
        textbooks(); // waits for exactly the server's two versions
        // The first cached version is now v1 from the server, so the 10-day-old "gone" row was
        // replaced.
        assertEquals("v1", CzingDBDAO.loadAllBookVersions().get(0).getBookVersionId());

        // The same row is put back dated today, as the only cached version.
        v.put(DataBaseHelper.bookVersionSvcCloums.createTime, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        CzingDBDAO.deleteAll("book_version_svc");
        CzingDBDAO.insert("book_version_svc", v);
        // Opened again without waiting, the screen must keep the fresh cache: one version, "Old
        // Edition".
        start(ResourceTextbookActivity.class);
        List<BookVersionBean> kept = CzingDBDAO.loadAllBookVersions();
        assertEquals(1, kept.size());
        assertEquals("Old Edition", kept.get(0).getBookName());
    }
}
