/*
 * Shows a list of uploaded files, each row built from a map with the keys createDate, srcFileName,
 * bigThumbId and srcFileId, and gives each row a download button tied to the application's shared
 * download manager. getView fills the row and hands a DownloadBaseInfo plus a fresh listener to
 * the row's FolderViewHolder. The holder's refresh looks up the task by download URL, sets the
 * button state and installs the tap action. A tap opens the file of a task in state 4, opens the
 * download manager screen for any other known task, or starts a new task. MyDownloadListener sends
 * progress, finish and error events to the holder only while that holder still shows the same URL.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.download.DownloadBaseInfo;
import com.eltelix.edu.teacher.download.DownloadManagerProxy;
import com.eltelix.edu.teacher.download.NewDownloadManagerActivity;
import com.eltelix.edu.teacher.download.utils.AppCacheUtils;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.OpenFileUtil;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.ui.DownloadProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListClassAdapter extends BaseAdapter{
    /**
     * Row data. With the two-argument constructor this is the caller's own list, so addNewDatas
     * and addMoreDatas change that list too.
     */
    private List<Map<String, Object>> listItems;
    private LayoutInflater inflater;
    private Context context;
    private Button downloadBtn;
    private List<Map<String, Object>> resIds;
    ArrayList<String> urls = new ArrayList<>();
    private DownloadManagerProxy mDownloadManager;
    private String userId;

    public ListClassAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        listItems = new ArrayList<Map<String, Object>>();
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
    }

    public ListClassAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.inflater = LayoutInflater.from(context);
        userId = EleduApplication.getInstance().getUserBean().getId();
        mDownloadManager = EleduApplication.getInstance().getDownloadManager();
    }
    
    /**
     * Replaces the contents rather than the reference. The list is cleared first, so passing in
     * the adapter's own list leaves it empty. A null argument just empties the list and redraws.
     */
    public void addNewDatas(List<Map<String,Object>> newDatas) {
        listItems.clear();
        if(newDatas!=null) {
            listItems.addAll(0, newDatas);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Appends at the end. A null argument is ignored and causes no redraw.
     */
    public void addMoreDatas(List<Map<String,Object>> moreDatas) {
        if(moreDatas!=null) {
            listItems.addAll(listItems.size(), moreDatas);
            notifyDataSetChanged();
        }   
    }
    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the change shows only at a
     * redraw triggered elsewhere.
     */
    public void setData(List<Map<String,Object>> datas){
        this.listItems = datas;
    }
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if(convertView==null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_class, parent,false);
            holder.class_book = (ImageView) convertView.findViewById(R.id.class_book);
            holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
            holder.download = (DownloadProgress) convertView.findViewById(R.id.download_btn);
            holder.createDate = (TextView)convertView.findViewById(R.id.createDate);
            convertView.setTag(holder);
        }else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // Every field is cleared before the try block, so a recycled row whose data throws
        // part-way does not keep the previous row's text, image or click action.
        holder.createDate.setText("");
        holder.class_name.setText("");
        holder.class_book.setImageResource(R.drawable.no_pic);
        holder.download.setStatue(0);
        holder.download.setOnClickListener(null);
        holder.downloadBaseInfo = null;
        // A missing map key or a date shorter than 16 characters throws here. The exception is
        // caught and printed, and the remaining fields of this row stay blank.
        try {
            // Keeps the first 16 characters, so a 19-character timestamp with seconds loses its
            // last three.
            String date = listItems.get(position).get("createDate").toString().substring(0,16);
            holder.createDate.setText(date);
            String filename=listItems.get(position).get("srcFileName").toString();
            holder.class_name.setText(filename);

            Object bigThumbValue = listItems.get(position).get("bigThumbId");
            // A missing key becomes null here instead of throwing. The URL on the next line is
            // still built, ends in the text null, and is also the thumbnail URL stored in
            // DownloadBaseInfo.
            String bigThumbId = bigThumbValue == null ? null : bigThumbValue.toString();
            String bigThumbUrl = EduURLConstant.SOURCE_BIGTHUMB_URL+bigThumbId;
            if(bigThumbId==null||bigThumbId.equals("")){
                holder.class_book.setImageResource(R.drawable.no_pic);
            }else{
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(bigThumbUrl, holder.class_book);
            }

            String resId = listItems.get(position).get("srcFileId").toString();
            String downloadUrl=EduURLConstant.UPLOADED_FILE_DOWNLOAD_URL +resId;
            // A new listener is made on every bind and tagged with the holder, so callbacks update
            // the holder only while it still shows this download.
            DownloadListener myDownloadListener = new MyDownloadListener();
            myDownloadListener.setUserTag(holder);
            DownloadBaseInfo downloadBaseInfo
                    = new DownloadBaseInfo(filename,downloadUrl,bigThumbUrl);
            // Stores the info and listener in the holder and reads the task state at once, which
            // replaces the click listener cleared above.
            holder.refresh(downloadBaseInfo,myDownloadListener);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Per-row view cache kept in the row view's tag. Besides the views, it holds the download data
     * of the row it now shows, which MyDownloadListener compares by URL.
     */
    public final class FolderViewHolder {
        public TextView class_name;
        public ImageView class_book;
        public DownloadProgress download;
        public TextView createDate;

        private DownloadBaseInfo downloadBaseInfo;
        private DownloadInfo downloadInfo;
        private DownloadListener listener;

        private final String TAG = FolderViewHolder.class.getSimpleName().toString();


        public void refresh(DownloadBaseInfo downloadBaseInfo,DownloadListener listener) {
            this.downloadBaseInfo = downloadBaseInfo;
            this.listener = listener;
            refresh();
        }

        /**
         * Maps the manager's task to the button. No task gives 0, state 4 gives 2, and any other
         * state gives 1 with progress 1 until the first progress callback arrives.
         */
        private void refresh() {
            Log.d(TAG,"refresh: ");
            downloadInfo = mDownloadManager.getDownloadInfo(downloadBaseInfo.getUrl());
            if(downloadInfo!=null){
                if(downloadInfo.getState()==4){
                    download.setStatue(2);
                }else{
                    download.setStatue(1);
                    download.setProgress(1);
                }
            }else {
                download.setStatue(0);
            }
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the storage check returns false, the tap does nothing more, not even a
                    // refresh.
                    if (PermissionsMgr.checkStorage(context, 100)) {
                        if (downloadInfo != null) {
                            if (downloadInfo.getState() == 4) {
                                openRes(downloadInfo.getTargetPath(), downloadInfo.getUrl());
                            } else {
                                Intent jump = new Intent(context, NewDownloadManagerActivity.class);
                                context.startActivity(jump);
                            }
                        } else {
                            // New download: the GET request carries an octet-stream Content-Type
                            // header, and the task is registered under the row's name and URL with
                            // this row's listener. The base info is then cached under the same
                            // URL.
                            GetRequest request = OkHttpUtils.get(downloadBaseInfo.getUrl()).headers("Content-Type", "application/octet-stream;charset=UTF-8");
                            mDownloadManager.addTask(downloadBaseInfo.getName(), downloadBaseInfo.getUrl(), request, listener);
                            AppCacheUtils.getInstance(context).put(downloadBaseInfo.getUrl(), downloadBaseInfo);
                        }
                        // Re-reads the manager after any action so the button matches the task
                        // just added or opened.
                        refresh();
                    }
                }
            });
        }

    }

    /**
     * 跳转打开文件
     */
    public boolean openRes(String path, String resId) {
        // The caller passes the download URL as resId. The method returns false when the file is
        // gone, in which case the task for that URL is removed and the list redrawn, or when it
        // cannot be opened.
        try {
            File f = new File(path);
            if(f.exists()) {
                Intent intent = OpenFileUtil.openFile(path);
                context.startActivity(intent);
            }else {
                // The URL serves as the task key here. After removal, the redraw rebinds the rows
                // so their refresh queries the manager again.
                mDownloadManager.removeTask(resId);
                notifyDataSetChanged();
                Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开该文件", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * One instance is made per bind and bound to a holder through the user tag. Holders are
     * recycled, so each callback checks isShowing before touching views.
     */
    private class MyDownloadListener extends DownloadListener {
        /**
         * True only when the holder's current row has the same download URL as the event. A holder
         * cleared at the start of getView has null info and never matches.
         */
        private boolean isShowing(FolderViewHolder viewHolder, DownloadInfo downloadInfo) {
            return viewHolder != null && viewHolder.downloadBaseInfo != null
                    && viewHolder.downloadBaseInfo.getUrl().equals(downloadInfo.getUrl());
        }
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            FolderViewHolder viewHolder = (FolderViewHolder) getUserTag();
            if (!isShowing(viewHolder, downloadInfo)) {
                return;
            }
            Log.d("progress====","下载进度:"+downloadInfo.getProgress());
            // The progress value is scaled by 100 and truncated, so 0.456 shows as 45.
            viewHolder.download.setProgress((int) (downloadInfo.getProgress()*100));
        }
        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Toast.makeText(context, "下载完成:" + downloadInfo.getTargetPath(), Toast.LENGTH_SHORT).show();
            if(getUserTag()!=null){
                FolderViewHolder viewHolder = (FolderViewHolder) getUserTag();
                if (isShowing(viewHolder, downloadInfo)) {
                    // A full refresh rather than a progress update, so the button state and its
                    // click action switch to opening the file.
                    viewHolder.refresh();
                }
            }
        }
        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if(errorMsg!=null){
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // The toast depends only on errorMsg being non-null. The button is reset to state 0
            // only for a row still showing this URL.
            FolderViewHolder viewHolder = (FolderViewHolder) getUserTag();
            if (isShowing(viewHolder, downloadInfo)) {
                viewHolder.download.setStatue(0);
            }
        }

    }

}
