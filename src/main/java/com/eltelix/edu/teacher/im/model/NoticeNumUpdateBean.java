/*
 * Holds seven unread-notice counters, one per notice category, each with a plain getter and setter
 * and no logic linking them.
 */
package com.eltelix.edu.teacher.im.model;

/**
 * The int fields default to 0 until set, and being package-private they can also be read or
 * written directly by classes in the same package, bypassing the accessors.
 */
public class NoticeNumUpdateBean {
     int newsNoticeNum;// 校园
     int askForLeaveNoticeNum;// 请假
     int ShcoolNoticeNum;// 学校通知
     int classNoticeNum;// 班级通知
     int homeWorkNoticeNum;//作业布置
     int achievementNoticeNum;//成绩通知
     int attendenceNoticeNum;//考勤通知
    
    public int getNewsNoticeNum() {
        return newsNoticeNum;
    }
    public void setNewsNoticeNum(int newsNoticeNum) {
        this.newsNoticeNum = newsNoticeNum;
    }
    public int getAskForLeaveNoticeNum() {
        return askForLeaveNoticeNum;
    }
    public void setAskForLeaveNoticeNum(int askForLeaveNoticeNum) {
        this.askForLeaveNoticeNum = askForLeaveNoticeNum;
    }
    public int getShcoolNoticeNum() {
        return ShcoolNoticeNum;
    }
    public void setShcoolNoticeNum(int shcoolNoticeNum) {
        ShcoolNoticeNum = shcoolNoticeNum;
    }
    public int getClassNoticeNum() {
        return classNoticeNum;
    }
    public void setClassNoticeNum(int classNoticeNum) {
        this.classNoticeNum = classNoticeNum;
    }
    public int getHomeWorkNoticeNum() {
        return homeWorkNoticeNum;
    }
    public void setHomeWorkNoticeNum(int homeWorkNoticeNum) {
        this.homeWorkNoticeNum = homeWorkNoticeNum;
    }
    public int getAchievementNoticeNum() {
        return achievementNoticeNum;
    }
    public void setAchievementNoticeNum(int achievementNoticeNum) {
        this.achievementNoticeNum = achievementNoticeNum;
    }
    public int getAttendenceNoticeNum() {
        return attendenceNoticeNum;
    }
    public void setAttendenceNoticeNum(int attendenceNoticeNum) {
        this.attendenceNoticeNum = attendenceNoticeNum;
    }
     
}
