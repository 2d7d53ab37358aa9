/*
 * Starts an ACTION_VIEW intent from the stored activity so that an installed app that handles
 * video plays the given URL.
 */
package com.eltelix.edu.baseplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays a video URL in the device's video player.
 */
public class BasePlayer {
    private final Activity mActivity;

    private BasePlayer(Activity activity) {
        mActivity = activity;
    }

    public static BasePlayer with(Activity activity) {
        return new BasePlayer(activity);
    }

    public void play(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set in one call because setData alone clears the type and setType
        // alone clears the data.
        intent.setDataAndType(Uri.parse(url), "video/*");
        mActivity.startActivity(intent);
    }
}
