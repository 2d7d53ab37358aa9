/*
 * Opens one bundled web page chosen from the launching intent and lets that page close the screen
 * or start native detail and video screens. onCreate asks getTargetUrl for an address and closes
 * at once when there is none. Otherwise it loads the page and, under the Crosswalk engine only,
 * gives page script three callbacks named imPush. getTargetUrl checks the extras in a fixed order,
 * so an intent with several of them opens the page of the first match.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltelix.edu.teacher.model.AppAction;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

/**
 * 功能页：按 action（AppAction）、selecter 或学校模块（categoryMode/categoryId/categoryName）加载页面
 */
public class MainWebActivity extends CordovaActivity {

    /**
     * The selecter and category branches of getTargetUrl return these addresses; the action branch
     * returns whatever the AppAction supplies.
     */
    private static final String CZING_URL = "file:///android_asset/www_v2/html/czing/main.html";
    private static final String RESET_URL = "file:///android_asset/www_v2/html/reset-password/main.html";
    private static final String SETTINGS_URL = "file:///android_asset/www_v2/html/settings/main.html";
    private static final String MY_CLASS_URL = "file:///android_asset/www_v2/html/my-class/main.html";
    private static final String REMIND_URL = "file:///android_asset/www_v2/html/remind/main.html";
    private static final String ADMIN_NOTICE_URL = "file:///android_asset/www_v2/html/admin-notice/main.html";
    private static final String CATEGORY_URL = "file:///android_asset/www_v2/html/category/main.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getTargetUrl(getIntent());
        // No matching extra gives null, so the screen finishes before any page loads, and the
        // return keeps the rest of onCreate from running.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        loadUrl(url);

        // 提供给页面脚本的接口，名称为 imPush
        Object jsObj = new Object() {
            @JavascriptInterface
            public void back() {
                finish();
            }

            @JavascriptInterface
            public void openDetails(String id, String tag) {
                // Both values go on unchanged as the "id" and "tag" string extras of
                // DetailsWebActivity.
                Intent intent = new Intent(MainWebActivity.this, DetailsWebActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }

            @JavascriptInterface
            public void playVideo(String poster, String source) {
                Intent intent = new Intent(MainWebActivity.this, VideoActivity.class);
                intent.putExtra("poster", poster);
                intent.putExtra("source", source);
                startActivity(intent);
            }
        };
        CordovaWebViewEngine engine = appView.getEngine();
        // With any other engine the settings stay as they are and the page gets no imPush object,
        // so its back, openDetails and playVideo calls reach nothing.
        if (engine instanceof XWalkWebViewEngine) {
            XWalkCordovaView xWalkCordovaView = (XWalkCordovaView) engine.getView();
            XWalkSettings settings = xWalkCordovaView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            xWalkCordovaView.addJavascriptInterface(jsObj, "imPush");
        }
    }

    private String getTargetUrl(Intent intent) {
        // A non-null action wins over every other extra.
        AppAction action = (AppAction) intent.getSerializableExtra("action");
        if (action != null) {
            return action.getUrl();
        }
        // Only the listed selecter values map to a page; any other value, including the default 0,
        // yields null.
        if (intent.hasExtra("selecter")) {
            switch (intent.getIntExtra("selecter", 0)) {
                case 9:
                    return CZING_URL;
                case 10:
                    return RESET_URL;
                case 11:
                    return SETTINGS_URL;
                case 13:
                    return MY_CLASS_URL;
                case 29:
                    return REMIND_URL;
                case 32:
                    return ADMIN_NOTICE_URL;
                default:
                    return null;
            }
        }
        if (intent.hasExtra("categoryId")) {
            // The id and name are encoded and the mode is not; for example mode 1, id "a b" and
            // name "x" give CATEGORY_URL + "#/list/1/a%20b/x".
            return CATEGORY_URL + "#/list/" + intent.getIntExtra("categoryMode", 0) + "/"
                    + Uri.encode(intent.getStringExtra("categoryId")) + "/" + Uri.encode(intent.getStringExtra("categoryName"));
        }
        return null;
    }
}
