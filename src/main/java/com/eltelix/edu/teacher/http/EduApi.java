/*
 * Wraps the app's HTTP calls as RxJava Observables on top of one Retrofit EduService proxy per
 * instance. Most public methods assemble a complete URL string from host constants and arguments.
 * They then hand it to one of the shared get, post or put helpers at the bottom, which run the
 * request on an io thread and deliver the JsonObject result on the Android main thread. The two
 * upload methods build their own Retrofit client per call so a progress listener can be attached,
 * and the download stays on io threads throughout. Nothing is sent until a caller subscribes, and
 * each subscription issues its own request.
 */
package com.eltelix.edu.teacher.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.eltelix.edu.teacher.constants.EduURLConstant.*;
import static com.eltelix.edu.teacher.http.RetrofitMgr.getDefaultClinetBuilder;
import static com.eltelix.edu.teacher.http.RetrofitMgr.getProgressClinetBuilder;

public class EduApi {
    private static final String TAG = EduApi.class.getSimpleName().toString();

    /**
     * Retrofit proxy shared by every request method of this instance except the two uploads; it is
     * set once in the constructor and never replaced.
     */
    private EduService mEduService;

    private EduApi(boolean isShowBody) {
        // Retrofit's builder refuses to build without a base URL, so CJKQ_HOST is set here even
        // though every call passes a full @Url, which replaces the base when it is absolute;
        // isShowBody only reaches the client builder.
        Retrofit retrofit = RetrofitMgr.config()
                .baseUrl(EduURLConstant.CJKQ_HOST)
                .client(getDefaultClinetBuilder(isShowBody).build())
                .build();
        mEduService = retrofit.create(EduService.class);
    }

    /**
     * Returns one of two shared instances chosen by the flag: true gives the one built with
     * getDefaultClinetBuilder(true), false the one built with false; both are created together the
     * first time either is requested.
     */
    public static EduApi instance(boolean isShowBody) {
        return isShowBody ? SingletonHolder.INSTANCE_LOG_BODY : SingletonHolder.INSTANCE_LOG_HEADER;
    }

    /**
     * The no-argument form always returns the instance built with true.
     */
    public static EduApi instance(){
        return instance(true);
    }

    /**
     * Holder idiom: the JVM initialises this class, and so both static instances, on first access
     * from instance(boolean), and class initialisation runs once, so concurrent first calls still
     * get a single pair of instances without locking.
     */
    private static class SingletonHolder {
        private static final EduApi INSTANCE_LOG_BODY = new EduApi(true);

        private static final EduApi INSTANCE_LOG_HEADER = new EduApi(false);
    }

