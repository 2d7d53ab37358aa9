package com.eltelix.edu.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eltelix.edu.teacher.main.service.InitService;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.task.OnLoginListener;
import com.eltelix.edu.teacher.task.UserLoginTask;
import com.eltelix.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Base of the app's tests: the stub backend runs in-process and the app's server setting points at it. */
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("eltelix.server", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Runs the main looper until the condition holds (background work delivers to it). A condition
     * that throws, e.g. on a list whose adapter isn't set yet, doesn't hold yet.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                condition.getAsBoolean(); // its exception, if it throws, tells more
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's start: Android runs the InitService EleduApplication starts, Robolectric only records it. */
    protected static void startApp() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<InitService> service = Robolectric.buildService(InitService.class, started).create().startCommand(0, 1);
        waitUntil("init", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Logs in the way LoginActivity does (UserLoginTask) and waits for its success. */
    protected static void login(String account, String password) {
        final String[] result = {null};
        new UserLoginTask(account, password, RuntimeEnvironment.getApplication(), new OnLoginListener() {
            @Override
            public void onSuccess(UserBean userBean) {
                result[0] = "ok";
            }

            @Override
            public void onFail(String msg) {
                result[0] = "fail " + msg;
            }
        }).execute();
        waitUntil("login of " + account, () -> result[0] != null);
        if (!"ok".equals(result[0])) throw new AssertionError(result[0]);
    }

    /**
     * What reaches the main thread's uncaught-exception handler while the main looper runs what
     * is due after the given wait. On a device each of these ends the app.
     */
    protected static List<Throwable> crashesAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            main.setUncaughtExceptionHandler(old);
        }
        return crashes;
    }

    /**
     * Opens the screen while the server holds its answers, waits until it has asked, and destroys
     * it; then what the late answers threw on the main thread, as crashesAfter gives it.
     */
    protected static <A extends Activity> List<Throwable> crashesAfterLeaving(Class<A> screen, Intent open,
            Predicate<A> asked) throws InterruptedException {
        synchronized (server.store()) { // the server answers only after the screen is gone
            ActivityController<A> c = Robolectric.buildActivity(screen, open).setup();
            waitUntil("the screen asks", () -> asked.test(c.get()));
            c.pause().stop().destroy();
        }
        return crashesAfter(1000);
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
