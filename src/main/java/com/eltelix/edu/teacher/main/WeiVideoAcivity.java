/*
 * Lists the signed-in user's own SMALLCLASS resources in a two-column grid, fetched page by page
 * from the resource search endpoint. Pull-to-refresh and load-more from BGARefreshLayout both run
 * through getdata. getdata fills the shared listItems buffer from the JSON response and passes it
 * to updateView, which hands it to the adapter and sets the LoadingLayout status. The offset,
 * length and total fields carry paging state between calls: a refresh resets them, each load-more
 * advances offset by one page, and a failed load-more steps it back. A posted SEND_WEVIDEO_SUCCESS
 * event reloads the first page, and picking a date opens WeiVideoSingleDayAcivity for that day.
 */
package com.eltelix.edu.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.WeiVideoGridAdapter;
import com.eltelix.edu.teacher.main.adapter.WeikeVideoItemDecoration;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.ui.DatePickerPopupWindow;
import com.weavey.loading.lib.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

/**
 * Acts as its own click listener, refresh delegate, permission callback and date listener, so
 * every one of these callbacks runs on this one instance and works on the same paging fields.
 */
public class WeiVideoAcivity extends BaseFragmentActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate,
        EasyPermissions.PermissionCallbacks, DatePickerPopupWindow.OnDateSelectedListener {

    private static final String TAG = "WeiVideoAcivity";
    private Context mContext;
    private ImageView add_video;
    private ImageButton back;
    private RecyclerView video_lv;
    private LoadingLayout loading;
    private EventBus eventBus;
    private UserBean userBean;
    private WeiVideoGridAdapter weiVideoAdapter;
    /**
     * Per-response staging buffer rather than the full list on screen: emptied at the start of
     * each getdata, filled in onNext, and emptied again once updateView has passed non-empty rows
     * to the adapter.
     */
    private List<Map<String, Object>> listItems;
    /**
     * Page number sent as the offset query parameter; it starts at 1 and moves by one per
     * load-more, not by limit.
     */
    private int offset = 1;
    private int limit = 10;
    /**
     * Rows received since the last refresh; compared with total to decide when load-more has
     * nothing left to fetch.
     */
    private int length = 0;
    /**
     * Row count the server reported in the last successful response; stays 0 until one arrives.
     */
    private int total = 0;
    private String uid;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Created on the first tap of the date picker and reused for every later tap.
     */
    private DatePickerPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_video);

        userBean = EleduApplication.getInstance().getUserBean();
        eventBus = EventBus.getDefault();
        // onDestroy undoes this registration; the default bus keeps a reference to each registered
        // subscriber until it is unregistered.
        eventBus.register(this);
        mContext = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        listItems = new ArrayList<Map<String, Object>>();
        weiVideoAdapter = new WeiVideoGridAdapter(this);
        video_lv = (RecyclerView) findViewById(R.id.wei_vidio_lv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        WeikeVideoItemDecoration weikeVideoItemDecoration = new WeikeVideoItemDecoration();
        weikeVideoItemDecoration.setWeiVideoGridAdapter(weiVideoAdapter, this);

        findViewById(R.id.date_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    popupWindow = new DatePickerPopupWindow(mContext);
                    popupWindow.setDateSelectedListener(WeiVideoAcivity.this);
                }

                // Shown below the header on every tap; the listener set at creation sends the
                // picked date to onDateSelected.
                popupWindow.showAsDropDown(findViewById(R.id.main_header));
            }
        });

        video_lv.addItemDecoration(weikeVideoItemDecoration);
        video_lv.setLayoutManager(layoutManager);
        video_lv.setAdapter(weiVideoAdapter);

        // 为BGARefreshLayout设置代理
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.wei_vidio_refresh);
        mRefreshLayout.setDelegate(this);

        // 设置下拉刷新和上拉加载更多的风格
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);// 如果希望上拉加载更多时不显示加载更多视图并且不触发上拉加载更多，设置isShowLoadingMoreView(false)即可

        add_video = (ImageView) findViewById(R.id.add_video);
        add_video.setOnClickListener(this);

        initLoadingLayout();
        // The layout answers by calling onBGARefreshLayoutBeginRefreshing, which runs getdata(0).
        // initLoadingLayout must run first because getdata's callbacks set the loading status.
        beginRefreshing();
    }

    private void initLoadingLayout() {
        loading = (LoadingLayout) findViewById(R.id.loadingLayout);
        // Status 0 is also what updateView sets when rows arrived, so the grid stays visible while
        // the first request runs.
        loading.setStatus(0);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                Log.d(TAG, "onReload: ");
                // Retry goes through the refresh layout rather than calling getdata, so offset and
                // length are reset in onBGARefreshLayoutBeginRefreshing before the request.
                mRefreshLayout.beginRefreshing();
            }
        });
    }

    //获取网络数据
    private void getdata(final int flag) {
        // flag uses updateView's codes: 0 for a refresh that replaces the grid, 2 for a load-more
        // that appends. The buffer is emptied first so only this response's rows reach the
        // adapter.
        listItems.clear();
        uid = userBean.getId();
        // The _s filter keeps results to items whose createUserId is the current user id and whose
        // category is SMALLCLASS; offset and limit pick the page.
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/search/resources?offset=" + offset + "&limit=" + limit +
                "&fields=&access_token=&_s=createUserId==" + uid + ";resCategorys.category==SMALLCLASS";
        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.endRefreshing();
                        // Only a refresh that produced no rows clears the grid and shows an error
                        // status: 2 when NetworkHelper reports a usable connection, 3 otherwise. A
                        // failed load-more leaves the rows already shown in place.
                        if (flag == 0 && listItems.size() == 0) {//下拉刷新
                            listItems.clear();
                            weiVideoAdapter.addNewDatas(listItems);
                            if (NetworkHelper.isNetworkAvailable(WeiVideoAcivity.this) && NetworkHelper.checkNetState(WeiVideoAcivity.this))
                                loading.setStatus(2);
                            else
                                loading.setStatus(3);
                        }
                        if (flag == 2) {
                            // Takes back the increment made in onBGARefreshLayoutBeginLoadingMore
                            // so the next pull asks for the same page.
                            offset--;
                            mRefreshLayout.endLoadingMore();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        try {
                            JSONObject response = new JSONObject(jsonObject.toString());
                            Log.d(TAG, "onNext: " + response.toString());
                            // Success requires the code value to equal the Integer 200; any other
                            // value goes to the branches below.
                            if (response.get("code").equals(200)) {
                                JSONArray data = response.getJSONArray("data");
                                // Accumulates across pages since the last refresh. For example,
                                // with limit 10 and total 25, three pages bring it to 10, 20 and
                                // then 25.
                                length = length + data.length();
                                total = response.getInt("total");

                                // Each item becomes one map that renames server fields such as
                                // createUserName and bigThumbId to the keys the grid rows use;
                                // optString does not throw when a field is absent.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObj = data.getJSONObject(i);
                                    String srcFileName = jsonObj.optString("srcFileName");
                                    String srcFileId = jsonObj.optString("srcFileId");
                                    String title = jsonObj.optString("title");
                                    String createUserName = jsonObj.optString("createUserName");
                                    String createDate = jsonObj.optString("createDate");
                                    String viewCount = jsonObj.optString("viewCount");
                                    String downloadCount = jsonObj.optString("downloadCount");
                                    String img = jsonObj.optString("bigThumbId");
                                    String id = jsonObj.optString("id");
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("title", title);
                                    map.put("sendPersonName", createUserName);
                                    map.put("sendTime", createDate);
                                    map.put("playNumber", viewCount);
                                    map.put("downloadNumber", downloadCount);
                                    map.put("img", img);
                                    map.put("id", id);
                                    map.put("srcFileName", srcFileName);
                                    map.put("srcFileId", srcFileId);
                                    listItems.add(map);
                                }

                                // flag is passed through, so a refresh replaces the adapter data
                                // and a load-more appends to it.
                                updateView(flag);
                            } else if (total == length && length != 0) {
                                // A non-success reply after every row has already arrived only
                                // stops both spinners and leaves the grid as it is.
                                mRefreshLayout.endRefreshing();
                                mRefreshLayout.endLoadingMore();
                            } else if (flag == 2) {
                                // A failed load-more keeps the rows shown and takes back its
                                // increment, so the next pull asks for the same offset again.
                                offset--;
                                mRefreshLayout.endLoadingMore();
                            } else
                                updateView(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.add_video://发微课
                // If the check returns false nothing opens here, and onPermissionsGranted does not
                // start the recorder either, so the user has to tap again after granting.
                if (PermissionsMgr.checkCameraAudioExtra(this, 600))
                    startActivity(new Intent(WeiVideoAcivity.this, WeVideoRecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Both counters go back to their start so paging and the end-of-list check begin again
        // from page 1.
        offset = 1;
        length = 0;
        getdata(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // offset is advanced before the end-of-list check. With limit 10, a total of 8 returns
        // false at once; a total of 25 allows loads until length reaches 25. Returning false tells
        // the layout that no load started.
        offset++;
        if (total <= limit || (total == length && length != 0)) {
            return false;
        }

        getdata(2);
        return true;
    }

    /**
     * Drives the refresh layout, which then calls back into the delegate method above; initView
     * uses this for the first load.
     */
    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }

    /**
     * 根据接口返回值改变UI
     *
     * @param type 0:刷新；1:无数据；2:更多
     */
    private void updateView(int type) {
        switch (type) {
            case 0://刷新
                mRefreshLayout.endRefreshing();

                weiVideoAdapter.addNewDatas(listItems);
                // An empty first page sets status 1. With rows present it sets status 0 and
                // empties the buffer for the next request.
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                    loading.setStatus(0);
                } else
                    loading.setStatus(1);
                break;
            case 1://无数据
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                loading.setStatus(1);
                break;
            case 2://更多
                mRefreshLayout.endLoadingMore();
                // addMoreDatas appends this page after the rows already in the adapter, unlike
                // addNewDatas in the refresh case.
                weiVideoAdapter.addMoreDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                    loading.setStatus(0);
                } else
                    loading.setStatus(1);
                break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so views can
     * be touched here. The reload calls getdata directly, so no pull spinner is started first.
     */
    public void onEventMainThread(EduURLConstant.COMMANDS command) {
        switch (command) {
            case SEND_WEVIDEO_SUCCESS:
                offset = 1;
                length = 0;
                getdata(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }

    @Override
    public void onDateSelected(Date date) {
        Intent intent = new Intent(mContext, WeiVideoSingleDayAcivity.class);
        // Date is Serializable, so it travels as an extra under "date", the key
        // WeiVideoSingleDayAcivity reads back.
        intent.putExtra("date", date);
        startActivity(intent);
    }
}
