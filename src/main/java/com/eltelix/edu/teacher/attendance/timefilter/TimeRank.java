package com.eltelix.edu.teacher.attendance.timefilter;

/**
 * One attendance period of the school: its id and the "start~end" label shown in the filter.
 */
public class TimeRank {
    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
