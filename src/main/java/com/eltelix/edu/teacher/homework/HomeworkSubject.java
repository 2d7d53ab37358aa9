package com.eltelix.edu.teacher.homework;

import java.util.List;

/**
 * A subject the teacher teaches, with the classes it is taught in (parsed by Gson from the
 * subjects-by-teacher list).
 */
public class HomeworkSubject {
    private String subjectId;
    private String subjectName;
    private String subjectCode;
    private List<ClassItem> classList;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public List<ClassItem> getClassList() {
        return classList;
    }
}
