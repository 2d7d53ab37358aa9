/*
 * Fetches three member lists from the SNS service. The public methods differ only in the path
 * segment they pass to getUsers, which builds the request URL, does a GET and maps each JSON
 * member to a MemberBean. Every path returns a list, never null; errors only shorten it.
 */
package com.eltelix.edu.teacher.im.data;

import android.util.Log;

import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.main.util.RestWebserviceUtil;
import com.eltelix.edu.teacher.model.MemberBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's visitors, followers and followings from the SNS service
 * (SNS_HOST api/user/visitors|followers|followings, code 1, data [member]). Empty on any failure.
 */
public class SnsService {
    private static final String TAG = SnsService.class.getSimpleName();

    public static List<MemberBean> getVisitor(String account, String oauthToken, String oauthTokenSecret) {
        return getUsers("visitors", account, oauthToken, oauthTokenSecret);
    }

    public static List<MemberBean> getFollower(String account, String oauthToken, String oauthTokenSecret) {
        return getUsers("followers", account, oauthToken, oauthTokenSecret);
    }

    public static List<MemberBean> getFollowing(String account, String oauthToken, String oauthTokenSecret) {
        return getUsers("followings", account, oauthToken, oauthTokenSecret);
    }

    private static List<MemberBean> getUsers(String kind, String account, String oauthToken, String oauthTokenSecret) {
        List<MemberBean> list = new ArrayList<MemberBean>();
        // The token, secret and account are appended as given, followed by format=json; for kind
        // "followers" the path is api/user/followers.
        String url = EduURLConstant.SNS_HOST + "api/user/" + kind + "?oauth_token=" + oauthToken
                + "&oauth_token_secret=" + oauthTokenSecret + "&account=" + account + "&format=json";
        String result = RestWebserviceUtil.getMethod(url);
        // No response gives an empty list.
        if (result == null) {
            return list;
        }
        try {
            JSONObject object = new JSONObject(result);
            // Any code other than 1 counts as failure and gives an empty list, even if data is
            // present.
            if (object.getInt("code") != 1) {
                return list;
            }
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject member = array.getJSONObject(i);
                MemberBean bean = new MemberBean();
                // optString yields "" for a missing key, so absent fields become empty strings,
                // not null.
                bean.setUid(member.optString("uid"));
                bean.setuName(member.optString("uname"));
                bean.setAccount(member.optString("account"));
                bean.setAvatar(member.optString("avatar_small"));
                bean.setRealName(member.optString("name"));
                bean.setEmail(member.optString("email"));
                bean.setSex(member.optString("sex"));
                // The chat address is the account at the XMPP domain; a member without an account
                // gets just "@" plus the domain.
                bean.setXid(member.optString("account") + "@" + ImCommonConstants.XMPP_DOMAIN);
                list.add(bean);
            }
        } catch (JSONException e) {
            // A parse error stops the loop but keeps the members read before it, so the list may
            // be partial.
            Log.e(TAG, kind + ": " + e.getMessage());
        }
        return list;
    }
}
