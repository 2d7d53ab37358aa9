package com.eltelix.edu.teacher.shortmsg.data;

import java.util.List;

/**
 * Grades of a school that can receive a message: {code, data}.
 */
public class GradeAddrList {
    private int code;
    private List<GradeAddressee> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<GradeAddressee> getData() {
        return data;
    }

    public void setData(List<GradeAddressee> data) {
        this.data = data;
    }
}
