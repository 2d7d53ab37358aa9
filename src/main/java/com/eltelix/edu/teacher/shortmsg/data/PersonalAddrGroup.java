/*
 * Gson-mapped recipient group whose id and name each accept two JSON keys, with UI flags and a
 * sort position.
 */
package com.eltelix.edu.teacher.shortmsg.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonalAddrGroup implements AddresseeGroup {

    /**
     * Gson fills id from either "id" or "classId", and name from "name" or "groupName", so both
     * response shapes map here.
     */
    @SerializedName(value = "id", alternate = "classId")
    private String id;
    @SerializedName(value = "name", alternate = "groupName")
    private String name;
    @Expose
    private boolean hasSelected;
    @Expose
    private boolean isCurrent;
    /**
     * Sort key, in ascending order, for the cached groups that ShortMsgRepository.loadGroupCache
     * returns.
     */
    private int position;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String classId) {
        this.id = classId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isHasSelected() {
        return hasSelected;
    }

    @Override
    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    @Override
    public boolean isCurrent() {
        return isCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPostion(int postion) {
        this.position = postion;
    }

}
