/*
 * Builds every server endpoint of the app by string concatenation from one base address. Several
 * host aliases equal that base, so all services share one origin and differ only in path prefix.
 * Entries ending in '?' expect query parameters to be appended. Entries ending in '/' expect an id
 * or path segment after them. The values are final, so changing the property after the class is
 * initialized has no effect.
 */
package com.eltelix.edu.teacher.constants;

/**
 * Server addresses. Every host derives from the system property "eltelix.server"
 * (default http://127.0.0.1:8080/), read once when this class is loaded.
 */
public class EduURLConstant {

	private static final String SERVER = withSlash(System.getProperty("eltelix.server", "http://127.0.0.1:8080/"));

	/** edu service (edu/api/...) */
	public static final String CJKQ_HOST = SERVER;
	/** resource service (reslib/api/...) */
	public static final String RES_HOST = SERVER;
	/** social service (api/...) */
	public static final String SNS_HOST = SERVER + "sns/";
	/** file service root (dfs/webservice/...) */
	public static final String CDISK_ROOT_URL = SERVER;
	public static final String PUSH_SERVICE = SERVER + "push/";
	public static final String PROFILESERVICE_BASE_URL = SERVER + "profile/";

	/**
	 * Login lives under the profile service prefix, unlike the user-center paths below, which hang
	 * directly off the base.
	 */
	public static final String loginUrl = PROFILESERVICE_BASE_URL + "user/login/";
	public static final String classAndSchoolUrl = SERVER + "uc/classandschool/";
	public static final String PERSON_URL = SERVER + "uc/person/";
	public static final String AVATAR_IMG_URL = SERVER + "uc/avatar?account=";
	public static final String AVATAR_IMG_UID_URL = SERVER + "uc/avatar?uid=";
	public static final String DEFAULT_AVATAR_URL = SERVER + "uc/avatar/default.png";

	public static final String oauthName = "YOUR_OAUTH_TOKEN";
	public static final String oauthPassword = "YOUR_OAUTH_TOKEN_SECRET";
	/**
	 * Joins the two values into a query-string fragment of the form
	 * oauth_token=A&oauth_token_secret=B, ready to be appended to a URL.
	 */
	public static final String TOCKEN_SECRET = "oauth_token=" + oauthName + "&oauth_token_secret=" + oauthPassword;

	/**
	 * Check, save, chunk upload and download of split files all share this prefix under the file
	 * service root.
	 */
	private static final String FILE_SVC = CDISK_ROOT_URL + "dfs/webservice/api/v1/splittersvc/";
	public static final String CHECKFILE = FILE_SVC + "check/";
	public static final String SAVEFILE = FILE_SVC + "save";
	public static final String UPLOAD_CHUNK = FILE_SVC + "upload/";
	public static final String UPLOADED_FILE_DOWNLOAD_URL = FILE_SVC + "download/";

	/**
	 * Resource-library endpoints; the download and bigthumb entries take a resource id appended
	 * after the final slash.
	 */
	public static final String SOURCE_URL = RES_HOST + "reslib/api/v1/search/resources?";
	public static final String SOURCE_BOOK_URL = RES_HOST + "reslib/api/v1/syncresbooksvc/books/pages/";
	public static final String SOURCE_DOWNLOAD_URL_2 = RES_HOST + "reslib/api/down/v1/downloadres/file/";
	public static final String SOURCE_BIGTHUMB_URL = RES_HOST + "reslib/api/down/v1/downloadres/bigthumb/";
	public static final String SEND_WE_VIDEO = RES_HOST + "reslib/api/v1/ressvc/reses/saveweike";

	/**
	 * Lesson-preparation and course lists end in '?' for their query parameters, while the detail
	 * URL takes an id after the slash.
	 */
	public static final String BEIKE_URL = CJKQ_HOST + "edu/api/v1/beikesvc/mobile/beikes?";
	public static final String BEIKE_DETAIL_URL = CJKQ_HOST + "edu/api/v1/beikesvc/mobile/beike/detail/";
	public static final String SYNC_COURSE_URL = CJKQ_HOST + "edu/api/v1/syncressvc/mobile/courses?";

	public static final String OPENCLASS_UNICASTCOURSES_URL = RES_HOST + "reslib/api/v1/course/unicastcourses";
	public static final String OPENCLASS_GET_SCHOOLS_URL = RES_HOST + "reslib/api/v1/course/schools";
	public static final String OPENCLASS_APPLYCOURSE_URL = RES_HOST + "reslib/api/v1/course/applycourse";

	/**
	 * Module config and icon URLs take a school-specific segment after the slash.
	 */
	public static final String SCHOOL_MODULE_CONFIG = CJKQ_HOST + "edu/api/v1/modulesvc/config/";
	public static final String SCHOOL_MODULE_ICON = CJKQ_HOST + "edu/api/v1/modulesvc/icon/";
	public static final String SERVICE_BUY = CJKQ_HOST + "edu/api/v1/servicesvc/buy";

	private static final String MSG_SVC = CJKQ_HOST + "edu/api/v1/shortmsgsvc/";
	/**
	 * All short-message endpoints share MSG_SVC. List queries end in '?', MSG_PARENT and
	 * MSG_DETAILS take an id segment, and SEND_MSG is used as is.
	 */
	public static final String MSG_TEACHER_GROUP = MSG_SVC + "teachergroups?";
	public static final String MSG_PARENT_GROUP = MSG_SVC + "parentgroups?";
	public static final String MSG_TEACHER = MSG_SVC + "teachers?";
	public static final String MSG_PARENT = MSG_SVC + "parents/";
	public static final String GRADE_LIST = MSG_SVC + "grades?";
	public static final String SEND_MSG = MSG_SVC + "send";
	public static final String MSG_LIST = MSG_SVC + "msgs?";
	public static final String MSG_DETAILS = MSG_SVC + "msgs/";

	/** events posted on the EventBus */
	public enum COMMANDS {
		SEND_WEVIDEO_SUCCESS, VIDEO_COMMENT
	}

	/**
	 * Appends '/' only when it is missing, so a base already ending in '/' is not doubled.
	 */
	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
