/*
 * Robolectric tests that drive the teacher app from the launcher through login, the tabs, the
 * school's modules, push notifications, detail pages and video playback, checking screens, shared
 * preferences and the server's store. Robolectric only records the services and activities the app
 * starts. The helpers therefore take each recorded intent and build the next screen from it by
 * hand, the way Android would. Work that finishes asynchronously is awaited with waitUntil, and
 * pending main-thread tasks are run with idle(). The tests share state through the
 * EleduApplication singleton, shared preferences and server.store(). runInitService has to finish
 * before each test, because the app relies on what InitService sets up.
 */
package com.eltelix.edu.teacher.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.CategoryPrefs;
import com.eltelix.edu.teacher.main.DetailsWebActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.LoginActivity;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.MainWebActivity;
import com.eltelix.edu.teacher.main.OpenViewActivity;
import com.eltelix.edu.teacher.main.VideoActivity;
import com.eltelix.edu.teacher.main.fragment.EduResearchFragment;
import com.eltelix.edu.teacher.main.fragment.MineFragment;
import com.eltelix.edu.teacher.main.service.InitService;
import com.eltelix.edu.teacher.model.CategoryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1–9 from the launcher: start, login, tabs, "Mine", modules, push, detail and video pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android runs the service EleduApplication starts; Robolectric only records it. */
    @Before
    public void runInitService() {
        // Storage is reported as mounted before the service is built, so any check of external
        // storage made while the service runs sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This takes the first recorded service start. Asserting that it is InitService proves the
        // application started that service, and started it before any other.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitService.class.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1; Robolectric does not call onStartCommand unless asked, so
        // this runs the service's work.
        ServiceController<InitService> service = Robolectric.buildService(InitService.class, started).create().startCommand(0, 1);
        // Both conditions are needed: the service stopping itself marks its work as done, and
        // later steps use the download manager it leaves on the application.
        waitUntil("init", () -> shadowOf(service.get()).isStoppedBySelf()
                && EleduApplication.getInstance().getDownloadManager() != null);
    }

    private static LoginActivity launcher() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are set.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void login(LoginActivity a, String user, String password) {
        ((EditText) a.findViewById(R.id.login_account)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        // The login attempt's result arrives asynchronously, so callers wait on mainAfter or
        // failure afterwards.
        a.findViewById(R.id.login_button).performClick();
    }

    /** The screen a finished launcher opened, started as Android would. */
    private static MainActivity mainAfter(LoginActivity a) {
        // The launcher finishing is the sign that login succeeded; the screen it opened was only
        // recorded, so it is built here from that intent.
        waitUntil("login", a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static MainActivity loginToMain() {
        LoginActivity a = launcher();
        login(a, "teacher1", "teach123");
        return mainAfter(a);
    }

    private static String failure(LoginActivity a) {
        // Waits until the login button is enabled again, which the test takes as the attempt
        // having ended, then reads the message shown as a toast.
        waitUntil("message", () -> a.findViewById(R.id.login_button).isEnabled());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The README's start command: what the screen shows, as a PNG in target/screenshots. */
    private static void screenshot(Activity a, String name) throws Exception {
        // Pending main-thread tasks run first, so the drawing shows their results.
        idle();
        View root = a.getWindow().getDecorView();
        // Nothing lays out the decor view under Robolectric, so it is measured and laid out at a
        // fixed 480 x 800 before drawing; the bitmap has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        // The path is relative to the working directory the tests run in.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static void idle() {
        // Runs every task now queued on the main looper, including posted view updates and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static WebView webView(View v) {
        // Depth-first search of the view tree; it returns the first WebView in child order, or
        // null when there is none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String page(Activity a) {
        WebView w = webView(a.getWindow().getDecorView());
        // Waits for the page's first load, because activities can load their URL after setup()
        // returns.
        waitUntil("page", () -> shadowOf(w).getLastLoadedUrl() != null);
        return shadowOf(w).getLastLoadedUrl();
    }

    /** Calls a method of the object the page reaches under that name. */
    private static Object js(Activity a, String name, String method, Object... args) throws Exception {
        // This is the object the activity registered with addJavascriptInterface under that name.
        Object o = shadowOf(webView(a.getWindow().getDecorView())).getJavascriptInterface(name);
        // The first public method with a matching name is used, whatever its parameter types; the
        // args must fit it, e.g. two strings for playVideo.
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new AssertionError("no " + name + "." + method);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherLogsInAndLandsOnTheTabs() throws Exception {
        LoginActivity launcher = launcher();
        screenshot(launcher, "login");
        login(launcher, "teacher1", "teach123");
        MainActivity main = mainAfter(launcher);
        screenshot(main, "main");
        assertEquals("teacher1", EleduApplication.getInstance().getUserBean().getAccount());
        assertEquals("teacher1", app().getSharedPreferences("LOGIN_USER", 0).getString("USER_NAME", null));
        assertNotNull(main.getRootView());
        // after login: the bought services and the push tags of the teacher's classes and schools
        waitUntil("service bag", () -> app().getSharedPreferences("service_bag", 0).getString("u1001", "").contains("Message service"));
        waitUntil("push tags", () -> app().getSharedPreferences("baidu_push", 0).getStringSet("tags", new java.util.HashSet<>()).contains("c201"));
        // no class chosen before: the first one is, and it is kept for offline login
        assertEquals("c101", app().getSharedPreferences("user_last_selected_class", 0).getString("teacher1", null));
        assertEquals("c101", new JSONObject(app().getSharedPreferences("loginCache", 0)
                .getString("selectSchoolAndClassJsonObject", null)).getString("class_id"));
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isVisible()));
        // the list of the other screens
        main.findViewById(R.id.main_tab_more).performClick();
        ListView more = (ListView) main.findViewById(R.id.main_more_list);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Position and id 6 are the seventh entry, which opens score statistics for the chosen
        // class c101.
        more.performItemClick(null, 6, 6);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals("com.eltelix.edu.teacher.main.ScoreStatisticsActivity", score.getComponent().getClassName());
        assertEquals("c101", score.getStringExtra("classId"));
    }

    @Test
    public void loginFailuresSayWhy() {
        LoginActivity a = launcher();
        login(a, "", "x");
        // Empty fields are reported as errors on the field itself, before any request is made.
        assertEquals("请输入账号", ((EditText) a.findViewById(R.id.login_account)).getError().toString());
        login(a, "teacher1", "");
        assertEquals("请输入密码", ((EditText) a.findViewById(R.id.login_password)).getError().toString());
        login(a, "teacher1", "wrong");
        // A wrong password and a non-teacher account both go to the server, and each is answered
        // with a toast.
        assertEquals("账号或密码错误", failure(a));
        login(a, "parent1", "parent123");
        assertEquals("该账号不是教师账号", failure(a));
        // Removing every network and the active network info makes the app see no connection, so
        // the third attempt fails without reaching the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(a, "teacher2", "teach456");
        assertEquals("网络不可用，请检查网络设置", failure(a));
        // None of the failures closed the launcher.
        assertFalse(a.isFinishing());
    }

    @Test
    public void autoLoginAndOfflineRelogin() {
        LoginActivity first = launcher();
        ((android.widget.CheckBox) first.findViewById(R.id.login_auto)).setChecked(true);
        login(first, "teacher1", "teach123");
        mainAfter(first);
        // next start logs in by itself
        mainAfter(launcher());
        // and again without a network, from what the last login kept
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The in-memory user is dropped, so the offline login has to rebuild it from what the last
        // login stored (user u1001, class c101).
        EleduApplication.getInstance().setUserBean(null);
        mainAfter(launcher());
        assertEquals("u1001", EleduApplication.getInstance().getUserBean().getId());
        assertEquals("c101", EleduApplication.getInstance().getSelectClassJsonObject().optString("class_id"));
    }

    @Test
    public void mineTabChecksInChangesAvatarAndLogsOut() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        Button signIn = (Button) main.findViewById(R.id.btnSignIn);
        // the tab's own check-in info first, so its answer can't come after the check-in's
        TextView experience = (TextView) main.findViewById(R.id.tvExperienceTitle);
        waitUntil("check-in info", () -> experience.getText().length() > 0);
        // The check-in count is read from the server's store before the click; after it the count
        // must be exactly one higher.
        int before = server.store().find("checkins", "account", "teacher1").get("total_num").getAsInt();
        signIn.performClick();
        waitUntil("checked in", () -> "已签到".equals(signIn.getText().toString()));
        assertEquals(before + 1, server.store().find("checkins", "account", "teacher1").get("total_num").getAsInt());
        // The account text carries a label prefix, which is removed before comparing.
        assertEquals("teacher1", ((TextView) main.findViewById(R.id.accout)).getText().toString().replace("账户:", ""));

        // settings pages
        main.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertTrue(page(start(MainWebActivity.class, settings)).endsWith("www_v2/html/settings/main.html"));

        // avatar: pick an image, the system cropper returns it, it is uploaded and saved
        main.findViewById(R.id.mine_head).performClick();
        // The picker was started for a result; receiveResult hands the answer to the activity as
        // the result of that same intent.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File picked = new File(app().getCacheDir(), "me.png");
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The chosen file paths go back as a string list under "select_result".
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropper's answer carries the bitmap under "data", which triggers the upload.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Saving ends with the user record holding the uploaded file's id, and that file must
        // exist in the store.
        waitUntil("avatar saved", () -> server.store().user("teacher1").has("avatarFileId"));
        assertNotNull(server.store().file(server.store().user("teacher1").get("avatarFileId").getAsString()));

        main.findViewById(R.id.logout).performClick();
        waitUntil("logged out", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default of true makes this fail if logout removed the key instead of setting it to
        // false.
        assertFalse(app().getSharedPreferences("LOGIN_USER", 0).getBoolean("AUTOLOGIN", true));
    }

    @Test
    public void modulesTabListsTheSchoolsModulesAndOpensOne() {
        // the class the teacher chose last is in school sch2
        app().getSharedPreferences("user_last_selected_class", 0).edit().putString("teacher1", "c201").commit();
        MainActivity main = loginToMain();
        // The school's module config arrives after login, so the tab is opened only once it is
        // stored.
        waitUntil("module config", () -> CategoryPrefs.getModuleConfig("sch2") != null);
        main.findViewById(R.id.main_tab_modules).performClick();
        idle();
        GridView grid = (GridView) main.findViewById(R.id.navigation_grid);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EduResearchFragment));
        // Four entries: the school's modules, followed by the local ones. Entry 0 is "Teaching
        // tools", whose category cat3 and name (space encoded as %20) end up in the page URL.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Teaching tools", ((CategoryBean) grid.getAdapter().getItem(0)).getCategoryName());
        grid.performItemClick(null, 0, 0);
        Intent module = shadowOf(main).getNextStartedActivity();
        assertEquals("cat3", module.getStringExtra("categoryId"));
        assertTrue(page(start(MainWebActivity.class, module)).endsWith("www_v2/html/category/main.html#/list/2/cat3/Teaching%20tools"));
        // the local module after the school's ones
        grid.performItemClick(null, 1, 1);
        assertTrue(page(start(MainWebActivity.class, shadowOf(main).getNextStartedActivity()))
                .endsWith("www/html/testQuestions/testQuestionsList.html"));
    }

    @Test
    public void pushedNotificationOpensItsPage() throws Exception {
        // Typed as Class<? extends Activity> so that start() returns a plain Activity.
        Class<? extends Activity> openView = OpenViewActivity.class;
        // The message JSON names the notice n7, which becomes the view route of the opened page.
        Intent intent = new Intent(app(), openView)
                .putExtra("actionMsg", "{\"bsId\":\"n7\",\"msgType\":\"1\",\"receiverId\":\"c101\"}")
                .putExtra("title", "Sports day").putExtra("description", "Bring shoes");
        Activity a = start(openView, intent);
        assertTrue(page(a).endsWith("www_v2/html/class-notice/main.html#/view/n7"));
        // getPushMessage returns a JSON string that holds both the title extra and the message's
        // fields.
        JSONObject msg = new JSONObject((String) js(a, "imPush", "getPushMessage"));
        assertEquals("Sports day", msg.getString("title"));
        assertEquals("n7", msg.getString("bsId"));
        // The page's back call finishes the activity.
        js(a, "imPush", "back");
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailPagesOpenFromTheirPages() throws Exception {
        LoginActivity login = launcher();
        // The register page is reachable from the launcher without logging in.
        login.findViewById(R.id.login_register).performClick();
        DetailsWebActivity register = start(DetailsWebActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(page(register).endsWith("www_v2/html/register/main.html"));
        assertEquals("510700", js(register, "details", "getDistrictCode"));

        // "my space" (Mine tab) opens the activity lists and the study circle's details
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        main.findViewById(R.id.czing).performClick();
        MainWebActivity space = start(MainWebActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(page(space).endsWith("www_v2/html/czing/main.html"));
        // openDetails takes a query and a page key. "ActivityMy" opens the activity list, and
        // "weibo" with "?id=w1" opens weiboDetail.html?id=w1, so the query is appended to the
        // page.
        js(space, "imPush", "openDetails", "", "ActivityMy");
        assertTrue(page(start(DetailsWebActivity.class, shadowOf(space).getNextStartedActivity()))
                .endsWith("www/html/study_circle/activityListMy.html"));
        js(space, "imPush", "openDetails", "?id=w1", "weibo");
        DetailsWebActivity weibo = start(DetailsWebActivity.class, shadowOf(space).getNextStartedActivity());
        assertTrue(page(weibo).endsWith("www/html/study_circle/weiboDetail.html?id=w1"));
        js(weibo, "details", "back");
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void videoPlaysFromTheOnlineLearningPage() throws Exception {
        MainActivity main = loginToMain();
        // As with sch2 above, the tab is opened only after this school's module config is stored.
        waitUntil("module config", () -> CategoryPrefs.getModuleConfig("sch1") != null);
        main.findViewById(R.id.main_tab_modules).performClick();
        idle();
        GridView grid = (GridView) main.findViewById(R.id.navigation_grid);
        // Here entry 0 opens the online learning list.
        grid.performItemClick(null, 0, 0);
        MainWebActivity course = start(MainWebActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(page(course).endsWith("www/html/online_learning/online_course_list.html"));
        // playVideo takes a poster image and a video address, and both are passed on to the video
        // screen.
        js(course, "imPush", "playVideo", "p.png", "http://video.example/counting.mp4");
        VideoActivity video = start(VideoActivity.class, shadowOf(course).getNextStartedActivity());
        assertTrue(page(video).endsWith("www/html/video/video.html"));
        // setVideo makes the video page load a javascript: URL that calls setVideo with both
        // values. page() returns the last loaded URL, so the wait compares it with that call.
        js(video, "videoActivity", "setVideo");
        waitUntil("video set", () -> page(video).equals("javascript:setVideo('p.png','http://video.example/counting.mp4')"));
    }
}
