// Stand-in for the Easemob chat SDK's EMMessage: a text message with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    private final String content;
    private final String to;
    private final Map<String, String> attributes = new HashMap<>();
    private boolean unread;
    private Direct direct = Direct.SEND;

    private EMMessage(String content, String to) {
        this.content = content;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(content, username);
    }

    public String getContent() {
        return content;
    }

    public String getTo() {
        return to;
    }

    /**
     * Only string values are kept, whereas the SDK's setAttribute also takes int, long, boolean
     * and JSON values.
     */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Direct direct() {
        return direct;
    }
}
