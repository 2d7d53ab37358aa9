/*
 * Logs a teacher in on a background thread, then starts the chat and push sessions on the UI
 * thread. With a network it posts the credentials to the login service and requires a "teacher"
 * role. It then fetches the teacher's schools and classes, storing each result both on the
 * application object and in the "loginCache" preferences. Without a network it rebuilds the same
 * application state from that cache, so an offline login only works after an online one has filled
 * it. The outcome reaches the caller through OnLoginListener, and status carries the reason on
 * failure.
 */
package com.eltelix.edu.teacher.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.eltelix.edu.teacher.chat.DemoHelper;
import com.eltelix.edu.teacher.chat.db.DemoDBManager;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.push.PushTagMgr;
import com.eltelix.edu.teacher.util.SerializeUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = UserLoginTask.class.getSimpleName().toString();

    private final String mUser;
    private final String mPassword;
    private Context mContext;
    OnLoginListener listener;
    private UserBean userBean = null;
    private EleduApplication application;
    /**
     * Written by the online login and read back by the offline branch; the keys are "userInfo",
     * "userbean", "schoolAndClassJsonObject" and "selectSchoolAndClassJsonObject".
     */
    private SharedPreferences mLoginCache;
    /**
     * Set from the server's "status" field or to "missingRole", and handed to onFail. It stays
     * null when no server reply was parsed, for example offline or when the request returned null.
     */
    public String status;
    /**
     * Holds the last successful credentials under USER_NAME and PASSWORD, written only in
     * onPostExecute.
     */
    private SharedPreferences sp;

    public UserLoginTask(String user, String password, Context context, OnLoginListener listener) {
        mUser = user;
        mPassword = password;
        mContext = context;
        application = EleduApplication.getInstance();
        this.listener = listener;
        mLoginCache = mContext.getSharedPreferences("loginCache", Context.MODE_PRIVATE);
        sp = mContext.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts false, so every path that does not explicitly succeed reports failure.
        boolean result = false;
        String mAccount = null;
        JSONObject jsonObject = null;

        // Both checks must pass before the server is tried; otherwise the cached session is used.
        if (NetworkHelper.isNetworkAvailable(mContext) && NetworkHelper.checkNetState(mContext)) {
            try {
                String resultStr;
                if ("my".equals("my")) {//绵阳
                    String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/mianyang/login/mobile";
                    // The body is built with Gson and then converted to an org.json object,
                    // because the POST helper takes a JSONObject.
                    JsonObject object = new JsonObject();
                    object.addProperty("userId", mUser);
                    object.addProperty("userPw", mPassword);
                    object.addProperty("userType", "1");//获取教师信息
                    resultStr = RestWebserviceUtil.getPostMethod(url, new JSONObject(object.toString()));
                } else {
                    resultStr = RestWebserviceUtil.getMethod(EduURLConstant.loginUrl + mUser + "/" + mPassword);
                }
                Log.d(TAG, "doInBackground: " + resultStr + ",mUser-->" + mUser);
                if (resultStr != null)
                    jsonObject = new JSONObject(resultStr);
                if (jsonObject != null) {
                    // getString throws JSONException when "status" is absent, which lands in the
                    // catch below and fails the login.
                    status = jsonObject.getString("status"); //获取登录状态(1成功)
                    if ("1".equals(status)) {
                        JSONObject info = jsonObject.getJSONObject("userInfo");
                        // The server's Account value, not the typed user id, keys the class lookup
                        // below and the chat login later.
                        mAccount = info.getString("Account");
                        String userRoles = info.getString("UserRoles");
                        // A substring check: any role string containing "teacher" passes, e.g.
                        // "teacher,admin".
                        if (!userRoles.contains("teacher")) {
                            status = "missingRole";
                            result = false;
                        } else {
                            application.setUserJsonObject(info);
                            mLoginCache.edit().putString("userInfo", info.toString()).apply();
                            userBean = new UserBean(info);
                            // The password comes from the input and is attached before the bean is
                            // serialized into the cache, so the cached bean carries it.
                            userBean.setPassword(mPassword);
                            mLoginCache.edit().putString("userbean", SerializeUtil.serialize(userBean)).apply();
                            application.setUserBean(userBean);
                            result = true;
                        }
                    } else if ("fail".equals(status)) {
                        result = false;
                    } else {
                        result = false;
                    }
                }
                // The class lookup runs only after a successful role check, and it can still turn
                // the result to false.
                if (result) {
                    resultStr = RestWebserviceUtil.getMethod(EduURLConstant.classAndSchoolUrl + mAccount);
                    if (resultStr != null) {
                        jsonObject = new JSONObject(resultStr);
                        Log.i(TAG, "doInBackground: " + resultStr);
                        if (jsonObject != null) {
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                // The class list sits two levels deep, under data.data.
                                JSONArray jsonArray = json.getJSONArray("data");
                                application.setSchoolAndClassJsonObject(jsonArray);
                                mLoginCache.edit().putString("schoolAndClassJsonObject", jsonArray.toString()).apply();

                                // The last-selected class is stored per account. A match here is
                                // the only way "selectSchoolAndClassJsonObject" gets written, and
                                // the offline branch requires that value.
                                String lastSelectedClass = null;
                                if (userBean != null) {
                                    lastSelectedClass = UserLastSelectedClassPrefs.getSelectedClass(userBean.getAccount());
                                }
                                if (lastSelectedClass != null) {
                                    try {
                                        // The loop does not stop at the first hit, so if several
                                        // entries share the class_id the last one is cached.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject item = jsonArray.getJSONObject(i);
                                            if (lastSelectedClass.equals(item.optString("class_id"))) {
                                                mLoginCache.edit().putString("selectSchoolAndClassJsonObject", item.toString()).apply();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A reply whose code is not 1 is reported with the same
                                // "missingRole" status as a missing teacher role.
                                status = "missingRole";
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                    }
                }
            } catch (JSONException e) {
                // Parse or network errors fail the login but leave status as last set, which may
                // already be "1".
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            // Offline, all four cached values must be present; selectSchoolAndClassJsonObject
            // exists only if an earlier online login matched a saved class.
            String userbeanStr = mLoginCache.getString("userbean", null);
            String userInfo = mLoginCache.getString("userInfo", null);
            String schoolAndClassJsonObject = mLoginCache.getString("schoolAndClassJsonObject", null);
            String selectSchoolAndClassJsonObjectString = mLoginCache.getString("selectSchoolAndClassJsonObject", null);
            if (userbeanStr != null && schoolAndClassJsonObject != null && userInfo != null && selectSchoolAndClassJsonObjectString != null) {
                try {
                    // A deserialization or parse failure is only logged and leaves result false.
                    // Application fields set before the failure keep their values.
                    userBean = (UserBean) SerializeUtil.deSerialization(userbeanStr);
                    application.setUserBean(userBean);
                    application.setUserJsonObject(new JSONObject(userInfo));
                    application.setSchoolAndClassJsonObject(new JSONArray(schoolAndClassJsonObject));
                    application.setSelectClassJsonObject(new JSONObject(selectSchoolAndClassJsonObjectString));
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Runs on the UI thread. A true result means userBean was set by one of the two branches,
        // and the dereferences below rely on that.
        if (success) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("USER_NAME", mUser);
            edit.putString("PASSWORD", mPassword);
            // apply writes asynchronously; the values saved are the typed credentials, not the
            // server account.
            edit.apply();
            // the message service logs in to the chat server on LOGIN
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.LOGIN);
            if (listener != null) {
                // The listener gets a fresh bean holding the typed user id; only the display name
                // is taken from the loaded bean.
                UserBean user = new UserBean();
                user.setAccount(mUser);
                user.setPassword(mPassword);
                user.setUserName(userBean.getDisplayName());
                listener.onSuccess(user);

                // The local chat database is closed before the current chat user is switched to
                // the loaded account.
                DemoDBManager.getInstance().closeDB();
                DemoHelper.getInstance().setCurrentUserName(userBean.getAccount());
                EMClient.getInstance().login(userBean.getAccount(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // Groups and conversations are loaded only after the chat login succeeds;
                        // a failure is only logged.
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Log.d("main", "登录聊天服务器成功！");
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("main", "登录聊天服务器失败！");


                    }
                });
            }
            // Push tags are added on every success, even when there is no listener.
            PushTagMgr.addJPushNewTag(mContext);
        } else {
            // status may be null here, as noted on the field.
            if (listener != null) listener.onFail(status);
        }
    }

    @Override
    protected void onCancelled() {
    }
}
