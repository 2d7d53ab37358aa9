/*
 * Lists the current account's downloads, as returned by the application's DownloadManagerProxy,
 * and keeps the list live. One shared listener is attached to every shown task and redraws the
 * whole list on progress, finish or error. refreshTasks rebuilds the list after each add or remove
 * and moves the listener from the old tasks to the new ones; onDestroy detaches it. Each row's
 * name and thumbnail come from a DownloadBaseInfo cached under the task URL in AppCacheUtils,
 * falling back to the task's own file name and a placeholder image.
 */
package com.eltelix.edu.teacher.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.download.utils.AppCacheUtils;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.OpenFileUtil;
import com.eltelix.edu.teacher.ui.DownloadProgress;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The current account's downloads: progress of running ones, opening a finished file in another
 * app, restarting a failed or paused one, and removing one with its file.
 */
public class NewDownloadManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The per-account proxy, so the list and removals only touch tasks this account added.
     */
    private DownloadManagerProxy mDownloadManager;
    private List<DownloadInfo> mTasks = new ArrayList<DownloadInfo>();
    private DownloadAdapter mAdapter;
    private TextView mEmpty;
    /**
     * One listener for all rows; every callback just redraws the list, since the adapter reads
     * live task state in getView.
     */
    private final DownloadListener mListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // A null message shows no toast, but the row is still redrawn to show the error state.
            if (errorMsg != null) {
                Toast.makeText(NewDownloadManagerActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
        findViewById(R.id.back).setOnClickListener(this);
        mEmpty = (TextView) findViewById(R.id.download_empty);
        ListView listView = (ListView) findViewById(R.id.download_lv);
        mAdapter = new DownloadAdapter();
        listView.setAdapter(mAdapter);
        refreshTasks();
    }

    private void refreshTasks() {
        // Detach from the old tasks before mTasks is replaced, or the references are lost. The
        // identity check leaves any listener another screen set untouched.
        for (DownloadInfo info : mTasks) {
            if (info.getListener() == mListener) {
                info.setListener(null);
            }
        }
        // Tasks still present are in the new list and get the listener back in the next loop.
        mTasks = mDownloadManager.getAllTask();
        for (DownloadInfo info : mTasks) {
            info.setListener(mListener);
        }
        // The empty-text view shows only when this account has no tasks.
        mEmpty.setVisibility(mTasks.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops callbacks into this finished activity and its adapter.
        for (DownloadInfo info : mTasks) {
            if (info.getListener() == mListener) {
                info.setListener(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void open(DownloadInfo info) {
        // A null path or a deleted file counts as missing.
        if (info.getTargetPath() != null && new File(info.getTargetPath()).exists()) {
            startActivity(OpenFileUtil.openFile(info.getTargetPath()));
        } else {
            // Drops the task for this account only; the proxy deletes the download itself once no
            // other account owns the URL.
            mDownloadManager.removeTask(info.getUrl());
            refreshTasks();
            Toast.makeText(this, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
        }
    }

    private class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since tasks carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(NewDownloadManagerActivity.this)
                        .inflate(R.layout.item_download_manager, parent, false);
            }
            final DownloadInfo info = mTasks.get(position);
            // The cached object is checked with instanceof, so a missing or unreadable entry
            // (null) falls back to the task's file name.
            Object cached = AppCacheUtils.getInstance(NewDownloadManagerActivity.this).getAsObject(info.getUrl());
            DownloadBaseInfo baseInfo = cached instanceof DownloadBaseInfo ? (DownloadBaseInfo) cached : null;
            ((TextView) convertView.findViewById(R.id.download_name))
                    .setText(baseInfo != null ? baseInfo.getName() : info.getFileName());
            ImageView thumb = (ImageView) convertView.findViewById(R.id.download_thumb);
            // An empty thumbnail URL gets the placeholder too, not an empty image load.
            if (baseInfo != null && baseInfo.getThumbUrl() != null && baseInfo.getThumbUrl().length() > 0) {
                ImageLoader.getInstance().displayImage(baseInfo.getThumbUrl(), thumb);
            } else {
                thumb.setImageResource(R.drawable.no_pic);
            }
            ((TextView) convertView.findViewById(R.id.download_size)).setText(
                    Formatter.formatFileSize(NewDownloadManagerActivity.this, info.getDownloadLength()) + "/"
                            + Formatter.formatFileSize(NewDownloadManagerActivity.this, Math.max(0, info.getTotalLength())));
            DownloadProgress progress = (DownloadProgress) convertView.findViewById(R.id.download_btn);
            if (info.getState() == DownloadManager.FINISH) {
                progress.setStatue(2);
            } else {
                progress.setStatue(1);
                // Progress is a fraction scaled to percent and truncated by the cast, e.g. 0.456
                // becomes 45.
                progress.setProgress((int) (info.getProgress() * 100));
            }
            // Listeners are set again on every getView, so a recycled row acts on its current
            // task, not the one it showed before.
            progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.getState() == DownloadManager.FINISH) {
                        open(info);
                    } else if (info.getState() == DownloadManager.ERROR || info.getState() == DownloadManager.PAUSE) {
                        // Adding again keeps one owner entry for this account, because the proxy
                        // stores owners as a set.
                        mDownloadManager.addTask(info.getFileName(), info.getUrl(), OkHttpUtils.get(info.getUrl()), mListener);
                        notifyDataSetChanged();
                    }
                }
            });
            convertView.findViewById(R.id.download_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes through the proxy, then refreshTasks reloads the list and the
                    // empty view.
                    mDownloadManager.removeTask(info.getUrl());
                    refreshTasks();
                }
            });
            return convertView;
        }
    }
}
