/*
 * Shows a paged list of published textbooks from the resource server, filtered by phase, grade,
 * term, subject and book version, and opens a book's contents when a row is tapped. Creating the
 * activity builds the list with pull-to-refresh and starts a refresh, which requests page
 * `offset`; loading more steps `offset` forward until the page count derived from `total` is
 * reached. initData separately keeps book versions and sync books cached in two local tables,
 * fetching them again when the version cache is empty, undated or more than seven days old. The
 * filter popup waits while either fetch is running with an empty list, and its choices come back
 * through onUpdate, which restarts the refresh from page one.
 */
package com.eltelix.edu.teacher.main;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.ResouceTextBookAdapter;
import com.eltelix.edu.teacher.main.ui.filter.SyncResFilter;
import com.eltelix.edu.teacher.main.ui.filter.SyncResFilterPopupWindow;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.eltelix.edu.teacher.model.SyncBookBean;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.ui.FilterCategoryView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * Acts as click listener for the header and filter views, item listener for the list, receiver of
 * filter choices through SyncResFilter, and delegate for both refresh and load-more of the refresh
 * layout.
 */
public class ResourceTextbookActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SyncResFilter,
        BGARefreshLayout.BGARefreshLayoutDelegate
        {

            private static final String TAG = ResourceTextbookActivity.class.getSimpleName().toString();
            private ResouceTextBookAdapter mBookAdapter;
            private ListView mListView;
            private BGARefreshLayout mRefreshLayout;
            /**
             * Holds the raw JsonObject rows of the search results and is shared with the adapter,
             * so every change must be followed by notifyDataSetChanged; onItemClick casts entries
             * back to JsonObject.
             */
            private List mList = new ArrayList();
            /**
             * Account of the signed-in user, used only to look up the last selected class id that
             * goes into the search URL.
             */
            private String mAccount;

            static {
                // Runs once when the class loads, before any instance exists, so vector drawables
                // from resources can be used by compat views.
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            }

            /**
             * Created on the first filter click and reused after that.
             */
            private SyncResFilterPopupWindow mPopuoWindow;
            private FilterCategoryView fcv_phase, fcv_subject, fcv_version, fcv_volume;
            private LinearLayout llPhaseOutside;
            /**
             * Default filter sends phase 2 and grade 1; empty values are left out of the search
             * URL, so the first request filters on phase and grade only.
             */
            private String phaseId = "2";
            private String versionId = "";
            private String subjectId = "";
            private String gradeId = "1";
            private String termId = "";
            private List<BookVersionBean> bookVersionBeens;
            private List<SyncBookBean> syncBookBeans;
            private View mEmptyView;
            /**
             * One-based page number sent as offset; it is reset to 1 on refresh and moved by
             * load-more.
             */
            private int offset = 1;
            /**
             * Page size for the page count; it must match the literal limit=10 in getTextbook's
             * URL.
             */
            private int limit = 10;
            /**
             * Total match count from the last search response, used to work out how many pages
             * exist.
             */
            private int total = 0;
            /**
             * Shown only when load-more finds no further page, and hidden again on refresh.
             */
            private View mFooterView;
            /**
             * These flags are true while the matching cache fetch is in flight and are cleared in
             * onNext or onError; showFilterPopupWindow reads them.
             */
            private boolean isLoadBookVersion = false;
            private boolean isLoadSyncBook = false;

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // initView runs before initData, and its beginRefreshing already starts the
                // textbook search, so that request does not wait for the cache check.
                this.setContentView(R.layout.activity_resource);
                initView();
                initData();
            }

            /**
             * Cache freshness is judged only by the first cached version row's createTime, since
             * one fetch stamps every row with the same date. If there are no version rows, both
             * lists are fetched after clearing the sync book table first.
             */
            private void initData() {
                //判断是否需要更新
                bookVersionBeens = CzingDBDAO.loadAllBookVersions();
                if (bookVersionBeens == null || bookVersionBeens.size() == 0) {
                    Log.e(TAG, "bookVersionBeans---->" + bookVersionBeens);
                    //首次获取版本信息
                    initBookVersion();
                    //获取教材信息
                    clearSyncBook();
                    initSyncBook();
                } else {
                    // Only the first row's date is checked, since one fetch stamps every row with
                    // the same day.
                    String date = bookVersionBeens.get(0).getCreateTime();
                    if (date != null) {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Formatting and parsing again cuts the current time down to midnight,
                            // so the difference counts whole calendar days.
                            Date today = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                            Date sqDtate = simpleDateFormat.parse(date);
                            long between = (today.getTime() - sqDtate.getTime());//得到两者的毫秒数
                            // 24*60*60*1000 is 86,400,000 ms and fits in an int. A stored date 8
                            // days before today gives day = 8, which is greater than 7, so both
                            // caches are fetched again; a date exactly 7 days old keeps the cache.
                            long day = between / (24 * 60 * 60 * 1000);

                            if (day > 7) {
                                clearBookVersion();
                                clearSyncBook();
                                initBookVersion();
                                initSyncBook();
                            }

                        } catch (ParseException e) {
                            // A date that cannot be parsed leaves both caches as they are and
                            // starts no fetch.
                            e.printStackTrace();
                        }

                    } else {
                        // A row without a date is treated as stale, so both tables are emptied and
                        // fetched again.
                        clearBookVersion();
                        clearSyncBook();
                        initBookVersion();
                        initSyncBook();
                    }
                }
            }

            private void initView() {
                initFilerBarView();
                EleduApplication app = EleduApplication.getInstance();
                UserBean userBean = app.getUserBean();
                // The application's user bean must be set before this activity starts, or this
                // call throws NullPointerException.
                mAccount = userBean.getAccount();
                findViewById(R.id.back).setOnClickListener(this);
                findViewById(R.id.iv_filter).setOnClickListener(this);
                mRefreshLayout = (BGARefreshLayout) findViewById(R.id.res_refresh);
                mListView = (ListView) findViewById(R.id.lv_res);

                mBookAdapter = new ResouceTextBookAdapter(mList, this);
                // The returned empty view is kept so the error and no-result paths can swap its
                // text and image later.
                mEmptyView = ViewUtil.setNoData(this, mListView);
                if (mFooterView == null) {
                    mFooterView = View.inflate(this, R.layout.view_footer, null);
                    mFooterView.setBackgroundColor(Color.TRANSPARENT);
                }
                // The footer is added before setAdapter, which older Android versions require. It
                // then sits at position mList.size(), a case onItemClick handles.
                mListView.addFooterView(mFooterView);
                mFooterView.setVisibility(View.GONE);
                mListView.setAdapter(mBookAdapter);
                mListView.setOnItemClickListener(this);
                mRefreshLayout.setDelegate(this);
                // The application context is used for the refresh header. The holder must be set
                // before beginRefreshing is called below.
                BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
                mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
                // Triggers onBGARefreshLayoutBeginRefreshing, which loads the first page.
                mRefreshLayout.beginRefreshing();

            }

            //初始化筛选栏
            private void initFilerBarView() {
                // These fields are only used by changeFilterViewGroupsState to set the checked
                // state; every click on the four views goes through onClick to the popup.
                fcv_phase = (FilterCategoryView) findViewById(R.id.fcv_volume);
                fcv_subject = (FilterCategoryView) findViewById(R.id.fcv_subject);
                fcv_version = (FilterCategoryView) findViewById(R.id.fcv_version);
                fcv_volume = (FilterCategoryView) findViewById(R.id.fcv_volume);
                findViewById(R.id.fcv_phase).setOnClickListener(this);
                findViewById(R.id.fcv_subject).setOnClickListener(this);
                findViewById(R.id.fcv_version).setOnClickListener(this);
                findViewById(R.id.fcv_volume).setOnClickListener(this);
            }

            /**
             * Builds one search request for page `offset` with the current filters and appends its
             * results to mList without clearing it. Callers that want a fresh list clear it first.
             * With the defaults and offset 1, the query becomes
             * limit=10&status=PUBLISHED&classId=<selected class>&offset=1&phase=2&grade=1.
             */
            private void getTextbook() {
                StringBuilder url = new StringBuilder(EduURLConstant.RES_HOST);
                url.append("reslib/api/v2/syncbooksvc/books/search?")
                        .append("limit=10").append("&status=PUBLISHED").append("&classId=")
                        .append(UserLastSelectedClassPrefs.getSelectedClass(mAccount))
                        .append("&offset=")
                        .append(offset);
                if (!StringUtils.isEmptyOrNull(phaseId)) {
                    url.append("&phase=").append(phaseId);
                }
                if (!StringUtils.isEmptyOrNull(gradeId)) {
                    url.append("&grade=").append(gradeId);
                }
                if (!StringUtils.isEmptyOrNull(termId)) {
                    url.append("&term=").append(termId);
                }
                if (!StringUtils.isEmptyOrNull(subjectId)) {
                    url.append("&subjectCode=").append(subjectId);
                }
                if (!StringUtils.isEmptyOrNull(versionId)) {
                    url.append("&bookVersion=").append(versionId);
                }
                // The request runs asynchronously. Because the same method serves both refresh and
                // load-more, each outcome ends both states.
                EduApi.instance().getJsonObjectObservable(url.toString()).subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // A failure empties the list, including pages loaded earlier, so the empty
                        // view with its error message is what shows.
                        mList.clear();
                        mBookAdapter.notifyDataSetChanged();
                        // The message depends on connectivity: no usable network shows the network
                        // error, and a network that works shows the generic load failure.
                        if (!NetworkHelper.isNetworkAvailable(ResourceTextbookActivity.this)
                                || !NetworkHelper.checkNetState(ResourceTextbookActivity.this)) {
                            //没有找到网络，网络未开启或无网络链接
                            ViewUtil.setNoDataTextAndResId(mEmptyView, getString(R.string.network_error), R.drawable.network_error);
                        } else {
                            ViewUtil.setNoDataTextAndResId(mEmptyView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        Log.i(TAG, "onNext: " + jsonObject.toString());
                        // total is read before the code is checked. It sets the page count for the
                        // next load-more even when the response carries no rows.
                        total = jsonObject.get("total").getAsInt();
                        int code = jsonObject.get("code").getAsInt();
                        // Code 200 appends the rows, 404 means no match and clears the list with a
                        // no-resource message, and any other code leaves the list unchanged.
                        if (code == 200) {
                            JsonArray data = jsonObject.getAsJsonArray("data");
                            if (data != null) {
                                Log.i(TAG, "onNext: data=" + data.size());
                                for (int i = 0; i < data.size(); i++) {
                                    JsonObject res = data.get(i).getAsJsonObject();
                                    mList.add(res);
                                }
                            }
                        } else if (code == 404) {
                            mList.clear();
                            ViewUtil.setNoDataTextAndResId(mEmptyView, getString(R.string.no_resource), R.drawable.no_infos_response);
                        }
                        // The adapter is notified on every path, so the cleared or extended list
                        // is drawn before the spinners stop.
                        mBookAdapter.notifyDataSetChanged();
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                });

            }

            @Override
            public void onClick(View v) {
                // The filter icon and the four category views all open the same popup; the clicked
                // view's id chooses the category.
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;

                    case R.id.iv_filter:
                        //显示选择器
                        showFilterPopupWindow(v);
                        break;

                    case R.id.fcv_phase:
                    case R.id.fcv_subject:
                    case R.id.fcv_version:
                    case R.id.fcv_volume:
                        showFilterPopupWindow(v);
                        break;
                    default:
                        break;
                }
            }

            /**
             * 弹出选择框
             *
             * @param v
             */
            private void showFilterPopupWindow(View v) {
                // The popup is refused only while a fetch is running and its list is still empty;
                // a list that is empty after a failed fetch falls through to the reload below.
                if ((bookVersionBeens == null || bookVersionBeens.size() == 0) && isLoadBookVersion) {
                    Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((syncBookBeans == null || syncBookBeans.size() == 0) && isLoadSyncBook) {
                    Toast.makeText(this, "正在加载资源信息，请稍等...", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断有无数据，若无则重新加载
                if (bookVersionBeens == null || bookVersionBeens.size() == 0) {
                    // An empty version list with no fetch running, for example after a failed
                    // fetch, calls initData again; that fetches both lists because the version
                    // cache is empty.
                    initData();
                }
                if (mPopuoWindow == null) {
                    mPopuoWindow = new SyncResFilterPopupWindow(this);
                    mPopuoWindow.setListener(this);
                }
                // The popup hangs under the header. Clicking again while it is open does not
                // reopen it and only switches the category.
                if (!mPopuoWindow.isShowing()) {
                    mPopuoWindow.showAsDropDown(findViewById(R.id.rl_header));
                }
                // Called on every click, so the popup always shows the category of the view just
                // pressed.
                mPopuoWindow.setCategory(v.getId());
            }

            /**
             * 选择框架的状态
             *
             * @param checkedView
             */
            private void changeFilterViewGroupsState(View checkedView) {
                // Checks exactly the one category view whose id matches and unchecks the other
                // three, then opens the popup on that category.
                int id = checkedView.getId();
                fcv_phase.setChecked(id == R.id.fcv_phase);
                fcv_subject.setChecked(id == R.id.fcv_subject);
                fcv_version.setChecked(id == R.id.fcv_version);
                fcv_volume.setChecked(id == R.id.fcv_volume);
                showFilterPopupWindow(checkedView);
            }


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer row, whose position equals mList.size(); each real row must
                // have "id" and "name" members.
                if (position <= mList.size() - 1) {
                    JsonObject jsonObject = (JsonObject) mList.get(position);
                    String bookId = jsonObject.get("id").getAsString();
                    String name = jsonObject.get("name").getAsString();
                    Intent intent = new Intent(this, TextBookContentsActivity.class);
                    // TextBookContentsActivity receives the book id and display name under the
                    // keys "bookId" and "name".
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            }


            /**
             * 选择后更新筛选条件并刷新数据
             *
             * @param phaseId
             * @param gradeId
             * @param termId
             * @param subjectId
             * @param version
             */
            @Override
            public void onUpdate(String phaseId, String gradeId, String termId, String subjectId, String version) {
                // All five filter values are replaced at once; an empty value removes that
                // condition from the next search.
                this.phaseId = phaseId;
                this.gradeId = gradeId;
                this.termId = termId;
                this.subjectId = subjectId;
                this.versionId = version;
                // Goes through the refresh delegate, so offset returns to 1 and the old rows are
                // cleared before the new search.
                mRefreshLayout.beginRefreshing();
            }


            /*****************   上拉，下拉   *********************/
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                //下拉刷新数据
                offset = 1;
                // Clearing before the request lets the new first page replace the old rows instead
                // of being added after them.
                if (mList.size() > 0) {
                    mList.clear();
                    mBookAdapter.notifyDataSetChanged();
                }
                getTextbook();
                // The footer is hidden on every refresh so the end-of-list marker only shows after
                // load-more runs out of pages.
                mFooterView.setVisibility(View.GONE);
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                //上拉加载更多
                offset = offset + 1;
                // totalPage is the ceiling of total / limit, with at least 1. For total = 25 and
                // limit = 10, 25 % 10 = 5, so totalPage = 25 / 10 + 1 = 3; total = 0 gives 1.
                int totalPage = 1;
                if (total <= limit) {
                    totalPage = 1;
                } else if (total > limit) {
                    if (total % limit == 0) {
                        totalPage = total / limit;
                    } else {
                        totalPage = total / limit + 1;
                    }
                }
                // Past the last page the increment is undone, so the next attempt checks the same
                // page again. Example with total = 25: offset goes from 3 to 4, 4 > 3, offset
                // returns to 3, the footer shows, and false tells the layout no load is running.
                if (offset > totalPage) {
                    Log.d(TAG, "offset == " + offset + ",total pages == " + totalPage);
                    offset = offset - 1;
                    refreshLayout.endLoadingMore();
                    mFooterView.setVisibility(View.VISIBLE);
                    return false;
                }
                // Returning true keeps the load-more state until getTextbook's callback ends it.
                getTextbook();
                return true;
            }

            private void clearSyncBook() {
                // Empties the sync book table; the fill in initSyncBook only inserts, so callers
                // clear first to avoid duplicate rows.
                CzingDBDAO.deleteAll("sync_book_svc");
            }

            private void clearBookVersion() {
                // Empties the book version table before initBookVersion inserts a new set.
                CzingDBDAO.deleteAll("book_version_svc");
            }

            /**
             * Fetches up to 100 sync books (offset=1, limit=100) and stores them in memory and in
             * the sync book table.
             */
            private void initSyncBook() {
                isLoadSyncBook = true;
                // A new empty list is set before the request, so showFilterPopupWindow sees empty
                // plus loading and waits.
                syncBookBeans = new ArrayList<>();
                EduApi.instance().getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/syncbooksvc/mobile/books/search?offset=1&limit=100")
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                isLoadSyncBook = false;
                                if (!NetworkHelper.isNetworkAvailable(ResourceTextbookActivity.this)
                                        || !NetworkHelper.checkNetState(ResourceTextbookActivity.this)) {
                                    Toast.makeText(ResourceTextbookActivity.this, "网络异常，更新册别信息失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ResourceTextbookActivity.this, "连接服务器失败，更新册别信息失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(JsonObject jsonObject) {
                                int resultCode = jsonObject.get("code").getAsInt();
                                if (resultCode == 200) {
                                    JsonArray responseArray = jsonObject.getAsJsonArray("data");
                                    if (responseArray != null && responseArray.size() > 0) {
                                        for (int i = 0; i < responseArray.size(); i++) {
                                            SyncBookBean syncBookBean = new SyncBookBean();
                                            // phase, grade, term, subjectCode and revisionNum must
                                            // be present and numeric; they are stored as strings
                                            // by concatenation. bookVersion and bookName may be
                                            // JSON null and become "".
                                            String phase = "" + responseArray.get(i).getAsJsonObject().get("phase").getAsInt();
                                            String grade = "" + responseArray.get(i).getAsJsonObject().get("grade").getAsInt();
                                            String term = "" + responseArray.get(i).getAsJsonObject().get("term").getAsInt();
                                            String subjectCode = "" + responseArray.get(i).getAsJsonObject().get("subjectCode").getAsInt();
                                            String bookVersion;
                                            if (responseArray.get(i).getAsJsonObject().get("bookVersion").isJsonNull()) {
                                                bookVersion = "";
                                            } else {
                                                bookVersion = responseArray.get(i).getAsJsonObject().get("bookVersion").getAsString();
                                            }

                                            String revisionNum = "" + responseArray.get(i).getAsJsonObject().get("revisionNum").getAsInt();
                                            String bookName;
                                            if (responseArray.get(i).getAsJsonObject().get("bookName").isJsonNull()) {
                                                bookName = "";
                                            } else {
                                                bookName = responseArray.get(i).getAsJsonObject().get("bookName").getAsString();
                                            }
                                            syncBookBean.setPhase(phase);
                                            syncBookBean.setGrade(grade);
                                            syncBookBean.setTerm(term);
                                            syncBookBean.setSubjectCode(subjectCode);
                                            syncBookBean.setBookVersion(bookVersion);
                                            syncBookBean.setRevisionNum(revisionNum);
                                            syncBookBean.setSyncBookName(bookName);
                                            // Entries without a book name are dropped, so they
                                            // reach neither the list nor the table.
                                            if (!TextUtils.isEmpty(bookName)) {
                                                syncBookBeans.add(syncBookBean);
                                            }
                                        }

                                        // One row per kept entry is inserted, after all entries
                                        // are parsed.
                                        for (int j = 0; j < syncBookBeans.size(); j++) {
                                            String table = "sync_book_svc";
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.phase, syncBookBeans.get(j).getPhase());
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.grade, syncBookBeans.get(j).getGrade());
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.term, syncBookBeans.get(j).getTerm());
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.subjectCode, syncBookBeans.get(j).getSubjectCode());
                                            String versionId = syncBookBeans.get(j).getBookVersion();
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.bookVersion, versionId);
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.revisionNum, syncBookBeans.get(j).getRevisionNum());
                                            contentValues.put(DataBaseHelper.syncBookSvcCloums.syncBookName, syncBookBeans.get(j).getSyncBookName());
                                            CzingDBDAO.insert(table, contentValues);
                                        }
                                    }
                                }
                                // Cleared after a 200 or any other code; onError clears it on its
                                // own path.
                                isLoadSyncBook = false;
                            }
                        });
            }

            /**
             * Fetches up to 200 book versions and stores them in memory and, with today's date, in
             * the version table.
             */
            private void initBookVersion() {
                isLoadBookVersion = true;
                // Replacing the list before the request makes the filter guard wait while the
                // versions load.
                bookVersionBeens = new ArrayList<>();
                EduApi.instance().getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/bookversionsvc/bookversions?limit=200")
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                isLoadBookVersion = false;
                                if (!NetworkHelper.isNetworkAvailable(ResourceTextbookActivity.this)
                                        || !NetworkHelper.checkNetState(ResourceTextbookActivity.this)) {
                                    Toast.makeText(ResourceTextbookActivity.this, "网络异常，更新版本信息失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ResourceTextbookActivity.this, "连接服务器失败，更新版本信息失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(JsonObject jsonObject) {
                                int resultCode = jsonObject.get("code").getAsInt();
                                //记录创建日期
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                // One date is used for every row in this fetch, in the same
                                // yyyy-MM-dd form that initData parses to judge freshness.
                                String createDate = simpleDateFormat.format(new Date());
                                if (resultCode == 200) {
                                    JsonArray responseArray = jsonObject.getAsJsonArray("data");
                                    if (responseArray != null && responseArray.size() > 0) {
                                        for (int i = 0; i < responseArray.size(); i++) {
                                            BookVersionBean bookVersionBean = new BookVersionBean();
                                            String bookVersionId;
                                            // id, name and remark must be present; a JSON null in
                                            // any of them is stored as "".
                                            if (responseArray.get(i).getAsJsonObject().get("id").isJsonNull()) {
                                                bookVersionId = "";
                                            } else {
                                                bookVersionId = responseArray.get(i).getAsJsonObject().get("id").getAsString();
                                            }

                                            String name;
                                            if (responseArray.get(i).getAsJsonObject().get("name").isJsonNull()) {
                                                name = "";
                                            } else {
                                                name = responseArray.get(i).getAsJsonObject().get("name").getAsString();
                                            }

                                            String remark;
                                            if (responseArray.get(i).getAsJsonObject().get("remark").isJsonNull()) {
                                                remark = "";
                                            } else {
                                                remark = responseArray.get(i).getAsJsonObject().get("remark").getAsString();
                                            }
                                            bookVersionBean.setBookVersionId(bookVersionId);
                                            bookVersionBean.setBookName(name);
                                            bookVersionBean.setBookRemark(remark);
                                            // Versions without a name are left out of both the
                                            // list and the table.
                                            if (!TextUtils.isEmpty(name)) {
                                                bookVersionBeens.add(bookVersionBean);
                                            }
                                        }

                                        for (int j = 0; j < bookVersionBeens.size(); j++) {
                                            String table = "book_version_svc";
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put(DataBaseHelper.bookVersionSvcCloums.bookVersionId, bookVersionBeens.get(j).getBookVersionId());
                                            contentValues.put(DataBaseHelper.bookVersionSvcCloums.bookName, bookVersionBeens.get(j).getBookName());
                                            contentValues.put(DataBaseHelper.bookVersionSvcCloums.bookRemark, bookVersionBeens.get(j).getBookRemark());
                                            // createTime is what initData reads from the first row
                                            // to decide whether the cache is older than seven
                                            // days.
                                            contentValues.put(DataBaseHelper.bookVersionSvcCloums.createTime, createDate);
                                            CzingDBDAO.insert(table, contentValues);
                                        }
                                    }
                                }
                                // Cleared after a 200 or any other code, so the filter popup is
                                // allowed again even if nothing was stored.
                                isLoadBookVersion = false;
                            }
                        });
            }
        }
