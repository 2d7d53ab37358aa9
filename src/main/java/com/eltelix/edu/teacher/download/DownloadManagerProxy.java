package com.eltelix.edu.teacher.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltelix.edu.teacher.main.EleduApplication;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The download manager as one account sees it. Tasks stay keyed by URL in the shared manager;
 * the proxy records which accounts added each URL (kept in preferences) and shows an account
 * only its own tasks. A task's file is removed when the last account owning it removes it.
 */
public class DownloadManagerProxy {

    private final DownloadManager mDownloadManager;
    private final SharedPreferences mOwners;
    private String mAccount = "";

    public DownloadManagerProxy(DownloadManager downloadManager) {
        this.mDownloadManager = downloadManager;
        this.mOwners = EleduApplication.getInstance().getSharedPreferences("download_owners", Context.MODE_PRIVATE);
    }

    public void setAccount(String account) {
        mAccount = account == null ? "" : account;
    }

    private Set<String> owners(String url) {
        return new HashSet<String>(mOwners.getStringSet(url, new HashSet<String>()));
    }

    /**
     * The task for url, or null when this account has not added it.
     */
    public DownloadInfo getDownloadInfo(String url) {
        if (!owners(url).contains(mAccount)) {
            return null;
        }
        return mDownloadManager.getDownloadInfo(url);
    }

    /**
     * This account's tasks, in the order they were added.
     */
    public List<DownloadInfo> getAllTask() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : mDownloadManager.getAllTask()) {
            if (owners(info.getUrl()).contains(mAccount)) {
                list.add(info);
            }
        }
        return list;
    }

    public void addTask(String fileName, String url, GetRequest request, DownloadListener listener) {
        Set<String> owners = owners(url);
        owners.add(mAccount);
        mOwners.edit().putStringSet(url, owners).apply();
        mDownloadManager.addTask(fileName, url, request, listener);
    }

    public void removeTask(String url) {
        Set<String> owners = owners(url);
        owners.remove(mAccount);
        if (owners.isEmpty()) {
            mOwners.edit().remove(url).apply();
            mDownloadManager.removeTask(url);
        } else {
            mOwners.edit().putStringSet(url, owners).apply();
        }
    }
}
