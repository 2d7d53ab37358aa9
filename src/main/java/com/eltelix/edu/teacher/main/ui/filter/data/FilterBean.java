package com.eltelix.edu.teacher.main.ui.filter.data;

/**
 * One choice of a filter list: the name shown and the code sent to the server.
 */
public class FilterBean {
    protected String name;
    protected String code;

    public FilterBean() {
    }

    public FilterBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
