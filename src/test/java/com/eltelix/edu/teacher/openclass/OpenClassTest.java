/*
 * Checks the open-class screen's three tabs against the fake server and local database from
 * OpenClassTestBase: classes live today, upcoming classes and on-demand classes. Each tab's view
 * comes through the activity's page adapter, and its rows through data(). Some tests add copies of
 * seeded courses to force paging and remove them in finally, so later tests see only the seed. The
 * filter popup is driven through tagged radio buttons, and the last test checks that cached
 * textbook versions are refetched according to their age.
 */
package com.eltelix.edu.teacher.openclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.main.OpenClassActivity;
import com.eltelix.edu.teacher.main.VideoDisplayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: open classes live today, upcoming (apply, revoke), on demand, filtered. */
@RunWith(RobolectricTestRunner.class)
public class OpenClassTest extends OpenClassTestBase {

    /**
     * Built with no extras and fully set up, so each test starts from the screen's default tab.
     */
    private static OpenClassActivity open() {
        return Robolectric.buildActivity(OpenClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenClassActivity.class)).setup().get();
    }

    /**
     * Page 0 is the live tab, 1 the upcoming tab and 2 the on-demand tab, as the tests below use
     * them.
     */
    private static View page(OpenClassActivity a, int i) {
        return a.adapter.getPage(i).getView();
    }

    /** Copies of a stored course under new ids, added to the server's list; the test removes them. */
    private static List<JsonObject> addCopies(String list, String id, int count) {
        // Each copy is a deep copy of the stored course looked up by id, renamed id-1 up to
        // id-count; for example lc1 with 7 copies gives lc1-1 to lc1-7.
        List<JsonObject> added = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            JsonObject c = stored(list, "id", id).deepCopy();
            c.addProperty("id", id + "-" + i);
            // courseId is rewritten only when the course has one, and then to the same new id.
            if (c.has("courseId")) c.addProperty("courseId", id + "-" + i);
            added.add(server.store().add(list, c));
        }
        return added;
    }

    @Test
    public void liveClassOfTodayOpensItsPlayer() {
        OpenClassActivity a = open();
        ListView live = page(a, 0).findViewById(R.id.broadcast_live_lv);
        waitUntil("today's live classes", () -> data(live).getCount() == 2); // not yesterday's
        // Rows are built straight from the adapter, so no layout pass is needed.
        View row = data(live).getView(0, null, live);
        assertEquals("Live: Fractions", ((TextView) row.findViewById(R.id.broadcast_live_title)).getText().toString());
        // The date label is today's date followed by the start time 00:00.
        assertEquals(LocalDate.now() + " 00:00", ((TextView) row.findViewById(R.id.broadcast_live_date)).getText().toString());
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lc1", next.getStringExtra("id"));
        // Live classes carry broadcastType 1 and on-demand classes 2; the fallback of 0 would mean
        // the extra is missing.
        assertEquals(1, next.getIntExtra("broadcastType", 0));
    }

    @Test
    public void liveClassesLoadMoreBringsTheSecondPage() {
        List<JsonObject> added = addCopies("liveCourses", "lc1", 7); // with the seeded two, 9 classes today: pages of 8 and 1
        try {
            OpenClassActivity a = open();
            ListView live = page(a, 0).findViewById(R.id.broadcast_live_lv);
            // With pages of 8, the nine classes show 8 first, and one load-more brings the ninth.
            waitUntil("first page", () -> data(live).getCount() == 8);
            BGARefreshLayout refresh = page(a, 0).findViewById(R.id.broadcast_live_refresh);
            refresh.beginLoadingMore();
            waitUntil("second page appended", () -> data(live).getCount() == 9);
        } finally {
            // Removing the very objects that add returned restores the seeded list even when the
            // test fails.
            for (JsonObject c : added) server.store().list("liveCourses").remove(c);
        }
    }

    @Test
    public void upcomingClassIsAppliedForAndRevoked() {
        OpenClassActivity a = open();
        ListView upcoming = page(a, 1).findViewById(R.id.lv_soonto_broadcast);
        waitUntil("upcoming classes", () -> data(upcoming).getCount() == 2); // not the one that started
        assertEquals(LocalDate.now().plusDays(1) + " 09:00", ((TextView) data(upcoming).getView(0, null, upcoming)
                .findViewById(R.id.tv_video_date)).getText().toString());
        data(upcoming).getView(0, null, upcoming).findViewById(R.id.tv_apply_btn).performClick();
        // Applying stores an application on the server, and its applyUid must be the logged-in
        // user.
        waitUntil("application stored", () -> stored("applications", "courseId", "pc1") != null);
        assertEquals("u1001", stored("applications", "courseId", "pc1").get("applyUid").getAsString());

        waitUntil("row shows applied", () -> data(upcoming).getView(0, null, upcoming)
                .findViewById(R.id.tv_applied_tabel).getVisibility() == View.VISIBLE);
        // The applied label itself revokes the application when tapped.
        data(upcoming).getView(0, null, upcoming).findViewById(R.id.tv_applied_tabel).performClick();
        waitUntil("application revoked", () -> stored("applications", "courseId", "pc1") == null);
        waitUntil("row offers apply again", () -> data(upcoming).getView(0, null, upcoming)
                .findViewById(R.id.tv_apply_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void upcomingClassesFilteredAfterLoadMoreStartAtTheFirstPageAndLoadMoreOfTheFilter() {
        List<JsonObject> added = addCopies("prevueCourses", "pc1", 10); // with the seeded two, 12 upcoming classes: pages of 10 and 2
        try {
            OpenClassActivity a = open();
            ListView upcoming = page(a, 1).findViewById(R.id.lv_soonto_broadcast);
            waitUntil("first page", () -> data(upcoming).getCount() == 10);
            BGARefreshLayout refresh = page(a, 1).findViewById(R.id.soonto_broadcast_live_refresh);
            refresh.beginLoadingMore();
            waitUntil("second page appended", () -> data(upcoming).getCount() == 12);
            // The filter button acts on the current tab, so the pager is moved to the upcoming tab
            // first.
            a.mViewPager.setCurrentItem(1);
            a.findViewById(R.id.more).performClick();
            View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            filter.findViewById(R.id.radio_phase).findViewWithTag("2").performClick(); // primary school
            RadioGroup subjects = filter.findViewById(R.id.radio_subject);
            // Subject buttons appear only after a phase is chosen, so the test waits for the
            // tagged one.
            waitUntil("primary subjects", () -> subjects.findViewWithTag("2") != null);
            subjects.findViewWithTag("2").performClick(); // maths: pc1 and its ten copies, pages of 10 and 1
            // Choosing a subject reloads from page one: 10 rows show although 12 were loaded,
            // because 11 courses match the filter.
            waitUntil("primary maths from the first page", () -> data(upcoming).getCount() == 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first load-more's footer goes
            refresh.beginLoadingMore();
            // The next load-more must ask for the filter's second page, adding the one remaining
            // match for 11 rows.
            waitUntil("the filter's second page appended", () -> data(upcoming).getCount() == 11);
        } finally {
            for (JsonObject c : added) server.store().list("prevueCourses").remove(c);
        }
    }

    @Test
    public void leavingOpenClassesWhileTheirTabsLoad() throws Exception {
        // The store's own list is emptied in place so the app gets no upcoming classes, and the
        // deep copy refills it in finally.
        JsonArray upcoming = server.store().list("prevueCourses");
        JsonArray seeded = upcoming.deepCopy();
        while (upcoming.size() > 0) upcoming.remove(0); // none upcoming: the answer shows a hint
        try {
            // The lambda only requires the upcoming tab's view to exist; the list of crashes
            // returned must be empty.
            assertEquals("the late answers reach no tab", Collections.emptyList(), crashesAfterLeaving(OpenClassActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OpenClassActivity.class), a -> page(a, 1) != null));
        } finally {
            upcoming.addAll(seeded);
        }
    }

    @Test
    public void onDemandClassesFollowTheFilter() {
        OpenClassActivity a = open();
        GridView grid = page(a, 2).findViewById(R.id.openclass_dibbleseeding_list);
        // Before any filter, both seeded on-demand classes are shown.
        waitUntil("on-demand classes", () -> data(grid).getCount() == 2);
        a.mViewPager.setCurrentItem(2);
        a.findViewById(R.id.more).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.radio_phase).findViewWithTag("3").performClick(); // junior school
        RadioGroup subjects = filter.findViewById(R.id.radio_subject);
        // Choosing junior school loads 5 subject buttons and applies the first subject at once,
        // which matches no seeded class, so the grid empties.
        waitUntil("junior subjects, the first one chosen", () -> subjects.getChildCount() == 5 && data(grid).getCount() == 0);
        subjects.findViewWithTag("3").performClick(); // English
        waitUntil("junior English only", () -> data(grid).getCount() == 1);
        // The click goes to the first visible cell, at position 0 with id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uc2", next.getStringExtra("id"));
        assertEquals(2, next.getIntExtra("broadcastType", 0));
    }

    @Test
    public void filterCacheIsReloadedOnlyWhenOlderThanSevenDays() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A cache row dated 7 days ago is kept, so the screen must show it without downloading.
        cacheVersionFrom(7);
        open();
        // Running the main looper's pending tasks gives any reload a chance to start before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("cached", CzingDBDAO.loadAllBookVersions().get(0).getBookName());

        // The table is cleared so the 8-day-old row is the only cached one.
        CzingDBDAO.deleteAll("book_version_svc");
        cacheVersionFrom(8);
        open();
        // After the download there are two rows and neither is the cached one; the first is
        // stamped with today's date.
        waitUntil("versions downloaded", () -> CzingDBDAO.loadAllBookVersions().size() == 2);
        assertEquals(today, CzingDBDAO.loadAllBookVersions().get(0).getCreateTime());
        assertNotEquals("cached", CzingDBDAO.loadAllBookVersions().get(1).getBookName());
    }

    /**
     * Inserts one cached book-version row whose createTime lies daysAgo days back, at 86400000 ms
     * a day, formatted as yyyy-MM-dd; for example, 7 gives the date a week before today, with the
     * time of day dropped.
     */
    private static void cacheVersionFrom(int daysAgo) {
        ContentValues v = new ContentValues();
        v.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId, "old");
        v.put(DataBaseHelper.bookVersionSvcCloums.bookName, "cached");
        v.put(DataBaseHelper.bookVersionSvcCloums.bookRemark, "");
        v.put(DataBaseHelper.bookVersionSvcCloums.createTime,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        CzingDBDAO.insert("book_version_svc", v);
    }
}
