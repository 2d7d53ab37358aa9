package com.eltelix.edu.teacher.chat.utils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.eltelix.edu.teacher.R;

public class PushMsgHelper {

    public static final String TYPE = "type";

    public static final String ADMIN = "admin";
    public static final String HOMEWORK_NOTICE = "push_msg_homework";
    public static final String CLASS_NOTICE = "push_msg_class_notice";
    public static final String SCHOOL_NOTICE = "push_msg_school_notice";
    public static final String PERFORMANCE_NOTICE = "push_msg_achievement";
    public static final String ATTENDANCE_NOTICE = "push_msg_attendance";
    public static final String LEAVE_NOTICE = "push_msg_leave";
    public static final String CMS = "push_msg_cms";

    public static final String MSG_NEW_FRIEND = "msg_new_friend";

    /**
     * Maps a push type code to a local conversation account. Several codes share one account; e.g.
     * "0", "5", "6" and "11" all go to HOMEWORK_NOTICE. Any unlisted code falls back to ADMIN.
     */
    private static String getAccount(String type) {
        String account;
        // Type must not be null, since a switch on a String calls hashCode.
        switch (type) {
            case "0"://作业通知
            case "5":
            case "6":
            case "11":
                account = HOMEWORK_NOTICE;
                break;
            case "1"://班级通知
            case "13":
                account = CLASS_NOTICE;
                break;
            case "2"://学校通知
                account = SCHOOL_NOTICE;
                break;
            case "3"://成绩通知
                account = PERFORMANCE_NOTICE;
                break;
            case "4"://考勤通知
                account = ATTENDANCE_NOTICE;
                break;
            case "7"://请假通知
                account = LEAVE_NOTICE;
                break;
            case "12"://最新新闻
                account = CMS;
                break;
            // The new-friend type is matched by its own text and passes through unchanged.
            case MSG_NEW_FRIEND:
                account = MSG_NEW_FRIEND;
                break;
            default:
                account = ADMIN;
        }
        return account;
    }

    /**
     * Title and icon for each conversation account. "of" returns DEFAULT for any unlisted value,
     * and "contains" tells whether that fallback would apply.
     */
    public enum MsgType {
        DEFAULT(ADMIN, "系统通知", R.drawable.msg_tongzhi),
        MSG_NEW_FRIEND(PushMsgHelper.MSG_NEW_FRIEND, "新朋友", R.drawable.msg_newfriend),
        HOMEWORK_NOTICE(PushMsgHelper.HOMEWORK_NOTICE, "作业通知", R.drawable.ic_msg_homework_notice),
        CLASS_NOTICE(PushMsgHelper.CLASS_NOTICE, "班级通知", R.drawable.ic_msg_class_notice),
        SCHOOL_NOTICE(PushMsgHelper.SCHOOL_NOTICE, "学校通知", R.drawable.ic_msg_school_notice),
        PERFORMANCE_NOTICE(PushMsgHelper.PERFORMANCE_NOTICE, "成绩通知", R.drawable.ic_msg_achivement_notice),
        ATTENDANCE_NOTICE(PushMsgHelper.ATTENDANCE_NOTICE, "考勤通知", R.drawable.ic_msg_attendence_notice),
        LEAVE_NOTICE(PushMsgHelper.LEAVE_NOTICE, "请假通知", R.drawable.icon_ask_for_leave),
        CMS("12", "最新新闻", R.drawable.ic_msg_news_notice);

        private String value;
        private String title;
        private int icon;

        MsgType(String value, String title, int icon) {
            this.value = value;
            this.title = title;
            this.icon = icon;
        }

        public String getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public static MsgType of(String value) {
            for (MsgType type : MsgType.values()) {
                // Matching is exact and case-sensitive. A null argument matches nothing and yields
                // DEFAULT, because equals is called on the stored value.
                if (type.getValue().equals(value)) {
                    return type;
                }
            }

            return DEFAULT;
        }

        public static boolean contains(String value) {
            boolean result = false;
            for (MsgType type : MsgType.values()) {
                if (type.getValue().equals(value)) {
                    result = true;
                    break;
                }
            }

            return result;
        }
    }

    public static void showNewFriends2ConversationList(String content) {

        show2ConversationList(content, MSG_NEW_FRIEND);

    }


    /**
     * Builds a text message on this device and marks it received and unread, so it shows as an
     * incoming, unread entry in the conversation list.
     */
    public static void show2ConversationList(String content, String msgType) {
        // 创建消息
        EMMessage msg = EMMessage.createTxtSendMessage(content, getAccount(msgType));
        // Keeps the original type code on the message, because the account alone merges several
        // codes.
        msg.setAttribute(TYPE, msgType);
        msg.setUnread(true);
        msg.setDirection(EMMessage.Direct.RECEIVE);
        // 将消息加入会话
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(getAccount(msgType), EMConversation.EMConversationType.Chat, true);
        conversation.appendMessage(msg);
    }

}
