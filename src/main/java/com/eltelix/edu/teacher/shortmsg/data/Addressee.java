/*
 * Contract for one message recipient, giving its check state, owning group id and a list position
 * used for ordering.
 */
package com.eltelix.edu.teacher.shortmsg.data;

public interface Addressee {

    String getId();

    String getAvatarUrl();

    String getRealName();

    String getNickName();

    boolean isHasService();

    boolean isChecked();

    void setChecked(boolean isChecked);

    String getGroupId();

    void setGroupId(String id);

    int getPosition();

    void setPostion(int postion);


}
