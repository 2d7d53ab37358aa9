/*
 * Shows today's live open courses in a pull-to-refresh list, paged eight at a time through an
 * offset parameter in the request URL. A pull-down refresh, a load-more or a filter change each
 * calls getData with a flag: 0 replaces the list and 2 appends to it. getData subscribes to the
 * EduApi observable, parses the JSON reply into listItems and passes the flag to updateView. On a
 * failure or an empty reply, the list is emptied and a hint is shown, chosen by network checks.
 * The fields offset, length, total, listItems and url are shared across these calls.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.BroadcastLiveAdapter;
import com.eltelix.edu.teacher.main.interfaces.OpenClassVideoFilter;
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

public class BroadcastLiveFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
		AdapterView.OnItemClickListener, OpenClassVideoFilter {

	private BGARefreshLayout mRefreshLayout;
	private ListView mLive_lv;

	private static final String TAG = "BroadcastLiveFragment";

	// 无网络和没有值提示
	private View noDataView;

	private int offset = 1;
	private int limit = 8;
	private String isLive = "1";
	/**
	 * The stored URL always keeps offset=1, both here and after filterData, because load-more
	 * rewrites only a copy of it.
	 */
	private String url = EduURLConstant.RES_HOST + "reslib/api/v1/course/opencourses/today?" + "limit=" + limit+"&isLive="+isLive + "&offset=" + offset;

	private BroadcastLiveAdapter mLive_adapter;

	/**
	 * length counts the items received since the last refresh, and total is the server's count;
	 * together they decide whether another page exists.
	 */
	private int length = 0;
	private int total = 0;
	private View mFooterView;

	private Subscription mSubscription;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broadcast_live, container, false);
		initView(view);
		return view;
	}

	private List<Map<String, Object>> listItems;

	private void initView(View view) {
		listItems = new ArrayList<>();
		mLive_adapter = new BroadcastLiveAdapter(getActivity());

		mLive_lv = (ListView) view.findViewById(R.id.broadcast_live_lv);

		setNoData();

		if (mFooterView == null) {
			mFooterView = View.inflate(getActivity(), R.layout.view_footer, null);
			mFooterView.setBackgroundColor(Color.TRANSPARENT);
		}

		// The footer is added before setAdapter, which older ListView versions require. It stays
		// hidden until load-more finds no further page.
		mLive_lv.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		mLive_lv.setAdapter(mLive_adapter);
		mLive_lv.setOnItemClickListener(this);
		mLive_lv.setDividerHeight(0);

		mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.broadcast_live_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(true);

		// Starting the refresh here triggers the first request through the refresh delegate
		// callback.
		mRefreshLayout.beginRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mRefreshLayout.endRefreshing();
		mRefreshLayout.endLoadingMore();

		// Unsubscribing stops the callbacks of any pending request from touching views that have
		// already been destroyed.
		mSubscription.unsubscribe();
	}

	/**
	 * flag 0 means a first page or refresh, which replaces the adapter data; flag 2 means a
	 * load-more page, which is appended.
	 */
	private void getData(String url, final int flag) {
		listItems.clear();
		mSubscription = EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();

				// A failed refresh empties the list. It shows the load-failed hint if the network
				// looks up, or the network-error hint otherwise.
				if (flag == 0 && listItems.size() == 0) {
					listItems.clear();
					mLive_adapter.addNewDatas(listItems);

					// 网络检测
					if (NetworkHelper.isNetworkAvailable(getActivity())
							&& NetworkHelper.checkNetState(getActivity())) {
						setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
					} else {
						setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
					}
				}
				// Undoes the increment made by load-more so that the next attempt requests the
				// same page again.
				if (flag == 2) {
					offset--;
				}
				e.printStackTrace();
			}

			@Override
			public void onNext(JsonObject jsonObject) {
				try {
					JSONObject response = new JSONObject(jsonObject.toString());
					if (response != null) {
						Log.d(TAG, "onNext:response " + response.toString());
						// equals with the int 200 matches only a numeric code, so a string "200"
						// takes the else branch.
						if (response.get("code").equals(200)) {
							if (!response.isNull("data")) {
								JSONArray data = response.getJSONArray("data");
								// For example, with total 20 the count grows to 8, then 16, then
								// 20 across three pages.
								length += data.length();

								total = response.getInt("total");
								listItems = JsonUtil.getListFromJSONArray(data);
								updateView(flag);
								Log.d(TAG, "onNext: length=" + length + "   total" + total);
							}
						} else {
							// 最后一页状态判断
							if ((offset != 1 && length == total && length != 0)) {
								mRefreshLayout.endRefreshing();
								mRefreshLayout.endLoadingMore();
							} else {
								updateView(1);
							}
						}
					} else {
						updateView(1);
					}
				} catch (JSONException e) {
					updateView(1);
					e.printStackTrace();
				}
			}
		});
	}

	// 下拉刷新
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		offset = 1;
		length = 0;
		getData(url, 0);
		mFooterView.setVisibility(View.GONE);
	}

	// 加载更多
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		offset++;
		// For example, with total 20, the pages at offsets 2 and 3 are requested. Once length
		// reaches 20 the footer shows. If total is 8 or less, no further request is made.
		if (total > limit && (length != total || length == 0)) {
			// Only the offset digits in a copy of the URL are replaced, so any filter parameters
			// are kept.
			getData(url.replaceFirst("&offset=\\d+", "&offset=" + offset), 2);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
		}

		return false;
	}

	// 无网络和没有值提示
	private void setNoData() {
		noDataView = ViewUtil.setNoData(getActivity(), mLive_lv);
	}

	private void setNoDataHintAndResId(String hint, int resourceId) {
		ViewUtil.setNoDataTextAndResId(noDataView, hint, resourceId);
	}

	/**
	 * what is 0 to replace the data, 1 to clear it and show a hint, and 2 to append. Nothing
	 * happens once the fragment is detached, since getString needs an attached activity.
	 */
	private void updateView(int what) {
		if (getActivity() != null) {
			switch (what) {
				case 0:
					mRefreshLayout.endRefreshing();
					mLive_adapter.addNewDatas(listItems);
					// An empty page shows the no-live-broadcast hint instead of a blank list.
					if (listItems != null && listItems.size() > 0) {
						listItems.clear();
					} else {
						setNoDataHintAndResId(getString(R.string.no_broadcast_live), R.drawable.no_infos_response);
					}
					break;
				case 1:
					mRefreshLayout.endRefreshing();
					mRefreshLayout.endLoadingMore();
					listItems.clear();
					mLive_adapter.addNewDatas(listItems);
					// 网络检测
					if (NetworkHelper.isNetworkAvailable(getActivity())
							&& NetworkHelper.checkNetState(getActivity())) {
						setNoDataHintAndResId(getString(R.string.no_broadcast_live), R.drawable.no_infos_response);
					} else {
						setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
					}
					break;
				case 2:
					mRefreshLayout.endLoadingMore();
					mLive_adapter.addMoreDatas(listItems);
					if (listItems != null && listItems.size() > 0) {
						listItems.clear();
					} else {
						setNoDataHintAndResId(getString(R.string.no_broadcast_live), R.drawable.no_infos_response);
					}
					break;
				default:
					break;
			}

		}
	}


	//课程筛选实现
	@Override
	public void filterData(String phaseId, String gradeId, String termId, String subjectId,String versionId) {
		// Changing the filter restarts at the first page. The offset parameter stays before the
		// filter parameters, so load-more can still rewrite it.
		offset = 1;
		url = EduURLConstant.RES_HOST + "reslib/api/v1/course/opencourses/today?" + "limit=" + limit +"&isLive="+isLive+ "&offset=" + offset + "&phase=" + phaseId + "&subjectCode=" + subjectId + "&grade=" + gradeId + "&term="+ termId+"&bookVersion="+versionId;
		Log.d(TAG, "updateData: " + url);
		getData(url, 0);
		mFooterView.setVisibility(View.GONE);
	}


}
