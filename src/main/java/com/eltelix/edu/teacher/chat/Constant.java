/*
 * Holds string keys for chat broadcasts, list-entry usernames and account states. It extends
 * EaseConstant so the library's constants can also be reached through this class.
 */
package com.eltelix.edu.teacher.chat;

import com.hyphenate.easeui.EaseConstant;

/**
 * 常量
 */
public class Constant extends EaseConstant {

    //动态添加的demo广播
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    //动态添加的demo广播
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    //新朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    //群聊
    //chatroom
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * Like GROUP_USERNAME, a fixed username-style key with the item_ prefix.
     */
    public static final String CHAT_ROOM = "item_chatroom";

    // account be removed
    public static final String ACCOUNT_REMOVED = "account_removed";

    // account forbidden
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
    // account kicked
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    // 账号冲突
    public static final String ACCOUNT_CONFLICT = "conflict";
    /**
     * A key that names a message attribute, unlike the user and state keys around it.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String CHAT_ROBOT = "item_robots";

}
