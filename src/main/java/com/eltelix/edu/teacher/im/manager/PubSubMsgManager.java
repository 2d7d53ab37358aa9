/*
 * Turns incoming push payloads and chat messages into Android status-bar notifications. Raw push
 * text enters through onMessage, where a JSON object's custom_content field holds a second JSON
 * string. Pre-parsed payloads enter through showJPushNotification, which takes an object that
 * already carries the routing fields. Both paths reach buildNotification, which drops some message
 * types and checks that the message is addressed to the signed-in teacher or one of their classes.
 * It then updates the conversation list, broadcasts a contact change, queues a
 * NotificationRunnable and posts a notification that opens an attendance or general view.
 * showChatNotification is separate and posts a chat notification only while another app is in
 * front.
 */
package com.eltelix.edu.teacher.im.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.attendance.AttendanceTodayActivity;
import com.eltelix.edu.teacher.chat.utils.PushMsgHelper;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.OpenViewActivity;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.task.NotificationRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubSubMsgManager {
    public static final String TAG = PubSubMsgManager.class.getSimpleName();
    /**
     * Created once when the class loads, so getInstance never returns null and needs no locking.
     */
    private static PubSubMsgManager instance = new PubSubMsgManager();
    /**
     * Characters per line when long notification text is split for the inbox layout; text of this
     * length or shorter stays a single content line.
     */
    public static final int TEXTSIZE = 18;

    /**
     * Values of the msgType field in a push payload; buildNotification compares them as strings
     * and also parses them as the notification id.
     */
    public static final String HOMEWORK_NOTICE = "0";// 作业布置提醒
    public static final String PERFORMANCE_NOTICE = "3";// 成绩通知
    public static final String HOMEWORK_REMARK_NOTICE = "6";// 作业点评
    public static final String HOMEWORK_FEEDBACK_NOTICE = "5"; // 作业反馈通知
    public static final String ATTENDANCE_NOTICE = "4"; // 考勤提醒
    public static final String HOMEWORK_SINGLE = "11"; // 作业单聊
    public static final String LEAVE_NOTICE = "7"; // 请假通知
    public static final String CLASS_NOTICE = "1";//班级通知
    public static final String SCHOOL_NOTICE = "2";//学校通知
    public static final String CLASS_SINGLE = "13"; // 班级单独通知
    public static final String CMS = "12"; // 总后台消息通知

    public static PubSubMsgManager getInstance(){
        return instance;
    }
    /**
     * Entry for raw push text: message must be a JSON object string and is handed to
     * showNotification, while customContentString is only logged. A null or empty message does
     * nothing, and text that is not valid JSON is printed and dropped.
     */
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
       Log.d(TAG, messageString);
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject customJson = new JSONObject(message);
                showNotification(context, customJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks ActivityManager for the single top task and returns false only when its top activity
     * belongs to this app's package. When no task is reported it returns true, so the caller then
     * treats the app as in the background.
     */
    protected boolean isInBackground(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            if (context.getPackageName().equals(
                    tasksInfo.get(0).topActivity.getPackageName())) {
                return false;
            }
        }

        return true;

    }

    /**
     * Reads description and custom_content from the push object; custom_content is itself a JSON
     * string and is parsed into the object that buildNotification routes on. The title used is
     * always the push_title resource, since it is assigned after the payload's title is read. With
     * no custom_content nothing is shown, and any JSON error, including one thrown inside
     * buildNotification, is printed and the message dropped.
     */
    public void showNotification(Context context, JSONObject message) {
        String title = null;
        String content = null;
        String customContent = null;
        try {
            if (!message.isNull("title")) {
                title = message.getString("title");
            }

            title = context.getString(R.string.push_title);
            if (!message.isNull("description")) {
                content = message.getString("description");
            }

            if (!message.isNull("custom_content")) {
                customContent = message.getString("custom_content");
            }
            Log.d(TAG,"--------------------------customContent="+customContent);
            if (customContent == null) {
                return;
            }
            JSONObject msgObj = new JSONObject(customContent);
            buildNotification(context, title, content, msgObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For payloads whose routing fields, such as msgType and receiverId, sit in the top-level
     * object itself. The notification body comes from its message field and stays null if that is
     * absent, which buildNotification treats as length 0.
     */
    public void showJPushNotification(Context context, final JSONObject message) {
        String title = null;
        String content = null;

        try {

            title = context.getString(R.string.push_title);
            if (!message.isNull("message")) {
                content = message.getString("message");
            }

            buildNotification(context, title, content, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * msgType must be present, or getString throws JSONException back to the caller. The steps run
     * in order: type filter, receiver check, conversation-list update, contact-changed broadcast,
     * queued NotificationRunnable, then the system notification. A message that fails a check
     * therefore causes no side effects at all.
     */
    private void buildNotification(Context context, String title, String content, JSONObject msgObj) throws JSONException {
        System.out.println("msgObj==" + msgObj);
        String msgType = msgObj.getString("msgType");
        // Homework assignment, grade and homework remark messages never produce a notification
        // here.
        if (HOMEWORK_NOTICE.equals(msgType) || PERFORMANCE_NOTICE.equals(msgType) || HOMEWORK_REMARK_NOTICE.equals(msgType)) {
            return;
        } else if (ATTENDANCE_NOTICE.equals(msgType)) {
            // An attendance message needs a non-empty classId; a missing key throws and aborts the
            // whole message.
            String classId = msgObj.getString("classId");
            if (TextUtils.isEmpty(classId))
                return;
        }

        // Only the JSON sent onward to NotificationRunnable and the tap intent is relabelled as a
        // class notice. The local msgType stays "13", so the check below takes the account branch
        // and the notification id is 13.
        if (CLASS_SINGLE.equals(msgType)) {
            msgObj.put("msgType", CLASS_NOTICE);
        }

        String receiverId = msgObj.optString("receiverId");
        Log.d(TAG,"receiverId:"+receiverId);
        boolean isCurrentuser = false;
        // A class notice is accepted only when receiverId equals the class_id of one of the
        // teacher's classes, and the matching class is stored as the selected class. If several
        // entries match, the last one wins. An entry that fails to parse is skipped, and a null
        // class list rejects the message.
        if (CLASS_NOTICE.equals(msgType)) {
            JSONArray jsonArrays = EleduApplication.getInstance().getSchoolAndClassJsonObject();
            if (jsonArrays != null) {
                //获得学校下的所有班级，班级中有一个Id是receiverId
                int length = jsonArrays.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = jsonArrays.getJSONObject(i);
                        if(jsonObject!=null){
                            String classId = jsonObject.getString("class_id");
                            Log.d(TAG,"classId:"+classId);
                            if(classId.equals(receiverId)){
                                isCurrentuser = true;
                                EleduApplication.getInstance().setSelectClassJsonObject(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(!isCurrentuser){
                return;
            }
        }else{
            // Every other type must be addressed to the signed-in account; when no user is loaded
            // the check is skipped and the message goes through.
            UserBean userBean = EleduApplication.getInstance().getUserBean();
            if(userBean!=null && !receiverId.equals(userBean.getAccount())){
                return;
            }
        }
        PushMsgHelper.show2ConversationList(content, msgType);

        // 通信录更新
        LocalBroadcastManager.getInstance(EleduApplication.getInstance())
                .sendBroadcast(
                        new Intent("action_contact_changed"));

        ThreadPoolManager.getInstance().addAsyncTask(new NotificationRunnable(title, content, "0", msgObj.toString()));

        //构建通知栏内容
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)// 设置顶部图标
                .setContentTitle(title)// 设置标题
                .setContentText(content)// 设置内容
                .setDefaults(Notification.DEFAULT_ALL).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setOngoing(false);
        mBuilder.setAutoCancel(true);
        // Worked example for 40 characters: temp 18 adds [0,18) and temp 36 adds [18,36). The loop
        // stops at 54 and the tail [36,40) is added, giving three inbox lines. At exactly 36
        // characters the loop adds one slice and the tail [18,36) makes two lines, with no empty
        // line. Null content counts as length 0 and keeps the single-line layout.
        int length = content == null ? 0 : content.length();
        int temp = TEXTSIZE;
        ArrayList<String> lines = new ArrayList<String>();
        if (length > TEXTSIZE) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

            while (temp < length) {
                lines.add(content.substring(temp - TEXTSIZE, temp));
                temp += TEXTSIZE;
            }
            lines.add(content.substring(temp - TEXTSIZE, length));

            style.setBigContentTitle(title);
            for (int i = 0; i < lines.size(); i++) {
                style.addLine(lines.get(i));
            }
            mBuilder.setStyle(style);
        }


        Intent resultIntent = null;
        // Attendance opens today's attendance screen, and every other type opens OpenViewActivity.
        // Either screen receives the full message JSON as actionMsg, plus title and description.
        if (ATTENDANCE_NOTICE.equals(msgType)) {
            resultIntent = new Intent(context, AttendanceTodayActivity.class);
        } else {
            resultIntent = new Intent(context, OpenViewActivity.class);
        }
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("actionMsg", msgObj.toString());
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("description", content);
        // The numeric msgType becomes both the notification id and the PendingIntent request code,
        // so each message type keeps one slot. For example, a new type 4 message replaces the
        // previous attendance notification, and FLAG_UPDATE_CURRENT swaps in its extras. A
        // non-numeric type falls back to id 0.
        int notificationId = 0;
        try {
            notificationId = Integer.valueOf(msgType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        notificationId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Shows nothing when this app is on top. The text is sender nick, colon, message, so it is
     * never null, and it is split into 18-character inbox lines the same way as push text.
     */
    public void showChatNotification(Context context, final CzingMessageBean message) {
        if (isInBackground(context)) {
            String title = context.getString(R.string.have_new_msg);
            String content = message.getFromNick() + ":" + message.getMessage();
            // notificaiton
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon)// 设置顶部图标
                    .setContentTitle(title)// 设置标题
                    .setContentText(content)// 设置内容
                    .setDefaults(Notification.DEFAULT_ALL).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setOngoing(false);
            mBuilder.setAutoCancel(true);
            int length = content.length();
            int temp = TEXTSIZE;
            ArrayList<String> lines = new ArrayList<String>();
            if (length > TEXTSIZE) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

                while (temp < length) {
                    lines.add(content.substring(temp - TEXTSIZE, temp));
                    temp += TEXTSIZE;
                }
                lines.add(content.substring(temp - TEXTSIZE, length));

                style.setBigContentTitle(title);
                for (int i = 0; i < lines.size(); i++) {
                    style.addLine(lines.get(i));
                }
                mBuilder.setStyle(style);
            }

            // Tapping opens ChatActivity with type 1 and the message bean. Id and request code are
            // fixed at 100, so each new chat notification replaces the last one and updates its
            // intent extras.
            Intent resultIntent = new Intent(context, ChatActivity.class);
            resultIntent.putExtra("type", 1);
            resultIntent.putExtra("messageBean", message);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            100,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(100, mBuilder.build());

        }

    }
}
