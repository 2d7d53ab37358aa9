/*
 * Declares the Retrofit endpoints that EduApi calls. Every method takes its full address through
 * @Url instead of a path template and sends the header resFrom: phone. The generic GET, POST and
 * PUT return JSON objects. The typed list methods have their response converted into the declared
 * class by the Retrofit instance's converter.
 */
package com.eltelix.edu.teacher.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.shortmsg.data.GradeAddrList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrGroupList;
import com.eltelix.edu.teacher.shortmsg.data.PersonalAddrList;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsgList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface EduService {
    /**
     * The header is fixed per method by its annotation, so changing it means editing each
     * declaration.
     */
    @Headers("resFrom:phone")
    @GET
    Observable<JsonObject> get(@Url String url);

    @Headers("resFrom:phone")
    @POST
    Observable<JsonObject> post(@Url String url, @Body JsonObject jsonObject);

    /**
     * Retrofit picks between the two POST overloads by the static type of the body, so JsonArray
     * arguments send an array body.
     */
    @Headers("resFrom:phone")
    @POST
    Observable<JsonObject> post(@Url String url, @Body JsonArray jsonArray);

    @Headers("resFrom:phone")
    @PUT
    Observable<JsonObject> put(@Url String url, @Body JsonObject jsonObject);

    /**
     * 下载
     */
    @Headers("resFrom:phone")
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * 上传
     */
    @Headers("resFrom:phone")
    @POST
    Observable<JsonObject> upload(@Url String url, @Body RequestBody file);

    /**
     * 拿到通讯录分组
     * @param url
     * @return
     */
    @Headers("resFrom:phone")
    @GET
    Observable<PersonalAddrGroupList> getPersonalAddrGroups(@Url String url);

    /**
     * Serves both teacher and parent members; which list comes back depends only on the URL EduApi
     * builds.
     */
    @Headers("resFrom:phone")
    @GET
    Observable<PersonalAddrList> getAddrMembers(@Url String url);

    /**
     * Both the paged message list and the message details deserialize into ShortMsgList.
     */
    @Headers("resFrom:phone")
    @GET
    Observable<ShortMsgList> getMsgs(@Url String url);

    @Headers("resFrom:phone")
    @GET
    Observable<GradeAddrList> getGrades(@Url String url);

    /**
     * 获取短信息的详情
     * @param url
     * @return
     */
    @Headers("resFrom:phone")
    @GET
    Observable<ShortMsgList> loadMsgDetails(@Url String url);
}
