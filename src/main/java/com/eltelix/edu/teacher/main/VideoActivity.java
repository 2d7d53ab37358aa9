/*
 * Plays a video inside a Cordova web page, taking the poster and source strings from the launching
 * Intent. onCreate stores those extras and loads the bundled video.html. When the engine is
 * Crosswalk, it also sets the page's options and exposes this activity to the page's JavaScript as
 * "videoActivity". The page then calls setVideo, which injects setVideo(poster, source) back into
 * the page on the UI thread. onStop calls the page's stopPlay().
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

/**
 * 视频预览播放界面
 */
public class VideoActivity extends CordovaActivity {
	
	private String poster="";
	private String source="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		if(intent!=null){
			if(intent.getStringExtra("poster")!=null){
				setPoster(intent.getStringExtra("poster"));
			}
			if(intent.getStringExtra("source")!=null){
				setSource(intent.getStringExtra("source"));
			}
		}
		Log.v("VideoActivity", "video poster:"+poster);
		Log.v("VideoActivity", "video source:"+source);
		loadUrl("file:///android_asset/www/html/video/video.html");
		CordovaWebViewEngine engine = appView.getEngine();
		// Only the Crosswalk engine gets these settings and the videoActivity bridge; under any
		// other engine the page has no object to call setVideo on.
		if (engine instanceof XWalkWebViewEngine) {
			XWalkCordovaView xWalkCordovaView = (XWalkCordovaView) engine.getView();
			xWalkCordovaView.getSettings().setJavaScriptEnabled(true);
			/**
			 * xWalkCordovaView动态加载JS接口
			 */
			XWalkSettings webSettings = xWalkCordovaView.getSettings();
			webSettings.setLoadWithOverviewMode(true);// 適應超出屏幕頁面
			webSettings.setSaveFormData(false);// 不保存表单
			webSettings.setSupportZoom(false); // 禁用放缩
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true); // Js使用
			xWalkCordovaView.addJavascriptInterface(this, "videoActivity");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@JavascriptInterface
	public void setVideo(){
		// The page calls this on the bridge's thread; the web view is driven from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl("javascript:setVideo('"+escapeJs(getPoster())+"','"+escapeJs(getSource())+"')");
			}
		});
		Log.v("videoActivity","activity-setvideo");
	}

	// 转义后放入单引号包围的JS字符串
	private static String escapeJs(String value) {
		// A null value gives the text null, which ends up inside the quotes as a plain string.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first, because escaping quotes first would let this step double
		// the backslashes that step adds. Example: it's.jpg becomes it\'s.jpg, so the quote cannot
		// end the JS string early.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after super.onStop so the page stops playing once the activity is no longer
		// visible.
		appView.loadUrl("javascript:stopPlay()");
	}

	@Override
	public void onDestroy() {
		Log.v("VideoActivity", "videoActivity onDestroy");
		super.onDestroy();
	}

}
