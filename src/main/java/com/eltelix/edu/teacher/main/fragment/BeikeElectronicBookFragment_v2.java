/*
 * Shows the electronic textbooks for the lesson saved in the "beike" preferences, in a
 * pull-to-refresh grid. onCreateView runs init to wire the refresh layout, grid, adapter and
 * preferences, then starts a refresh whose delegate callback calls getData. getData asks EduApi
 * for the lesson details and turns data[0].etextbookList into rows tagged with category "0". It
 * then calls updateView, which ends the refresh state and either refills the adapter or shows a
 * no-data or network hint. The fragment stays registered on EventBus from onCreate to onDestroy,
 * so a posted "filter" String reloads the grid, and the pending request is unsubscribed in
 * onDestroyView.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.BeikeResActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.BeikeTextbookAdapter_v2;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class BeikeElectronicBookFragment_v2 extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Log tag for the row counts written in onNext.
     */
    private static String TAG = "WeikeFragment";
    private BeikeResActivity activity;

    private View noDataView;

    /**
     * Rows parsed from the latest response, each map given a "category" entry; it stays null until
     * the first non-empty list arrives, and updateView clears it after handing it to the adapter.
     */
    private List<Map<String, Object>> listItems;

    private GridView electronicbook;
    private ImageView noData;
    /**
     * offset starts at 1 and goes up by one on each load-more callback; limit is never reassigned.
     */
    private int offset = 1, limit = 5;
    private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";//班级id
    private String subject = "13";//学科id
    private String startTime = "2015-07-1%2008:50";
    private String endTime;

    private BeikeTextbookAdapter_v2 beikeTextbookAdapter_v2;

    private SharedPreferences sharedPreferences;

    private BGARefreshLayout mRefreshLayout;

    /**
     * init sets this to 0; it is the value written as "category" to preferences and to every row,
     * and it gates the adapter calls.
     */
    private int position;

    private String phase = "2";
    private String grade = "7";
    private Context mContext;

    private String lesson = "";
    private EventBus eventBus;
    private Subscription subscription;

    private final String CATEGORY_COURSEWARE = "COURSEWARE";
    private final String CATEGORY_EXERCISES = "EXERCISES";
    private final String CATEGORY_SMALLCLASS = "SMALLCLASS";
    private String[] category = new String[]{"COURSEWARE", "EXERCISES", "SMALLCLASS"};

    /**
     * Registers with the default EventBus so a posted "filter" String reaches onEventMainThread;
     * onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    /**
     * Pairs with the register call in onCreate; the bus keeps a reference to each registered
     * subscriber until it is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Cancels the pending request before the views go away, so its callbacks stop driving
     * mRefreshLayout and the adapter.
     */
    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread for every posted String, and only "filter" reloads,
     * with the lesson now stored in the "beike" preferences.
     */
    public void onEventMainThread(String flag) {
        if (flag.equals("filter")) {
            lesson = getActivity().getSharedPreferences("beike",0).getString("lesson","");
            mRefreshLayout.beginRefreshing();
            getData(lesson);
        }
    }

    /**
     * init must run before beginRefreshing, because it assigns mRefreshLayout and the adapter that
     * the first load uses.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weike, container, false);
        init(view);
        beginRefreshing();
        return view;
    }

    private void init(View v) {

        // The cast throws ClassCastException if any other activity hosts the fragment.
        activity = (BeikeResActivity)getActivity();

        //上拉刷新
        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
        // With the fragment as delegate, a refresh that begins lands in
        // onBGARefreshLayoutBeginRefreshing, which loads data.
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //不自动实现上拉加载更多,必须写这句话
        mRefreshLayout.setIsShowLoadingMoreView(false);

        position = 0;
        mContext = getActivity();

        electronicbook = (GridView) v.findViewById(R.id.electronicbook);
        // electronicbook must already be assigned, because the grid is passed to ViewUtil to
        // obtain noDataView, which setNoDataHintAndResId later updates.
        setNoData();
        electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // lesson, startTime and endTime each default to an empty string when the key is absent.
        sharedPreferences = getActivity().getSharedPreferences("beike",0);
        lesson = sharedPreferences.getString("lesson","");
        startTime = sharedPreferences.getString("startTime","");
        endTime = sharedPreferences.getString("endTime","");

        // The field now points at the "category" preferences; commit stores "0" synchronously
        // before returning.
        sharedPreferences = getActivity().getSharedPreferences("category",0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("category",String.valueOf(position));
        editor.commit();

        // True here, since position was just set to 0; the adapter is created only on this path.
        if (position == 0) {
            beikeTextbookAdapter_v2 = new BeikeTextbookAdapter_v2(mContext);
            electronicbook.setAdapter(beikeTextbookAdapter_v2);
        }

    }

    private void setNoData(){
        noDataView = ViewUtil.setNoData(getActivity(), electronicbook);
    }

    private void setNoDataHintAndResId(String hint,int resId) {
        ViewUtil.setNoDataTextAndResId(noDataView,hint,resId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItem.getPosition(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid from the adapter's current data each time the fragment resumes.
        if (beikeTextbookAdapter_v2 != null && position == 0) {
            beikeTextbookAdapter_v2.notifyDataSetChanged();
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
     * Each call replaces subscription, so onDestroyView cancels only the latest request.
     */
    private void getData(String lesson){
        subscription = EduApi.instance().fetchBeikeDetails(lesson)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // Both states are ended because the failure may follow a pull-down refresh
                        // or a load-more.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // The cleared list empties the grid only when a list was parsed earlier;
                        // before that, the adapter is not touched.
                        if (listItems != null) {
                            listItems.clear();
                            beikeTextbookAdapter_v2.addNewDatas(listItems);
                        }

                        // A working network means the request itself failed, so failed_to_load is
                        // shown; otherwise network_error is shown.
                        if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                            setNoDataHintAndResId(getString(R.string.failed_to_load),R.drawable.failed_to_load);
                        } else {
                            setNoDataHintAndResId(getString(R.string.network_error),R.drawable.network_error);
                        }

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        try {
                            // The Gson object is written out as text and parsed again so the
                            // org.json getters can be used.
                            JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                            // get returns an Integer for a numeric code, so 200 matches; a code
                            // sent as the string "200" does not match and goes to updateView(1).
                            if(jsonObject1.get("code").equals(200)){
                                JSONArray data = jsonObject1.getJSONArray("data");
                                // A missing "data" or list key, or an empty "data" array, throws
                                // JSONException and lands in the catch below, which shows it
                                // as no data.
                                JSONArray etextbookList = data.getJSONObject(0).getJSONArray("etextbookList");
                                // An empty list leaves listItems as it was: null before any list
                                // arrived, or the list the last updateView cleared.
                                if (etextbookList != null && etextbookList.length() > 0) {
                                    listItems = JsonUtil.getListFromJSONArray(etextbookList);

                                    Log.d(TAG, "onNext: listItems="+listItems.size());

                                    for (int i=0; i<listItems.size(); i++) {
                                        Log.d(TAG, "onNext: i="+i);
                                        // Tags each row with "0", the same value that init writes
                                        // to the "category" preferences.
                                        listItems.get(i).put("category",String.valueOf(position));
                                    }

                                }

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

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Reloads with the lesson read in init or by the last "filter" event; preferences are not
        // read again here.
        getData(lesson);
    }

    /**
     * what picks the outcome: 0 replaces the grid contents after a good response, 1 shows a hint
     * after a bad code or parse failure, and 2 appends listItems as a further page.
     */
    private void updateView(int what) {
        switch (what) {
            case 0:
                mRefreshLayout.endRefreshing();
                if (position == 0)
                    beikeTextbookAdapter_v2.addNewDatas(listItems);
                // listItems is null only when no non-empty list has been parsed yet, and that case
                // gets the no_textbook hint; a non-null list is emptied once handed over.
                if (listItems != null) {
                    listItems.clear();
                }else {
                    setNoDataHintAndResId(getString(R.string.no_textbook),R.drawable.no_infos_response);
                }

                break;
            case 1:
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();

                // A bad code on a working network is shown as "no textbook" rather than as a load
                // failure.
                if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                    setNoDataHintAndResId(getString(R.string.no_textbook),R.drawable.no_infos_response);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error),R.drawable.network_error);
                }

                break;
            case 2:
                mRefreshLayout.endLoadingMore();
                if (position == 0)
                    beikeTextbookAdapter_v2.addMoreDatas(listItems);
                if (listItems != null) {
                    listItems.clear();
                }else {
                    setNoDataHintAndResId(getString(R.string.no_textbook),R.drawable.no_infos_response);
                }

                break;
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        offset++;
        return false;
    }

    public void beginRefreshing() {
        // Starts the layout's refresh animation and, through the delegate callback, a load.
        mRefreshLayout.beginRefreshing();
    }

    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }

}
