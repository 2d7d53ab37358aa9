package com.eltelix.edu.teacher.im.manager;

/**
 * Holds the screen to tell when a chat's history has been cleared.
 */
public class MsgClearManager {

    public static OnMsgClearListener listener;

    public interface OnMsgClearListener {
        void onMsgClear();
    }
}
