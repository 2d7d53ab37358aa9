/*
 * Keeps the device's push tags in line with the school and class ids of the logged-in account, for
 * both PushManager and JPush. The ids come from the server through getChildrenSchoolClass, called
 * inside a task on the shared thread pool. Clearing takes two steps: notifyClearTags raises a flag
 * and asks for the current tag list, then ClearTagsIfNecessary, given that list, deletes those
 * tags. If notifyUpdateTags raised the second flag, it then adds fresh tags. The static flags are
 * shared by all callers.
 */
package com.eltelix.edu.teacher.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.android.pushservice.PushManager;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.model.UserBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushTagMgr {

    private static final String TAG = PushTagMgr.class.getSimpleName().toString();

    /**
     * This is raised by notifyClearTags and consumed and reset by ClearTagsIfNecessary, so one
     * list request leads to at most one delete.
     */
    private static boolean isNeedClearTagsWhenOnlist = false;

    /**
     * This is raised by notifyUpdateTags and acted on only inside a pending clear in
     * ClearTagsIfNecessary.
     */
    private static boolean isNeedAddNewTagsAfterClear = false;

    /**
     * setTagsHasClear sets this and addNewTagIfNecessary reads it; nothing in this class resets
     * it.
     */
    private static boolean isNecessary = false;

    //无法实例化，也无需实例化
    private PushTagMgr(){}

    public static void setTagsHasClear(boolean necessary) {
        isNecessary = necessary;
    }

    public static void notifyClearTags(Context context) {
        isNeedClearTagsWhenOnlist = true;
        PushManager.listTags(context);
    }

    public static void notifyUpdateTags(Context context) {
        // The add flag must be raised before the clear starts so that the tag list response
        // triggers both the delete and the re-add.
        isNeedAddNewTagsAfterClear = true;
        notifyClearTags(context);
    }

    public static void addNewTagIfNecessary(Context context) {
        if (isNecessary)
            addNewTag(context);
    }

    public static void addNewTag(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This runs on the thread pool because getChildrenSchoolClass returns the HTTP
                // response body directly, which blocks until the server answers.
                UserBean userBean = EleduApplication.getInstance().getUserBean();
                JSONArray schoolClassArray = getChildrenSchoolClass(userBean.getAccount());
                if (schoolClassArray != null) {
                    // A set removes duplicate ids. For example, two classes in the same school
                    // give two class tags but only one school tag.
                    Set<String> idSet = new HashSet<String>();
                    for (int i = 0; i < schoolClassArray.length(); i++) {
                        try {
                            JSONObject obj = (JSONObject) schoolClassArray.get(i);
                            // getString throws if a key is missing, and the catch is per element.
                            // An entry lacking school_id therefore adds neither id, and the loop
                            // goes on with the next entry.
                            String classid = obj.getString("class_id");
                            String schoolid = obj.getString("school_id");
                            if (classid != null) {
                                idSet.add(classid);
                            }
                            if (schoolid != null) {
                                idSet.add(schoolid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The set is copied into a list because PushManager.setTags is called with a
                    // List.
                    List<String> list = new ArrayList<>();
                    list.addAll(idSet);
                    Log.i(TAG, "---添加标签--" + idSet);
                    PushManager.setTags(context,list);
                }
            }
        };

        ThreadPoolManager.getInstance().addAsyncTask(runnable);
    }

    public static void addJPushNewTag(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The JPush registration id is first registered with the backend through
                // UnitPushPlatform.register, then the tags are set for it.
                String registrationID = JPushInterface.getRegistrationID(context);
                UnitPushPlatform.register("my_t", registrationID);
                UserBean userBean = EleduApplication.getInstance().getUserBean();
                JSONArray schoolClassArray = getChildrenSchoolClass(userBean.getAccount());
                if (schoolClassArray != null) {
                    Set<String> idSet = new HashSet<String>();
                    for (int i = 0; i < schoolClassArray.length(); i++) {
                        try {
                            JSONObject obj = (JSONObject) schoolClassArray.get(i);
                            String classid = obj.getString("class_id");
                            String schoolid = obj.getString("school_id");
                            if (classid != null) {
                                // Dashes are stripped from each id before it becomes a JPush tag,
                                // for example "a-b" becomes "ab".
                                idSet.add(classid.replace("-", ""));
                            }
                            if (schoolid != null) {
                                idSet.add(schoolid.replace("-", ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i(TAG, "---添加标签--" + idSet);
                    JPushInterface.setTags(context, idSet, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            // The result code and tag set are only logged; a failed tag update is
                            // not retried.
                            Log.i(TAG, "i--" + i + ",s=" + s + ",set=" + set);

                        }
                    });
                }
            }
        };

        ThreadPoolManager.getInstance().addAsyncTask(runnable);
    }


    /**
     * 根据账号获取该账号所在的班级和学校
     *
     * @param account
     * @return JSONArray格式，包含班级id 和学校id；失败时为null
     */
    public static JSONArray getChildrenSchoolClass(String account) {
        JSONArray object = null;
        // The account is appended to the base URL as is, with no encoding.
        StringBuffer sbUrl = new StringBuffer(EduURLConstant.classAndSchoolUrl);
        sbUrl.append(account);

        Log.d(TAG, "url==" + sbUrl.toString());
        try {
            String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
            if (resultString != null) {
                Log.v(TAG, "-------------object:" + resultString.toString());
                JSONObject obj = new JSONObject(resultString);
                // Only a response with code 1 yields data.data. A null response, any other code or
                // a JSON parse error all return null, and callers treat null as "no tags".
                if (obj.getInt("code") == 1) {
                    object = obj.getJSONObject("data").getJSONArray("data");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * The caller passes the tags the push service listed after notifyClearTags. All of them are
     * deleted, and both flags are reset so that later list responses do nothing.
     */
    public static void ClearTagsIfNecessary(Context context, List<String> tags) {
        if (isNeedClearTagsWhenOnlist) {
            PushManager.delTags(context, tags);
            isNeedClearTagsWhenOnlist = false;
            if (isNeedAddNewTagsAfterClear) {
                // addNewTag only queues a task, so the new tags are set after this delete call has
                // been issued.
                addNewTag(context);
                isNeedAddNewTagsAfterClear = false;
            }
        }
    }

}
