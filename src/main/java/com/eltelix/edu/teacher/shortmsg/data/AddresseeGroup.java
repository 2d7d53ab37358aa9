/*
 * Contract for a recipient group, giving its selection and current flags and a position used to
 * order cached groups.
 */
package com.eltelix.edu.teacher.shortmsg.data;

public interface AddresseeGroup {

    String getId();

    void setId(String classId);

    String getName();

    void setName(String name);
    boolean isHasSelected();

    void setHasSelected(boolean hasSelected);

    boolean isCurrent();

    void setCurrent(boolean current);

    int getPosition();

    void setPostion(int postion);

}
