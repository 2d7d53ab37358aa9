/*
 * Sits between the model and the view. start asks the model for time ranks, and each callback
 * passes the result, an error message or a clicked rank on to the view.
 */
package com.eltelix.edu.teacher.attendance.timefilter;

import java.util.List;

public class AtdcFilterPresenter implements AtdcFilterContract.Presenter<AtdcFilterContract.Model, AtdcFilterContract.View> {

    AtdcFilterContract.Model model;
    AtdcFilterContract.View view;

    @Override
    public void onModelError(String msg) {
        view.showError(msg);
    }

    @Override
    public void onTimeRankClick(TimeRank timeRank) {
        view.updateAttendance(timeRank);
    }

    @Override
    public void setMV(AtdcFilterContract.Model model, AtdcFilterContract.View view) {
        this.model = model;
        this.view = view;

        // The model calls back through this reference, so setMV must run before start; otherwise
        // model and view are still null.
        model.setPresenter(this);//module反向注册presenter
    }


    @Override
    public void start() {
        model.getTimeRanks();
    }

    @Override
    public void onModelSuccess(List tineRanks) {
        // A null or empty list is shown as an error message instead of the time-rank UI.
        if (tineRanks == null || tineRanks.size() == 0) {
            view.showError("暂无数据");
        } else {
            view.showTimeRankUI(tineRanks);
        }
    }
}
