/*
 * Holds a reply made of a status code and the members of one recipient group. isfromCache is
 * transient, so serialization skips it, it starts false, and only the client sets it.
 */
package com.eltelix.edu.teacher.shortmsg.data;

import java.util.List;

/**
 * Members of one recipient group: {code, data}; isfromCache is set on the client.
 */
public class PersonalAddrList {
    private int code;
    private List<PersonalAddressee> data;
    private transient boolean isfromCache;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<PersonalAddressee> getData() {
        return data;
    }

    public void setData(List<PersonalAddressee> data) {
        this.data = data;
    }

    public boolean isfromCache() {
        return isfromCache;
    }

    public void setIsfromCache(boolean isfromCache) {
        this.isfromCache = isfromCache;
    }
}
