package com.eltelix.edu.teacher.constants;

/**
 * Commands posted on the EventBus between the IM service, the lists and the screens.
 */
public class ImCommonConstants {

    /** XMPP domain of every address (system property eltelix.xmpp.domain); host and port: see CzingConnectionManager. */
    public static final String XMPP_DOMAIN = System.getProperty("eltelix.xmpp.domain", "im.example");
    /** domain of the chat rooms ("qz_<group id>@" + this) */
    public static final String CONFERENCE_DOMAIN = "conference." + XMPP_DOMAIN;

    public enum IM_COMMANDS {
        LOGIN,
        CONNECTIONSUCCESS,
        CONNECTIONCLOSED,
        CONNECTIONCONFLICT,
        UPDATENOTICE,
        UPDATERECENTMESSAGE_RESULT,
        UPDATECONTRACT,
        UPDATENEWFRIEND,
        CONTRACT_GET,
        CONTRACT_FRIENDS_GET,
        CONTRACT_UPDATE_UI,
        CONTRACT_GROUPS_UPDATE_UI,
        FOLLOWINGS_UPDATE_UI,
        GROUP_ADD_SUCCESS,
        GROUP_ADD_FAIL,
        GROUP_DELETE_SUCCESS,
        GROUP_DELETE_FAIL,
        DELETE_USER_FROM_GROUP_SUCCESS,
        DELETE_USER_FROM_GROUP_FAIL,
        UPDATE_CLASS_NOTICE,
        UPDATE_VOTE,
        UPDATE_HOMEWORK_FEEDBACK,
        UPDATE_MY_INFO,
        SWITCH_CHILDREN_UPDATE
    }
}
