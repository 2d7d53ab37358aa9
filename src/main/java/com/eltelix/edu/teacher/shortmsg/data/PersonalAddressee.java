/*
 * Implements Addressee with five server fields (id, avatar, two names, service flag) and three
 * transient client fields that a selection list sets and reads back. Only checked, groupId and
 * position have setters, so the server fields cannot be changed through this class's methods. The
 * transient fields are skipped by serialization and start as false, null and 0.
 */
package com.eltelix.edu.teacher.shortmsg.data;

/**
 * A parent or teacher who can receive a message. checked, groupId and position are client state.
 */
public class PersonalAddressee implements Addressee {
    private String id;
    private String avatarUrl;
    private String realName;
    private String nickName;
    private boolean hasService;
    private transient boolean checked;
    private transient String groupId;
    private transient int position;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public boolean isHasService() {
        return hasService;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void setGroupId(String id) {
        this.groupId = id;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * setPostion keeps the interface's spelling and stores into position, which getPosition
     * returns.
     */
    @Override
    public void setPostion(int postion) {
        this.position = postion;
    }
}