    public Observable<JsonObject> login(String account, String pwd) {
       String url = PROFILESERVICE_BASE_URL + "user/login/mobile/" + account + "/" + pwd;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取考勤的 当天考勤统计比例
     * @param mClassId
     * @param attendanceDate
     * @return
     */
    public Observable<JsonObject> getNormalRatio(String mClassId, String attendanceDate) {
        String url = CJKQ_HOST + "edu/api/v1/analysissvc/overview/normalratio?classId=" + mClassId + "&attendanceDate=" + attendanceDate;
        return getJsonObjectObservable(url);
    }

    /**
     * 考勤周汇总
     * @param mClassId
     * @param startDate
     * @param endDate
     * @return
     */
    public Observable<JsonObject> getAttendanceStatistics(String mClassId, String startDate, String endDate) {
        String url = CJKQ_HOST + "edu/api/v1/analysissvc/record/statistics/week?classId="
                + mClassId + "&startDate=" + startDate + "&endDate=" + endDate;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取老师的班级和学校
     * @param account
     * @return
     */
    public Observable<JsonObject> getClassAndSchool(String account) {
        String url = classAndSchoolUrl + account;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> saveAttach(String account, String fileId) {
       String url = CJKQ_HOST + "edu/api/v1/uploadres/saveattach?account=" + account + "&fileId=" + fileId;
        // The parameters travel in the query string; Retrofit rejects a null @Body, so an empty
        // JsonObject is sent as the body.
        return postJsonObjectObservable(url, new JsonObject());
    }

    public Observable<JsonObject> postWeibo(String content, String account, boolean isHasPicture, String attachId) {
       // TOCKEN_SECRET is placed right after the "?" so every later parameter can start with "&".
       StringBuilder url = new StringBuilder(SNS_HOST + "api/weibo/publish?" + TOCKEN_SECRET);
        url.append("&account=");
        url.append(account);
        url.append("&content=");
        url.append(content);
        url.append("&from=2");
        url.append("&format=json");
        // With a picture the post type is "postimage" and attachId is added as attach_id;
        // otherwise the type is "post" and attachId is ignored, e.g. isHasPicture false with
        // attachId "a9" ends the URL with "&format=json&type=post".
        if (isHasPicture) {
            url.append("&type=postimage");
            url.append("&attach_id=");
            url.append(attachId);
        } else {
            url.append("&type=post");
        }
        // Although it publishes content, this goes out as a GET with all data in the query string.
        return getJsonObjectObservable(url.toString());
    }

    public Observable<JsonObject> fetchHomeworkSubjects(String uid) {
        String url = CJKQ_HOST + "edu/api/v1/subjectsvc/subjects/byteacher/" + uid;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> saveres(JsonObject jsonObject) {
        // Mutates the caller's object: addProperty replaces any existing "resFrom" member with
        // "phone" before posting, so sending the same object twice still leaves one value.
        jsonObject.addProperty("resFrom", "phone");
        String url = RES_HOST + "reslib/api/v1/ressvc/reses/saveres";
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> transferFileId(JsonObject jsonObject) {
        // Same in-place tagging as saveres, but posted to the feedback-resource endpoint.
        jsonObject.addProperty("resFrom", "phone");
        String url = RES_HOST + "reslib/api/v1/ressvc/reses/savefeedbackres";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 通知公告
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> setClassNotice(JsonObject jsonObject) {
        String url = CJKQ_HOST + "edu/api/v1/noticesvc/class/send";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 布置作业
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> setHomework(JsonObject jsonObject) {
        String url = CJKQ_HOST + "edu/api/v1/homeworksvc/homework";
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 添加照片
     * @param jsonArray
     * @return
     */
    public Observable<JsonObject> addPhotos(JsonArray jsonArray) {
        String url = CJKQ_HOST + "edu/api/v1/photosvc/photos";
        // Sends the array itself as the body, through the JsonArray overload of EduService.post.
        return postJsonArrayObservable(url, jsonArray);
    }

    /**
     * 修改群的名称
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> modifyGroupNickName(JsonObject jsonObject) {
        String url = CJKQ_HOST + "edu/api/v1/quansvc/quan/name";
        // The only PUT in this class; the helper it calls is private.
        return putJsonObjectObservable(url, jsonObject);
    }

    /**
     * 获取群的成员信息
     * @param account
     * @param gid
     * @return
     */
    public Observable<JsonObject> fetchMyGroupMember(String account, String gid) {
       String url = SNS_HOST + "api/group/myGroupMember?&format=json&" + TOCKEN_SECRET + "&account=" + account + "&gid=" + gid;
        return getJsonObjectObservable(url);
    }

    /**
     * 申请开放课程
     * @param jsonObject
     * @return
     */
    public Observable<JsonObject> fetchApplycourse(JsonObject jsonObject) {
        String url = OPENCLASS_APPLYCOURSE_URL;
        return postJsonObjectObservable(url, jsonObject);
    }

    /**
     * 获取备课
     * @param uid
     * @return
     */
    public Observable<JsonObject> fetchBeike(String uid) {
        String url = BEIKE_URL + "uid=" + uid;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取备课的详情
     * @param lesson
     * @return
     */
    public Observable<JsonObject> fetchBeikeDetails(String lesson) {
       String url = BEIKE_DETAIL_URL + lesson;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取同步课堂资源
     * @param uid
     * @return
     */
    public Observable<JsonObject> fetchSyncCourse(String uid) {
        String url = SYNC_COURSE_URL + "uid=" + uid;
        return getJsonObjectObservable(url);
    }

    /**
     * 获取电子教材url
     * @param resId
     * @return
     */
    public Observable<JsonObject> fetchEtextbook(String resId) {
       String url = SOURCE_BOOK_URL + resId;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> registerDevice(JsonObject jsonObject) {
       String url = PUSH_SERVICE + "device/register";
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> unregisterDevice(JsonObject jsonObject) {
      String  url = PUSH_SERVICE + "device/unregister";
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> getSynchronizeClass(String classId, String uid) {
        String url = CJKQ_HOST + "edu/api/v1/syncressvc/mobile/catalogs/" + classId + "/" + uid;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> getSoonToBroadcastList(String url) {
        // The caller supplies the complete URL, which is used unchanged.
        return getJsonObjectObservable(url);
    }

    /**
     * 考勤按照某一天的结果取刷新
     * @param classId
     * @param startDate
     * @return
     */
    public Observable<JsonObject> fetchAttendanceDataByDate(String classId, String startDate) {
       String url = CJKQ_HOST + "edu/api/v1/attendrecordsvc/records/mobilestudents?classId=" + classId + "&startDate=" + startDate;
        return getJsonObjectObservable(url);
    }

    /**
     * 考勤按照某一班级某一天的结果取
     * @param classId
     * @param date
     * @return
     */
    public Observable<JsonObject> fetchAttendanceStatisticsByDate(String classId, String date) {
       String url = CJKQ_HOST + "edu/api/v1/attendrecordsvc/mobile/class/statistics?classId=" + classId + "&date=" + date;
        return getJsonObjectObservable(url);
    }

    /**
     * 成绩统计请求数据
     * @param classId
     * @param examId
     * @return
     */
    public Observable<JsonObject> fetchScoreStatistics(String classId, String examId) {
        String url = CJKQ_HOST + "edu/api/v1/scorequerysvc/mobile/class/statistic?classId=" + classId + "&examId=" + examId;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> fetchScoreDistribution(String classId, String examId){
        String url = CJKQ_HOST + "edu/api/v1/scorequerysvc/mobile/class/totalscores/statistic?classId=" + classId + "&examId=" + examId;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> fetchScoreGrowup(String classId) {
       String url = CJKQ_HOST + "edu/api/v1/scorequerysvc/mobile/class/growup/statistic?classId=" + classId;
        return getJsonObjectObservable(url);
    }

    public Observable<JsonObject> fetchScore(String examId, String classId) {
        String url = CJKQ_HOST + "edu/api/v1/scorequerysvc/class/score/" + examId + "/" + classId;
        return getJsonObjectObservable(url);
    }

    /**
     * 文件下载
     * @param fileUrl
     * @return
     */
    public Observable<ResponseBody> downloadFile(String fileUrl) {
        // Unlike the JSON helpers, results are observed on an io thread, so the subscriber can
        // read the streamed body there; anything that touches views must switch to the main thread
        // itself.
        return mEduService.downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * 文件上传
     * @param url
     * @param filePath
     * @param progressListener
     * @return
     */
    public Observable<JsonObject> uploadFile(String url, String filePath, ProgressRequestListener progressListener) {
        // Only a File handle is created here; OkHttp opens and reads the file when the body is
        // written during the request.
        File file = new File(filePath);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // A fresh Retrofit and client are built on every upload so this call's progress listener
        // is wired into its own client; mEduService is not used.
        Retrofit retrofit = RetrofitMgr.config()
                .baseUrl(EduURLConstant.CJKQ_HOST)
                .client(getProgressClinetBuilder(true, progressListener).build())
                .build();
        return  retrofit.create(EduService.class).upload(url, requestFile)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> uploadBytes(String url, byte[] bytes, ProgressRequestListener progressListener) {
        // The whole byte array is held in memory and sent as one octet-stream body, with progress
        // reported the same way as in uploadFile.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        Retrofit retrofit = RetrofitMgr.config()
                .baseUrl(EduURLConstant.CJKQ_HOST)
                .client(getProgressClinetBuilder(true, progressListener).build())
                .build();
        return  retrofit.create(EduService.class).upload(url, requestFile)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PersonalAddrGroupList> getPersonalAddrGroups(String schoolId, String uid, int type) {
        String url;
        // A type of 1 selects the teacher group list; any other value, e.g. 0 or 2, falls through
        // to the parent group list.
        if (type == 1) {
            url = MSG_TEACHER_GROUP + "schoolId=" + schoolId + "&uid=" + uid;
        } else {
            url = MSG_PARENT_GROUP + "schoolId=" + schoolId + "&uid=" + uid;
        }

        return mEduService.getPersonalAddrGroups(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PersonalAddrList> getAddrMembers(String groupId, int type) {
        String url;
        if (type == 1) {
            // For teachers the school is read from the application's current selection at the
            // moment this method is called, not when the Observable is subscribed.
            String schoolId = EleduApplication.getInstance().getCurrentSelectSchoolId();
            url = MSG_TEACHER + "schoolId=" + schoolId + "&groupId=" + groupId;
        } else {
            // Parent members need only the group id, appended directly to MSG_PARENT.
            url = MSG_PARENT + groupId;
        }
        return mEduService.getAddrMembers(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> sendMsg(JsonObject jsonObject) {
        String url = SEND_MSG;
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<ShortMsgList> getMsgs(String createUser, int offset, int limit) {
        // Paging values are passed through as given, e.g. offset 20 and limit 10 append
        // "&offset=20&limit=10".
        String url = MSG_LIST + "createUser=" + createUser + "&offset=" + offset + "&limit=" + limit;
        return mEduService.getMsgs(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GradeAddrList> getGrades(String schoolId, String uid) {
      String url = GRADE_LIST + "schoolId=" + schoolId + "&uid=" + uid;

        return mEduService.getGrades(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ShortMsgList> loadMsgDetails(String id) {
        String url = EduURLConstant.MSG_DETAILS + id;
        return mEduService.loadMsgDetails(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 缩写重复的订阅
     * @param url 请求的url
     * @return 流对象
     */
    public Observable<JsonObject> getJsonObjectObservable(String url) {
        // Cold Observable: the request starts on an io thread when subscribed, and results and
        // errors arrive on the main thread. Unsubscribing cancels the call on an io thread rather
        // than the main thread.
        return mEduService.get(url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<JsonObject> postJsonObjectObservable(String url, JsonObject jsonObject) {
        // Same scheduling as the GET helper, with the object sent as the JSON request body.
        return mEduService.post(url, jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<JsonObject> putJsonObjectObservable(String url, JsonObject jsonObject) {
        // Only modifyGroupNickName uses this helper.
        return mEduService.put(url, jsonObject).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> postJsonArrayObservable(String url, JsonArray jsonArray) {
        // Posts a JSON array body with the same scheduling; addPhotos is its caller here.
        return mEduService.post(url, jsonArray).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> saveAvatarFileId(String uid, String fileId) {
       String url = CJKQ_HOST + "edu/api/v1/uploadres/saveuseravatar/" + uid + "/" + fileId;
        // The ids travel in the path; an empty object meets Retrofit's requirement for a non-null
        // body.
        JsonObject jsonObject = new JsonObject();
        return postJsonObjectObservable(url, jsonObject);
    }

    public Observable<JsonObject> setVote(JsonObject jsonObject) {
        String url = CJKQ_HOST + "edu/api/v2/votesvc/votes";
        return postJsonObjectObservable(url, jsonObject);
    }
}
