/*
 * Backs a grid of homework attachments, where each item is a map whose "type" is "0" for a picture
 * or "1" for a video. getView loads a picture through ImageLoader, or shows a placeholder and a
 * play icon for a video, then attaches a tap listener. Tapping a video plays its "url" with
 * BasePlayer. Tapping a picture records its index and calls getData, which gathers every non-empty
 * "picture" value into urls. getData then posts to the handler, which either opens EbookActivity
 * on that list or shows a toast.
 */
package com.eltelix.edu.teacher.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.baseplayer.BasePlayer;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EbookActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentPictureAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;
    private ArrayList<String> urls = new ArrayList<>();
    private DisplayImageOptions options;
    private DisplayImageOptions options1;
    /**
     * Index in data of the last tapped picture; its place among the collected urls is sent to the
     * viewer as "position". It stays -1 until a picture is tapped.
     */
    private int selectPosition = -1;

    /**
     * Message 0 opens EbookActivity on the collected urls, starting at the tapped picture. Message 1
     * shows the connection-failure toast. The handler is bound to the looper of the thread that
     * builds the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(context, EbookActivity.class);
                    intent.putExtra("title", msg.getData().getString("title"));

                    intent.putExtra("position", msg.getData().getInt("position"));
                    intent.putStringArrayListExtra("picUrls", urls);
                    context.startActivity(intent);
                    break;
                case 1:
                    Toast.makeText(context, context.getResources().getString(R.string.openclass_connection_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public CommentPictureAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);

        // Both option sets cache in memory and on disk. They differ only in the drawable shown for
        // an empty URI or a failed load: no_pic here, default_video below.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.no_pic)
                .showImageOnFail(R.drawable.no_pic).cacheOnDisc(true).build();
        options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_video)
                .showImageOnFail(R.drawable.default_video).cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id follows the position rather than the item if
        // data is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridView mygridview;
        // A fresh row is inflated only when there is no view to recycle. Its two image views are
        // kept in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            mygridview = new MyGridView();
            convertView = layoutInflater.inflate(R.layout.item_comment_gridview, null);
            mygridview.photo = (ImageView) convertView.findViewById(R.id.item_comment_picture);
            mygridview.play_video_icon = (ImageView) convertView.findViewById(R.id.play_video_icon);
            convertView.setTag(mygridview);
        } else {
            mygridview = (MyGridView) convertView.getTag();
        }
        // The value is read through toString, so a "type" stored as the number 0 or 1 matches the
        // same as the strings "0" and "1".
        final String type = data.get(position).get("type").toString();
        if (type.equals("0")) {
            mygridview.play_video_icon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("" + data.get(position).get("picture"),mygridview.photo,options);
        } else if (type.equals("1")) {
            mygridview.photo.setImageResource(R.drawable.default_video);
            mygridview.play_video_icon.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, because a recycled row must act on the position and
        // type of the item it now shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {//图片
                    selectPosition = position;
                    getData("");
                } else if (type.equals("1")) {//视频
                    BasePlayer.with((Activity) context).play("" + data.get(position).get("url"));
                }
            }
        });
        return convertView;
    }

    /**
     * Holder kept in each row's tag, pairing the thumbnail with the play-icon overlay.
     */
    private final class MyGridView {
        public ImageView photo;
        public ImageView play_video_icon;
    }

    // Collects the picture URLs and opens the picture viewer, or shows an error toast if there are none
    private void getData(final String title) {
        urls.clear();
        // viewerPosition counts the non-empty pictures before the tapped index, which maps a data
        // index to an index in urls. For example, with data [picture, entry without a picture,
        // picture, picture] and a tap on index 3, entries 0 and 2 are counted. viewerPosition
        // becomes 2, the third of the three collected urls.
        int viewerPosition = 0;
        for (int i = 0; i < data.size(); i++) {
            Object picture = data.get(i).get("picture");
            // A missing "picture" key counts as empty, so that entry is left out of urls and is
            // not counted toward viewerPosition.
            String contentUrl = picture == null ? "" : picture + "";
            if (!TextUtils.isEmpty(contentUrl)) {
                if (i < selectPosition) {
                    viewerPosition++;
                }
                urls.add(contentUrl);
            }
        }
        // If no entry has a picture, message 1 shows the connection-failure toast instead of
        // opening an empty viewer.
        if (urls.isEmpty()) {
            handler.sendEmptyMessage(1);
        } else {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putInt("position", viewerPosition);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
