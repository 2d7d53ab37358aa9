/*
 * Enumerates the app's feature entries, giving each a numeric value, a string resource for its
 * title, a drawable resource for its icon, a service key and a page address, the last two empty
 * where unused. Page addresses come from the nested Url holder and point at HTML bundled under the
 * app's assets. getActionByValue turns a stored number back into an entry, serviceStr joins every
 * entry's service key into one comma-separated string, and CategoryBean builds local module ids
 * from the numeric value, so renumbering an entry changes those ids.
 */
package com.eltelix.edu.teacher.model;

import android.text.TextUtils;

import com.eltelix.edu.teacher.R;

/**
 * Values run from 1 to 30 in declaration order, one per constant, so getActionByValue(n) returns
 * the n-th constant; if a value were reused, the lookup would only ever return the first constant
 * declared with it.
 */
public enum AppAction {

    /**
     * 工具
     */
    TOOLS(1, R.string.action_tools, R.drawable.ic_tools, "", ""),
    /**
     * 百度翻译
     */
    BAIDU_FANYI(2, R.string.action_baidu, R.drawable.ic_baidufanyi, "", ""),
    /**
     * 计算器
     */
    CALCULATOR(3, R.string.action_calculator, R.drawable.ic_calculator, "", ""),
    /**
     * 一起SHOW
     */
    YIQISHOW(4, R.string.action_yqshow, R.drawable.ic_yiqishow, "", ""),
    /**
     * 资源
     */
    RESOURCE(5, R.string.space_resource, R.drawable.ic_resource, "m_resource", Url.RESOURCE),
    /**
     * Has no service key, and its page lives in the www asset tree, unlike RESOURCE above, which
     * uses www_v2.
     */
    LOCAL_RESOURCE(6, R.string.space_schoolResource, R.drawable.ic_local_resource, "", Url.SCHOOL_RESOURCE),

    /**
     * 班级通知
     */
    CLASS_NOTICE(7, R.string.space_classNotice, R.drawable.ic_class_notice, "m_class_notice", Url.CLASSNOTICE_URL),

    /**
     * 课表
     */
    CLASS_SCHEDULE(8, R.string.space_classSchedule, R.drawable.ic_schedule, "m_schedule", Url.SCHEDULE_URL),
    /**
     * 家庭作业
     */
    HOMEWORK(9, R.string.space_homeWork, R.drawable.ic_homework_notice, "m_homework", Url.HOMEWORK_URL),

    /**
     * 成绩
     */
    ACHEIEVEMENT(10, R.string.space_achievement, R.drawable.ic_achievement_analyze, "m_score_notice", Url.ACHIEVEMENT_URL),

    /**
     * 考勤 发布考勤
     */
    ATTENDANCE(11, R.string.space_attendance, R.drawable.ic_attendance_notice, "m_attendance_notice", Url.ATTENDANCE_URL),

    /**
     * 位置签到
     */
    LOCATION(12, R.string.space_weizhi, R.drawable.ic_location, "m_location", ""),

    /**
     * 班级
     */
    CLASS_SPACE(13, R.string.space_classSpace, R.drawable.space_icon_classspace, "m_class", ""),
    /**
     * 微课
     */
    WEIKE(14, R.string.space_weikeres, R.drawable.space_icon_weike, "m_weike", ""),
    WEIBO(15, R.string.space_weibo, R.drawable.space_weibo_selector, "m_weiko", ""),


    //---------------------------学校版本------------------------//

    /**
     * 学校概况
     */
    SCHOOL_VIEW(16, R.string.school_view, R.drawable.ic_school_view, "", Url.SCHOOL_PROFILE),
    /**
     * 美丽校园
     */
    SCHOOL_LANDSCAPE(17, R.string.school_landscape, R.drawable.ic_beautiful_school, "", Url.SCHOOL_DYNAMIC),
    /**
     * 教育管理平台
     */
    EDU_PLATFORM(18, R.string.education_platform, R.drawable.ic_education_platform, "", Url.PUB_EDUCTION),
    /**
     * 德育教育平台
     */
    MORAL_EDU_PLATFORM(19, R.string.moral_education_platform, R.drawable.ic_moral_education_platform, "", Url.MORAL_EDU_PLATFORM),
    /**
     * 党员先锋平台
     */
    PARTY_MEMBER(20, R.string.party_member_platform, R.drawable.ic_party_member_platform, "", Url.PARTY_VANGUARD),
    /**
     * 党旗飘飘
     */
    COMMUNTST_YOUTH_LEAGUE(21, R.string.communist_youth_league_platform, R.drawable.ic_communist_youth_league_platform, "", Url.FLAR_FLUTTERING),
    /**
     * 少先队员
     */
    YOUNGPIONEERS(22, R.string.young_pioneers_platform, R.drawable.ic_young_pioneers_platform, "", Url.YOUNG_PIONEERS),
    /**
     * 加油站
     */
    GAS_STATION(23, R.string.gas_station, R.drawable.ic_gas_station, "", Url.GAS_STATION),
    /**
     * 公告平台
     */
    NOTICE_PLATFORM(24, R.string.notice_platform, R.drawable.ic_school_notice, "", Url.SCHOOLNOTICE_URL),
    /**
     * 调查问卷
     */
    QUESTIONNAIRE(25, R.string.questionnaire, R.drawable.ic_questionnaire, "", Url.QUESTIONNAIRE),
    /**
     * 内容管理
     */
    CONTENT_MANAGER(26, R.string.content_manager, R.drawable.ic_content_manager, "", Url.CONTENT_MANAGER),

