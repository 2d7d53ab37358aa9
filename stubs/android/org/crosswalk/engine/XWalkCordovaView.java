// Stand-in for Crosswalk's XWalkCordovaView: holds the platform WebView that Cordova's system engine drives.
package org.crosswalk.engine;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.xwalk.core.XWalkSettings;

public class XWalkCordovaView extends FrameLayout implements CordovaWebViewEngine.EngineView {
    private final SystemWebView webView;

    XWalkCordovaView(Context context, SystemWebView webView) {
        super(context);
        this.webView = webView;
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public XWalkSettings getSettings() {
        return new XWalkSettings(webView.getSettings());
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return webView.getCordovaWebView();
    }
}
