/*
 * Holds one lesson's name, its id and its book's id as plain strings with get and set access and
 * no checks, so each field is null until set.
 */
package com.eltelix.edu.teacher.main.entity;

/**
 * One lesson of a unit in the book/unit/lesson picker.
 */
public class CourseEntity {
    private String courseName;
    private String courseId;
    private String bookId;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