    /**
     * 在线培训
     */
    ONLINE_LEARNING(27, R.string.online_learning, R.drawable.ic_online_learning, "", Url.ONLINE_LEARNING),
    //=========================学校版本结束==============================//
    /**
     * 空
     */
    EMPTY(28, 0, 0, "", ""),

    //精品试题
    GOOD_TEST_QUESTIONS(29, R.string.good_test_questions, R.drawable.ic_good_test_questions, "", Url.GOOD_TEST_QUESTIONS),

    //请假
    ASK_FOR_LEAVE(30, R.string.ask_for_leave, R.drawable.icon_ask_for_leave, "", Url.ASK_FOR_LEAVE)

    ;

    /**
     * Number matched by getActionByValue and appended to the local prefix in
     * CategoryBean.getLocalModule, so CLASS_NOTICE with 7 gives the id local7.
     */
    private int value;

    /**
     * String resource id for the label; EMPTY passes 0, so it has no label resource.
     */
    private int title;

    private int icon;

    /**
     * Service key such as m_homework, or an empty string for entries without one; serviceStr still
     * gives those entries an empty slot.
     */
    private String serviceName;

    /**
     * Address from a Url constant, or an empty string, never null, where the entry has no page.
     */
    private String url;

    AppAction(int value, int title, int icon, String serviceName, String url) {
        this.value = value;
        this.title = title;
        this.icon = icon;
        this.serviceName = serviceName;
        this.url = url;
    }


    public int getValue() {
        return value;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Scans the constants in declaration order and returns the first whose value equals val; a
     * number outside 1 to 30, such as 0, matches nothing and yields null, so callers must check
     * the result.
     */
    public static AppAction getActionByValue(int val) {
        for (AppAction p : AppAction.values()) {
            if (p.getValue() == val) {
                return p;
            }
        }
        return null;
    }

    /**
     * Appends each constant's key followed by a comma, and appends the comma even when the key is
     * empty, so the output has one slot per constant. Tracing the first five constants: TOOLS,
     * BAIDU_FANYI, CALCULATOR and YIQISHOW add only a comma each, and RESOURCE adds m_resource and
     * a comma, giving ,,,,m_resource, so far.
     */
    public static String serviceStr() {
        StringBuffer sbuffer = new StringBuffer();
        for (AppAction p : AppAction.values()) {
            if (!TextUtils.isEmpty(p.getServiceName())) {
                sbuffer.append(p.getServiceName());
            }
            sbuffer.append(",");
        }
        // Removes the comma left after the last constant; values() is not empty, so the buffer
        // holds at least that one character.
        sbuffer.deleteCharAt(sbuffer.length() - 1);
        return sbuffer.toString();
    }

    public static class Url {
        public static final String RESOURCE = "file:///android_asset/www_v2/html/edu-res/main.html";
        public static final String AWESOME_QUESTIONS = "file:///android_asset/www_v2/html/edu-res/main.html#/questions";
        public static final String SCHOOLNOTICE_URL = "file:///android_asset/www_v2/html/school-notice/main.html";
        public static final String SCHOOL_RESOURCE = "file:///android_asset/www/html/res/res_online_school.html";
        public static final String CLASSNOTICE_URL = "file:///android_asset/www_v2/html/class-notice/main.html";
        public static final String SCHEDULE_URL = "file:///android_asset/www_v2/html/page/main.html";
        public static final String HOMEWORK_URL = "file:///android_asset/www_v2/html/home-work/main.html";
        public static final String ACHIEVEMENT_URL = "file:///android_asset/www_v2/html/performance/main.html";
        public static final String ATTENDANCE_URL = "file:///android_asset/www/html/attendance/attendance_s_list.html";
        public static final String ASK_FOR_LEAVE = "file:///android_asset/www_v2/html/leave-for-class/main.html";

        //学校版本
        public static final String SCHOOL_PROFILE = "file:///android_asset/www/html/school/school.html";// 学校概况
        public static final String SCHOOL_DYNAMIC = "file:///android_asset/www/html/school/campus_dynamics.html";//学校动态（美丽校园）
        public static final String PUB_EDUCTION = "file:///android_asset/www/html/school/educational_administration.html";//教务管理
        public static final String MORAL_EDU_PLATFORM = "file:///android_asset/www/html/school/moralEduPlatform.html";//德育教育平台
        public static final String PARTY_VANGUARD = "file:///android_asset/www/html/school/partyVanguard.html";//党员先锋
        public static final String FLAR_FLUTTERING = "file:///android_asset/www/html/school/flagFluttering.html";//党旗飘飘
        public static final String YOUNG_PIONEERS = "file:///android_asset/www/html/school/youngPioneers.html";//少先队员
        public static final String GAS_STATION = "file:///android_asset/www/html/school/gasStation.html";//加油站
        public static final String QUESTIONNAIRE = "file:///android_asset/www/html/survey/surveyList.html";//调查问卷
        public static final String CONTENT_MANAGER = "file:///android_asset/www/html/school/school_column.html";//内容管理
        /**
         * Private, yet the enum constants above can still read it, because Java lets an enclosing
         * top-level type reach the private members of its nested classes; code outside AppAction
         * cannot use this constant or the one below it.
         */
        private static final String GOOD_TEST_QUESTIONS = "file:///android_asset/www/html/testQuestions/testQuestionsList.html";//精品试题
        private static final String ONLINE_LEARNING = "file:///android_asset/www/html/online_learning/online_course_list.html";
    }

}
