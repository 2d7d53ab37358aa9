// Stand-in for SuperVideoPlayer's VideoUrl: one address of a video.
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
    private String formatUrl;

    public void setFormatUrl(String formatUrl) {
        this.formatUrl = formatUrl;
    }

    public String getFormatUrl() {
        return formatUrl;
    }
}
