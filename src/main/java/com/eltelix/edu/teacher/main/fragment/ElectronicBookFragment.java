/*
 * Shows one tab's paged, pull-to-refresh list of teaching resources fetched from a search
 * endpoint. init reads the book and lesson filters from the "course" preferences and class data
 * from the application, and stores the tab index in the "category" preferences; onCreateView then
 * starts a refresh. The refresh and load-more delegates build a query URL from offset, limit and
 * the filters, and getData subscribes to it. onNext and onError route the result to updateView,
 * where flag 0 replaces the list, 2 appends to it and 1 shows a failure hint. A "filter" event
 * re-reads the preferences and fetches again, and the field listItems carries each response from
 * onNext to updateView.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.adapter.ListClassAdapter;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;

/**
 * Serves as the BGARefreshLayout delegate and as the EasyPermissions callback target; its onClick
 * does nothing.
 */
public class ElectronicBookFragment extends Fragment implements View.OnClickListener
        , BGARefreshLayout.BGARefreshLayoutDelegate, EasyPermissions.PermissionCallbacks {
    private static String TAG = "ElectronicBookFragment";
    private static final String URL = "http://resources.example/reslib/api/v1/booksvc/books/syncres/push?";
    private static final String ETEXTBOOK_URL = "http://resources.example/reslib/api/v1/search/books?_s="; //网络获取电子教材列表
    private BGARefreshLayout mRefreshLayout;
    private Context mContext;
    /**
     * 适配器对象
     */
    private ListClassAdapter listClassAdapter;
    /**
     * 数据
     */
    private List<Map<String, Object>> listItems;

    private ListView electronicbook;//显示教材list

    private ImageView noData;
    private View noDataView;
    private int offset = 1; // 分页页码，刷新时重置为1，加载更多时递增
    /**
     * Five records per request, so offset 3 asks for the third page of five.
     */
    private int limit = 5; // 每页显示记录数
    private String resaultMsg = "";
    private EventBus eventBus;
    private Subscription subscription;
    /**
     * Defaults only: init overwrites classId, grade and phase in that order from the first class
     * entry, so a JSONException part way through leaves the later ones at these values.
     */
    private String classId = "48b5ab9e-e249-11e4-abfa-00155df13543";//班级id
    private String subject = "13";//科目id
    private String startTime = "2015-07-1%2008:50"; //发布开始时间
    private String endTime;  //结束时间
    private String phase = "2";
    private String grade = "7";
    /**
     * init replaces bookId and leason from the "course" preferences with an empty string when the
     * key is missing, which puts "bookId==" with nothing after it into the query.
     */
    private String bookId = "7";
    private String leason = "7";
    private final String CATEGORY_ETEXTBOOK="ETEXTBOOK";
    private final String CATEGORY_COURSEWARE="COURSEWARE";
    private final String CATEGORY_EXERCISES="EXERCISES";
    private final String CATEGORY_SMALLCLASS="SMALLCLASS";

    /**
     * Indexed by the tab position: 0 is ETEXTBOOK, 1 is COURSEWARE, 2 is EXERCISES and 3 is
     * SMALLCLASS, so a position of 4 or more throws ArrayIndexOutOfBoundsException when a URL is
     * built.
     */
    private String[] category = {CATEGORY_ETEXTBOOK, CATEGORY_COURSEWARE, CATEGORY_EXERCISES,CATEGORY_SMALLCLASS};
    private SharedPreferences sharedPreferences;
    /**
     * Read from the pager arguments in init; it chooses the query category, is written to the
     * "category" preferences, is added to each item and picks the empty-list hint.
     */
    private int position;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so String events reach onEventMainThread while the
        // fragment exists.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electronicbook, container, false);
        // init must run first because beginRefreshing uses mRefreshLayout and reaches
        // onBGARefreshLayoutBeginRefreshing through the delegate that init sets.
        init(view);
        beginRefreshing();
        return view;
    }

    private void init(View v) {

        mRefreshLayout = (BGARefreshLayout) v.findViewById(R.id.electronicbook_refresh);
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //获取页签位置
        position = FragmentPagerItem.getPosition(getArguments());
        mContext = getActivity();

        electronicbook = (ListView) v.findViewById(R.id.electronicbook);
        //电子教材的列表
        electronicbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


         // 临时存取bookId
        sharedPreferences = getActivity().getSharedPreferences("course", Activity.MODE_PRIVATE);
        // "course" also holds startTime and endTime; every missing key reads back as an empty
        // string.
        bookId = sharedPreferences.getString("bookId", "");
        leason = sharedPreferences.getString("leason", "");
        
        try {
            // Each lookup takes entry 0, the first class; an empty array throws JSONException,
            // which is only printed.
            classId = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_id");
            grade = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_grade");
            phase = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0).getString("class_phase");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        startTime = sharedPreferences.getString("startTime", "");
        endTime = sharedPreferences.getString("endTime", "");

        //临时储存教材种类标记
        sharedPreferences = getActivity().getSharedPreferences("category", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the tab index as text, such as "1" on the COURSEWARE tab; each instance writes
        // the same key, so the last one to run init sets it.
        editor.putString("category", String.valueOf(position));
        editor.commit();

        listItems = new ArrayList<>();

        listClassAdapter = new ListClassAdapter(mContext);
        electronicbook.setAdapter(listClassAdapter);

        // Must come before any setNoDataHintAndResId call, because it assigns the noDataView that
        // method writes into.
        setNoData();
    }

    /**
     * 设置没数据提示
     */
    private void setNoData() {
        noDataView = ViewUtil.setNoData(getActivity(), electronicbook);
    }

    /**
     * 设置没数据提示和图片资源
     *
     * @param hint 提示语
     * @param resId 图片资源ID
     */
    private void setNoDataHintAndResId(String hint, int resId) {
        ViewUtil.setNoDataTextAndResId(noDataView, hint, resId);
    }

    @Override
    public void onResume() {
        super.onResume();
    
        if (listClassAdapter != null) {
            listClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus delivers String events to this method on the main thread, based on its name.
     * "updateListClass" only redraws the list, while "filter" fetches page data again using the
     * bookId and leason now stored in the "course" preferences.
     */
    public void onEventMainThread(String string) {
        // Calls equals on the event itself, so only non-null String events are handled; any other
        // text is ignored.
        if (string.equals("updateListClass")) {//添加后返回刷新
            listClassAdapter.notifyDataSetChanged();
        }
        else if(string.equals("filter")) { //已选择课本，需要重新刷新列表
            SharedPreferences course = getActivity().getSharedPreferences("course", Activity.MODE_PRIVATE);
            bookId = course.getString("bookId", "");
            leason = course.getString("leason", "");
            mRefreshLayout.beginRefreshing();
            // Flag 0 makes the response replace the list, while offset keeps whatever value
            // earlier paging left it at.
            String url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=" + "bookId==" + bookId + ";" + "resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;" + "resCategorys.lesson==" + leason;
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
        // Matches the register in onCreate, so no events reach this fragment after it is
        // destroyed.
        eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Only the most recent request's subscription is kept in the field, so this cancels that
        // one before the views go away.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * flag tells updateView how to apply a code-200 response: 0 replaces the list after a refresh
     * and 2 appends after load-more; any other code sends 1.
     */
    private void getData(String url, final int flag) {
        subscription = EduApi.instance()
                .getJsonObjectObservable(url)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {//展示对应的提示语及图片
                        e.printStackTrace();
                        // Both indicators are ended because the failed request may have come from
                        // either a refresh or a load-more.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        if (listItems != null) {
                            listItems.clear();
                            // Hands the adapter an emptied list through the same addNewDatas call
                            // a successful refresh uses.
                            listClassAdapter.addNewDatas(listItems);
                        }
                        // The "failed to load" hint needs both network checks to pass; otherwise
                        // the network-error hint is shown.
                        if (NetworkHelper.isNetworkAvailable(getActivity())
                                && NetworkHelper.checkNetState(getActivity())) {
                            setNoDataHintAndResId(getString(R.string.failed_to_load), R.drawable.failed_to_load);
                        } else {
                            setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);
                        }
                    }

                    @Override
                    public void onNext(JsonObject result) {
                        try {
                            // Re-parses the Gson object's text into org.json; a missing "msg",
                            // "code" or "data" throws JSONException, which is only printed, so
                            // updateView is not called.
                            JSONObject response = new JSONObject(result.toString());
                            resaultMsg = response.getString("msg");
                            // Matches only when code parses as the Integer 200; a string "200" or
                            // any other code goes to updateView(1).
                            if (response.get("code").equals(200)) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                // For an empty array listItems stays as it was; updateView clears
                                // it after each non-empty page, so it is normally empty here and
                                // leads to the no-data hint.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    listItems = JsonUtil.getListFromJSONArray(jsonArray);
                                    Log.i(TAG, "onResponse: " + listItems.size());
                                    //添加类型参数
                                    for (int i = 0; i < listItems.size(); i++) {
                                        (listItems.get(i)).put("category", String.valueOf(position));
                                    }
                                }
                                updateView(flag);
                            } else {
                                updateView(1);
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

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always restarts at page 1 and throws away any paging from load-more.
        offset = 1;
        // With bookId "b1", leason "l2" on tab 0 this gives SOURCE_URL +
        // "offset=1&limit=5&_s=bookId==b1;resCategorys.category==ETEXTBOOK;resStatus==AUDITPASS;resCategorys.lesson==l2".
        String url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=" + "bookId==" + bookId + ";" + "resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;" + "resCategorys.lesson==" + leason;
        getData(url, 0);
    }

    /**
     * Case 0 applies a refresh result, case 2 a load-more result and case 1 a non-200 reply; for
     * an empty result tab 1 gets the courseware hint and every other tab the practice hint.
     */
    private void updateView(int messageWhat) {
        switch (messageWhat) { //设置提示信息
            case 0:
                mRefreshLayout.endRefreshing();
                listClassAdapter.addNewDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    // Clearing after the hand-over is what lets a later empty page reach the
                    // no-data branch instead of showing these items again.
                    listItems.clear();
                } else if (position == 1) {//课件
                    setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);//提示
                } else {//其他
                    setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);//提示
                }
                break;
            case 1:
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // With a working network a non-200 reply is shown as "no data", not as a load
                // failure.
                if (NetworkHelper.isNetworkAvailable(getActivity())
                        && NetworkHelper.checkNetState(getActivity())) {
                    if (position == 1) {//课件
                        setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);//提示
                    } else {//其他
                        setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);//提示
                    }
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error), R.drawable.network_error);//提示
                }
                break;
            case 2:
                // Only the load-more indicator is ended here, and the items go to addMoreDatas so
                // they are appended after the shown ones.
                mRefreshLayout.endLoadingMore();
                listClassAdapter.addMoreDatas(listItems);
                if (listItems != null && listItems.size() > 0) {
                    listItems.clear();
                } else if (position == 1) {//课件
                    setNoDataHintAndResId(getString(R.string.no_courseware), R.drawable.no_infos_response);//提示
                } else {//其他
                    setNoDataHintAndResId(getString(R.string.no_class_pratice), R.drawable.no_infos_response);//提示
                }
                break;
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Incremented before the request, so the first load-more after a refresh asks for
        // offset=2.
        offset++;
        String url = EduURLConstant.SOURCE_URL + "offset=" + offset + "&limit=" + limit + "&_s=" + "bookId==" + bookId + ";" + "resCategorys.category==" + category[position] + ";resStatus==AUDITPASS;" + "resCategorys.lesson==" + leason;
        getData(url, 2);
        return false;
    }

    /**
     * Public so the host can start a refresh, which leads to the same delegate path as a pull
     * gesture.
     */
    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    public void beginLoadingMore() {
        mRefreshLayout.beginLoadingMore();
    }

    /**
     * 对6.0之后权限管理，增加对返回结果的回调处理
     *
     * @param requestCode  回调建请求码
     * @param permissions  权限列表
     * @param grantResults 权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    /**
     * 授权成功的回调方法
     *
     * @param requestCode 回调建请求码
     * @param perms       权限结果
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 授权失败的回调方法
     *
     * @param requestCode 回调建请求码
     * @param perms       权限结果
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial handling is passed to PermissionsMgr along with the permission label shown to the
        // user.
        PermissionsMgr.onPermissionsDenied(getActivity(), requestCode, perms, "存储");
    }
}
