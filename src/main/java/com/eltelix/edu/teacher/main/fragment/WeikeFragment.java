/*
 * Shows a paged grid of resources for the book and lesson stored in the "course" preferences,
 * filtered by a category and by audit status. BGARefreshLayout drives loading through its delegate
 * callbacks. A pull-down resets offset and length and requests page 1. A pull-up advances offset
 * and requests the next page only when the last reported total exceeds limit. getData parses each
 * response into listItems, tags every item with the category index, and hands a flag to
 * updataView: 0 replaces the grid, 2 appends to it and 1 shows an empty or network hint. A
 * "filter" String on EventBus reloads the preferences and requests the list again. The fields
 * offset, length, total and listItems are shared between these callbacks.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.ListClassAdapter;
import com.eltelix.edu.teacher.main.adapter.WeikeAdapter;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;

public class WeikeFragment extends Fragment implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate,EasyPermissions.PermissionCallbacks {

	/**
	 * Page parsed from the latest non-empty response; updataView clears it after handing it to the
	 * adapter.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Page number starting at 1; a refresh resets it and each pull-up adds 1, with limit items per
	 * page.
	 */
	private int offset = 1;
	private int limit = 5;
	private Bundle bundle;
	private SharedPreferences sharedPreferences;
	/**
	 * Index into category; init sets it to 3, so requests use SMALLCLASS and the grid uses
	 * WeikeAdapter.
	 */
	private int position;
	private Context mContext;
	private ImageView noData;
	private Context activity;
	private EventBus eventBus;
	private Subscription subscription;
	private GridView electronicbook;
	private WeikeAdapter weikeAdapter;
	private ListClassAdapter listClassAdapter;

	private BGARefreshLayout mRefreshLayout;
	/**
	 * These initial values are replaced in init: bookId, leason, startTime and endTime from
	 * preferences, and classId, grade and phase from the first school-and-class entry.
	 */
	private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";
	private String subject = "13";
	private String startTime = "2015-07-1%2008:50";
	private String endTime;
	private String phase = "2";
	private String grade = "7";
	private String bookId = "7";
	private String leason = "7";
	private static String TAG = "WeikeFragment";
	private final String CATEGORY_ETEXTBOOK = "ETEXTBOOK";
	private final String CATEGORY_COURSEWARE = "COURSEWARE";
	private final String CATEGORY_EXERCISES = "EXERCISES";
	private final String CATEGORY_SMALLCLASS = "SMALLCLASS";
	/**
	 * The order matters because position indexes this array.
	 */
	private String[] category = new String[]{CATEGORY_ETEXTBOOK,CATEGORY_COURSEWARE,CATEGORY_EXERCISES,CATEGORY_SMALLCLASS};
	/**
	 * length counts items received since the last refresh; total is the "total" field of the
	 * latest non-empty success. onNext compares the two when a non-200 code arrives.
	 */
	private int length = 0 ;
	private int total = 0;

	/**
	 * Empty-state view attached to the grid by setNoData; setNoDataHintAndResId changes its text
	 * and image.
	 */
	private View noDataView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so String events reach onEventMainThread while the
		// fragment exists.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending page request before the views it updates are destroyed.
		if (subscription != null) {
			subscription.unsubscribe();
		}
		super.onDestroyView();
	}

	/**
	 * EventBus handler, and only the string "filter" acts, with the bookId and leason now stored
	 * in the "course" preferences. Unlike refresh, this URL carries no offset or limit.
	 */
	public void onEventMainThread(String flag){
		if (flag.equals("filter")){
			SharedPreferences course = getActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
			bookId = course.getString("bookId","");
			leason = course.getString("leason","");
			// 开始刷新
			mRefreshLayout.beginRefreshing();
			String  url= EduURLConstant.SOURCE_URL+"_s=bookId=="+bookId+";resCategorys.category=="+category[position]+";resStatus==AUDITPASS;resCategorys.lesson==" +leason;
			getData(url,0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_weike, container, false);

		// init must run before beginRefreshing, because the refresh callback needs mRefreshLayout
		// and the preference-based fields.
		init(view);
		beginRefreshing();
		return view;
	}

	private void init(View v) {
		activity=getActivity();
		mRefreshLayout = (BGARefreshLayout)v.findViewById(R.id.electronicbook_refresh);
		mRefreshLayout.setDelegate(this);
		// The second argument enables pull-up loading, which triggers
		// onBGARefreshLayoutBeginLoadingMore.
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(),true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		position = 3;
		mContext = getActivity();
		electronicbook=(GridView) v.findViewById(R.id.electronicbook);
		electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});

		sharedPreferences = getActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
		bookId = sharedPreferences.getString("bookId","");
		leason = sharedPreferences.getString("leason","");
		// Class fields come from the first entry; on JSONException the earlier values stay.
		try {
			classId = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_id");
			grade = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_grade");
			phase = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_phase");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTime = sharedPreferences.getString("startTime","");
		endTime = sharedPreferences.getString("endTime","");

		// The same field is reused for the "category" preferences, where position is stored as
		// text, e.g. "3"; commit writes synchronously.
		sharedPreferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("category", String.valueOf(position));
		editor.commit();
		// Only positions 0 and 3 get an adapter here.
		if(position == 0 || position == 3){
			weikeAdapter = new WeikeAdapter(mContext);
			electronicbook.setAdapter(weikeAdapter);
		}
		// Attaches the empty-state view before any data arrives.
		setNoData();

	}

	private void setNoData() {
		noDataView = ViewUtil.setNoData(getActivity(),electronicbook);
	}

	private void setNoDataHintAndResId(String messageHint, int resId){
		ViewUtil.setNoDataTextAndResId(noDataView, messageHint, resId);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentPagerItem.getPosition(getArguments());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid when the fragment returns to the foreground.
		if(weikeAdapter != null){
			if(position == 0 || position == 3){
				weikeAdapter.notifyDataSetChanged();
			}else{
				listClassAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * flag tells updataView how to apply the result: 0 replaces the grid, 2 appends to it.
	 */
	private void getData(String url, final int flag) {
		subscription = EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				// Both indicators are stopped because the failed request may have been a refresh
				// or a load-more.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// Passing the cleared list to addNewDatas empties the grid before the failure hint
				// is set.
				if(listItems!=null){
					listItems.clear();
					weikeAdapter.addNewDatas(listItems);
				}

				if(NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())){
					setNoDataHintAndResId(getString(R.string.failed_to_load),R.drawable.failed_to_load);
				}else{
					setNoDataHintAndResId(getString(R.string.network_error),R.drawable.network_error);
				}
			}

			@Override
			public void onNext(JsonObject jsonObject) {
				try {
					JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
					if(jsonObject1.get("code").equals(200)){
						JSONArray list = jsonObject1.getJSONArray("data");
						// For an empty array listItems is not replaced, so updataView receives
						// null before any data has arrived, or otherwise the list it emptied last
						// time.
						if (list != null && list.length() > 0){
							listItems = JsonUtil.getListFromJSONArray(list);
							// length accumulates across pages, e.g. two pages of 5 give 10.
							length +=list.length() ;
							total = jsonObject1.getInt("total");
							for (int i = 0; i<listItems.size(); i++){
								// Each item carries the category index as text so the adapter can
								// read it.
								listItems.get(i).put("category",String.valueOf(position));
							}
						}
						updataView(flag);
					}else{
						// On a non-200 code after everything has arrived, e.g. length 12 and total
						// 12, only the indicators stop; otherwise type 1 shows a hint.
						if(length == total&&length!=0){
							mRefreshLayout.endLoadingMore();
							mRefreshLayout.endRefreshing();
						}else{
							updataView(1);
						}

					}

				} catch (JSONException e) {
					// Parse errors are only logged.
					e.printStackTrace();
		        }

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 实现刷新
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		// Restarts paging and the received count for a fresh list.
		offset = 1;
		length = 0;
		// The first page is requested with offset=1&limit=5 for the current book, category and
		// lesson.
		String  url= EduURLConstant.SOURCE_URL+"offset="+offset+"&limit="+limit+"&_s=bookId=="+bookId+";resCategorys.category=="+category[position]+";resStatus==AUDITPASS;resCategorys.lesson==" +leason;
		getData(url,0);
	}
	/**
	 * flag区分网络请求
	 */
	private void updataView(int flag){
		switch (flag) {
			case 0:
				mRefreshLayout.endRefreshing();
				if(position == 0 || position == 3){
					weikeAdapter.addNewDatas(listItems);
				}else{
					listClassAdapter.addNewDatas(listItems);
				}
				if(listItems!=null){
					listItems.clear();
				}else{
					// A null list means no page has been parsed yet, so the no-micro-class hint is
					// shown.
					setNoDataHintAndResId(getString(R.string.no_micro_class),R.drawable.no_infos_response);
				}

				break;

			case 1:
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();

				// With a working connection an empty result shows the no-micro-class hint; without
				// one, the network-error hint.
				if(NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())){
					setNoDataHintAndResId(getString(R.string.no_micro_class),R.drawable.no_infos_response);
				}else{
					setNoDataHintAndResId(getString(R.string.network_error),R.drawable.network_error);
				}
				break;

			case 2:
				mRefreshLayout.endLoadingMore();
				if(position == 0 || position == 3){
					weikeAdapter.addMoreDatas(listItems);
				}else{
					listClassAdapter.addMoreDatas(listItems);
				}
				if(listItems!=null){
					listItems.clear();
				}else{
					setNoDataHintAndResId(getString(R.string.no_micro_class),R.drawable.no_infos_response);
				}

				break;
		}

	}
	/**
	 * 上拉加载
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
		// offset advances on every pull-up, whether or not the request below is sent.
		offset = offset + 1;
		String url = EduURLConstant.SOURCE_URL+"offset="+offset+"&limit="+limit+"&_s=bookId=="+bookId+";resCategorys.category=="+category[position]+";resStatus==AUDITPASS;resCategorys.lesson==" +leason;
		// Paging only applies when the list is larger than one page, e.g. total 12 with limit 5
		// sends the request, while total 4 does not.
		if(total>limit){
			getData(url,2);
		}
		return false;
	}

	/**
	 * 开始刷新
	 */
	public void beginRefreshing() {
		mRefreshLayout.beginRefreshing();
	}

	/**
	 * 开始加载更多
	 */
	public void beginLoadingMore() {
		mRefreshLayout.beginLoadingMore();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so EasyPermissions can call onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this );
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// The denial is reported with the storage label "存储".
		PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
	}
}
