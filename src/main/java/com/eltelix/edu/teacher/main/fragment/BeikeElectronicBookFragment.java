/*
 * Pager tab that loads lesson-preparation resources for the lesson stored in the "beike"
 * preferences and lists them with pull-to-refresh. The tab position from the pager arguments picks
 * the adapter (BeikeTextbookAdapter for 0 and 3, BeikeListClassAdapter otherwise) and the JSON
 * array read from the response. A refresh runs getData, whose RxJava subscriber parses the reply,
 * tags each row with the tab position and passes an outcome code to updateView, which fills the
 * adapter or sets the no-data hint. EventBus string events either notify the adapter or reload for
 * a newly chosen lesson. The fragment registers with EventBus in onCreateView, unregisters in
 * onDestroy, and cancels its request in onDestroyView.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.BeikeListClassAdapter;
import com.eltelix.edu.teacher.main.adapter.BeikeTextbookAdapter;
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

public class BeikeElectronicBookFragment extends Fragment implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate, EasyPermissions.PermissionCallbacks{
	private static final String ETEXTBOOK_URL = "http://ressvc.example/reslib/api/v1/search/books?_s=";
	private static final String URL = "http://ressvc.example/reslib/api/v1/booksvc/books/syncres/push?";
	private static String TAG = "ElectronicBookFragment";
	private List<Map<String, Object>> listItems;
	private Context mContext;
	private BGARefreshLayout mRefreshLayout;
	private BeikeListClassAdapter listClassAdapter ;
	private BeikeTextbookAdapter textbookAdapter;
	private ListView electronicbook;
	private ImageView noData;
	private View noDataView;
	private int position;
	private int offset=1;
	private int limit=5;
	private EventBus eventBus;
	private Subscription subscription;
	private String resaultMsg = "";
	private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";
	private String subject = "13";
	private String startTime = "2015-07-1%2008:50";
	private String endTime;
	private String phase = "2";
	private String grade = "7";
	private String lesson = "";
	private SharedPreferences sharedPreferences;
	private final String CATEGORY_COURSEWARE = "COURSEWARE";
	private final String CATEGORY_EXERCISES = "EXERCISES";
	private final String CATEGORY_SMALLCLASS = "SMALLCLASS";
	private String[] category = new String[]{CATEGORY_COURSEWARE, CATEGORY_EXERCISES, CATEGORY_SMALLCLASS};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_electronicbook, container, false);
		// onCreateView can run again for the same instance while onDestroy runs only once, so the
		// check prevents a second registration.
		eventBus = EventBus.getDefault();
		if(!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
		init(view);
		// init must run first, because it sets the refresh delegate and the adapter that results
		// are delivered to.
		beginRefreshing();
		return view;
	}

	private void init(View v) {
		mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(false);
		// The position chooses the adapter here and the JSON key in onNext, and it is also stored
		// as the tab's category below.
		position = FragmentPagerItem.getPosition(getArguments());
		mContext = getActivity();
		electronicbook = (ListView) v.findViewById(R.id.electronicbook);
		setNoData();
		electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Missing keys read as "", so startTime's field initializer is always overwritten once
		// init runs.
		sharedPreferences = getActivity().getSharedPreferences("beike", Context.MODE_PRIVATE);
		lesson = sharedPreferences.getString("lesson", "");
		startTime = sharedPreferences.getString("startTime", "");
		endTime = sharedPreferences.getString("endTime", "");
		// The same field is now pointed at the "category" file; commit writes synchronously, so
		// the tab index is stored before loading starts.
		sharedPreferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("category", String.valueOf(position));
		editor.commit();
		// Only one of the two adapters is created, and every later branch repeats this same
		// position test to pick the non-null one.
		if(position == 0||position == 3){
			textbookAdapter = new BeikeTextbookAdapter(mContext);
			electronicbook.setAdapter(textbookAdapter);
		} else {
			listClassAdapter = new BeikeListClassAdapter(mContext);
			electronicbook.setAdapter(listClassAdapter);
		}
	}

	private void setNoData() {
		noDataView = ViewUtil.setNoData(getActivity(),electronicbook);
	}
	private void setNoDataHintAndResId(String hint, int resId) {
		ViewUtil.setNoDataTextAndResId(noDataView, hint, resId);
	}

	@Override
	public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both adapters are null only if init has not run for this instance.
		if(listClassAdapter == null && textbookAdapter == null) {
			return ;
		}
		if(position == 0||position == 3){
			textbookAdapter.notifyDataSetChanged();
		} else {
			listClassAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the main thread. "filter" reloads with the lesson now stored in the "beike"
	 * preferences.
	 */
	public void onEventMainThread(String message){
		// listClassAdapter is null on tabs 0 and 3, hence the check.
		if(message.equals("updateListClass")){
			if(listClassAdapter != null) {
				listClassAdapter.notifyDataSetChanged();
			}
		}else if(message.equals("filter")){
			lesson = getActivity().getSharedPreferences("beike", Context.MODE_PRIVATE).getString("lesson", "");
			mRefreshLayout.beginRefreshing();
			getData(lesson);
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the guarded registration in onCreateView.
		eventBus.unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Cancelling here keeps a late response from touching the refresh layout and adapters
		// after the view is gone.
		if (subscription != null) {
			subscription.unsubscribe();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

	}

	private void getData( String lesson){
		// Each call replaces the field, so only the most recent request is cancelled in
		// onDestroyView.
		subscription = EduApi.instance().fetchBeikeDetails(lesson).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// The rows from an earlier load are emptied and handed to the active adapter; if
				// nothing was ever parsed (listItems null), the adapter is left as is.
				if(listItems != null){
					listItems.clear();
					if(position == 0||position == 3){
						textbookAdapter.addNewDatas(listItems);
					}else{
						listClassAdapter.addNewDatas(listItems);
					}
				}
				// If the network is up, the hint says loading failed; otherwise it reports a
				// network error.
				if(NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())){
					setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);

				}else{
					setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
				}
				e.printStackTrace();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onNext(JsonObject jsonObject) {
				try {
					// The Gson object is turned into org.json through its string form.
					JSONObject JObject = new JSONObject(jsonObject.toString());
					resaultMsg = JObject.getString("msg");
					// The comparison is with the Integer 200, so a numeric code matches but a
					// string "200" does not and leads to updateView(1).
					if(JObject.get("code").equals(200)) {
						JSONArray etextbookList0 = JObject.getJSONArray("data");
						// Only the first element of "data" is read, and an empty array throws
						// JSONException, which ends in updateView(1).
						JSONObject etextbookList1 = etextbookList0.getJSONObject(0);
						JSONArray etextbookList = null;
						// For position 3, no array is chosen, so listItems is not reassigned and
						// updateView(0) passes what it already holds: null before any load, or the
						// list emptied by the previous updateView.
						if(BeikeElectronicBookFragment.this.position == 0){
							etextbookList = etextbookList1.getJSONArray("etextbookList");
						}else if(BeikeElectronicBookFragment.this.position == 1){
							etextbookList = etextbookList1.getJSONArray("coursewareList");
						}else if(BeikeElectronicBookFragment.this.position == 2){
							etextbookList = etextbookList1.getJSONArray("exercisesList");
						}
						// An empty array is treated like a missing one: listItems keeps its
						// previous value.
						if(etextbookList != null && etextbookList.length() > 0) {
							listItems = JsonUtil.getListFromJSONArray(etextbookList);
							for(int i = 0; i < listItems.size(); i++) {
								// The category is the tab position as a string; for example, tab 1
								// tags every row with "1".
								listItems.get(i).put("category", String.valueOf(BeikeElectronicBookFragment.this.position));
							}
						}
						// A missing key for the chosen tab makes getJSONArray throw, which the
						// catch turns into updateView(1).
						updateView(0);
					}else {
						updateView(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					updateView(1);
				}

			}
		});
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		getData(lesson);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
		// Only the counter advances; no request is made from here.
		offset++;
		return false;
	}

	// 0: initial data loaded, 1: loading failed, 2: more data loaded
	private void updateView(int what) {
		switch (what) {
			case 0:
				mRefreshLayout.endRefreshing();
				if(position == 0||position == 3){
					textbookAdapter.addNewDatas(listItems);
				}else{
					listClassAdapter.addNewDatas(listItems);
				}
				// The no-content hint appears only while listItems is still null. Tab 1 shows
				// no_courseware, and every other tab shows no_class_pratice.
				if(listItems != null) {
					// The rows are cleared right after the hand-off, so a later response does not
					// build on these rows.
					listItems.clear();
				}else{
					if(position == 1){
						setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);
					}else {
						setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);
					}
				}
				break;
			case 1:
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				// Reached on a non-200 code or a parse error; with the network up, the tab's
				// no-content hint is shown instead of a network error.
				if(NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
					if(position == 1){
						setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);
					}else {
						setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);
					}
				}else{
					setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
				}
				break;
			// Same as case 0, but rows are appended through addMoreDatas and only the load-more
			// state is ended.
			case 2:
				mRefreshLayout.endLoadingMore();
				if(position == 0||position == 3){
					textbookAdapter.addMoreDatas(listItems);
				}else{
					listClassAdapter.addMoreDatas(listItems);
				}
				if(listItems != null) {
					listItems.clear();
				}else{
					if(position == 1){
						setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);
					}else {
						setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);
					}
				}
				break;
			default:
				break;
		}
	}

	public void beginRefreshing() {
		mRefreshLayout.beginRefreshing();
	}

	public void beginLoadingMore() {
		mRefreshLayout.beginLoadingMore();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Passing the result to EasyPermissions lets it call onPermissionsGranted or
		// onPermissionsDenied on this fragment.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A denial is handed to PermissionsMgr with the label for the storage permission.
		PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
	}
}
