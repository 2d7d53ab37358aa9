package com.eltelix.edu.teacher.openclass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

import com.eltelix.edu.teacher.AppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app's start and logs teacher1 in the way the app does (class c101 last selected), before each test of this area. */
public abstract class OpenClassTestBase extends AppTest {

    @Before
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        app.getSharedPreferences("user_last_selected_class", Context.MODE_PRIVATE).edit().putString("teacher1", "c101").commit();
        login("teacher1", "teach123");
    }

    static Adapter data(AdapterView<?> view) {
        Adapter a = view.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The stored item of a server list whose field has the value, or null. */
    static JsonObject stored(String list, String field, String value) {
        for (JsonElement e : server.store().list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }
}
