package com.eltelix.edu.teacher.main.service;

import android.app.IntentService;
import android.content.Intent;

import com.eltelix.edu.teacher.main.EleduApplication;

/**
 * Started by EleduApplication.onCreate in the main process; runs the application's init() off the
 * main thread.
 */
public class InitService extends IntentService {

    public InitService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EleduApplication.getInstance().init();
    }
}
