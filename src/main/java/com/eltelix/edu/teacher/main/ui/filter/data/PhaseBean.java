/*
 * FilterBean subtype whose constructor sets the inherited name and code fields directly; setCode
 * only delegates.
 */
package com.eltelix.edu.teacher.main.ui.filter.data;

public class PhaseBean extends FilterBean {
    public PhaseBean(String name, String code) {
        this.name =name;
        this.code =code;
    }

    @Override
    public void setCode(String code) {
        super.setCode(code);
    }
}
