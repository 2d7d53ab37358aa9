/*
 * Resource screen for one course. The course name arrives in the "courseName" intent extra and is
 * shown as the title. Below it, four tabs share a ViewPager linked to a SmartTabLayout: 电子教材, 课件,
 * 习题 and 微课. The 课件 and 习题 tabs use the same fragment class. The back button closes the screen,
 * and the download button opens NewDownloadManagerActivity.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.main.fragment.BeikeElectronicBookFragment;
import com.eltelix.edu.teacher.main.fragment.BeikeElectronicBookFragment_v2;
import com.eltelix.edu.teacher.main.fragment.BeikeWeikeFragment;

public class BeikeResActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView titleTv;
    private ImageButton mBack;
    private ImageView show_popup_windows;
    private RelativeLayout showPopup_rl;
    private Button goto_downloadmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_class layout, which supplies the title, back button, download button,
        // popup row and pager used below.
        setContentView(R.layout.activity_class);
        String courseName = getIntent().getStringExtra("courseName");
        TextView titleTv = (TextView) findViewById(R.id.title);
        goto_downloadmanager = (Button) findViewById(R.id.goto_downloadmanager);
        titleTv.setText(courseName);
        titleTv.setTextColor(getResources().getColor(R.color.black));
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        showPopup_rl = (RelativeLayout) findViewById(R.id.show_popup_rl);
        // View.setBackground exists only from API level 16, so older devices keep the layout's own
        // background.
        if (Build.VERSION.SDK_INT >= 16){
            showPopup_rl.setBackground(getResources().getDrawable(R.color.white));
        }
        goto_downloadmanager.setOnClickListener(this);
        show_popup_windows = (ImageView) findViewById(R.id.show_popup_windows);
        // The popup trigger from the shared layout is hidden on this screen.
        show_popup_windows.setVisibility(View.GONE);
        // Tab order here fixes the page positions: 0 电子教材, 1 课件, 2 习题, 3 微课.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("电子教材", BeikeElectronicBookFragment_v2.class).add("课件", BeikeElectronicBookFragment.class).add("习题", BeikeElectronicBookFragment.class).add("微课", BeikeWeikeFragment.class).create());
        // The lookups below search the activity's own content view, set from activity_class above.
        View view = findViewById(android.R.id.content);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 3 on each side, every page stays alive once it has been
        // created, so switching tabs does not rebuild the fragments.
        viewPager.setOffscreenPageLimit(3);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        // All three page callbacks are empty, so switching tabs triggers no extra work here.
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.goto_downloadmanager:
                Intent intent = new Intent(this, NewDownloadManagerActivity.class);
                startActivity(intent);
                break;
        }
    }
}
