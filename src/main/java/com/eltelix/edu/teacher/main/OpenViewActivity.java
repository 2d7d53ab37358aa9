/*
 * Opens a notification's detail page in a Cordova web view and bridges that page back to native
 * code. onCreate first builds noticeObj from the launching Intent's actionMsg, title and
 * description extras, then parses actionMsg again to pick a bundled HTML page by msgType and
 * append the first bsId. It then exposes a script object named imPush when the engine is
 * Crosswalk. The activity is registered with EventBus from onCreate to onDestroy, so a
 * homework-feedback event can make the open page refresh itself.
 */
package com.eltelix.edu.teacher.main;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DBManager;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.db.SQLiteTemplate;
import com.eltelix.edu.teacher.homework.CommentHomeworkActivity;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.task.UpdateNotificationRunnable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.crosswalk.engine.XWalkCordovaView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkSettings;

public class OpenViewActivity extends CordovaActivity {
    private static final String ATTENDANCE_URL = "file:///android_asset/www/html/attendance/attendance.html";
    private static final String HOMEWORK_URL = "file:///android_asset/www_v2/html/home-work/main.html#/view/";
    private static final String HOMEWORK_FEEDBACK_OR_COMMENT = "file:///android_asset/www_v2/html/home-work/main.html#/view/";
    private static final String CLASS_URL = "file:///android_asset/www_v2/html/class-notice/main.html";
    private static final String CLASS_DETAIL_URL = "file:///android_asset/www_v2/html/class-notice/main.html#/view/";
    private static final String SCHOOL_URL = "file:///android_asset/www_v2/html/school-notice/main.html";
    private static final String SCHOOL_DETAIL_URL = "file:///android_asset/www_v2/html/school-notice/main.html#/view/";
    private static final String ACHIEVEMENT_URL = "file:///android_asset/www_v2/html/performance/main.html#/view/";
    private static final String ASK_FOR_LEAVE = "file:///android_asset/www_v2/html/leave-for-class/main.html#/view/";
    private static final String CMS="file:///android_asset/www_v2/html/cms/main.html";
    /**
     * Holds the launching message plus the Intent's title and description; it is filled in
     * getDataFromIntent and returned as text to the page through imPush.getPushMessage.
     */
    JSONObject noticeObj;
    String tag=OpenViewActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            EventBus.getDefault().register(this);
            getDataFromIntent();
            Intent mIntent = getIntent();
            String actionMsg=mIntent.getStringExtra("actionMsg");
            // The 100 is a sentinel outside every case, so if parsing below fails the switch falls
            // to default and closes the activity.
            int type=100;
            // Empty until parsing succeeds; each non-default case reads id[0], which only exists
            // once split has run.
            String[] id = {};
            String receiverId = null;
            Log.i("OpenViewActivity",actionMsg+"");
            try {
	    			JSONObject msgObj=new JSONObject(actionMsg);
	    			String  msgId=msgObj.optString("bsId");
	    			// For a bsId of "12,34", id becomes {"12","34"} and only "12" is placed in the
	    			// URL. A missing bsId gives "", which splits to {""}, so id[0] is the empty
	    			// string.
	    			id = msgId.split(",");
	    			receiverId = msgObj.optString("receiverId");
	    			String msgType=msgObj.optString("msgType");
	    			msgObj.optString("classId");
	    			// A msgType that is not an integer throws here, skipping the task submission
	    			// below and leaving type at 100.
	    			type = Integer.valueOf(msgType);
	    			Log.i(tag, "bsId---------------------------bsId=" + msgId);
	    			// Runs on the pool only after parsing succeeds, so a message that fails to
	    			// parse is never passed to UpdateNotificationRunnable.
	    			ThreadPoolManager.getInstance().addAsyncTask(new UpdateNotificationRunnable(msgId,msgType));
            } catch (Exception e1) {
               e1.printStackTrace();
            }
            switch (type) {
                case 0:
                    loadUrl(HOMEWORK_URL+id[0]);
                    break;
                case 1:
                    loadUrl(CLASS_URL+"#/view/"+id[0]);
                    break;
                case 2:
                    // School notices add the receiver as a second path segment, for example bsId
                    // "12" and receiverId "7" give ".../#/view/12/7".
                    loadUrl(SCHOOL_DETAIL_URL+id[0]+"/"+receiverId);
                    break;
                case 3:
                    loadUrl(ACHIEVEMENT_URL+id[0]);
                    break;
                case 4:
                	// Only attendance messages reset their unread counters before loading, and the
                	// page is opened with an empty id parameter instead of the bsId.
                	ClearNoticeNumber(String.valueOf(type));
                	loadUrl(ATTENDANCE_URL+"?id=");
                    break;
                case 5:
                    loadUrl(HOMEWORK_FEEDBACK_OR_COMMENT+id[0]);
                    break;
                case 6:
                    loadUrl(HOMEWORK_FEEDBACK_OR_COMMENT+id[0]);
                    break;
                case 7:
                    loadUrl(ASK_FOR_LEAVE+id[0]);
                    break;
                case 12:
                    loadUrl(CMS);
                    break;
                // An unknown type, or one left at 100, finishes the activity and returns before
                // the web view settings and the script bridge are set up.
                default:
                    this.finish();
                    return;
            }

