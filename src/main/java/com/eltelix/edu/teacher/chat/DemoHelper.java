package com.eltelix.edu.teacher.chat;

import android.content.Context;

import com.eltelix.edu.teacher.chat.db.DemoDBManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * The chat side of the app: the current chat user and that user's contacts. Contacts are cached
 * in the user's own database (DemoDBManager) and completed from the chat client's list.
 */
public class DemoHelper {

    private static final String PREFS_NAME = "chat_helper";
    private static final String KEY_CURRENT_USER = "current_user";

    private static DemoHelper instance;
    private Context appContext;
    private Map<String, EaseUser> contactList;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Switches to another chat user; that user's contacts are read afresh on next use.
     */
    public void setCurrentUserName(String username) {
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_CURRENT_USER, username).apply();
        contactList = null;
    }

    public String getCurrentUsernName() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CURRENT_USER, null);
    }

    /**
     * The current user's contacts by user name.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        if (contactList == null) {
            contactList = DemoDBManager.getInstance().getContactList();
        }
        for (String username : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
            if (!contactList.containsKey(username)) {
                EaseUser user = new EaseUser(username);
                contactList.put(username, user);
                DemoDBManager.getInstance().saveContact(user);
            }
        }
        return contactList;
    }

    /**
     * Logs out of the chat client; on success drops the cached contacts and closes the user's
     * database before telling the callback.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                synchronized (DemoHelper.this) {
                    contactList = null;
                }
                DemoDBManager.getInstance().closeDB();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }
}
