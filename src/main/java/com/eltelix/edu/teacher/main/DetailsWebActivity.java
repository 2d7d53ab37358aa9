/*
 * Hosts a Cordova web view that opens one bundled HTML page chosen by the "tag" extra, adding the
 * "id" extra for detail pages. onCreate reads both extras and hands them to loadTarget, which
 * loads the page. Only when a tag matched does it build a JavaScript bridge and adjust the view
 * settings. The bridge and settings are applied only when the Cordova engine is the Crosswalk one.
 * The back key closes the activity once the web view has no history to return to.
 */
package com.eltelix.edu.teacher.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

/**
 * 详情页
 */
public class DetailsWebActivity extends CordovaActivity {

    /**
     * Detail-page paths end at ".html" and loadTarget appends the id verbatim with no separator,
     * so the caller's id must already hold whatever should follow the file name.
     */
    private String SCHOOL_NOTICE_DETAIL_URL = "file:///android_asset/www/html/school/schoolNoticeDetail.html";

    private String WEIBO_DETAIL_URL = "file:///android_asset/www/html/study_circle/weiboDetail.html";

    private String CLASS_DETAIL_URL = "file:///android_asset/www/html/study_circle/classTwitterDetail.html";

    private String ACTIVITY_DETAIL_URL = "file:///android_asset/www/html/study_circle/activityDetail.html";

    private String PUBLIC_EDU_URL = "file:///android_asset/www/html/school/campus_administration_detail.html";

    private String RECOMMOND_URL = "file:///android_asset/www/html/study_circle/recommendDetail.html";

    /**
     * These list pages, and the register and forget-password pages, are loaded without the id.
     */
    private String ACTIVITY_MY_URL = "file:///android_asset/www/html/study_circle/activityListMy.html";

    private String ACTIVITY_PARENT_URL = "file:///android_asset/www/html/study_circle/activityListParent.html";

    private String ACTIVITY_STU_URL = "file:///android_asset/www/html/study_circle/activityListStudent.html";

    private String REGISTER_URL = "file:///android_asset/www_v2/html/register/main.html";

    private String FORGET_URL = "file:///android_asset/www_v2/html/forget-password/main.html";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the window for the progress feature before loadTarget starts loading a page.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        String id = getIntent().getStringExtra("id");
        String tag = getIntent().getStringExtra("tag");
        loadTarget(id, tag);
    }

    private void loadTarget(String id, String tag) {
        boolean isLoaded=false;
        // A null or unknown tag loads no page and leaves isLoaded false, so neither the bridge nor
        // the settings are applied. A null id on a detail tag is concatenated as the text "null".
        if (tag!=null){
            if ("notice".equals(tag)){
                loadUrl(SCHOOL_NOTICE_DETAIL_URL + id);
                isLoaded=true;
            }else if ("weibo".equals(tag)){
                loadUrl(WEIBO_DETAIL_URL+id);
                isLoaded=true;

            }else if ("class".equals(tag)){
                loadUrl(CLASS_DETAIL_URL+id);
                isLoaded=true;

            }else if ("mActivity".equals(tag)){
                loadUrl(ACTIVITY_DETAIL_URL+id);
                isLoaded=true;

            }else if ("public_edu".equals(tag)){
                loadUrl(PUBLIC_EDU_URL+id);
                isLoaded=true;
            }else if ("recommond".equals(tag)){
                loadUrl(RECOMMOND_URL+id);
                isLoaded=true;
            }else if ("ActivityMy".equals(tag)){
                loadUrl(ACTIVITY_MY_URL);
                isLoaded=true;
            }else if ("ActivityParent".equals(tag)){
                loadUrl(ACTIVITY_PARENT_URL);
                isLoaded=true;
            }else if ("ActivityStudent".equals(tag)){
                loadUrl(ACTIVITY_STU_URL);
                isLoaded=true;
            }else if ("forget".equals(tag)){
                loadUrl(FORGET_URL);
                isLoaded=true;
            }else if ("register".equals(tag)){
                loadUrl(REGISTER_URL);
                isLoaded=true;
            }
        }
        if (isLoaded){
            // Exposed to page scripts under the name "details": back() closes this activity and
            // getDistrictCode() returns a fixed code string. Only methods marked
            // @JavascriptInterface are callable from the page.
            final Object mDetails = new Object() {
                @JavascriptInterface
                public void back() {
                    finish();
                }

                @JavascriptInterface
                public String getDistrictCode(){
                    return "510700";
                }
            };
            CordovaWebViewEngine engine = appView.getEngine();
            // With any other engine, the page still loads but gets neither the bridge nor these
            // settings.
            if (engine instanceof XWalkWebViewEngine)
            {
                XWalkCordovaView xWalkCordovaView = (XWalkCordovaView) engine.getView();
                try {
                    // Blocks the calling thread for 200 ms before the settings are read; an
                    // interrupt only prints the stack trace, and setup continues.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                XWalkSettings extension = xWalkCordovaView.getSettings();
                // JavaScript is enabled so the page can call the "details" bridge; overview mode
                // is on, zoom is off, form data is not saved and file access is allowed.
                extension.setJavaScriptEnabled(true);
                extension.setLoadWithOverviewMode(true);
                // disable zoom
                extension.setSupportZoom(false);
                extension.setSaveFormData(false);
                extension.setAllowFileAccess(true);
                xWalkCordovaView.addJavascriptInterface(mDetails, "details");
            }
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // With history, the key goes to the base class; without it, finish() closes the
            // activity and returning true consumes the event.
            if (!appView.canGoBack()) {
                finish();
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
