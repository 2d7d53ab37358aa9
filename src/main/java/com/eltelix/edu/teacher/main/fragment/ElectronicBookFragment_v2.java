/*
 * Shows a paged grid of textbook resources for the stored book and lesson (or unit), fetched as
 * JSON through EduApi and drawn by TextbookAdapter_v2. onCreateView reads the isUnit flag, init
 * pulls the query values from preferences and the application's class data, and beginRefreshing
 * makes the refresh layout call back into onBGARefreshLayoutBeginRefreshing. Refresh, load-more
 * and the "filter" event all build the same search URL and go through getData. getData's
 * subscriber parses the reply into listItems and calls updataView with a flag that picks first
 * page, empty hint or appended page.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.TextbookAdapter_v2;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class ElectronicBookFragment_v2 extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private static String TAG = "ElectronicBookFragment";
    /**
     * Read from the activity's "isUnit" intent extra; true makes queries filter on
     * resCategorys.unit and false on resCategorys.lesson, both using the leason value.
     */
    boolean isUnit;
    /**
     * Page counter sent as offset: set to 1 on each refresh and raised by one before each
     * load-more, so requests go 1, 2, 3.
     */
    private int offset = 1;
    /**
     * Page size sent in the query, and the threshold load-more compares total against.
     */
    private int limit = 8;
    private String resaultMsg = "";
    private BGARefreshLayout mRefreshLayout;
    /**
     * 接口地址
     */
    private static final String URL = "http://resources.example/reslib/api/v1/booksvc/books/syncres/push?";
    private static final String ETEXTBOOK_URL = "http://resources.example/reslib/api/v1/search/books?_s=";

    private GridView electronicbook;
    /**
     * These defaults are replaced in init: class, grade and phase from the first school-and-class
     * entry, bookId, leason and the times from the "course" preferences.
     */
    private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";
    private String subject = "13";
    private String startTime = "2015-07-1%2008:50";
    private String endTime;
    private String phase = "2";
    private String grade = "7";
    private String bookId = "7";
    private String leason = "7";
    /**
     * Index into category; init sets it to 0, so queries use ETEXTBOOK and every row is tagged
     * "0".
     */
    private int position;

    /**
     * Latest parsed page; reassigned only when a reply has items, and cleared in updataView after
     * the adapter receives it.
     */
    private List<Map<String, Object>> listItems;
    private Context mContext;
    private TextbookAdapter_v2 textbookAdapter_v2;
    private SharedPreferences sharedPreferences;

    private final String CATEGORY_ETEXTBOOK = "ETEXTBOOK";//课本截图
    private final String CATEGORY_COURSEWARE = "COURSEWARE";//课件
    private final String CATEGORY_EXERCISES = "EXERCISES";//作业
    private final String CATEGORY_SMALLCLASS = "SMALLCLASS";//习题微课
    private String[] category = {CATEGORY_ETEXTBOOK, CATEGORY_COURSEWARE, CATEGORY_EXERCISES, CATEGORY_SMALLCLASS};
    private EventBus eventBus;
    private Subscription subscription;
    /**
     * total is the server count from the last code-200 reply; length sums items received since the
     * last refresh, e.g. pages of 8 then 5 give 13.
     */
    private int total = 0;
    private int length = 0;

    /*异常提示*/
    private ImageView noData;
    private View noDataView;

    public ElectronicBookFragment_v2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so String events reach onEventMainThread while the
        // fragment exists.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weike, container, false);

        // Read before init and the first refresh, so the first URL already uses the right lesson
        // or unit filter.
        isUnit = getActivity().getIntent().getBooleanExtra("isUnit", false);
        init(view);
        beginRefreshing();
        return view;
    }

    private void init(View v) {
        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        position = 0;
        mContext = getActivity();

        electronicbook = (GridView) v.findViewById(R.id.electronicbook);
        electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The "course" file supplies the query values; the same field is repointed below to the
        // "category" file.
        sharedPreferences = getActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
        bookId = sharedPreferences.getString("bookId", "");
        leason = sharedPreferences.getString("leason", "");
        // Only the first class entry is used; if a read throws, the fields not yet read keep their
        // earlier values.
        try {
            classId = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_id");
            grade = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_grade");
            phase = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_phase");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        startTime = sharedPreferences.getString("startTime", "");
        endTime = sharedPreferences.getString("endTime", "");
        sharedPreferences = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the category index as a string, here "0"; commit writes before returning.
        editor.putString("category", String.valueOf(position));
        editor.commit();
        listItems = new ArrayList<>();

        textbookAdapter_v2 = new TextbookAdapter_v2(mContext);
        electronicbook.setAdapter(textbookAdapter_v2);

        // Builds the empty-state view once, so error and empty paths later change only its text
        // and image.
        setNoData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws with what the adapter already holds; no request is made on resume.
        textbookAdapter_v2.notifyDataSetChanged();
    }

    /**
     * Handles posted String events on the main thread. "updateListClass" only redraws, and
     * "filter" reloads with the bookId and leason now stored in the "course" preferences.
     */
    public void onEventMainThread(String updateListClass) {
        if (updateListClass.equals("updateListClass")) {
            textbookAdapter_v2.notifyDataSetChanged();
        } else if (updateListClass.equals("filter")) {
            SharedPreferences course = getActivity().getSharedPreferences("course", Context.MODE_PRIVATE);
            bookId = course.getString("bookId", "");
            leason = course.getString("leason", "");
            // Unlike the pull-to-refresh path, this query reuses the current offset instead of
            // resetting it to 1.
            mRefreshLayout.beginRefreshing();
            String url = "";
            if (!isUnit) {
                url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.lesson==" + leason;


            } else {
                url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.unit==" + leason;

            }
            getData(url, 0);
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
        eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest request so its callbacks do not touch mRefreshLayout or the adapter
        // once the views are gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * flag is handed to updataView on a code-200 reply: 0 for a first page, 2 for an appended
     * page.
     */
    private void getData(String url, int flag) {
        // The field keeps only the most recent subscription, which is the one onDestroyView
        // cancels.
        subscription = EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Both indicators end because the caller may have been a refresh or a load-more;
                // the emptied list then goes to addNewDatas.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (listItems != null) {
                    listItems.clear();
                    textbookAdapter_v2.addNewDatas(listItems);
                }
                // A reachable network means the request itself failed, shown as failed_to_load;
                // otherwise the network_error hint is shown.
                if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                    setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    // Round-trips the Gson object through its string form so org.json accessors
                    // can be used.
                    JSONObject response = new JSONObject(jsonObject.toString());
                    resaultMsg = response.getString("msg");
                    // equals(200) matches only when org.json parsed code as the Integer 200; a
                    // string "200" takes the else branch.
                    if (response.get("code").equals(200)) {

                        JSONArray jsonArray = response.getJSONArray("data");
                        // length grows even for an empty array, so it counts items since the last
                        // refresh.
                        length += jsonArray.length();
                        total = response.getInt("total");

                        if (null != jsonArray && jsonArray.length() > 0) {
                            listItems = JsonUtil.getListFromJSONArray(jsonArray);
                            Log.i(TAG, "onResponse: " + listItems.size());
                            for (int i = 0; i < listItems.size(); i++) {
                                listItems.get(i).put("category", String.valueOf(position));
                            }
                        }
                        updataView(flag);
                    } else {
                        // When every counted item matches total, e.g. 13 of 13, flag 3 is passed,
                        // which matches no case in updataView; otherwise flag 1 shows the empty or
                        // network hint.
                        if (total == length && length != 0) {
                            updataView(3);
                        } else {
                            updataView(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void setNoData() {
        noDataView = ViewUtil.setNoData(getActivity(), electronicbook);

    }

    /**
     * Changes only the text and image of the view made by setNoData, so setNoData must run first,
     * as init does.
     */
    private void setNoDataHintAndResId(String hint, int resourceId) {
        ViewUtil.setNoDataTextAndResId(noDataView, hint, resourceId);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting offset and length starts the refresh at page 1 and restarts the running count
        // compared with total.
        offset = 1;
        length = 0;
        String url = "";
        if (!isUnit) {
            url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.lesson==" + leason;

        } else {
            url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.unit==" + leason;

        }

        Log.d(TAG, "onBGARefreshLayoutBeginRefreshing: bookId=" + bookId + "     leason=  " + leason);
        getData(url, 0);
    }


    /**
     * 填充数据
     */
    private void updataView(int what) {
        switch (what) {
            // First page. Clearing after the hand-off matters because listItems is reassigned only
            // for non-empty replies, so a later empty reply would otherwise pass these rows again.
            case 0:
                mRefreshLayout.endRefreshing();
                textbookAdapter_v2.addNewDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                } else {
                    setNoDataHintAndResId(getString(R.string.no_textbook), R.drawable.no_infos_response);
                }
                break;
            // Non-200 reply: both indicators end, and the hint depends on whether the network is
            // reachable.
            case 1:
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
                    setNoDataHintAndResId(getString(R.string.no_textbook), R.drawable.no_infos_response);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                }
                break;
            // Load-more page: same clearing rule as case 0, but rows go to addMoreDatas.
            case 2:
                mRefreshLayout.endLoadingMore();
                textbookAdapter_v2.addMoreDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                } else {
                    setNoDataHintAndResId(getString(R.string.no_textbook), R.drawable.no_infos_response);
                }
                break;

        }
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Incremented before the URL is built, so the first load-more after a refresh asks for
        // offset 2.
        offset++;
        String url = "";
        if (!isUnit) {
            url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.lesson==" + leason;
        } else {
            url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=bookId==" + bookId + ";resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;resCategorys.unit==" + leason;
        }
        // Fetches only when the last total exceeds one page of 8; with total 5 no request is made.
        if (total > limit) {
            getData(url, 2);
        }

        return false;
    }

    /**
     * Shows the refresh header; the layout then calls onBGARefreshLayoutBeginRefreshing, which
     * makes the request.
     */
    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    /**
     * Starts load-more on the layout, which then calls onBGARefreshLayoutBeginLoadingMore to build
     * and send the next-page request.
     */
    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }
}
