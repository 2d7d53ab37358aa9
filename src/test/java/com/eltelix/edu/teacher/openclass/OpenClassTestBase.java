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
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.service.InitService;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.task.OnLoginListener;
import com.eltelix.edu.teacher.task.UserLoginTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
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
        // the app's start: EleduApplication.onCreate started InitService
        Robolectric.buildService(InitService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil("init", () -> EleduApplication.getInstance().getDownloadManager() != null);
        app.getSharedPreferences("user_last_selected_class", Context.MODE_PRIVATE).edit().putString("teacher1", "c101").commit();
        final String[] result = {null};
        new UserLoginTask("teacher1", "teach123", app, new OnLoginListener() {
            @Override
            public void onSuccess(UserBean userBean) {
                result[0] = "ok";
            }

            @Override
            public void onFail(String msg) {
                result[0] = "fail " + msg;
            }
        }).execute();
        waitUntil("login", () -> result[0] != null);
        if (!"ok".equals(result[0])) throw new AssertionError(result[0]);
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
