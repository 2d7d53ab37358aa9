/*
 * Holds a reply made of a status code and a list of recipient groups. isfromCache is transient, so
 * Java serialization skips it and it starts false; the client sets it to tell cached data from
 * fresh.
 */
package com.eltelix.edu.teacher.shortmsg.data;

import java.util.List;

/**
 * Recipient groups (classes or teacher groups): {code, data}; isfromCache is set on the client.
 */
public class PersonalAddrGroupList {
    private int code;
    private List<PersonalAddrGroup> data;
    private transient boolean isfromCache;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<PersonalAddrGroup> getData() {
        return data;
    }

    public void setData(List<PersonalAddrGroup> data) {
        this.data = data;
    }

    public boolean isfromCache() {
        return isfromCache;
    }

    public void setIsfromCache(boolean isfromCache) {
        this.isfromCache = isfromCache;
    }
}
