/*
 * Shows a paged, pull-to-refresh list of upcoming live courses for the user id taken from the
 * application's user bean. initView wires the refresh layout and list and starts a refresh. The
 * layout's delegate callbacks and filterData build the request url and call getData, which
 * subscribes to the request and fills the shared videoList that the adapter displays. The page
 * counter offset, the page size limit and the total from the latest response decide whether
 * another page may be requested, and offset is rolled back when a load-more brings nothing. The
 * pending request is unsubscribed when the view is destroyed.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.SoonToBroadcastAdapter;
import com.eltelix.edu.teacher.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.teacher.main.util.EduVolleyUtils;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 *
 * 即将直播
 */
public class SoonToBroadcasetFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, EduVolleyUtils.UpdateData, OpenClassVideoFilter {

    private static final String TAG = "SoonToBroadcaset";
    private BGARefreshLayout soontoBroadcasetLiveRefresh;
    private ListView lvSoontoBroadcast;
    private SoonToBroadcastAdapter adapter;
    private String applyUid;//教师id
    /**
     * Shared with the adapter by reference; it is cleared and refilled in place so
     * notifyDataSetChanged picks up each change.
     */
    private List<Map<String, Object>> videoList = new ArrayList<>();
    private String url;
    private View mFooterView;
    /**
     * A 1-based page number, not a row index: load-more compares it with a page count, and every
     * refresh or filter resets it to 1.
     */
    private int offset = 1;//分页的起始位置
    private int limit = 10;//分页数目
    private View noDataView;
    /**
     * Item count from the last parsed response; while it is 0 the page count works out to 1, so
     * load-more sends no request.
     */
    private int total = 0;
    /**
     * Holds only the request most recently started in getData.
     */
    private Subscription subscription;

    public SoonToBroadcasetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the views go away stops a late response from calling endRefreshing
        // or the adapter on a layout that no longer exists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("------------------LiveFragment------------------");
        View view = inflater.inflate(R.layout.fragment_soonto_broadcast, container, false);
        initView(view);

