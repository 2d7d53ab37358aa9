/*
 * Shows a book as a swipeable pager of page images loaded from URLs, with previous, next,
 * auto-play, full-screen and download controls. onCreate reads the "picUrls", "title" and
 * "position" extras, then calls init, which builds the adapter from urls and routes every button
 * to onClick. Auto-play is an AUTO_MSG on playHandler that reposts itself, and isPlaying tracks
 * whether that loop should run. Touching the pager, pressing previous or next, toggling auto-play,
 * onResume and onStop all remove the pending message. The download button queues the current page
 * with the shared download manager and opens its list screen.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.download.DownloadBaseInfo;
import com.eltelix.edu.teacher.download.DownloadManagerProxy;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.download.utils.AppCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class EbookActivity extends BaseFragmentActivity implements View.OnClickListener {

    private int num = 0;
    /**
     * Replaced in onCreate by the "picUrls" extra; the adapter, page counts and download URL all
     * read this list.
     */
    List<String> urls = new ArrayList<String>();
    List<String> url = new ArrayList<String>();

    private Button autoBtn;// 播放按钮
    private TextView nameTv;

    private GalleryViewPager images_ga;// 图片浏览控件
    /**
     * Position last reported by the adapter's item-change listener; the download button uses it to
     * pick the URL.
     */
    private int cPostion;
    private LinearLayout controlLy;
    private LinearLayout titleLy;
    private Button escBtn;

    private Button imgDownload;


    private static final int PHOTO_CHANGE_TIME = 4000;// 图片自动切换时间4s

    private final int AUTO_MSG = 1;// 自动播放指令

    private String bookName;// 电子书名称

    /**
     * Start page taken from the "position" extra, 0 if absent.
     */
    private int index = 0;//当面显示googleviewPager位置下标

    /**
     * Static, so it is shared across instances; init reassigns it on each creation.
     */
    public static UrlPagerAdapter imageAdapter;

    public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();// 电子书图片缓存集合

    private boolean isPlaying = false;// 自动播放标志位

    private DownloadManagerProxy mDownloadManager;

    /**
     * Each AUTO_MSG advances one page and posts the next message 4 s later, so playback continues
     * until the message is removed.
     */
    private Handler playHandler = new Handler() {// 自动播放handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_MSG:
                    int totalcount = imageAdapter.getCount();
                    int currentItem = images_ga.getCurrentItem();
                    // With 5 pages, index 4 + 1 equals the count 5, so playback wraps to index 0;
                    // index 2 simply goes to 3.
                    int i = currentItem + 1 == totalcount ? 0 : currentItem + 1;
                    images_ga.setCurrentItem(i, true);
                    playHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                    break;
            }

        }

        ;
    };

    /**
     * Must run after onCreate has set urls, bookName and index, because the adapter, the start
     * page and the title text use them.
     */
    private void init() {
        nameTv = (TextView) this.findViewById(R.id.ebook_name);
        controlLy = (LinearLayout) this.findViewById(R.id.book_contro_ly);
        titleLy = (LinearLayout) this.findViewById(R.id.ebook_title_ly);
        escBtn = (Button) this.findViewById(R.id.ebook_esc_btn);
        imgDownload = (Button) this.findViewById(R.id.ebook_download);  //下载按钮
        Button preBtn = (Button) this.findViewById(R.id.ebook_play_prepage);
        Button nextBtn = (Button) this.findViewById(R.id.ebook_play_nextpage);
        autoBtn = (Button) this.findViewById(R.id.ebook_play_auto);
        Button closeBtn = (Button) this.findViewById(R.id.ebook_play_close);
        images_ga = (GalleryViewPager) this.findViewById(R.id.ebook_gallery);
        Button fullBtn = (Button) this.findViewById(R.id.ebook_full_screen);
        imageAdapter = new UrlPagerAdapter(this, urls);

        imageAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                EbookActivity.this.cPostion = currentPosition;
                // Shows one-based page numbers, so position 0 of 12 pages reads as the book name
                // followed by "(1/12)".
                nameTv.setText(bookName + "(" + (currentPosition + 1) + "/" + urls.size() + ")");
            }
        });

        // Any press or release on the pager stops auto-play; returning false lets the pager still
        // handle the swipe.
        images_ga.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isPlaying) {
                            playHandler.removeMessages(AUTO_MSG);
                            autoBtn.setBackgroundResource(R.drawable.ebook_play);
                            isPlaying = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isPlaying) {

                            autoBtn.setBackgroundResource(R.drawable.ebook_play);
                            playHandler.removeMessages(AUTO_MSG);
                            isPlaying = false;
                        }
                        break;
                }
                return false;
            }
        });


        images_ga.setAdapter(imageAdapter);
        images_ga.setCurrentItem(index);
        nameTv.setText(bookName + "(" + (index + 1) + "/" + urls.size() + ")");

        images_ga.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        autoBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        fullBtn.setOnClickListener(this);
        escBtn.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
    }

    /**
     * Draws each character independently from 36 lowercase letters and digits; with length 9 there
     * are 36^9, about 1.0×10^14, possible names.
     */
    public static String getRandomString(int length) { //length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ebook_play_prepage:
                // At the first page a toast is shown, and the backward scroll is still requested.
                if (imageAdapter.getCurrentPosition() == 0) {
                    Toast.makeText(EbookActivity.this, "已经是第一页啦！", Toast.LENGTH_SHORT).show();
                }
                if (isPlaying) {
                    playHandler.removeMessages(AUTO_MSG);
                    autoBtn.setBackgroundResource(R.drawable.ebook_play);
                    isPlaying = false;
                }
                images_ga.arrowScroll(View.FOCUS_BACKWARD);
                break;
            case R.id.ebook_play_nextpage:

                // The last page is count - 1, for example index 9 of 10 pages.
                if (imageAdapter.getCount() - 1 == imageAdapter.getCurrentPosition()) {
                    Toast.makeText(EbookActivity.this, "已经是最后一页啦！", Toast.LENGTH_SHORT).show();
                }

                if (isPlaying) {
                    playHandler.removeMessages(AUTO_MSG);
                    autoBtn.setBackgroundResource(R.drawable.ebook_play);
                    isPlaying = false;
                }
                images_ga.arrowScroll(View.FOCUS_FORWARD);
                break;
            case R.id.ebook_play_auto:
                // Stopping removes the pending message; starting posts the first one 4 s out, so
                // the first page change comes after a full interval.
                if (isPlaying) {
                    playHandler.removeMessages(AUTO_MSG);
                    autoBtn.setBackgroundResource(R.drawable.ebook_play);
                    isPlaying = false;
                } else {
                    autoBtn.setBackgroundResource(R.drawable.ebook_pause);
                    playHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                    isPlaying = true;
                }

                break;
            case R.id.ebook_play_close:
                finish();
                break;
            // Hides the control bar and the title and shows the escape button; the ebook_esc_btn
            // case below reverses all three.
            case R.id.ebook_full_screen:
                controlLy.setVisibility(View.GONE);
                titleLy.setVisibility(View.GONE);
                escBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.ebook_gallery:
                playHandler.removeMessages(AUTO_MSG);
                break;
            case R.id.ebook_esc_btn:
                controlLy.setVisibility(View.VISIBLE);
                titleLy.setVisibility(View.VISIBLE);
                escBtn.setVisibility(View.GONE);
                break;
            case R.id.ebook_download:
                // The file name is 9 random characters plus ".jpg", and the URL is the page at
                // cPostion. The task is added to the manager and the info is cached under that URL
                // before the download screen opens.
                DownloadBaseInfo downloadBaseInfo = new DownloadBaseInfo(getRandomString(9)+".jpg",urls.get(cPostion),"");
                GetRequest request = OkHttpUtils.get(downloadBaseInfo.getUrl());
                mDownloadManager.addTask(downloadBaseInfo.getName(), downloadBaseInfo.getUrl(), request, null);
                AppCacheUtils.getInstance(this).put(downloadBaseInfo.getUrl(), downloadBaseInfo);
                Intent downLoadIntent=new Intent(this, NewDownloadManagerActivity.class);
                startActivity(downLoadIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen always resets to the stopped state, so the play icon matches
        // isPlaying.
        playHandler.removeMessages(AUTO_MSG);
        autoBtn.setBackgroundResource(R.drawable.ebook_play);
        isPlaying = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops pending page changes while the screen is hidden; onResume later resets the flag
        // and the icon.
        playHandler.removeMessages(AUTO_MSG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("picUrls");
        bookName = intent.getStringExtra("title");
        index = intent.getIntExtra("position", 0);
        // Must be set before the download button can be pressed, since that case calls addTask on
        // it.
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
        Log.d("EbookActivity","onCreate: index="+index);

        init();
    }


}
