/*
 * Shows the same two-column grid as WeiVideoAcivity, but only for the current user's SMALLCLASS
 * resources created on one day, taken from the "date" extra or today when that extra is absent.
 * getdata adds createDate bounds to the search filter, from the chosen day's midnight to the next
 * day's midnight, and pages by 20 rather than 10. Refresh, load-more, error handling and the
 * SEND_WEVIDEO_SUCCESS reload follow the same flow. getdata fills the listItems buffer, updateView
 * hands it to the adapter and sets the LoadingLayout status, and offset, length and total carry
 * paging state between calls.
 */
package com.eltelix.edu.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.WeiVideoSingleDayGridAdapter;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.ui.DatePickerPopupWindow;
import com.weavey.loading.lib.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 根据日期 筛选微视频
 */
public class WeiVideoSingleDayAcivity extends BaseFragmentActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate,
        EasyPermissions.PermissionCallbacks {

    /**
     * Same tag string as WeiVideoAcivity, so log lines from both screens appear under one tag.
     */
    private static final String TAG = "WeiVideoAcivity";
    private Context mContext;
    private ImageView add_video;
    private ImageButton back;
    private RecyclerView video_lv;
    private LoadingLayout loading;
    private EventBus eventBus;
    private UserBean userBean;
    private WeiVideoSingleDayGridAdapter weiVideoAdapter;
    /**
     * Holds only the rows of the response being handled: cleared before each request and again
     * after updateView hands non-empty rows to the adapter.
     */
    private List<Map<String, Object>> listItems;
    /**
     * Page number for the offset parameter; it starts at 1 and grows by one per load-more, not by
     * limit.
     */
    private int offset = 1;
    private int limit = 20;
    /**
     * Rows received since the last refresh; load-more stops when this equals total.
     */
    private int length = 0;
    /**
     * Total reported by the last successful response; 0 before any has arrived.
     */
    private int total = 0;
    private String uid;
    private BGARefreshLayout mRefreshLayout;

    private DatePickerPopupWindow popupWindow;

    /**
     * Day being listed. It is set once in initView and feeds both the title and the query bounds.
     */
    private Date selectDate;
    /**
     * The digits and colons are not pattern letters, so SimpleDateFormat copies them literally and
     * every formatted value reads as midnight of the day, whatever time the Date holds.
     */
    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd 00:00:00");//设置日期格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as WeiVideoAcivity, so the view ids looked up below are the same
        // ones.
        setContentView(R.layout.activity_wei_video);

        userBean = EleduApplication.getInstance().getUserBean();
        eventBus = EventBus.getDefault();
        // Paired with the unregister in onDestroy; the default bus keeps a reference to each
        // registered subscriber until it is removed.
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
        TextView title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        listItems = new ArrayList<Map<String, Object>>();
        weiVideoAdapter = new WeiVideoSingleDayGridAdapter(this);
        video_lv = (RecyclerView) findViewById(R.id.wei_vidio_lv);

        // getSerializableExtra returns null when the extra is missing, and today is used in that
        // case.
        selectDate = (Date) getIntent().getSerializableExtra("date");
        if (selectDate == null)
            selectDate = new Date();
        // The first 10 characters are the yyyy-MM-dd part, which drops the literal time text from
        // the title.
        title.setText(sdfYmd.format(selectDate).substring(0, 10));

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        video_lv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every side gets 10 px, so neighbouring cards sit 20 px apart and the outer cards
                // keep a 10 px margin.
                outRect.set(10, 10, 10, 10);
            }
        });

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
        // The layout calls onBGARefreshLayoutBeginRefreshing, which runs getdata(0). The loading
        // layout is set up first because getdata's callbacks set its status.
        beginRefreshing();
    }

    private void initLoadingLayout() {
        loading = (LoadingLayout) findViewById(R.id.loadingLayout);
        loading.setStatus(0);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                Log.d(TAG, "onReload: ");
                // Retry goes through the refresh layout so offset and length are reset before the
                // request.
                mRefreshLayout.beginRefreshing();
            }
        });
    }

    //获取网络数据
    private void getdata(final int flag) {
        // flag 0 is a refresh that replaces the grid and 2 is a load-more that appends. Emptying
        // the buffer first keeps earlier pages out of this hand-off.
        listItems.clear();
        uid = userBean.getId();
        // start is the selected day at 00:00:00 and end is the following day at 00:00:00, both as
        // formatted text.
        String start = sdfYmd.format(selectDate);
        String end = sdfYmd.format(getSpecifiedDayAfter(selectDate));
        // Adds createDate ge and le bounds to the same user and SMALLCLASS filter, so only items
        // stamped within that one-day window come back.
        String url = EduURLConstant.RES_HOST + "reslib/api/v1/search/resources?offset=" + offset + "&limit=" + limit +
                "&fields=&access_token=&_s=createUserId==" + uid + ";resCategorys.category==SMALLCLASS;createDate=ge=" + start + ";createDate=le=" + end;
        EduApi.instance().getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.endRefreshing();
                        // Only a refresh with no rows clears the grid and shows status 2 when
                        // NetworkHelper reports a usable connection, or 3 otherwise; rows already
                        // shown survive a failed load-more.
                        if (flag == 0 && listItems.size() == 0) {//下拉刷新
                            listItems.clear();
                            weiVideoAdapter.addNewDatas(listItems);
                            if (NetworkHelper.isNetworkAvailable(WeiVideoSingleDayAcivity.this) && NetworkHelper.checkNetState(WeiVideoSingleDayAcivity.this))
                                loading.setStatus(2);
                            else
                                loading.setStatus(3);
                        }
                        if (flag == 2) {
                            // Takes back the load-more increment so the next pull requests the
                            // same page.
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
                            // Only a code equal to the Integer 200 counts as success; anything
                            // else goes to the branches below.
                            if (response.get("code").equals(200)) {
                                JSONArray data = response.getJSONArray("data");
                                // With limit 20 and total 45, successive pages bring this to 20,
                                // 40 and then 45.
                                length = length + data.length();
                                total = response.getInt("total");

                                // Each item is turned into a map that renames server fields, for
                                // example createUserName to sendPersonName and bigThumbId to img;
                                // optString does not throw on a missing field.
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

                                // Passing flag through lets a refresh replace the adapter data and
                                // a load-more append to it.
                                updateView(flag);
                            } else if (total == length && length != 0) {
                                // A non-success reply once every row is loaded just stops both
                                // spinners.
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

    /**
     * Calendar is lenient by default, so a day-of-month one past the month's last day rolls over
     * to day 1 of the next month, and into the next year at year end. The time of day is kept, but
     * getdata's format discards it.
     */
    public static Date getSpecifiedDayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int Day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Day + 1);
        return c.getTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.add_video://发微课
                // A false result opens nothing, and onPermissionsGranted does not open the
                // recorder either, so the user taps again after granting.
                if (PermissionsMgr.checkCameraAudioExtra(this, 600))
                    startActivity(new Intent(WeiVideoSingleDayAcivity.this, WeVideoRecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting both counters restarts paging and the end-of-list check from page 1.
        offset = 1;
        length = 0;
        getdata(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // offset moves before the check. With limit 20, a total of 15 returns false at once; a
        // total of 45 allows loads until length reaches 45. Returning false tells the layout
        // nothing is loading.
        offset++;
        if (total <= limit || (total == length && length != 0)) {
            return false;
        }

        getdata(2);
        return true;
    }

    /**
     * Drives the refresh layout, which calls back into onBGARefreshLayoutBeginRefreshing; initView
     * uses it for the first load.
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
                // An empty first page sets status 1; otherwise status 0 is set and the buffer is
                // emptied for the next request.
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
                // Appends this page after the rows already in the adapter, unlike addNewDatas in
                // the refresh case.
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
     * greenrobot EventBus calls methods named onEventMainThread on the main thread. The reload
     * keeps the same selected day and calls getdata directly without starting the pull spinner.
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
        // EasyPermissions reports the outcome back through onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial handling is delegated to PermissionsMgr, given this activity, the request code,
        // the denied permissions and an empty message argument.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }

}
