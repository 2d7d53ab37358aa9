package com.eltelix.edu.teacher.constants;

/**
 * Commands posted on the EventBus between the IM service, the lists and the screens.
 */
public class ImCommonConstants {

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
