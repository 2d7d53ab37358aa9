/*
 * Fetches today's attendance time slots over HTTP for the current school and the user's last
 * selected class, and hands them to the presenter. getTimeRanks builds the request URL and
 * subscribes to the JSON observable. It turns each entry of the data array into a TimeRank whose
 * name joins the entry's start and end times. A transport failure, a non-200 code or an empty
 * array each end in presenter.onModelError. setPresenter must be called first, because both the
 * error and result paths use presenter.
 */
package com.eltelix.edu.teacher.attendance.timefilter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class AtdcModel implements AtdcFilterContract.Model<AtdcFilterContract.Presenter> {

    AtdcFilterContract.Presenter presenter;

    @Override
    public void getTimeRanks() {
        // The request date is today in the default time zone, written as a four-digit year, month
        // and day joined by hyphens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());
        String account = EleduApplication.getInstance().getUserBean().getAccount();
        String classId = UserLastSelectedClassPrefs.getSelectedClass(account);
        // The school id goes in the path, while role, date and class id are added as query
        // parameters.
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v2/attendtimesvc/times/school/" +
                EleduApplication.getInstance().getCurrentSelectSchoolId() +
                "?role=3&date=" + date + "&classId=" + classId;

        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or stream failures reach the presenter only as the exception
                        // message, which Throwable allows to be null.
                        presenter.onModelError(e.getMessage());
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        List<TimeRank> timeRanks = new ArrayList<>();
                        // The response counts as a success only when its code field is 200; any
                        // other value takes the msg branch below.
                        if (jsonObject.get("code").getAsInt() == 200) {
                            JsonArray responseArray = jsonObject.get("data").getAsJsonArray();
                            if (responseArray.size() == 0) {
                                presenter.onModelError("暂无考勤时段");
                            } else {
                                for (int i = 0; i < responseArray.size(); i++) {
                                    JsonObject obj = responseArray.get(i).getAsJsonObject();
                                    TimeRank timeRank = new TimeRank();
                                    timeRank.setId(obj.get("id").getAsString());

                                    // The display name is the start and end times joined by a
                                    // tilde, so startTime 08:00 and endTime 08:30 give
                                    // 08:00~08:30.
                                    StringBuilder startTimeAndEndTime = new StringBuilder(obj.get("startTime").getAsString())
                                            .append("~")
                                            .append(obj.get("endTime").getAsString());
                                    timeRank.setName(startTimeAndEndTime.toString());

                                    timeRanks.add(timeRank);
                                }
                                // The list is delivered once, after every entry has been
                                // converted.
                                presenter.onModelSuccess(timeRanks);
                            }
                        } else {
                            // A missing or JSON-null msg becomes null, so the fixed fallback text
                            // is used; a non-empty msg is passed through unchanged.
                            String msg = jsonObject.has("msg") && !jsonObject.get("msg").isJsonNull() ? jsonObject.get("msg").getAsString() : null;
                            presenter.onModelError(StringUtils.isEmptyOrNull(msg) ? "暂无考勤时段" : msg);
                        }
                    }
                });
    }

    @Override
    public void setPresenter(AtdcFilterContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
