/*
 * Records an incoming friend request in the local friendsRequest table and, for a new application,
 * raises the unread count of the "新朋友" entry in the recent table. run() first looks up the request
 * by uid. An unknown uid triggers two blocking HTTP fetches, profile then avatar, that fill in the
 * bean's nickname and avatar before the row is inserted; a known uid only gets its type updated.
 * Events are then posted on the default EventBus so listeners can reload from the database.
 * Because the fetches wait on futures, run() blocks its thread until both responses or errors
 * arrive.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.ContentValues;
import android.util.Log;

import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.model.CzingMessageBean;
import com.eltelix.edu.teacher.model.NewFriendBean;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;

import org.jxmpp.util.XmppStringUtils;

//保存新朋友数据到本地数据库
public class NewFriendRunnable implements Runnable{
    /**
     * Request data; getData() overwrites its nickname and avatar when the uid is not yet stored.
     */
    private NewFriendBean newFriendBean;

    /**
     * True when the request is a fresh application, which also raises the unread count on the
     * recent list.
     */
    private boolean isNewApply;

    public NewFriendRunnable(NewFriendBean newFriendBean,boolean isNewApply) {
        this.newFriendBean = newFriendBean;
        this.isNewApply=isNewApply;
    }


    @Override
    public void run() {
        // The lookup by uid decides between insert and update; a null result means this request
        // has never been stored.
        NewFriendBean nb = CzingDBDAO.queryNewFriendById(newFriendBean.getUid());
        if(null==nb){
            // The network fetch runs before the ContentValues are built so the inserted row
            // carries the server's nickname and avatar; if the fetch fails, the bean's existing
            // values are stored instead.
            this.getData(EduURLConstant.PERSON_URL+ XmppStringUtils.parseLocalpart(newFriendBean.getUid()));
            //数据库保存
            ContentValues contentValues = new ContentValues();
            contentValues.put(DataBaseHelper.friendsRequestCloums.uid, newFriendBean.getUid());
            // The account column holds only the local part of the uid, e.g. "abc@host" gives
            // "abc".
            contentValues.put(DataBaseHelper.friendsRequestCloums.account, XmppStringUtils.parseLocalpart(newFriendBean.getUid()));
            contentValues.put(DataBaseHelper.friendsRequestCloums.nickName, newFriendBean.getNickName());
            contentValues.put(DataBaseHelper.friendsRequestCloums.image,newFriendBean.getAvatar());
            contentValues.put(DataBaseHelper.friendsRequestCloums.type,newFriendBean.getType());
            CzingDBDAO.insert("friendsRequest", contentValues);
        }else{
            ContentValues values=new ContentValues();
            // For an existing request only its type changes; nickname and avatar stay as first
            // stored.
            values.put(DataBaseHelper.friendsRequestCloums.type,newFriendBean.getType());
            CzingDBDAO.update("friendsRequest",values,"uid=?",new String[]{newFriendBean.getUid()});
        }
        if(isNewApply){
            // The "新朋友" entry in recent is found and updated by imageId "-2".
            CzingMessageBean cmb = CzingDBDAO.queryRecentByImageId("-2");
            if (cmb != null) {
                ContentValues values = new ContentValues();
                // Adds one to the stored count, e.g. 3 becomes 4; the else branch creates the row
                // starting at 1.
                values.put(DataBaseHelper.recentCloums.countNum,cmb.getMessageNum()+1);
                CzingDBDAO.update("recent", values, "imageId=?", new String[]{"-2"});
            } else {
                ContentValues values = new ContentValues();
                values.put(DataBaseHelper.recentCloums.name, "新朋友");
                values.put(DataBaseHelper.recentCloums.msgBody, "新朋友");
                values.put(DataBaseHelper.recentCloums.extType, "1");
                values.put(DataBaseHelper.recentCloums.imageId, -2);
                values.put(DataBaseHelper.recentCloums.msgType, "-2");
                values.put(DataBaseHelper.recentCloums.countNum,"1");
                CzingDBDAO.insert("recent", values);
            }
            // Posted only for new applications so the recent list refreshes its count;
            // UPDATENEWFRIEND below is posted on every normal completion.
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
        }
        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENEWFRIEND);
    }

    private void getData(String url){
        // RequestFuture serves as both success and error listener, so future.get() blocks until
        // Volley returns the body or an error, which surfaces as ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(url, future, future);
        EduVolleyManager.getInstance().addToRequestQueue(request);
        try {
            String result = future.get();
            JsonParser jp = new JsonParser();
            JsonObject jo = (JsonObject) jp.parse(result);
            // The nickname comes from getUserByResult.DisplayName; a missing field or non-object
            // body throws a RuntimeException that is caught, leaving the bean unchanged.
            JsonObject member = jo.getAsJsonObject("getUserByResult");
            // The avatar is fetched before either setter runs, so a failure in getImage() aborts
            // both updates.
            String image = getImage();
            newFriendBean.setNickName(member.get("DisplayName").getAsString());
            newFriendBean.setAvatar(image);
            Log.d(MainActivity.class.getSimpleName(), result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }



    /**
     * Second blocking request; its exceptions propagate to getData(). The response is kept only
     * when it starts with "http"; otherwise, including null, DEFAULT_AVATAR_URL is returned.
     */
    private String getImage() throws ExecutionException, InterruptedException {
        StringBuilder avatarUrl = new StringBuilder();
        // The query is the avatar base URL plus the uid's local part and "&size=middle".
        avatarUrl.append(EduURLConstant.AVATAR_IMG_URL).append(XmppStringUtils.parseLocalpart(newFriendBean.getUid())).append("&size=middle");
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(avatarUrl.toString(), future, future);
        EduVolleyManager.getInstance().addToRequestQueue(request);
        String avatarString  = future.get();
        if (avatarString != null) {
            if (avatarString.startsWith("http")) {
                Log.i("----avatar----", "" + avatarString);
            } else {
                avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
            }
        } else {
            avatarString = EduURLConstant.DEFAULT_AVATAR_URL;
        }
        return avatarString;

    }


}
