/*
 * Read-only record of one sent short message with four getters; the class has no constructor or
 * setters, so nothing in it assigns a field.
 */
package com.eltelix.edu.teacher.shortmsg.data;

/**
 * One sent short message; createTime is in seconds.
 */
public class ShortMsg {
    private String id;
    private String content;
    /**
     * In seconds, so multiply by 1000 before comparing with millisecond clocks.
     */
    private long createTime;
    private String fullReceiver;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFullReceiver() {
        return fullReceiver;
    }
}
