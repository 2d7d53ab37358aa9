/*
 * Paged list of lesson-preparation items for the signed-in user, backed by a pull-to-refresh and
 * load-more layout. Pulling down resets paging and requests page 1 with flag 0; scrolling to the
 * end bumps offset and requests the next page with flag 2. Each response is parsed into listItems,
 * which acts as a per-response buffer. updateView then hands that buffer to the adapter, replacing
 * the rows for flag 0 or appending them for flag 2, and afterwards clears it. The paging fields
 * offset, length and total are shared across callbacks and decide whether another page is
 * requested.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.BeikeAdapter_V2;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.model.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class BeikeActivity_v2 extends BaseFragmentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private static final String TAG = "BeikeActivity_v2";
    private ListView beike_lv;
    private BeikeAdapter_V2 adapter_v2;
    private List<Map<String, Object>> listItems;
    private ImageButton back;
    private TextView goto_SyncClass;
    private View noDataView;
    private String uid;
    private UserBean userBean;

    /**
     * Page number sent to the server, starting at 1; limit is the page size. length counts the
     * rows received since the last refresh, and total is the row count the server reported.
     */
    private int offset = 1;
    private int limit = 10;
    private int length = 0;
    private int total = 0;

    private BGARefreshLayout mRefreshLayout;
    private View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beike_v2);
        userBean = EleduApplication.getInstance().getUserBean();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //数据更新来自onBGARefreshLayoutBeginRefreshing方法里面
    }

    private void initView() {
        listItems = new ArrayList<Map<String, Object>>();
        adapter_v2 = new BeikeAdapter_V2(this, listItems);
        beike_lv = (ListView) findViewById(R.id.beike_lv);
        beike_lv.setDividerHeight(0);
        beike_lv.setAdapter(adapter_v2);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        goto_SyncClass = (TextView) findViewById(R.id.goto_SyncClass);
        goto_SyncClass.setOnClickListener(this);

        // Attaches the empty-state view to the list before the footer is added. The failure and
        // no-data hints later fill in its text and image.
        setNoData();
        if (mFooterView == null) {
            mFooterView = View.inflate(this, R.layout.view_footer, null);
            mFooterView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The footer starts hidden. It is shown only when a load-more finds nothing left to fetch.
        beike_lv.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.beike_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置刷新样式
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        // Starting a refresh calls back into onBGARefreshLayoutBeginRefreshing, which performs the
        // first load. onResume therefore does not need to fetch anything itself.
        beginRefreshing();
    }

    private void getdata(final int flag) {
        // Empties the buffer so a fresh request starts from no rows. The error branch below relies
        // on this, because its size check is then zero.
        listItems.clear();
        uid = userBean.getId();
        // The query is built from the current offset and limit. For example, the second page is
        // offset=2&limit=10, covering rows 11 to 20.
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/beikesvc/mobile/beikes" + "?offset=" + offset + "&limit=" + limit + "&uid=" + uid;
        EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mRefreshLayout.endRefreshing();
                // The empty-state hint changes only on a failed refresh. It shows a load failure
                // when the network checks pass, and a network error otherwise.
                if (flag == 0 && listItems.size() == 0) {
                    listItems.clear();
                    adapter_v2.addNewDatas(listItems);
                    if (NetworkHelper.isNetworkAvailable(BeikeActivity_v2.this) && NetworkHelper.checkNetState(BeikeActivity_v2.this)) {
                        setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                    } else {
                        setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                    }
                }
                // A failed load-more rolls the page back, so the next attempt requests the same
                // page again.
                if (flag == 2) {
                    offset--;
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                JSONObject response;
                try {
                    response = new JSONObject(jsonObject.toString());
                    if (response.getInt("code") == 200) {
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Example: with total 25, pages of 10 give a length of 10, then 20,
                            // then 25.
                            length = length + jsonArray.length();
                            total = response.getInt("total");
                            // Replaces the buffer with this page's rows; updateView then passes
                            // them to the adapter as new or appended data according to flag.
                            listItems = JsonUtil.getListFromJSONArray(jsonArray);
                            updateView(flag);
                            Log.d(TAG, "onNext: length=" + length + "total=" + total);
                        }
                    //加载了全部以后
                    } else if (length == total && length != 0) {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    } else {
                        //服务器返回错误
                        updateView(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh restarts paging from page 1 and zeroes the row count before requesting.
        offset = 1;
        length = 0;
        getdata(0);
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // offset is incremented before the check, so when nothing is requested it stays one page
        // ahead until the next refresh resets it. Example with total 25: offsets 2 and 3 fetch
        // pages, and length reaches 25. The next call moves offset to 4, sends no request and
        // shows the footer.
        offset++;
        // When total is no more than one page, for example 8, no further request is ever made.
        // Returns false in every case.
        if (total > limit && !(length == total && length != 0)) {
            getdata(2);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private void setNoData() {
        noDataView = ViewUtil.setNoData(this, beike_lv);
    }

    private void setNoDataHintAndResId(String hint, int resourceId) {
        ViewUtil.setNoDataTextAndResId(noDataView, hint, resourceId);
    }

    /**
     * 0 is a refresh and replaces the adapter rows; 2 is a load-more and appends them; 1 is a
     * server error and empties the list. For 0 and 2, an empty page shows the no-data hint instead
     * of clearing the buffer.
     */
    private void updateView(int what) {
        switch (what) {
            case 0:
                mRefreshLayout.endRefreshing();
                adapter_v2.addNewDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                } else {
                    setNoDataHintAndResId(getString(R.string.no_beike), R.drawable.no_infos_response);
                }
                break;
            case 1:
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                listItems.clear();
                adapter_v2.addNewDatas(listItems);
                setNoDataHintAndResId(getString(R.string.no_beike), R.drawable.no_infos_response);
                break;
            case 2:
                mRefreshLayout.endLoadingMore();
                adapter_v2.addMoreDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                } else {
                    setNoDataHintAndResId(getString(R.string.no_beike), R.drawable.no_infos_response);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.goto_SyncClass:
                intent = new Intent(this, ClassActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    /**
     * 使用代码方式触发加载更多
     */
    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }

}
