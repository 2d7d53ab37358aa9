package com.eltelix.edu.teacher.download;

import java.io.Serializable;

/**
 * What the download list shows for one task: the file name, the download URL (the task's key)
 * and the thumbnail URL.
 */
public class DownloadBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private String thumbUrl;

    public DownloadBaseInfo(String name, String url, String thumbUrl) {
        this.name = name;
        this.url = url;
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
