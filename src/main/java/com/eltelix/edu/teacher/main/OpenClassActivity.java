/*
 * Shows the open-class screen: three tabs (live, upcoming and on-demand) in a ViewPager, plus a
 * header whose "more" button opens a filter popup. On start, initData checks the local
 * book-version table and, when it is missing, empty or more than seven days old, clears the cached
 * tables. It then starts two downloads, initBookVersion and initSyncBook, which write their
 * results to the database through CzingDBDAO. Two in-flight flags, together with the two bean
 * lists, decide whether the popup may open. The popup reports the chosen filter through onUpdate,
 * which hands it to the fragment on the current page.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.fragment.BroadcastLiveFragment;
import com.eltelix.edu.teacher.main.fragment.DibbleSeedingFragment;
import com.eltelix.edu.teacher.main.fragment.SoonToBroadcasetFragment;
import com.eltelix.edu.teacher.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.teacher.main.ui.BlurFoldingActionBarToggle;
import com.eltelix.edu.teacher.main.ui.FoldingDrawerLayout;
import com.eltelix.edu.teacher.main.ui.filter.FilterPopupWindow;
import com.eltelix.edu.teacher.main.ui.filter.SyncResFilter;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.eltelix.edu.teacher.model.SyncBookBean;
import com.eltelix.edu.teacher.util.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Acts as its own click listener for the header buttons and as the SyncResFilter callback for
 * FilterPopupWindow.
 */
