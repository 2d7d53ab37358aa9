/*
 * Plain serializable holder for one row of the resourceInfo table, with one field per column
 * except _id.
 */
package com.eltelix.edu.teacher.download;

import java.io.Serializable;

/**
 * One resource download of DownloadProService, mirrored in the resourceInfo table. status: 3
 * downloading, 4 paused, 5 failed, 6 done. downloadId is null until a task exists.
 */
public class DownloadBean implements Serializable {

    /**
     * Fixed so instances written by ObjectOutputStream can still be read after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matches the UNIQUE resId column, so it identifies the stored row.
     */
    private String resId;
    private String url;
    private int status;
    private String bigThumbId;
    private String filename;
    private String fileSize;
    private String localPath;
    /**
     * Whole-number progress held in the INTEGER downloadProgress column, which starts at 0.
     */
    private int progress;
    private String downloadTime;
    /**
     * Held as a String here, while the column downloadId is declared INTEGER.
     */
    private String downloadId;
    private String downloadPerSize;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBigThumbId() {
        return bigThumbId;
    }

    public void setBigThumbId(String bigThumbId) {
        this.bigThumbId = bigThumbId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    /**
     * Shows only the key, URL, status and task id, enough to tell entries apart in logs.
     */
    @Override
    public String toString() {
        return "DownloadBean{resId=" + resId + ", url=" + url + ", status=" + status + ", downloadId=" + downloadId + "}";
    }
}
