/*
 * Shows one textbook's table of contents as an expandable list and opens a lesson's detail screen
 * when an entry is picked. onCreate reads the book id and title from the launching intent and then
 * calls getData, which requests the book's categories over HTTP. On success the "data" array is
 * copied into listItems and message 0 is posted to mHandler, whose handleMessage builds the
 * adapter. On failure or an empty result, a hint is set on the no-data view, whose retry button
 * shows the refresh dialog and calls getData again. The activity registers with the default
 * EventBus in initView and unregisters in onDestroy.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.TextbookContentsAdapter;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TextBookContentsActivity extends BaseFragmentActivity implements
        View.OnClickListener, Handler.Callback {
    private ImageButton mBack;
    private LinearLayout mLoading;
    private ExpandableListView course_list;

    /**
     * Group rows, one JsonObject per element of the response's "data" array; a group may carry a
     * "children" array, which the child click handler indexes into, and the same list instance is
     * handed to the adapter.
     */
    private List<JsonObject> listItems = new ArrayList<JsonObject>();
    private Handler mHandler = null;
    private ProgressDialog mLoadingDialog = null;
    /**
     * Overwritten with class_id from the first school/class entry in initView and again on a
     * child-switch event; if that read fails, this value stays.
     */
    private String classId = "100935";
    private String date = null;
    private JSONObject schoolAndClassJsonObject;
    private EventBus eventBus;
    private View noDataView;
    /**
     * Refresh dialog shown by the no-data retry button; dismissed on success in handleMessage and
     * on the error and empty paths in getData.
     */
    private ProgressDialog dialog;

    private TextbookContentsAdapter adapter;
    private Context mContext;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textbook_contents);
        // Must follow setContentView because initView looks views up by id.
        initView();
        // Created on the main thread, so handleMessage runs there; it must exist before getData
        // because every response path posts to it.
        this.mHandler = new Handler(this);
        this.mLoading.setVisibility(View.VISIBLE);
        // Read before getData because the request URL ends with this id, e.g. bookId "42" gives
        // "...categorys?bookId=42".
        bookId = getIntent().getStringExtra("bookId");
        String title = getIntent().getStringExtra("name");
        TextView tvTitle = (TextView) findViewById(R.id.main_title);
        tvTitle.setText(title);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        eventBus.unregister(this);
    }

    private void getData() {
        String url = EduURLConstant.RES_HOST + "/reslib/api/v1/syncresbooksvc/books/categorys?bookId=" + bookId;
        EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mLoading.setVisibility(View.INVISIBLE);
                mHandler.sendEmptyMessage(1);
                // A usable connection means the server side failed, so the failed-to-load hint is
                // shown; otherwise the network-error hint is shown.
                if (NetworkHelper.isNetworkAvailable(TextBookContentsActivity.this)
                        && NetworkHelper.checkNetState(TextBookContentsActivity.this)) {
                    setNoDataHintAndResId(getString(R.string.failed_to_load),
                            R.drawable.failed_to_load);
                } else {
                    setNoDataHintAndResId(getString(R.string.network_error),
                            R.drawable.network_error);
                }
                //刷新按钮对话框如果显示的话，关闭刷新按钮对话框
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                // getAsJsonArray returns null when "data" is absent, which takes the empty-result
                // branch instead.
                if (jsonArray != null && !jsonArray.isJsonNull()) {

                    if (jsonArray != null) {
                        // Cleared before refilling so a retry replaces the old rows rather than
                        // appending to them.
                        listItems.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            listItems.add(jsonArray.get(i).getAsJsonObject());
                        }
                    }

                    // The adapter is built in handleMessage via this message, not inside the
                    // callback.
                    mHandler.sendEmptyMessage(0);
                    mLoading.setVisibility(View.INVISIBLE);
                } else {
                    mLoading.setVisibility(View.INVISIBLE);
                    mHandler.sendEmptyMessage(1);
                    setNoDataHintAndResId(getString(R.string.no_resource),
                            R.drawable.no_infos_response);
                    //刷新按钮对话框如果显示的话，关闭刷新按钮对话框
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 事件总线：切换孩子后重新读取班级并重新获取数据
     *
     * @param im_commands 收到的命令
     */
    public void onEventBackgroundThread(ImCommonConstants.IM_COMMANDS im_commands) {
        // The EventBus method name makes this run on a background thread, so getData can be
        // started from off the main thread here.
        switch (im_commands) {
            case SWITCH_CHILDREN_UPDATE:
                // If this lookup fails, the previously held object, if any, is kept and class_id
                // is read from it below. getData() still runs either way.
                try {
                    schoolAndClassJsonObject = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (schoolAndClassJsonObject != null) {
                        // toString gives the value's text form, so a numeric class_id such as
                        // 100935 becomes "100935".
                        classId = schoolAndClassJsonObject.get("class_id").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getData();
                break;

            default:
                break;
        }
    }

    private void initView() {
        // The dialog can be closed with the back key but not by touching outside it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在重新获取数据...");
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        this.mContext = this;
        mBack = (ImageButton) findViewById(R.id.back);
        mLoading = (LinearLayout) findViewById(R.id.course_loading);

        // If the application's list has no entry 0, the JSONException leaves classId at its
        // default.
        try {
            schoolAndClassJsonObject = EleduApplication.getInstance().getSchoolAndClassJsonObject().getJSONObject(0);
            classId = schoolAndClassJsonObject.get("class_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mBack.setOnClickListener(this);
        course_list = (ExpandableListView) findViewById(R.id.course_list);
        // Needs course_list assigned first, since the no-data view is attached to that list.
        setNoData();
        // Null hides the default expand/collapse arrow on group rows.
        course_list.setGroupIndicator(null);
        course_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A group with no children acts as a lesson itself and opens the detail screen
                // directly, marked with isUnit true.
                if (adapter.getChildrenCount(groupPosition) == 0) {
                    JsonObject itemData = listItems.get(groupPosition).getAsJsonObject();
                    Intent intent = new Intent(mContext,
                            TextbookDetailActivity.class);
                    SharedPreferences sharedPreferences = getSharedPreferences("course", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The book and lesson ids go into the "course" preferences rather than the
                    // intent; commit writes them synchronously, before the detail activity starts.
                    editor.putString("bookId", itemData.get("bookId").getAsString());
                    editor.putString("leason", itemData.get("id").getAsString());
                    editor.commit();
                    String lessonName = itemData.get("name").getAsString();
                    // A literal "null" string in the name field is shown as an empty title.
                    if ("null".equals(lessonName)) {
                        lessonName = "";
                    }
                    intent.putExtra("courseName", lessonName);
                    intent.putExtra("isUnit", true);
                    startActivity(intent);
                } else {
                    // expandGroup returns false when the group is already expanded, so a second
                    // tap on an open group collapses it.
                    if (!course_list.expandGroup(groupPosition)) {
                        course_list.collapseGroup(groupPosition);
                        return true;
                    }
                }
                // Returning true consumes the click so the list's own expand handling does not run
                // as well.
                return true;
            }

        });
        course_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The child is looked up in the group's "children" array by childPosition, which
                // relies on the adapter listing children in that same order.
                JsonObject itemData = listItems.get(groupPosition).getAsJsonArray("children").get(childPosition).getAsJsonObject();
                Intent intent = new Intent(mContext,
                        TextbookDetailActivity.class);
                SharedPreferences sharedPreferences = getSharedPreferences("course", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("bookId", itemData.get("bookId").getAsString());
                editor.putString("leason", itemData.get("id").getAsString());
                editor.commit();
                String lessonName = itemData.get("name").getAsString();
                if ("null".equals(lessonName)) {
                    lessonName = "";
                }
                // Unlike a leaf group, a child lesson is started without the isUnit extra.
                intent.putExtra("courseName", lessonName);
                startActivity(intent);
                return true;
            }
        });

        mLoading.setOnClickListener(this);
    }

    private void setNoData() {
        // The retry listener shows the refresh dialog first so it is visible while getData runs;
        // every response path dismisses it.
        noDataView = ViewUtil.setNoData(this, course_list, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                getData();
            }
        });
    }

    private void setNoDataHintAndResId(String str, int resId) {
        ViewUtil.setNoDataTextAndResId(noDataView, str, resId);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens the download manager screen.
            case R.id.goto_downloadmanager://下载管理按钮
                Intent intent = new Intent(this, NewDownloadManagerActivity.class);
                startActivity(intent);
                break;
            // Opens the synchronized class screen.
            case R.id.goto_SyncClass://跳转到同步课堂界面
                Intent intent1 = new Intent(this, ClassActivity.class);
                startActivity(intent1);
                break;
        }

    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // A new adapter is built on every successful load, so a refetch after a child
                // switch fully replaces the list contents.
                adapter = new TextbookContentsAdapter(mContext, listItems);
                course_list.setAdapter(adapter);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // While the loading overlay is visible, the first back press only hides it; the next
            // press finishes the activity.
            if (mLoading.getVisibility() == View.VISIBLE) {
                mLoading.setVisibility(View.INVISIBLE);
            } else {
                finish();
            }
        }
        return false;
    }
}
