// Stand-in for Baidu push's PushConstants: the broadcast a pass-through message arrives with.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";
}
