/*
 * Registers and unregisters this device's JPush registration id with the app's backend through
 * EduApi, keyed by the current user's account. Both methods build a JSON body with userId,
 * channelId, osType and toAppId, and register also sends pushPlatform. Both subscribe with
 * callbacks that do nothing, so success and errors are silently dropped. unregister sends nothing
 * when the registration id is null; register sends whatever id it receives.
 */
package com.eltelix.edu.teacher.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.UserBean;

import rx.Subscriber;

public class UnitPushPlatform {
    public static void unregister(Context context) {
        EleduApplication application = EleduApplication.getInstance();
        String channelId = JPushInterface.getRegistrationID(context);
        String account = application.getUserBean().getAccount();
        // This is the same fixed app id that PushTagMgr passes to register, so the unregister call
        // matches the registration.
        String toAppId = "my_t";
        context.getSharedPreferences("eledu_bind", Context.MODE_PRIVATE).getString("bind_appId", "");
        if (channelId != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", account);
            jsonObject.addProperty("channelId", channelId);
            jsonObject.addProperty("osType", "android");
            jsonObject.addProperty("toAppId", toAppId);
            // Subscribing is what sends the request; the response and any error are ignored.
            EduApi.instance().unregisterDevice(jsonObject)
                    .subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {

                        }
                    });
        }
    }

    public static void register(String appid, String channelId) {
        EleduApplication app = EleduApplication.getInstance();
        UserBean userBean = app.getUserBean();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userBean.getAccount());
        jsonObject.addProperty("channelId", channelId);
        jsonObject.addProperty("osType", "android");
        jsonObject.addProperty("pushPlatform", "jpush");
        jsonObject.addProperty("toAppId", appid);
        // No null check is made on channelId or the user, so a missing registration id is sent as
        // is.
        EduApi.instance().registerDevice(jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JsonObject jsonObject) {

            }
        });
    }
}
