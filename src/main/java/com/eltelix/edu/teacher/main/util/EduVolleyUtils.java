/*
 * Fetches one page of JSON list data through EduApi and writes it into a list, adapter, refresh
 * layout, loading view and empty-state view that the caller owns. Each method subscribes once;
 * onNext hides the loading view, accepts only code 200, copies the "data" array into jsonObjects
 * (replacing it on page 1, appending later) and ends the refresh or load-more animation. Paging
 * state goes out through UpdateData. getData treats a page of ten or more rows as a sign that more
 * may follow, while getDataAndFlag compares against the response's "total" and adds a flag mode
 * that replaces the list wholesale.
 */
package com.eltelix.edu.teacher.main.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.http.EduApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class EduVolleyUtils {

    /**
     * Callback for paging state: this class passes false to updateInstance only when getData
     * receives a page of ten or more rows, and true on errors, on empty or missing data, and when
     * getDataAndFlag reaches its total; setNoData is never called here.
     */
    public interface UpdateData{
        public abstract void updateInstance(boolean isAllLoad);
        public abstract void setNoData();
    }

    /**
     * Both fetch methods dereference this without a null check, so setmUpdateData must be called
     * before either one runs.
     */
    private UpdateData mUpdateData;

    public void setmUpdateData(UpdateData mUpdateData) {
        this.mUpdateData = mUpdateData;
    }

    /**
     * Page 1 replaces the contents of jsonObjects and any other pageNo appends to them; the url is
     * used as given, so paging parameters must already be in it. hint is the empty-state text, and
     * TAG only tags the debug log.
     */
    public void getData(String url , final Context context, final List<JSONObject> jsonObjects, final int pageNo, final BGARefreshLayout mRefreshLayout,
                        final BaseAdapter adapter, final LinearLayout loading, String TAG, final View noDataView, final String hint){
        Log.d(TAG,"--------------getData------------url="+url);
        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error empties the whole list, even while a later page is loading,
                        // and then stops further paging through updateInstance(true).
                        jsonObjects.clear();
                        adapter.notifyDataSetChanged();
                        // Both network checks must pass to show the load-failure message; if
                        // either fails, the network-error message is shown instead.
                        if(NetworkHelper.isNetworkAvailable(context)&& NetworkHelper.checkNetState(context)){
                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);

                        }else{
                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.network_error), R.drawable.network_error);
                        }
                        mUpdateData.updateInstance(true);
                        loading.setVisibility(View.INVISIBLE);
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Hiding the loading view first means every outcome below leaves it
                        // hidden, the JSONException path included.
                        loading.setVisibility(View.INVISIBLE);
                        try {
                            if (jsonObject!= null) {
                                String msg = jsonObject.get("msg").getAsString();
                                // Only code 200 counts as success; any other code ends both
                                // animations, stops paging and shows hint on page 1 only.
                                if (jsonObject.get("code").getAsInt() == 200) {
                                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                                    if (jsonArray != null) {
                                        int length = jsonArray.size();
                                        // Here total is a fixed page size of 10, not a count from
                                        // the server. On page 1, 10 rows give
                                        // updateInstance(false), while 7 rows give no callback at
                                        // all.
                                        int total = 10;
                                        if (length > 0) {
                                            if (pageNo == 1) {
                                                if (length >= total)
                                                    mUpdateData.updateInstance(false);
                                                mRefreshLayout.endRefreshing();
                                                // The old rows are cleared only after a non-empty
                                                // page arrives, so a failed refresh keeps them; the
                                                // adapter is notified once, after both branches.
                                                jsonObjects.clear();
                                                for (int i = 0; i < length; i++){
                                                    // Each Gson element is serialized and re-parsed as
                                                    // an org.json JSONObject, which is where
                                                    // JSONException can arise; each element must be a
                                                    // JSON object.
                                                    jsonObjects.add(new JSONObject(jsonArray.get(i).getAsJsonObject().toString()));
                                                }
                                            } else {
                                                mRefreshLayout.endLoadingMore();
                                                for (int i = 0; i < length; i++){
                                                    jsonObjects.add(new JSONObject(jsonArray.get(i).getAsJsonObject().toString()));
                                                }
                                                // This compares the page length, so only a full
                                                // later page reports that more rows may remain.
                                                if (length >= total)
                                                    mUpdateData.updateInstance(false);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page on page 1 shows hint. On a later page
                                            // it only stops paging, and the rows already loaded
                                            // stay on screen.
                                            if (pageNo == 1) {
                                                ViewUtil.setNoDataTextAndResId(noDataView, hint, R.drawable.no_infos_response);
                                            }
                                            mUpdateData.updateInstance(true);
                                            mRefreshLayout.endRefreshing();
                                            mRefreshLayout.endLoadingMore();
                                        }
                                    } else {
                                        // A null data array stops paging like an empty page but
                                        // leaves the empty-state view as it was.
                                        mUpdateData.updateInstance(true);
                                        mRefreshLayout.endRefreshing();
                                        mRefreshLayout.endLoadingMore();
                                    }
                                } else {
                                    mRefreshLayout.endRefreshing();
                                    mRefreshLayout.endLoadingMore();
                                    mUpdateData.updateInstance(true);
                                    if (pageNo == 1)
                                        ViewUtil.setNoDataTextAndResId(noDataView, hint, R.drawable.no_infos_response);
                                }
                            }else{
                                // A null response shows hint whatever the page number.
                                mUpdateData.updateInstance(true);
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                                ViewUtil.setNoDataTextAndResId(noDataView, hint, R.drawable.no_infos_response);
                            }
                        } catch (JSONException e) {
                            // A parse failure stops paging and ends both animations without
                            // touching the empty-state view.
                            mUpdateData.updateInstance(true);
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A flag of 0 runs paged mode; any other flag takes each response as the whole list, ignoring
     * pageNo and total. The empty-state text is always the no_on_demand string, not a caller hint.
     */
    public void getDataAndFlag(String url , final Context context, final List<JSONObject> jsonObjects, final int pageNo, final BGARefreshLayout mRefreshLayout,
                               final BaseAdapter adapter, final LinearLayout loading, String TAG, final int flag, final View noDataView){
        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike getData, animations end first, the list is cleared only in paged
                        // mode, and UpdateData is not called.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        if(flag==0&& jsonObjects!=null){
                            jsonObjects.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if(NetworkHelper.isNetworkAvailable(context)&& NetworkHelper.checkNetState(context)){
                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.failed_to_load), R.drawable.failed_to_load);

                        }else{
                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.network_error), R.drawable.network_error);
                        }
                        loading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        loading.setVisibility(View.INVISIBLE);
                        try {
                            if(jsonObject!=null){
                                // The whole response is re-parsed with org.json, so a missing
                                // "msg", "code", "data" or "total" throws JSONException and lands
                                // in the catch.
                                JSONObject obj = new JSONObject(jsonObject.toString());
                                String msg = obj.getString("msg");
                                if (obj.getInt("code")==200){
                                    JSONArray jsonArray = obj.getJSONArray("data");
                                    if(jsonArray!=null){
                                        int length = jsonArray.length();
                                        // total is the server's count, compared with page or list
                                        // sizes to decide when everything has been loaded.
                                        int total = obj.getInt("total");
                                        if(length>0){
                                            if(flag==0){
                                                if(pageNo==1){
                                                    // On page 1 the page length is compared with total:
                                                    // 10 rows with a total of 10 give
                                                    // updateInstance(true), and 10 rows with a total of
                                                    // 25 give no call.
                                                    if(length>=total)
                                                        mUpdateData.updateInstance(true);
                                                    mRefreshLayout.endRefreshing();
                                                    jsonObjects.clear();
                                                    for (int i=0;i<length;i++){
                                                        jsonObjects.add(jsonArray.getJSONObject(i));
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }else{
                                                    mRefreshLayout.endLoadingMore();
                                                    for (int i=0;i<length;i++){
                                                        jsonObjects.add(jsonArray.getJSONObject(i));
                                                    }
                                                    // Later pages compare the accumulated size: with a
                                                    // total of 25 and pages of 10, 10 and 5, the size
                                                    // reaches 25 after page 3 and updateInstance(true)
                                                    // fires.
                                                    if(jsonObjects.size()>=total)
                                                        mUpdateData.updateInstance(true);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }else{
                                                // In flag mode the response replaces the list
                                                // outright, and neither refresh animation is ended
                                                // on this path.
                                                jsonObjects.clear();
                                                for (int i=0;i<length;i++){
                                                    jsonObjects.add(jsonArray.getJSONObject(i));
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        }else{
                                            if(flag==0){
                                                if(pageNo==1){
                                                    ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                                                }
                                                mUpdateData.updateInstance(true);
                                                mRefreshLayout.endRefreshing();
                                                mRefreshLayout.endLoadingMore();
                                            }else{
                                                // In flag mode an empty response clears the list and
                                                // always shows the empty state; paged mode shows it
                                                // only on page 1.
                                                jsonObjects.clear();
                                                ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }else{
                                        // The empty state appears only if no rows remain, and only
                                        // load-more is ended here, not refresh.
                                        if(jsonObjects.size()<=0)
                                            ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                                        mUpdateData.updateInstance(true);
                                        mRefreshLayout.endLoadingMore();
                                    }
                                }else{
                                    // A non-200 code clears the list only in flag mode; in paged
                                    // mode existing rows stay, and the empty state appears only if
                                    // none are left.
                                    if(flag != 0){
                                        jsonObjects.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    if(jsonObjects.size()<=0)
                                        ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                                    mRefreshLayout.endRefreshing();
                                    mRefreshLayout.endLoadingMore();
                                }
                            }else{
                                if(jsonObjects.size()<=0)
                                    ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                            }
                        }catch (JSONException e){
                            // Rows already appended before the failure stay in the list, so the
                            // empty state shows only when it holds no rows.
                            if(jsonObjects.size()<=0)
                                ViewUtil.setNoDataTextAndResId(noDataView, context.getString(R.string.no_on_demand), R.drawable.no_infos_response);
                            mRefreshLayout.endRefreshing();
                            mRefreshLayout.endLoadingMore();
                            e.printStackTrace();
                        }
                    }
                });
    }
}
