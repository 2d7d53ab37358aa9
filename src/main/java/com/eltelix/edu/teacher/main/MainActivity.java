/*
 * Main screen with four tab fragments and a list of further screens. Tabs are created on first
 * selection and afterwards only hidden and shown, never replaced; the array index ties TABS,
 * TAB_IDS and mTabs together. A list row starts its screen by class name, with extras from the
 * MORE table plus the selected class id. On creation it picks a default class, queues two
 * background tasks and opens the first tab.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.push.PushTagMgr;
import com.eltelix.edu.teacher.task.GetCategoryConfigRunnable;
import com.eltelix.edu.teacher.task.GetServiceTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：消息、联系人、应用、我的四个标签页，"更多"列出其余功能页
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Fragment class names in tab order. Each name doubles as its fragment tag, and index i must
     * match TAB_IDS[i].
     */
    private static final String[] TABS = {
            "com.eltelix.edu.teacher.im.fragment.MessageFragment",
            "com.eltelix.edu.teacher.im.fragment.ContractFriendsFragment",
            "com.eltelix.edu.teacher.main.fragment.EduResearchFragment",
            "com.eltelix.edu.teacher.main.fragment.MineFragment"};
    private static final int[] TAB_IDS = {R.id.main_tab_message, R.id.main_tab_contacts, R.id.main_tab_modules, R.id.main_tab_mine};

    /** label, screen, then extra name/value pairs */
    private static final String[][] MORE = {
            {"短信", "shortmsg.msgbox.MsgBoxActivity"},
            {"布置作业", "homework.SetHomeworkActivity"},
            {"发布班级通知", "main.PostNoticeActivity"},
            {"发微博", "main.PostWeiboActivity"},
            {"发起投票", "main.SetVoteActivity"},
            // nothing in the app lists albums or exams: the seeded ones
            {"上传相册照片", "main.UploadImageActivity", "albumId", "al1", "albumName", "Spring outing"},
            {"成绩统计", "main.ScoreStatisticsActivity", "examId", "e2"},
            {"同步课堂", "main.ClassActivity"},
            {"我的备课", "main.BeikeActivity_v2"},
            {"同步教材", "main.ResourceTextbookActivity"},
            {"公开课", "main.OpenClassActivity"},
            {"微视频", "main.WeiVideoAcivity"},
            {"查找好友", "im.SearchFriendActivity"},
            {"下载管理", "download.NewDownloadManagerActivity"}};

    private View mRootView;
    private ListView mMoreList;
    /**
     * Cache of created tab fragments by index. It is empty after the activity is recreated, when
     * showTab finds the fragments again by tag.
     */
    private final Fragment[] mTabs = new Fragment[TABS.length];
    private Fragment mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRootView = findViewById(R.id.main_root);
        mMoreList = (ListView) findViewById(R.id.main_more_list);
        String[] labels = new String[MORE.length];
        for (int i = 0; i < MORE.length; i++) {
            labels[i] = MORE[i][0];
        }
        // Labels are taken in MORE order, so a list position is also the MORE row index used by
        // onItemClick.
        mMoreList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        mMoreList.setOnItemClickListener(this);

        selectDefaultClass();
        ThreadPoolManager.getInstance().addAsyncTask(new GetCategoryConfigRunnable(application.getCurrentSelectSchoolId()));
        ThreadPoolManager.getInstance().addAsyncTask(new GetServiceTask());
        PushTagMgr.addNewTag(this);

        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // The listener is set first, so this check already triggers onCheckedChanged and shows the
        // message tab.
        tabs.check(TAB_IDS[0]);
    }

    /**
     * Without a class chosen before, the account's first class becomes the selected one.
     */
    private void selectDefaultClass() {
        String account = application.getUserBean().getAccount();
        JSONArray classes = application.getSchoolAndClassJsonObject();
        // Returns early when a class was already chosen for this account or the account has no
        // classes.
        if (UserLastSelectedClassPrefs.getSelectedClass(account) != null || classes.length() == 0) {
            return;
        }
        JSONObject first = classes.optJSONObject(0);
        // The choice is stored three ways: per account in UserLastSelectedClassPrefs, on the
        // application object, and as JSON text under loginCache.
        UserLastSelectedClassPrefs.setSelectedClass(account, first.optString("class_id"));
        application.setSelectClassJsonObject(first);
        getSharedPreferences("loginCache", MODE_PRIVATE).edit()
                .putString("selectSchoolAndClassJsonObject", first.toString()).apply();
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // main_tab_more is not in TAB_IDS, so choosing it only shows the list over the tab already
        // displayed.
        mMoreList.setVisibility(checkedId == R.id.main_tab_more ? View.VISIBLE : View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has restored the tabs though mTabs is empty, so
        // the tag lookup keeps a second copy from being added.
        Fragment fragment = mTabs[index] != null ? mTabs[index] : fm.findFragmentByTag(TABS[index]);
        if (fragment != null && fragment == mCurrent) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (mCurrent != null) {
            ft.hide(mCurrent);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(this, TABS[index]);
            ft.add(R.id.main_content, fragment, TABS[index]);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        mTabs[index] = fragment;
        mCurrent = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Screens are named relative to the app package, e.g. "main.ClassActivity" becomes
        // com.eltelix.edu.teacher.main.ClassActivity.
        intent.setClassName(this, "com.eltelix.edu.teacher." + MORE[position][1]);
        String[] entry = MORE[position];
        // Reads name/value pairs from index 2. A six-item row gives two extras (i = 2 and 4) and
        // stops at i = 6; a two-item row gives none.
        for (int i = 2; i + 1 < entry.length; i += 2) {
            intent.putExtra(entry[i], entry[i + 1]);
        }
        JSONObject selectClass = application.getSelectClassJsonObject();
        if (selectClass != null) {
            // Added for every row's screen whenever a class is selected.
            intent.putExtra("classId", selectClass.optString("class_id"));
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super routes results of requests a fragment started itself, which the support library
        // tags with the fragment's index in the upper 16 bits. The check below forwards only the
        // activity's own requests, whose upper bits are zero, to the visible tab.
        super.onActivityResult(requestCode, resultCode, data);
        // MineFragment starts the image picker through this activity
        if ((requestCode >> 16) == 0 && mCurrent != null) {
            mCurrent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
