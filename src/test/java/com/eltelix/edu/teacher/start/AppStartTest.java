package com.eltelix.edu.teacher.start;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.eltelix.edu.teacher.AppTest;
import com.eltelix.edu.teacher.main.EleduApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {
    @Test
    public void applicationStartsAndInitRuns() {
        EleduApplication app = (EleduApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EleduApplication.getInstance());
        app.init();
        waitUntil("download manager", () -> app.getDownloadManager() != null);
    }
}
