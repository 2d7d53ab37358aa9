/*
 * Shows a video player in the bofang_layout container above a pager with a detail tab and a
 * comment tab. onCreate attaches the player fragment and copies the "CourseId" extra under the
 * keys the tabs read. Only then does it build the pager, because each tab gets the intent's extras
 * as they stand when initView runs. resetBofangLayout records the full-screen flag and resizes the
 * container. onKeyDown reads that flag, so back first leaves full screen, and outside it a second
 * press within two seconds finishes; onStop drops this screen's Volley requests by TAG.
 */
package com.eltelix.edu.teacher.main;

import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.fragment.VedioCommentMainFragment;
import com.eltelix.edu.teacher.main.fragment.VedioDetailFragment;
import com.eltelix.edu.teacher.main.fragment.VideoPlayFragment;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;

import io.vov.vitamio.widget.VideoView;

public class WeikeVideoDisplayActivity extends BaseFragmentActivity {
    public static final String TAG = WeikeVideoDisplayActivity.class.getSimpleName();

    public static final int LOCAL_AUDIO = 1;
    public static final int STREAM_AUDIO = 2;
    public static final int RESOURCES_AUDIO = 3;
    public static final int LOCAL_VIDEO = 4;
    public static final int STREAM_VIDEO = 5;
    public static final String MEDIA = "media";
    public static final String MEDIA_SRC = "media_src";

    private String path = "rtmp://203.0.113.1:1935/live/pgm";
    private Uri uri;

    private VideoView mVideoView;
    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;
    private ImageButton mBack;

    private Bundle extras;
    /**
     * Set only through resetBofangLayout and cleared in onKeyDown; true means back should restore
     * the windowed player before anything else.
     */
    private boolean isFullScreen;
    private View bofangLayout;
    private ViewGroup.LayoutParams bofangLayoutParams;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.videobuffer);

        bofangLayout = findViewById(R.id.bofang_layout);
        bofangLayoutParams = bofangLayout.getLayoutParams();

        VideoPlayFragment fragment = new VideoPlayFragment();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("mediaSrc", "这是方法二");
        // Callers give no "url", so the player waits for the one the detail tab posts.
        bundle.putString("url", getIntent().getStringExtra("url"));
        fragment.setArguments(bundle);
        // After a configuration change the fragment manager restores the player into bofang_layout
        // itself, so adding again would put a second player in the same container; the fragment
        // built above is then simply dropped.
        if (icicle == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.bofang_layout, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }

        // The callers put the resource id under "CourseId"; the detail and comment tabs read it as
        // "id" and "courseId", with broadcastType 3 (a resource).
        getIntent().putExtra("id", getIntent().getStringExtra("CourseId"));
        getIntent().putExtra("courseId", getIntent().getStringExtra("CourseId"));
        getIntent().putExtra("broadcastType", 3);

        // Must follow the putExtra calls: getExtras returns a copy taken at call time, so tabs
        // built earlier would not see id, courseId or broadcastType.
        initView();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only requests queued with this class's TAG are dropped, so their replies cannot arrive
        // after the screen stops; requests under other tags in the same singleton queue keep
        // running.
        EduVolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }


    /**
     * The caller passes both the new state and the matching size, so the flag and the container
     * stay in step; onKeyDown later relies on the flag alone.
     */
    public void resetBofangLayout(boolean patamState, ViewGroup.LayoutParams localLayoutParams) {
        isFullScreen = patamState;
        bofangLayout.setLayoutParams(localLayoutParams);
    }


    private void initView() {
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getString(R.string.vedio_detail), VedioDetailFragment.class, getIntent().getExtras())
                .add(getString(R.string.vedio_comment), VedioCommentMainFragment.class, getIntent().getExtras())
                .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.vedio_viewpager);
        viewPager.setAdapter(adapter);
        // Only two pages exist, so this limit keeps both tabs alive and neither is rebuilt when
        // the user switches.
        viewPager.setOffscreenPageLimit(2);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.vedio_navigation_bar);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(new MyViewPagerListener());
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (isFullScreen == true) {
                // The flag goes false before the call, so doVideoFullOrWindow receives false, the
                // windowed mode; the fragment found is the one added in onCreate or restored by
                // the manager.
                isFullScreen = !isFullScreen;
                VideoPlayFragment videoPlayFragment = (VideoPlayFragment) getFragmentManager().findFragmentById(R.id.bofang_layout);
                videoPlayFragment.doVideoFullOrWindow(isFullScreen);
                result = true;
            }
            else if ((System.currentTimeMillis() - mExitTime) > 2000) {//如果两次按键时间间隔大于2秒，则不退出  
                mExitTime = System.currentTimeMillis();//更新mExitTime  
                // Example: mExitTime 0 and a press at 50000 ms give a gap above 2000, so the time
                // is stored and false is returned without calling super; a second press at 51200
                // gives 1200 and reaches finish below.
                result = false;
            }
            else {
                finish();
                result = true;
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * Starts at 0, so against the wall clock the first back press outside full screen always takes
     * the timing branch.
     */
    private long mExitTime;


    /**
     * All three callbacks are empty, so page changes do nothing beyond the tab strip's own
     * handling.
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }


        public void onPageScrolled(int position, float positionOffest,
                                   int positionOffsetPixels) {
        }


        public void onPageSelected(int position) {
        }
    }


}