	        // 提供给页面脚本的接口，名称为 imPush
	        Object jsObj = new Object() {
	            @JavascriptInterface
	            public void back(){
	            	OpenViewActivity.this.finish();
	            }
	            @JavascriptInterface
	            public String getPushMessage() {
	                return getPushMessageForWeb();
	            }
	            
	            // Passes every argument unchanged as a String extra to CommentHomeworkActivity, so
	            // the extra keys here must match the ones that activity reads.
	            @JavascriptInterface
	            public void commentHomeworkActivity(String homeworkId, String studentUid, String childrenName,
                            String feedbackStatus, String postedJsonStr, String teacherUid){
	            	 Intent mIntent = new Intent(OpenViewActivity.this, CommentHomeworkActivity.class);
	                 mIntent.putExtra("homeworkId", homeworkId);
	                 mIntent.putExtra("studentUid", studentUid);
	                 mIntent.putExtra("childrenName", childrenName);
	                 mIntent.putExtra("feedbackStatus", feedbackStatus);
	                 mIntent.putExtra("postedJsonStr", postedJsonStr);
	                 mIntent.putExtra("teacherUid", teacherUid);
	                 startActivity(mIntent);
	            }
	            
	            @JavascriptInterface
	            public void viewImg(int position,String urlsJsonStr) {
	            	try {
						ArrayList<String> urls=new Gson().fromJson(urlsJsonStr,
								new TypeToken<ArrayList<String>>() {}.getType());
						Intent intent = new Intent(OpenViewActivity.this, EbookActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("picUrls",urls);
						startActivity(intent);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
	            }
	        };
	  
	        CordovaWebViewEngine engine = appView.getEngine();
	        // Settings and the imPush bridge apply only to the Crosswalk engine. With any other
	        // engine the page loads but has no imPush object.
	        if(engine instanceof XWalkWebViewEngine){
	            XWalkCordovaView mWebView = (XWalkCordovaView)engine.getView();
	            XWalkSettings webSetting = mWebView.getSettings();
	            webSetting.setLoadWithOverviewMode(true);
	            webSetting.setSaveFormData(false);// 不保存表单数据
	            webSetting.setSupportZoom(false);// 禁止缩放
	            webSetting.setAllowFileAccess(true);// 设置webview读去本地文件
	            webSetting.setJavaScriptEnabled(true);
	            
	            // Attached after loadUrl has been requested.
	            mWebView.addJavascriptInterface(jsObj, "imPush");
	        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Back finishes the activity and still passes the key on to the Cordova handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕捉返回键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish(); //关闭页面
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * msgType is the type number as text, for example "4" from the attendance case, and it is
     * matched against the msgType column in both tables.
     */
    private void ClearNoticeNumber(String msgType) {
  		ContentValues recentvalues = new ContentValues();
  		recentvalues.put(
  				DataBaseHelper.recentCloums.countNum, 0);
  		// Sets countNum to 0 for every "recent" row of this type, which clears the unread count.
  		CzingDBDAO
  				.update("recent",
  						recentvalues, "msgType=?",
  						new String[] { msgType });

  		// Marks every notification row of this type by setting its type column to "1".
  		SQLiteTemplate notificationSqLiteTemplate = SQLiteTemplate
  				.getInstance(DBManager.getInstance(), false);
  		String[] whereParams = new String[] { msgType };
  		String whereClause = DataBaseHelper.NotificationCloums.msgtype + "=?";
  		ContentValues values = new ContentValues();
  		values.put(DataBaseHelper.NotificationCloums.type, "1");
  		notificationSqLiteTemplate.update(
  				"notification", values, whereClause,
  				whereParams);

  		// Both commands also reach this activity's own onEventMainThread, which ignores them
  		// because only UPDATE_HOMEWORK_FEEDBACK is handled there.
  		EventBus.getDefault().post(
  				ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
  		EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
  	}

	public void goBack(){
		finish();
    }

    /**
     * 为web提供消息内容
     */
    public String getPushMessageForWeb() {
        Log.d(TAG, "------------------------------noticeObj.toString()="+noticeObj.toString());
        return noticeObj.toString();
    }

    /**
     * Sends an implicit broadcast with the subscribe action. A null or empty content is left out
     * of the Intent, and the broadcast is still sent.
     */
    public void sendPushRedDot(String content) {
       
            Intent intent = new Intent();
            intent.setAction("com.eltelix.im.parent.action.subscribe");
            if (content != null && !content.equals("")) {
                intent.putExtra("content", content);
            }
            sendBroadcast(intent);
       
    }
    
    /**
     * Set from the Intent's description extra in getDataFromIntent and copied into noticeObj.
     */
    String description;
    /**
     * Runs at the start of onCreate, before type routing, so noticeObj is ready when the page
     * calls getPushMessage. A JSONException is only logged.
     */
    private void getDataFromIntent() {
		Intent intent=getIntent();
		String actionMsg=intent.getStringExtra("actionMsg");
		String title=intent.getStringExtra("title");
		description=intent.getStringExtra("description");
		Log.i(tag, "description-----------"+description);
		try {
			// With a message, title and description are added to or overwrite the parsed fields.
			// getString then throws if bsId is absent, after noticeObj has already been assigned.
			if (actionMsg != null) {
				JSONObject msgObj=new JSONObject(actionMsg);
				msgObj.put("title", title);
				msgObj.put("description", description);
				noticeObj = msgObj;
				String bsId=msgObj.getString("bsId");
				Log.i(tag, "bsId---------------------------bsId=" + bsId);
			}else {
				noticeObj = new JSONObject();
				noticeObj.put("title", title);
				noticeObj.put("description", description);
			}
			
			Log.d(TAG, "---------------getDataFromIntent---------------noticeObj.toString()="+noticeObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * EventBus calls methods with this name on the main thread, so it can safely drive the web
     * view.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS command){
		switch (command) {
		case UPDATE_HOMEWORK_FEEDBACK:
			// Calls window.refresh() in the open page. Pages that do not define it are not
			// refreshed.
			loadUrl("javascript:window.refresh()");
			break;

		default:
			break;
		}
	}

}
