package com.eltelix.edu.teacher.shortmsg.data;

import java.util.List;

/**
 * A page of short messages: {code, offset, data}.
 */
public class ShortMsgList {
    private int code;
    private int offset;
    private List<ShortMsg> data;

    public int getCode() {
        return code;
    }

    public int getOffset() {
        return offset;
    }

    public List<ShortMsg> getData() {
        return data;
    }
}
