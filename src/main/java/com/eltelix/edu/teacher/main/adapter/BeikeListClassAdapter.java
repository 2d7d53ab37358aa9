/*
 * Lists downloadable resource files, each row with a date, file name, thumbnail and a
 * DownloadProgress button whose state comes from the application's DownloadManagerProxy, looked up
 * by URL. getView binds each row inside one try block and hands the holder a DownloadBaseInfo plus
 * a new MyDownloadListener tagged with that holder. The holder's refresh sets the button to start,
 * in progress or open. Its click opens a finished file through openRes, shows
 * NewDownloadManagerActivity for an unfinished one, or adds a task. Listener callbacks update a
 * row only while its holder still carries the same URL.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.multithreaddownload.DownloadConfiguration;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.util.FileUtils;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.download.DownloadBaseInfo;
import com.eltelix.edu.teacher.download.DownloadManagerProxy;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.download.utils.AppCacheUtils;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.OpenFileUtil;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.ui.DownloadProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BeikeListClassAdapter extends BaseAdapter {
    private List<Map<String, Object>> listItems;
    private List<Map<String, Object>> resIds;
    private LayoutInflater inflater;
    private Context context;
    private String userId;
    private DisplayImageOptions options =
            new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnFail(R.drawable.no_pic)
                    .cacheOnDisc(true).build();
    ArrayList<String> urls = new ArrayList<>();
    private String dir = Environment.getExternalStorageDirectory()
            .getPath() + "/tyky_eledu/Download";
    /**
     * Taken from the application, so tasks started on other screens also show in these rows.
     */
    private DownloadManagerProxy mDownloadManager;


    public BeikeListClassAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean()
                .getId();
        // Only this constructor creates a list; the other keeps the caller's list, which the add
        // methods then change in place.
        listItems = new ArrayList<Map<String, Object>>();
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
        initDownloader();

    }

    public BeikeListClassAdapter(Context context,
                                 List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean()
                .getId();
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
        initDownloader();
    }

    /**
     * Runs from both constructors, so each new adapter initializes the DownloadManager singleton
     * again with the default directory and ten threads.
     */
    private void initDownloader() {
        DownloadConfiguration configuration = new DownloadConfiguration(context);
        configuration.setDownloadDir(FileUtils.getDefaultDownloadDir(context));
        configuration.setMaxThreadNum(10);
        DownloadManager.getInstance().init(configuration);

    }


    public void addNewDatas(List<Map<String, Object>> listItems) {
        this.listItems.clear();
        if (listItems != null) {
            this.listItems.addAll(0, listItems);
        }
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<Map<String, Object>> listItems) {
        if (listItems != null) {
            this.listItems.addAll(this.listItems.size(), listItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Sends no notification; the caller has to call notifyDataSetChanged.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0, so anything asking the adapter for
     * an item gets no data; rows read listItems directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;

        if (convertView == null) {

            holder = new FolderViewHolder();
            // Passing parent with attachToRoot false keeps the root's layout_ attributes while
            // leaving the row for the list to add.
            convertView = inflater.inflate(R.layout.item_class, parent, false);
            holder.class_book = (ImageView) convertView
                    .findViewById(R.id.class_book);
            holder.class_name = (TextView) convertView
                    .findViewById(R.id.class_name);
            holder.download = (DownloadProgress) convertView.findViewById(R.id.download_btn);
            holder.createDate = (TextView) convertView
                    .findViewById(R.id.createDate);

            convertView.setTag(holder);

        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        // Any missing or malformed field throws and is caught here. The row's texts are cleared
        // first and its button is reset on failure, so nothing of the recycled item stays usable.
        holder.createDate.setText("");
        holder.class_name.setText("");
        try {
            //创建时间:
            Calendar calendar = Calendar.getInstance();
            // ctime is seconds, and Long.decode also reads "0x" as hex and a leading 0 as octal,
            // so "017" means 15. Example: "1500000000" becomes 1500000000000 ms, formatted as a
            // date in the device's time zone. A missing value gives "null" and a
            // NumberFormatException, caught below.
            calendar.setTimeInMillis(Long.decode("" + listItems.get(position).get("ctime")) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.createDate.setText(sdf.format(calendar.getTime()));
            String filename = "" + listItems.get(position).get("fileName");
            holder.class_name.setText(filename);
            // 图片
            final String bigThumburl = listItems.get(position).get("thumbUrl").toString();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(bigThumburl, holder.class_book, options);
            final String resId = listItems.get(position).get("resId").toString();
            String urlstr = listItems.get(position).get("url").toString();
            String url = new String(urlstr.getBytes(), "UTF-8");

            // Each bind makes a new listener. It reaches the row through its user tag, the holder,
            // and updates it only while the holder still shows this download.
            DownloadListener downloadListener = new MyDownloadListener();
            downloadListener.setUserTag(holder);
            // The URL is the key: refresh, the listener's check and the cache all find the task by
            // it.
            DownloadBaseInfo downloadBaseInfo = new DownloadBaseInfo(filename,url,bigThumburl);
            holder.refresh(downloadBaseInfo,downloadListener);

        } catch (Exception e) {
            e.printStackTrace();
            // Nulling downloadBaseInfo also makes isShowing false for this holder, so listeners
            // from its earlier binds stop touching it.
            holder.downloadBaseInfo = null;
            holder.downloadInfo = null;
            holder.download.setOnClickListener(null);
            holder.download.setStatue(0);
        }
        return convertView;
    }

    public final class FolderViewHolder {
        /**
         * Snapshot from the last refresh; null means the manager had no task for the URL at that
         * time.
         */
        private DownloadInfo downloadInfo;
        private DownloadBaseInfo downloadBaseInfo;
        /**
         * Kept until the user starts a download, when addTask receives it; later progress reaches
         * a row only through that listener.
         */
        private DownloadListener listener;
        private final String TAG = FolderViewHolder.class.getSimpleName().toString();
        public ImageView class_book;
        public TextView class_name;
        public DownloadProgress download;
        public TextView createDate;


        public void refresh(DownloadBaseInfo downloadBaseInfo, DownloadListener listener) {
            this.downloadBaseInfo = downloadBaseInfo;
            this.listener = listener;
            refresh();
        }
        /**
         * Needs downloadBaseInfo set, which the public refresh does and which the listeners check
         * through isShowing before calling here.
         */
        private void refresh() {
            Log.d(TAG, "refresh: ");
            downloadInfo = mDownloadManager.getDownloadInfo(downloadBaseInfo.getUrl());
            // download state 4 = finished; button states: 0 normal, 1 progress, 2 open
            if (downloadInfo != null) {
                if (downloadInfo.getState() == 4) {
                    download.setStatue(2);
                } else {
                    download.setStatue(1);
                    // A task found unfinished shows 1 until onProgress, from the listener given to
                    // addTask, sets the real value.
                    download.setProgress(1);
                }
            } else {
                download.setStatue(0);
            }

            // Rebuilt on every refresh; the handler reads the holder's fields when tapped, so it
            // acts on the latest downloadInfo.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If checkStorage returns false, the tap does nothing and the button keeps its
                    // state.
                    if (PermissionsMgr.checkStorage(context,100)){
                        if (downloadInfo != null) {
                            if (downloadInfo.getState() == 4) {
                                openRes(downloadInfo.getTargetPath(),downloadInfo.getUrl());
                            } else {
                                Intent intent = new Intent(context, NewDownloadManagerActivity.class);
                                context.startActivity(intent);
                            }
                        } else {
                            GetRequest request = OkHttpUtils.get(downloadBaseInfo.getUrl())
                                    .headers("Accept-Encoding", "gzip, deflate, sdch");
                            // The listener's user tag is this holder, so the task's progress and
                            // finish calls come back to this row while it shows the same URL.
                            mDownloadManager.addTask(downloadBaseInfo.getName(),downloadBaseInfo.getUrl(), request, listener);
                            // Stores name, URL and thumbnail under the URL next to the new task.
                            AppCacheUtils.getInstance(context).put(downloadBaseInfo.getUrl(), downloadBaseInfo);
                        }
                        // Looks the task up again, so a task added just now moves the button to
                        // the progress state.
                        refresh();
                    }
                }
            });
        }
    }

    private class MyDownloadListener extends DownloadListener {
        /**
         * Example: a holder rebound from URL A to URL B gets a late progress call for A; B differs
         * from A, so the call is ignored. A null holder, or one cleared in getView's catch, also
         * fails.
         */
        private boolean isShowing(FolderViewHolder holder, DownloadInfo downloadInfo) {
            return holder != null && holder.downloadBaseInfo != null
                    && holder.downloadBaseInfo.getUrl().equals(downloadInfo.getUrl());
        }
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            FolderViewHolder holder = (FolderViewHolder)getUserTag();
            Log.d("progress====","下载进度:"+downloadInfo.getProgress());
            if (!isShowing(holder, downloadInfo)) return;
            // getProgress is scaled by 100 and truncated, so 0.425 shows 42.
            holder.download.setProgress((int) (downloadInfo.getProgress()*100f));
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // The toast appears even when no row shows this file; a matching row then refreshes,
            // finds state 4 and shows the open button.
            Toast.makeText(context,"下载完成:" + downloadInfo.getTargetPath(),Toast.LENGTH_SHORT).show();
            FolderViewHolder holder = (FolderViewHolder) getUserTag();
            if (isShowing(holder, downloadInfo)) {
                holder.refresh();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // The message shows whatever row is bound, but only a row still bound to this URL
            // returns to the start state.
            if(errorMsg != null) Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            FolderViewHolder holder = (FolderViewHolder) getUserTag();
            if (!isShowing(holder, downloadInfo)) return;
            holder.download.setStatue(0);
        }
    }
    /**
     * Returns false when the file is missing or cannot be opened. When it is missing the task is
     * dropped and rows rebind so they look it up again.
     */
    public boolean openRes(String localPath,String url) {
        boolean result = true;
        try {
            File file = new File(localPath);
            if (file.exists()) {
                // startActivity throws ActivityNotFoundException when no app takes the intent; the
                // catch turns that into a toast and a false result.
                Intent intent = OpenFileUtil.openFile(localPath);
                context.startActivity(intent);
            } else {
                // After removal, refresh finds no task, so the button returns to start and the
                // next tap downloads again.
                mDownloadManager.removeTask(url);
                notifyDataSetChanged();
                Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开该文件", Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }
}
