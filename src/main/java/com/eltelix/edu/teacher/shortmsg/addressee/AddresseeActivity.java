/*
 * Hosts the recipient picker: a tabbed pager with a personal tab and a teacher tab, plus a grade
 * tab when the user's roles allow it. Selections are held in the short message repository, which
 * the page fragments also obtain. The activity drives the fragments through EventBus by posting a
 * ShortMsgEvent named after the current page's fragment class. It posts type 1 after the
 * select-all row is tapped and type 2 after a page change clears the selections. Confirming opens
 * the send screen only when the repository reports at least one selected recipient, and selections
 * are cleared whenever the activity finishes.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.shortmsg.ShortMsgInjection;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;
import com.eltelix.edu.teacher.shortmsg.send.SendShortMsgActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系人选择界面
 */
public class AddresseeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Pager的adapter
     */
    public FragmentPagerItemAdapter adapter;
    /**
     * Pager
     */
    public ViewPager mViewPager;
    /**
     * 用户ID
     */
    private String uid;
    /**
     * 选择的学校
     */
    private String schoolId;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 仓储
     */
    private ShortMsgRepository shortMsgRepository;
    /**
     * 全选checkbox
     */
    private CheckBox checkBox;
    /**
     * 全选文字
     */
    private TextView tvCheckBox;
    /**
     * 用户信息
     */
    private UserBean userBean;
    /**
     * 跳转到发送短信界面的请求码
     */
    private final int requestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressee);
        mContext = this;

        // initData must run first, because initView calls isHasPermission, which reads the
        // userBean set here.
        initData();
        initView();
    }

    /**
     * 初始化应用数据
     */
    private void initData() {
        EleduApplication eleduApplication = EleduApplication.getInstance();
        schoolId = eleduApplication.getCurrentSelectSchoolId();
        userBean = eleduApplication.getUserBean();
        uid = userBean.getId();
    }

    /**
     * 初始化view
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_select_all).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.cb_all);
        tvCheckBox = (TextView) findViewById(R.id.tvCheckBox);

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);

        creator.add(getString(R.string.personal_addressee), PersonalAddrFragment.class)
                .add(getString(R.string.teacher_addressee), TeacherAddrFragment.class);

        // 只有年级组长或机构管理员才可选择年级联系人
        if (isHasPermission()) {
            // With the grade tab the pager has three pages (indices 0 to 2); without it, it has
            // two.
            creator.add(getString(R.string.class_addressee), GradeAddrFragment.class);
        }

        FragmentPagerItems pages = creator.create();

        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);


        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps every page within two positions of the shown one alive. With at most
        // three pages, all fragments stay created and registered for events while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.navigation_bar);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());

        // Selections made in the fragments are read back from this repository when the user
        // confirms, and they are cleared through it on page change and finish.
        shortMsgRepository = ShortMsgInjection.provideShortMsgRepository(this);

    }

    /**
     * 判断是否有年级选择权限
     *
     * @return
     */
    private boolean isHasPermission() {
        // Roles are matched by substring, so a value such as "teacher,gradeLeader" grants the
        // grade tab; a null roles value hides it.
        String ids = userBean.getUserRoles();
        if (ids == null) {
            return false;
        }
        return (ids.contains("gradeLeader") || ids.contains("OrgAdmin"));
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Runs on every page change. The previous tab's selections are dropped, the select-all box
        // is reset, and a type 2 event tells the current page's fragment to reload.
        shortMsgRepository.clearCache();
        clearCheckBox();
        // The receiver name is the simple class name of the current page's fragment. Each fragment
        // compares events against its own class name, so only that page reacts.
        String reciver = adapter.getItem(mViewPager.getCurrentItem()).getClass().getSimpleName();
        ShortMsgEvent shortMsgEvent = new ShortMsgEvent(reciver, 2);
        EventBus.getDefault().post(shortMsgEvent);
    }

    /**
     * 清除待选checkBox
     */
    public void clearCheckBox() {
        // Resets only the box and its label; the repository is not touched here.
        checkBox.setChecked(false);
        setCheckBox();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_select_all:
                // The box is toggled before selectAll reads it, so the repository receives the new
                // state. Tapping while unchecked selects all, and tapping again deselects.
                checkBox.toggle();
                setCheckBox();
                selectAll(checkBox.isChecked());
                break;
            case R.id.tv_ok:
                // An empty selection list keeps the user on this screen with a toast instead of
                // opening the send screen.
                List addresseeList = shortMsgRepository.getAllSelectAddress();
                if (addresseeList.size() > 0) {
                    int position = mViewPager.getCurrentItem();
                    Intent intent = new Intent(mContext, SendShortMsgActivity.class);
                    // The current tab index (0 personal, 1 teacher, 2 grade when shown) goes to
                    // the send screen as the "position" extra.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, requestCode);
                } else {
                    Toast.makeText(mContext, "请选择至少一个联系人", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 设置全选Text
     */
    private void setCheckBox() {
        if (checkBox.isChecked()) {
            tvCheckBox.setText("取消");
        } else {
            tvCheckBox.setText("全选");
        }
    }


    /**
     * 点击全选触发的事件
     *
     * @param selectAll
     */
    private void selectAll(boolean selectAll) {
        // The repository is updated first; then a type 1 event asks the current page's fragment to
        // run its own select-all handling.
        shortMsgRepository.selectAllCurrent(selectAll);
        String reciver = adapter.getItem(mViewPager.getCurrentItem()).getClass().getSimpleName();
        ShortMsgEvent shortMsgEvent = new ShortMsgEvent(reciver, 1);
        EventBus.getDefault().post(shortMsgEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 100 closes this picker. Any other result returns the
        // user here with the selections intact.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including back and a successful send, so the selections made here
        // are dropped whenever the picker closes.
        shortMsgRepository.clearCache();
    }

    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A tab switch discards all selections; see clearCache.
            clearCache();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