public class OpenClassActivity extends BaseFragmentActivity implements View.OnClickListener, SyncResFilter {
    /**
     * Also used as the Volley request tag, so onStop can cancel every request queued by
     * getConditions.
     */
    public static final String TAG = "OpenClassActivity";
    public FragmentPagerItemAdapter adapter;
    private ImageButton mBack;
    public ViewPager mViewPager;
    public String subjectId;
    public String subject;
    public String phaseId;
    public String phase;
    public String mConditionTitle;
    /**
     * Holds the raw JSON rows of the last getConditions response, in the same order as the display
     * strings that method appends to its list.
     */
    public List<JSONObject> mCondition;
    public String mGrade;
    public String mSchool;
    public String mSchoolId;
    public String mCityCode;
    public String mAreaCode;
    public String mProvinceCode;
    public String mGradeId;
    /**
     * getConditions dismisses this dialog in both callbacks but never creates it, so a caller must
     * assign it before starting a request.
     */
    public ProgressDialog progressDialog;
    public RelativeLayout contentLayout;
    private ImageView mMore;
    private ImageView blurImage;
    private DialogHelper dialogHelper;
    private FilterPopupWindow mPopuoWindow;
    public FoldingDrawerLayout mDrawerLayout;
    private BlurFoldingActionBarToggle mDrawerToggle;
    protected String mCurrentCityCode;
    protected String mCurrentProviceCode;
    protected String mCurrentDistrictCode = "";
    public StringBuilder mArea = new StringBuilder();
    public boolean isOpened = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView builds the tabs and header listeners first; initData may then start the network
        // downloads that the "more" button waits for.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openclass);
        initView();
        initData();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only the Volley requests tagged with TAG; callbacks of requests already
        // cancelled are not delivered.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Decides whether the cached book data can be reused. Freshness is judged only by the
     * createTime of the first book-version row, which initBookVersion stamps on every row it
     * writes. When the cache is fresh, nothing is loaded, so syncBookBeans stays null and onClick
     * relies on the load flags instead.
     */
    private void initData() {
        bookVersionBeens = CzingDBDAO.loadAllBookVersions();
        if (bookVersionBeens != null && bookVersionBeens.size() != 0) {
            String createTime = bookVersionBeens.get(0).getCreateTime();
            if (createTime != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    //首先要把字符串转换为date。
                    Date date = sdf.parse(sdf.format(new Date()));
                    // Today's date goes through format then parse to drop the time of day, so both
                    // values are midnight and can be compared as whole days.
                    Date beforeDate = sdf.parse(createTime);
                    // Integer division truncates partial days. Rows stamped 8 days ago give 8 ×
                    // 86,400,000 / 86,400,000 = 8, which triggers a refresh; rows stamped 7 days
                    // ago give 7 and are kept.
                    long day = (date.getTime() - beforeDate.getTime()) / (24 * 3600 * 1000);

                    if (day > 7) {
                        // Both tables are cleared before re-downloading, so the inserts in
                        // initBookVersion and initSyncBook do not pile up on top of old rows.
                        clearBookVersion();
                        clearSyncBook();
                        this.initBookVersion();
                        this.initSyncBook();
                    }
                } catch (ParseException e) {
                    // An unparsable createTime is only logged; the existing cache is kept and no
                    // download starts.
                    e.printStackTrace();
                }


            } else {
                // A row without createTime cannot be aged, so it is treated like stale data and
                // everything is reloaded.
                clearBookVersion();
                clearSyncBook();
                this.initBookVersion();
                this.initSyncBook();
            }

        } else {
            // No cached versions (null or empty). The sync book table may still hold rows, so it
            // is cleared before both downloads start.
            android.util.Log.e(TAG,"bookVersionBeans---->"+bookVersionBeens);
            clearSyncBook();
            this.initBookVersion();
            this.initSyncBook();
        }

    }


    /**
     * Builds three tab pages from fragment classes; their order sets the page index that onUpdate
     * reads from mViewPager.
     */
    private void initView() {
        dialogHelper = new DialogHelper(this);
        mBack = (ImageButton) findViewById(R.id.back);
        mMore = (ImageView) findViewById(R.id.more);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getString(R.string.openclass_live), BroadcastLiveFragment.class)
                .add(getString(R.string.openclass_live_later), SoonToBroadcasetFragment.class)
                .add(getString(R.string.openclass_dibble_seeding), DibbleSeedingFragment.class)
                .create());
        mViewPager = (ViewPager) findViewById(R.id.openclass_viewpager);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive next to whichever one is shown, so
        // switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(2);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.navigation_bar);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
    }

    /**
     * All three callbacks are empty, so page changes trigger no extra work here.
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * A flag of -1 means "no arguments"; any other value is passed to the fragment as the int
     * extra "flag". The transaction replaces whatever is in viewId and is committed, not executed
     * at once.
     */
    public void replaceFragment(int viewId, Fragment fragment, int flag) {
        if (flag != -1) {
            Bundle b = new Bundle();
            b.putInt("flag", flag);
            fragment.setArguments(b);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(viewId, fragment).commit();
    }

    /**
     * Only the visible page receives the filter. A page that does not implement
     * OpenClassVideoFilter, or that getPage cannot return, fails the instanceof check and the
     * update is dropped.
     */
    @Override
    public void onUpdate(String phaseId, String gradeId, String termId, String subjectId, String versionId) {
        int currentItem = mViewPager.getCurrentItem();
        Fragment fragment = adapter.getPage(currentItem);
        if (fragment instanceof OpenClassVideoFilter) {
            OpenClassVideoFilter openclassUpdateFilter = (OpenClassVideoFilter) fragment;
            openclassUpdateFilter.filterData(phaseId, gradeId, termId, subjectId, versionId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:

                // The popup opens only when each list is non-empty or its load is not running.
                // Right after initBookVersion starts, the list is empty and the flag is true, so
                // the toast shows instead. When the cache was fresh, the flag stays false and the
                // check passes even with an empty or null list.
                if ((bookVersionBeens != null && bookVersionBeens.size() != 0) || !isLoadBookVersion) {
                    if ((syncBookBeans != null && syncBookBeans.size() != 0) || !isLoadSyncBook) {
                        // Reached when a download ended without rows, for example after onError.
                        // initData re-reads the database and may restart both downloads, and the
                        // popup still opens.
                        if (bookVersionBeens == null || bookVersionBeens.size() == 0) {
                            this.initData();

                        }

                        // The popup is created once and reused, so the filter choices made in it
                        // persist between openings.
                        if (mPopuoWindow == null) {
                            mPopuoWindow = new FilterPopupWindow(this);
                            mPopuoWindow.setListener(this);
                        }
                        mPopuoWindow.showAsDropDown(findViewById(R.id.main_header));
                    } else {
                        Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Fetches a list of options from url and appends one display string per row to list. Rows use
     * "schoolName" when flag is 0 and "name" otherwise. list is never cleared here, so repeated
     * calls accumulate entries; mCondition is replaced on each call.
     */
    public void getConditions(String url, final ArrayAdapter<String> adapter, final List<String> list, final int flag) {
        mCondition = new ArrayList<JSONObject>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                // Dismissed before parsing, so a malformed body still closes the dialog.
                progressDialog.dismiss();
                try {
                    if (response != null) {
                        // "msg" is read before the code check. A body without it throws
                        // JSONException, which is caught and only printed, so no toast appears.
                        String msg = response.getString("msg");
                        if (response.getInt("code") == 200) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                mCondition.clear();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        mCondition.add(jsonArray.getJSONObject(i));
                                        if (flag == 0) {
                                            list.add(jsonArray.getJSONObject(i).getString("schoolName"));
                                        } else {
                                            list.add(jsonArray.getJSONObject(i).getString("name"));
                                        }
                                    }
                                    // The adapter is notified only when at least one row arrived;
                                    // an empty data array leaves the list and adapter untouched.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The server message is shown for any non-null response, whether or not
                        // the code was 200.
                        Toast.makeText(OpenClassActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OpenClassActivity.this, getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                // Errors are only logged and close the dialog; the user sees no toast.
                progressDialog.dismiss();
            }
        }
        );
        jsonObjectRequest.setTag(TAG);
        // Caching is off, so every call reaches the server. The tag ties the request to the
        // cancelAll in onStop.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * True while the matching download is in flight; onClick uses these to decide between opening
     * the popup and showing a wait toast. Each is reset at the end of onNext and in onError.
     */
    private boolean isLoadBookVersion = false;
    private boolean isLoadSyncBook = false;
    private boolean mIsChanged;
    /**
     * Loaded from the database by initData, then replaced by a fresh list when initBookVersion
     * starts.
     */
    private List<BookVersionBean> bookVersionBeens;
    /**
     * Stays null until initSyncBook runs, which is why onClick checks for null.
     */
    private List<SyncBookBean> syncBookBeans;

    /**
     * 清楚同步书本信息
     */
    private void clearSyncBook() {
        CzingDBDAO.deleteAll("sync_book_svc");
    }

    /**
     * 清楚版本
     */
    private void clearBookVersion() {
        CzingDBDAO.deleteAll("book_version_svc");
    }

    /**
     * 初始化同步书本
     */
    private void initSyncBook() {
        // The list is reset before the request, so onClick sees an empty list with a raised flag
        // until onNext finishes.
        isLoadSyncBook = true;
        syncBookBeans = new ArrayList<>();

        // The query asks for a single page with limit=100; no further pages are requested.
        EduApi.instance().
                getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/syncbooksvc/mobile/books/search?offset=1&limit=100")
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadSyncBook = false;
                        if (NetworkHelper.isNetworkAvailable(OpenClassActivity.this)
                                && NetworkHelper.checkNetState(OpenClassActivity.this)) {
                            Toast.makeText(OpenClassActivity.this, "连接服务器失败，更新册别信息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpenClassActivity.this, "网络异常，更新册别信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject.get("code").getAsInt() == 200) {
                            JsonArray responseArray = jsonObject.getAsJsonArray("data");
                            if (responseArray != null) {
                                if (responseArray.size() > 0) {

                                    for (int j = 0; j < responseArray.size(); j++) {
                                        SyncBookBean syncBookBean = new SyncBookBean();
                                        // Numeric fields are read as ints and turned into strings,
                                        // so a phase of 3 is stored as "3". These fields must be
                                        // present and numeric, since getAsInt is called without a
                                        // null check.
                                        String phase = responseArray.get(j).getAsJsonObject().get("phase").getAsInt() + "";
                                        String grade = responseArray.get(j).getAsJsonObject().get("grade").getAsInt() + "";
                                        String term = responseArray.get(j).getAsJsonObject().get("term").getAsInt() + "";
                                        String subjectCode = responseArray.get(j).getAsJsonObject().get("subjectCode").getAsInt() + "";
                                        // Only bookVersion and bookName are null-checked; a JSON
                                        // null becomes "".
                                        String bookVersion = responseArray.get(j).getAsJsonObject().get("bookVersion").isJsonNull() ? "" : responseArray.get(j).getAsJsonObject().get("bookVersion").getAsString();
                                        String revisionNum = responseArray.get(j).getAsJsonObject().get("revisionNum").getAsInt() + "";
                                        String bookName = responseArray.get(j).getAsJsonObject().get("bookName").isJsonNull() ? "" : responseArray.get(j).getAsJsonObject().get("bookName").getAsString();

                                        syncBookBean.setPhase(phase);
                                        syncBookBean.setGrade(grade);
                                        syncBookBean.setTerm(term);
                                        syncBookBean.setSubjectCode(subjectCode);
                                        syncBookBean.setBookVersion(bookVersion);
                                        syncBookBean.setRevisionNum(revisionNum);
                                        syncBookBean.setSyncBookName(bookName);
                                        // Books with an empty name are dropped, so they appear
                                        // neither in syncBookBeans nor in the table.
                                        if(!TextUtils.isEmpty(bookName)){
                                            syncBookBeans.add(syncBookBean);
                                        }

                                    }


                                    // Each kept book becomes one insert into sync_book_svc. No
                                    // date is stored here, because freshness is tracked only in
                                    // the book-version table.
                                    for (int k = 0; k < syncBookBeans.size(); k++) {
                                        String table = "sync_book_svc";
                                        ContentValues values = new ContentValues();
                                        values.put(DataBaseHelper.syncBookSvcCloums.phase, syncBookBeans.get(k).getPhase());
                                        values.put(DataBaseHelper.syncBookSvcCloums.grade, syncBookBeans.get(k).getGrade());
                                        values.put(DataBaseHelper.syncBookSvcCloums.term, syncBookBeans.get(k).getTerm());
                                        values.put(DataBaseHelper.syncBookSvcCloums.subjectCode, syncBookBeans.get(k).getSubjectCode());
                                        String bookVersion = syncBookBeans.get(k).getBookVersion();
                                        values.put(DataBaseHelper.syncBookSvcCloums.bookVersion, bookVersion);
                                        values.put(DataBaseHelper.syncBookSvcCloums.revisionNum, syncBookBeans.get(k).getRevisionNum());
                                        values.put(DataBaseHelper.syncBookSvcCloums.syncBookName, syncBookBeans.get(k).getSyncBookName());

                                        CzingDBDAO.insert(table, values);

                                    }

                                }
                            }

                        }
                        // Cleared even when the code is not 200 or the data array is empty, so
                        // onClick stops waiting and leaves the list empty.
                        isLoadSyncBook = false;
                    }
                });
    }


    /**
     * 初始化教材版本
     */
    private void initBookVersion() {
        // Sets the same in-flight state as initSyncBook, so onClick blocks the popup until this
        // load ends.
        isLoadBookVersion = true;
        bookVersionBeens = new ArrayList<>();

        EduApi.instance().
                getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/bookversionsvc/bookversions?limit=200")
                .subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                isLoadBookVersion = false;
                if (NetworkHelper.isNetworkAvailable(OpenClassActivity.this)
                        && NetworkHelper.checkNetState(OpenClassActivity.this)) {
                    Toast.makeText(OpenClassActivity.this, "连接服务器失败，更新版本信息失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OpenClassActivity.this, "网络异常，更新版本信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {

                int code = jsonObject.get("code").getAsInt();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Every row in this batch gets today's date as createTime; initData later reads it
                // back to compute the age of the cache in days.
                String createDate = sdf.format(new Date());
                if (code == 200) {
                    JsonArray responseArray = jsonObject.getAsJsonArray("data");
                    if (responseArray != null) {
                        if (responseArray.size() > 0) {

                            for (int j = 0; j < responseArray.size(); j++) {
                                BookVersionBean bookVersionBean = new BookVersionBean();
                                // id, name and remark are each null-checked, so a JSON null
                                // becomes "" instead of throwing.
                                String id = responseArray.get(j).getAsJsonObject().get("id").isJsonNull() ? "" : responseArray.get(j).getAsJsonObject().get("id").getAsString();
                                String name = responseArray.get(j).getAsJsonObject().get("name").isJsonNull() ? "" : responseArray.get(j).getAsJsonObject().get("name").getAsString();
                                String remark = responseArray.get(j).getAsJsonObject().get("remark").isJsonNull() ? "" : responseArray.get(j).getAsJsonObject().get("remark").getAsString();

                                bookVersionBean.setBookVersionId(id);
                                bookVersionBean.setBookName(name);
                                bookVersionBean.setBookRemark(remark);
                                // Versions with an empty name are skipped, matching the rule used
                                // for sync books.
                                if(!TextUtils.isEmpty(name)){
                                    bookVersionBeens.add(bookVersionBean);
                                }

                            }


                            for (int k = 0; k < bookVersionBeens.size(); k++) {
                                String table = "book_version_svc";
                                ContentValues values = new ContentValues();
                                values.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId, bookVersionBeens.get(k).getBookVersionId());
                                values.put(DataBaseHelper.bookVersionSvcCloums.bookName, bookVersionBeens.get(k).getBookName());
                                values.put(DataBaseHelper.bookVersionSvcCloums.bookRemark, bookVersionBeens.get(k).getBookRemark());
                                // The date stamp computed above goes into every row; it is the
                                // only place createTime is written.
                                values.put(DataBaseHelper.bookVersionSvcCloums.createTime, createDate);

                                CzingDBDAO.insert(table, values);

                            }

                        }
                    }

                }
                // Reset after both the success and no-data paths, which lets onClick go ahead and,
                // if the list is still empty, call initData again.
                isLoadBookVersion = false;
            }
        });
    }
}