        // Builds the unfiltered page-1 url with the applyUid that initView has just set; the
        // refresh delegate rebuilds the same url before each refresh.
        url = EduURLConstant.RES_HOST + "reslib/api/v1/course/prevuecourse?applyUid=" + applyUid + "&offset=" + offset + "&limit=" + limit;
        return view;
    }

    //getType   "refresh":代表下拉刷新获取的数据   "more":代表上拉加载更多获取的数据
    private void getData(final String getType) {
        // Only a load-more changes the url here, setting its offset, so a filter stays on. A
        // refresh sends whatever url its caller last set, either the page-1 url or the filtered one.
        if (getType == "more") {
            // With offset 2, "...&offset=1&limit=10&phase=..." becomes
            // "...&offset=2&limit=10&phase=...", so any filter parameters after it are kept.
            url = url.replaceFirst("&offset=\\d+", "&offset=" + offset);

        }
        // Every path through the subscriber below ends the refresh or load-more animation that
        // started this request.
        subscription = EduApi.instance().getSoonToBroadcastList(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                soontoBroadcasetLiveRefresh.endRefreshing();

                // A failed refresh leaves the list empty in both branches; the hint reads
                // failed-to-load when both network checks pass and network-error otherwise.
                if (getType == "refresh") {
                    if (videoList.size() == 0) {
                        if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                            setNoDataHintAndResId(R.drawable.failed_to_load, getString(R.string.failed_to_load));
                        } else {
                            setNoDataHintAndResId(R.drawable.network_error, getString(R.string.network_error));
                        }
                    } else {
                        videoList.clear();
                        if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                            setNoDataHintAndResId(R.drawable.failed_to_load, getString(R.string.failed_to_load));
                        } else {
                            setNoDataHintAndResId(R.drawable.network_error, getString(R.string.network_error));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Rolls back the page that load-more advanced, so the next pull asks for the same
                // page again.
                if (getType == "more") {
                    soontoBroadcasetLiveRefresh.endLoadingMore();
                    offset--;
                }

            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    JSONObject response = new JSONObject(jsonObject.toString());
                    // total is read before the code check, so a response without a total field
                    // goes straight to the JSONException branch.
                    total = response.getInt("total");
                    Log.d(TAG, "onNext:response " + response.toString());
                    // equals(200) compares against a boxed Integer, so the success path needs the
                    // code field parsed as an integer.
                    if (response.get("code").equals(200)) {
                        if (response.getJSONArray("data").length() != 0) {
                            JSONArray data = response.getJSONArray("data");
                            if (getType.equals("refresh")) {
                                videoList.clear();
                                for (Map<String, Object> map : JsonUtil.getListFromJSONArray(data)) {
                                    videoList.add(map);
                                }
                                soontoBroadcasetLiveRefresh.endRefreshing();
                                adapter.notifyDataSetChanged();

                            } else if (getType.equals("more")) {
                                // Inserting at size() appends the new page after the rows already
                                // shown.
                                videoList.addAll(videoList.size(), JsonUtil.getListFromJSONArray(data));
                                adapter.notifyDataSetChanged();
                                soontoBroadcasetLiveRefresh.endLoadingMore();
                            }
                        } else {
                            // An empty data array on refresh clears the list and shows the
                            // no-broadcast hint with its image.
                            if (getType == "refresh") {
                                videoList.clear();
                                adapter.notifyDataSetChanged();
                                setNoDataHintAndResId(R.drawable.no_infos_response, getString(R.string.no_broadcast_live));
                                soontoBroadcasetLiveRefresh.endRefreshing();
                            }
                            if (getType == "more") {
                                soontoBroadcasetLiveRefresh.endLoadingMore();
                                //获取不到数据 这次获取分页减1 页面不追加分页
                                offset--;
                            }
                        }
                    } else {
                        // A non-200 code on refresh keeps any rows already shown; the hint appears
                        // only when the list is empty.
                        if (getType == "refresh") {
                            soontoBroadcasetLiveRefresh.endRefreshing();
                            if (videoList.size() == 0) {
                                setNoDataHintAndResId(R.drawable.no_infos_response, getString(R.string.no_broadcast_live));
                            }
                        }
                        if (getType == "more") {
                            soontoBroadcasetLiveRefresh.endLoadingMore();
                            offset--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is handled like a non-200 code: rows shown so far stay and a
                    // failed load-more gives back its page.
                    if (getType == "refresh") {
                        soontoBroadcasetLiveRefresh.endRefreshing();
                        if (videoList.size() == 0) {
                            setNoDataHintAndResId(R.drawable.no_infos_response, getString(R.string.no_broadcast_live));
                        }
                    }
                    if (getType == "more") {
                        soontoBroadcasetLiveRefresh.endLoadingMore();
                        offset--;
                    }
                }


            }
        });
    }


    private void initView(View view) {

        soontoBroadcasetLiveRefresh = (BGARefreshLayout) view.findViewById(R.id.soonto_broadcast_live_refresh);
        lvSoontoBroadcast = (ListView) view.findViewById(R.id.lv_soonto_broadcast);
        // The adapter is built on videoList itself, so later changes to the list reach it without
        // a new adapter.
        adapter = new SoonToBroadcastAdapter(getActivity(), videoList);
        setNoData();
        lvSoontoBroadcast.setAdapter(adapter);
        applyUid = EleduApplication.getInstance().getUserBean().getId();

        //获取尾视图
        if (mFooterView == null) {
            // Inflated once per fragment instance and reused if the view is recreated; it becomes
            // visible only when no further page exists.
            mFooterView = View.inflate(getActivity(), R.layout.view_footer, null);
            mFooterView.setBackgroundColor(0x00000000);
        }

        //设置尾视图
        lvSoontoBroadcast.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        soontoBroadcasetLiveRefresh.setDelegate(this);

        // 设置Header
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        // The header holder takes the application context; its true flag is passed straight to the
        // library.
        soontoBroadcasetLiveRefresh.setRefreshViewHolder(refreshViewHolder);
        //设置为加载更多可用
        soontoBroadcasetLiveRefresh.setIsShowLoadingMoreView(true);
        //开始刷新
        soontoBroadcasetLiveRefresh.beginRefreshing();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        Log.d(TAG, "onBGARefreshLayoutBeginRefreshing");
        // Pull-to-refresh always drops any active filter, because it rebuilds the unfiltered
        // page-1 url before fetching.
        offset = 1;
        url = EduURLConstant.RES_HOST + "reslib/api/v1/course/prevuecourse?applyUid=" + applyUid + "&offset=" + offset + "&limit=" + limit;
        getData("refresh");
        // Hides the end-of-list footer, since paging starts over from page 1.
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        offset++;

        // Computes the ceiling of total / limit, never below 1. With total 25 and limit 10, 25 %
        // 10 = 5, so 25 / 10 + 1 = 3 pages; from offset 3 the increment gives 4 > 3, so offset
        // returns to 3, the footer shows and no request is sent. With total 20 the count is
        // exactly 2.
        int totalPage = 1;

        if (total <= limit) {
            totalPage = 1;
        } else if (total > limit) {
            if (total % limit == 0) {
                totalPage = total / limit;
            } else {
                totalPage = total / limit + 1;
            }
        }

        if (offset > totalPage) {

            Log.d(TAG, "offset == " + offset + ",total pages == " + totalPage);

            offset--;

            soontoBroadcasetLiveRefresh.endLoadingMore();
            mFooterView.setVisibility(View.VISIBLE);
            // Returning false tells the layout no load-more is running; returning true leaves
            // getData's callbacks to end it.
            return false;
        } else {
            getData("more");
            return true;
        }
    }

    /**
     * Ignores the flag and does nothing.
     */
    @Override
    public void updateInstance(boolean isAdd) {

    }


    @Override
    public void setNoData() {
        // The returned view is kept so that later hints can change its text and image.
        noDataView = ViewUtil.setNoData(getActivity(), lvSoontoBroadcast);
    }

    private void setNoDataHintAndResId(int id, String hint) {
        // The hint is applied to the view kept by setNoData, so setNoData must run first, as
        // initView ensures.
        ViewUtil.setNoDataTextAndResId(noDataView, hint, id);
    }

    @Override
    public void filterData(String phaseId, String gradeId, String mTermId, String subjectId, String gradeVersionId) {
        // Filtering restarts at page 1 and adds the phase, subject, grade, term and book version
        // filters, then reloads as a refresh.
        offset = 1;
        // The filter ids are concatenated into the query exactly as passed, with no encoding.
        url = EduURLConstant.RES_HOST + "reslib/api/v1/course/prevuecourse?applyUid=" + applyUid + "&offset=" + offset + "&limit=" + limit
                + "&phase=" + phaseId + "&subjectCode=" + subjectId + "&grade=" + gradeId + "&term=" + mTermId
                + "&bookVersion=" + gradeVersionId;
        Log.d(TAG, "updateData: " + url);
        // Runs as a refresh, so the first filtered page replaces the list and a later load-more
        // keeps the filter parameters in the url.
        getData("refresh");
    }

    private void showToast(String content) {
        // Shows a short toast on the hosting activity.
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
}
