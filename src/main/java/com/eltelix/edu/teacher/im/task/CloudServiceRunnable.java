/*
 * Runs the login-time sync. It fetches the user's profile by account, fills the application's
 * shared UserBean and resolves an avatar URL. For platforms containing "edu" it then pulls
 * visitor, follower and following lists plus circle (type 0) and class (type 2) groups from the
 * SNS host. Each list is handed to its own task through ThreadPoolManager.addSingleAsyncTask:
 * FollowingsRunnable with codes "2", "1" and "0", then GroupsRunnable, then one
 * GroupMemberRunnable per group. The network requests run in sequence on this thread, and storage
 * happens in those queued tasks. JSON errors post CONTRACT_GET on the default EventBus.
 */
package com.eltelix.edu.teacher.im.task;

import android.content.Context;
import android.util.Log;

import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.data.SnsService;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.model.GroupsBean;
import com.eltelix.edu.teacher.model.MemberBean;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceRunnable implements Runnable {
    private static final String TAG = CloudServiceRunnable.class.getSimpleName();
    public static Map<String,MultiUserChat> mutiChatMap=new HashMap<String,MultiUserChat>();
    /**
     * Fixed paging for getAllCircleAndClassByType: page 1 with a limit of 1000 per type, and no
     * further pages are requested.
     */
    private int pageNo = 1;
    private int pageSize = 1000;
    String user;
    private Context mContext;

    public CloudServiceRunnable(Context context, String user) {
        this.user = user;
        this.mContext = context;
    }

    @Override
    public void run() {
        // Only JSONException is caught, so a missing profile key ends the sync and posts
        // CONTRACT_GET, with any tasks queued before that point left in place.
        try {

            StringBuffer loginUrl = new StringBuffer(EduURLConstant.PERSON_URL);
            loginUrl.append(user);
            Log.d(TAG, "user/profile/edu:" + loginUrl.toString());
            /************** 登录获取用户信息 ******************/
            String loginResult = RestWebserviceUtil.getMethod(loginUrl.toString());
            // A null profile response ends the run without posting any event.
            if (loginResult != null) {
                JSONObject object = new JSONObject(loginResult);
                // The profile sits under getUserByResult. Each getString below throws if its key
                // is absent, which aborts the run before the avatar and contact steps.
                JSONObject  resultJsonObject = object.getJSONObject("getUserByResult");
                Log.d(TAG, "resultJsonObject:" + resultJsonObject.toString());
                // This is the application's shared UserBean, so the setters update the signed-in
                // user in place for every other reader; getUserBean() must return a non-null bean
                // here.
                UserBean userBean = ((EleduApplication)mContext.getApplicationContext()).getUserBean();
                userBean.setId(resultJsonObject.getString("ID"));
                userBean.setAccount(resultJsonObject.getString("Account"));
                userBean.setEmail(resultJsonObject.getString("Email"));
                userBean.setUserName(resultJsonObject.getString("DisplayName"));
                userBean.setMobile(resultJsonObject.getString("Mobile"));
                userBean.setPlatform(resultJsonObject.getString("Platform"));
                // These credentials come from constants, not from the response, and are the same
                // oauth token and secret passed to every SNS request below.
                userBean.setOauthName(EduURLConstant.oauthName);
                userBean.setOauthPassword(EduURLConstant.oauthPassword);
                String imgString = null;
                /************** 登录成功拼接获取头像url ******************/
                String imgUrl = EduURLConstant.AVATAR_IMG_URL + user + "&size=middle";
                imgString = RestWebserviceUtil.getMethod(imgUrl);
                if(imgString != null){
                    if(imgString.startsWith("http")){
                        Log.d(TAG, "----avatar----" + imgString);
                    }else{
                        imgString = EduURLConstant.DEFAULT_AVATAR_URL;
                    }
                }else{
                    imgString = EduURLConstant.DEFAULT_AVATAR_URL;
                }

                userBean.setPhoto(imgString);
                Log.d(TAG,"userBean" +userBean.toString());
                Log.d(TAG,"userId"+userBean.getId());
                Log.d(TAG,"platform"+userBean.getPlatform());

                // This is a substring test on the platform string. When it fails, the run ends
                // after the profile with no contact or group sync.
                if (userBean.getPlatform().contains("edu")) {
                    String account = userBean.getAccount();
                    userBean.getUserName();
                    // Each list is queued for storage right after it is fetched and before the
                    // next request. The type code is written into every stored row, so visitors
                    // are tagged "2", followers "1" and followings "0".
                    List<MemberBean> visitorList = SnsService.getVisitor(account,
                            EduURLConstant.oauthName, EduURLConstant.oauthPassword);
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new FollowingsRunnable(visitorList, "2"));

                    List<MemberBean> followerList = SnsService.getFollower(account,
                            EduURLConstant.oauthName, EduURLConstant.oauthPassword);
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new FollowingsRunnable(followerList, "1"));

                    List<MemberBean> followingList = SnsService.getFollowing(account,
                            EduURLConstant.oauthName, EduURLConstant.oauthPassword);
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new FollowingsRunnable(followingList, "0"));

                    Log.i(TAG, "---------------------------visitorList.szie()=" + visitorList.size());
                    Log.i(TAG, "---------------------------followerList.szie()=" + followerList.size());
                    Log.i(TAG, "---------------------------followingList.szie()=" + followingList.size());

                    // Circles are added first and classes after them. The fetch method returns an
                    // empty list on failure, so a failed type only makes the merged list shorter.
                    List<GroupsBean> qunList = new ArrayList<GroupsBean>();
                    List<GroupsBean> circleList = getAllCircleAndClassByType(account, EduURLConstant.oauthName,
                            EduURLConstant.oauthPassword,0);
                    List<GroupsBean> classList = getAllCircleAndClassByType(account, EduURLConstant.oauthName,
                            EduURLConstant.oauthPassword,2);
                    if (circleList != null && circleList.size() > 0) {
                        qunList.addAll(circleList);
                    }
                    if (classList != null && classList.size() > 0) {
                        qunList.addAll(classList);
                    }
                    // GroupsRunnable receives the same list object that the loop below goes on to
                    // iterate.
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new GroupsRunnable(qunList));

                    Log.i(TAG, "---------------------------qunList.szie()=" + qunList.size());

                    for (GroupsBean gBean : qunList) {
                        String ID = gBean.getId();
                        // Only page 0 with a limit of 100 is requested per group. Each group's
                        // members are queued as a separate GroupMemberRunnable that carries the
                        // group ID and name.
                        List<MemberBean> mebmberBeans = getCirleMember(ID, 0, 100,
                                account, EduURLConstant.oauthName, EduURLConstant.oauthPassword);
                        Log.i(TAG, "---------------------------mebmberBeans.szie()=" + mebmberBeans.size());
                        ThreadPoolManager.getInstance().addSingleAsyncTask(new GroupMemberRunnable(mebmberBeans, ID, gBean.getName()));
                    }
                }
            }
        } catch (JSONException e) {
            // Network failures that yield null responses never reach this block, so they post no
            // event.
            Log.e("login", e.getMessage());
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
        }
    }


    /**
     * 获取圈子及班级
     **/
    public List<GroupsBean> getAllCircleAndClass(String account, String oauth_token,
                                                 String oauth_token_secret) {
        // Returns an empty list when the response is null or its code is not 1. If parsing fails
        // partway, entries parsed before the error stay in the returned list and CONTRACT_GET is
        // posted.
        List<GroupsBean> list = new ArrayList<GroupsBean>();
        StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
        sbUrl.append("/api/group/getMyQun?");
        sbUrl.append("oauth_token=" + oauth_token);
        sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
        sbUrl.append("&account=" + account);
        sbUrl.append("&format=json");
        // the query string carries the oauth secret, so only the endpoint is logged
        Log.d(TAG, "url" + EduURLConstant.SNS_HOST + "/api/group/getMyQun");
        try {
            String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
            if (resultString != null) {
                Log.v(TAG, "object:" + resultString.toString());
                JSONObject object = new JSONObject(resultString);
                int code = object.getInt("code");
                // The value is discarded, but a missing msg key still throws and aborts the parse.
                object.getString("msg");
                // Only code 1 counts as success; any other code returns an empty list without
                // posting an event.
                if (code == 1) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObject = (JSONObject) array.get(i);
                        GroupsBean bean = new GroupsBean();
                        String cId = itemObject.getString("id");
                        String cirecleName = itemObject.getString("title");
                        String circleLogo = itemObject.getString("logo");
                        // The numeric type is stored in string form, so 2 becomes "2", the form
                        // the contract tasks compare against.
                        String circleType = itemObject.getInt("type") + "";
                        bean.setTag("1");
                        bean.setId(cId);
                        bean.setName(cirecleName);
                        bean.setLogo(circleLogo);
                        bean.setType(circleType);
                        list.add(bean);
                        Log.v(TAG, "lassId:" + cId);
                        Log.v(TAG, "className:" + cirecleName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
        }

        return list;
    }

    // 按类型获取圈子及班级
    public List<GroupsBean> getAllCircleAndClassByType(String account, String oauth_token,
                                                 String oauth_token_secret,int type) {
        // Same request pattern as above, sent to /api/group/myGroup with page, limit and type
        // added. Here the items are nested one level deeper, under data.data.
        List<GroupsBean> list = new ArrayList<GroupsBean>();
        StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
        sbUrl.append("/api/group/myGroup?");
        sbUrl.append("oauth_token=" + oauth_token);
        sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
        sbUrl.append("&account=" + account);
        sbUrl.append("&format=json");
        sbUrl.append("&page="+pageNo);
        sbUrl.append("&limit="+pageSize);
        sbUrl.append("&type="+type);
        sbUrl.append("&k="+"");
        // the query string carries the oauth secret, so only the endpoint is logged
        Log.d(TAG, "url" + EduURLConstant.SNS_HOST + "/api/group/myGroup");
        try {
            String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
            if (resultString != null) {
                Log.v(TAG, "object:" + resultString.toString());
                JSONObject object = new JSONObject(resultString);
                int code = object.getInt("code");
                object.getString("msg");
                if (code == 1) {
                    // getJSONObject throws JSONException when data is missing or not an object,
                    // which sends the call to the catch block.
                    JSONObject jsonObject = object.getJSONObject("data");
                    if(jsonObject!=null){
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObject = (JSONObject) array.get(i);
                            GroupsBean bean = new GroupsBean();
                            String cId = itemObject.getString("id");
                            String cirecleName = itemObject.getString("name");
                            String circleLogo = itemObject.getString("logo");
                            bean.setTag("1");
                            bean.setId(cId);
                            bean.setName(cirecleName);
                            bean.setLogo(circleLogo);
                            // The type comes from the request argument rather than from the item,
                            // so circles are stored as "0" and classes as "2";
                            // ContractGroupRunnable and ContractCircleRunnable filter on these
                            // values.
                            bean.setType(type+"");
                            list.add(bean);
                            Log.v(TAG, "lassId:" + cId);
                            Log.v(TAG, "className:" + cirecleName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
        }

        return list;
    }

    /**
     * 获取圈子成员
     */
    public static List<MemberBean> getCirleMember(String gid, int pageStart,
                                                  int pageLimt, String account, String oauth_token, String oauth_token_secret) {
        List<MemberBean> list = new ArrayList<MemberBean>();
        // Members are keyed by uid so that someone listed under several roles appears only once in
        // the result.
        HashMap<String, MemberBean> memberMap = new HashMap<String, MemberBean>();
        StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
        sbUrl.append("/api/group/myGroupMember?");
        sbUrl.append("gid=" + gid);
        sbUrl.append("&page=" + pageStart);
        sbUrl.append("&limit=" + pageLimt);
        sbUrl.append("&oauth_token=" + oauth_token);
        sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
        sbUrl.append("&account=" + account);
        sbUrl.append("&format=json");
        // the query string carries the oauth secret, so only the endpoint is logged
        Log.d("circcleMemberurl", EduURLConstant.SNS_HOST + "/api/group/myGroupMember?gid=" + gid);
        try {
            String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
            if (resultString != null) {
                Log.v("====circle member====", resultString.toString());
                JSONObject object = new JSONObject(resultString);
                int code = object.getInt("code");
                object.getString("msg");
                if (code == 1) {
                    JSONObject dataObj = object.getJSONObject("data");
                    if(dataObj!=null){
                        // Each role array is read with optJSONArray, so an absent role is simply
                        // skipped. The arrays are merged in the order parent, teacher, data,
                        // child, and a later entry with the same uid replaces the earlier one; for
                        // example, a uid listed under both teacher and child keeps its child
                        // record.
                        JSONArray parent = dataObj.optJSONArray("parent");//家长
                        add(parent, memberMap);
                        JSONArray teacher = dataObj.optJSONArray("teacher");//老师
                        add(teacher, memberMap);
                        JSONArray data = dataObj.optJSONArray("data");
                        add(data, memberMap);
                        JSONArray child = dataObj.optJSONArray("child");
                        add(child, memberMap);
                        // HashMap values have no defined order, so the returned list does not
                        // follow the server's order.
                        list.addAll(memberMap.values());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.CONTRACT_GET);
        }

        return list;
    }

    /**
     * Converts each object in the array into a MemberBean and puts it into memberMap under its
     * uid. A null array and any non-object element are skipped, and optString is used for every
     * field, so absent fields do not throw.
     */
    static void add(JSONArray array, HashMap<String, MemberBean> memberMap) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject member = array.optJSONObject(i);
                if (member != null) {
                    MemberBean bean = new MemberBean();
                    String uid = member.optString("uid");
                    String uName = member.optString("uname");
                    String accountStr = member.optString("account");
                    String avatar = member.optString("avatar_small");
                    String realName = member.optString("name");
                    String gNickName = member.optString("qm_uname");
                    String sex = member.optString("sex");
                    String user_guid = member.optString("user_guid");
                    String location = member.optString("location");
                    String email = member.optString("email");
                    bean.setUid(uid);
                    bean.setuName(uName);
                    bean.setgNickName(gNickName);
                    bean.setAccount(accountStr);
                    bean.setUserId(user_guid);
                    bean.setAvatar(avatar);
                    bean.setEmail(email);
                    bean.setLocation(location);
                    bean.setRealName(realName);
                    // The XMPP ID is the account plus "@" and the XMPP domain, the same form that
                    // run() and the admin tasks use for the signed-in user.
                    bean.setXid(accountStr+"@"+ImCommonConstants.XMPP_DOMAIN);
                    bean.setSex(sex);
                    memberMap.put(uid, bean);
                }
            }
        }
    }
}
