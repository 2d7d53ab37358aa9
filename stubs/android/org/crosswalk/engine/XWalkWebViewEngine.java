// Stand-in for Crosswalk's Cordova engine: Cordova's system engine over the platform WebView, shown as an XWalkCordovaView.
package org.crosswalk.engine;

import android.content.Context;
import android.view.View;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class XWalkWebViewEngine extends SystemWebViewEngine {
    private final XWalkCordovaView view;

    /** Called by Cordova through reflection, as named by the "webview" preference in config.xml. */
    public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
        super(new SystemWebView(context), preferences);
        view = new XWalkCordovaView(context, webView);
    }

    @Override
    public View getView() {
        return view;
    }
}
