/*
 * A class offered for selection, with its id and name and a flag marking whether it is picked.
 */
package com.eltelix.edu.teacher.homework;

import java.io.Serializable;

/**
 * A class that can be picked; checked marks it as chosen.
 */
public class ClassItem implements Serializable {
    private String classId;
    private String className;
    /**
     * False until setChecked is called, so a new or parsed item starts unpicked.
     */
    private boolean checked;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
