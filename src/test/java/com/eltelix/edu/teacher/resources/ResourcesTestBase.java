/*
 * Shared setup and view helpers for the resource-screen tests. Before each test the @Before method
 * mounts external storage, grants storage permissions, starts the app, clears every task from the
 * process-wide download manager and logs in teacher1. Tests then open screens with start() and
 * read a pager's tabs by position through tab(), rows() and drawnRows(), which are written to
 * return empty results rather than fail while a tab is not yet built.
 */
package com.eltelix.edu.teacher.resources;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app's start (InitService) and logs teacher1 in, as the app does, before each test. */
public abstract class ResourcesTestBase extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void startAndLogin() {
        // Storage is mounted and permissions are granted before startApp(), so anything the start
        // checks already sees writable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startApp();
        DownloadManager dm = DownloadService.getDownloadManager(); // one per process: drop earlier tests' tasks
        // Each task is removed by its URL; without this, tasks from earlier tests would show up in
        // download lists and counts.
        for (DownloadInfo info : dm.getAllTask()) dm.removeTask(info.getUrl());
        login("teacher1", "teach123");
    }

    static <T extends android.app.Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Adapter data(AdapterView<?> view) {
        Adapter a = view.getAdapter();
        // Unwraps a HeaderViewListAdapter so that positions and counts refer to data rows only,
        // not to headers or footers.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The tab fragment of a screen's pager. */
    static Fragment tab(FragmentActivity a, int position) {
        // Finds the fragment by the tag that FragmentPagerAdapter gives it; null until the pager
        // has created that tab.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The rows of a tab's list that the screen lays out: none while the list has no room. */
    static int drawnRows(FragmentActivity a, int position) {
        AdapterView<?> list = tab(a, position).getView().findViewById(R.id.electronicbook);
        int n = 0;
        // A hidden or zero-height list counts 0; otherwise every child with a positive height
        // counts once.
        for (int i = 0; list.isShown() && list.getHeight() > 0 && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) n++;
        }
        return n;
    }

    /** One field of each row a tab's list shows. */
    static List<Object> rows(FragmentActivity a, int position, String field) {
        List<Object> out = new ArrayList<>();
        Fragment f = tab(a, position);
        // Returns an empty list while the tab or its view is missing, so wait conditions can call
        // this before the tabs exist.
        if (f == null || f.getView() == null) return out;
        AdapterView<?> list = f.getView().findViewById(R.id.electronicbook);
        // Reads the adapter's private "listItems" by reflection; each row is a map, and a key the
        // row lacks adds null to the result.
        List<Map<String, Object>> items = ReflectionHelpers.getField(data(list), "listItems");
        for (Map<String, Object> m : items) out.add(m.get(field));
        return out;
    }
}
