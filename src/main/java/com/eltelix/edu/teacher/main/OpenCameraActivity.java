/*
 * Shows the bundled profile page and gives its script a back callback through imPush. onCreate
 * finishes at once unless the int "action" extra is 2, and a missing extra counts as 0. Every
 * destroy posts UPDATE_MY_INFO on the default EventBus.
 */
package com.eltelix.edu.teacher.main;

import android.os.Bundle;

import com.eltelix.edu.teacher.constants.ImCommonConstants;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

/**
 * 我的信息页（action=2）；离开时通知"我的"页刷新资料和头像
 */
public class OpenCameraActivity extends CordovaActivity {

    private static final String MY_INFO_URL = "file:///android_asset/www_v2/html/my-info/main.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("action", 0) != 2) {
            finish();
            return;
        }
        loadUrl(MY_INFO_URL);
        Object jsObj = new Object() {
            @JavascriptInterface
            public void back() {
                finish();
            }
        };
        CordovaWebViewEngine engine = appView.getEngine();
        if (engine instanceof XWalkWebViewEngine) {
            XWalkCordovaView xWalkCordovaView = (XWalkCordovaView) engine.getView();
            XWalkSettings settings = xWalkCordovaView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            // Only the Crosswalk engine gets the imPush object; with another engine the page's
            // back call has no target.
            xWalkCordovaView.addJavascriptInterface(jsObj, "imPush");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including after onCreate finished early for a wrong action,
        // so subscribers get the command even if the page never loaded.
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_MY_INFO);
    }
}
