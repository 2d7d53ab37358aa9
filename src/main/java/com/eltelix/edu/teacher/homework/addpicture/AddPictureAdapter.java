/*
 * Builds the cells of a picture grid: one per ImageItem plus a trailing add tile while fewer than
 * maxSize items are held. Each cell is inflated fresh, sized square from the parent width, and
 * shows either the add drawable or the item's image through ImageLoader, with an upload overlay
 * that is hidden once the presenter's id maps hold a key equal to the item's path. The delete icon
 * removes the item from the held list and, unless another entry shares its path, also drops that
 * path from the presenter's ids and from the fragment's static urlkey list.
 */
package com.eltelix.edu.teacher.homework.addpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.eltelix.edu.teacher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddPictureAdapter extends BaseAdapter {

    private List<String> urlkey=new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private AddPictureContract.Presenter mPresenter;
    private List<ImageItem> picturePaths;
    private int maxSize;
    private DisplayImageOptions options;
    private int contentWidth;

    //列表项类型
    private int type;

    public void setPicturePaths(List<ImageItem> picturePaths) {
        this.picturePaths = picturePaths;
        notifyDataSetChanged();
    }

    public AddPictureAdapter(int maxSize, Context mContext, AddPictureContract.Presenter mPresenter,int type) {
        this.type=type;
        this.mPresenter = mPresenter;
        this.maxSize = maxSize;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error)
                .showImageForEmptyUri(R.drawable.default_error)
                .showImageOnFail(R.drawable.default_error)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    public AddPictureAdapter(int maxSize, List<ImageItem> picturePaths, Context mContext, AddPictureContract.Presenter mPresenter,int type) {
        this(maxSize, mContext, mPresenter,type);
        this.picturePaths = picturePaths;
    }

    /**
     * A null list shows only the add tile. Otherwise the tile is appended while below maxSize:
     * with maxSize 6, four items give five cells and six items give six cells with no tile, and a
     * longer list is capped at maxSize cells.
     */
    @Override
    public int getCount() {
        if (this.picturePaths == null) {
            return 1;
        }
        if (this.picturePaths.size() < maxSize) {
            return this.picturePaths.size() + 1;
        }
        return maxSize;
    }

    @Override
    public Object getItem(int position) {
        return this.picturePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new cell and no tag or listener carries
        // over from a recycled view.
        View view = mInflater.inflate(R.layout.single_imageview_item, null,
                false);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.chat_item_pic_pro_rl);
        TextView tv = (TextView) view.findViewById(R.id.chat_item_pic_pro_tv);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageView deleteImage = (ImageView) view.findViewById(R.id.img_delete);
        FrameLayout content = (FrameLayout) view.findViewById(R.id.content);
        // Three square cells per row with four dp_20 gaps: a 1080px parent and a 40px gap give
        // (1080 - 160) / 3 = 306px. A parent not yet laid out gives a non-positive width, which is
        // computed again on the next call.
        if (contentWidth <= 0) {
            contentWidth = (parent.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_20) * 4) / 3;
        }
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        // The cast holds only while the content view's parent in the item layout is a FrameLayout.
        FrameLayout.LayoutParams layoutParams1 =(FrameLayout.LayoutParams) layoutParams;
        layoutParams1.width = contentWidth;
        layoutParams1.height = contentWidth;
        content.setLayoutParams(layoutParams1);
        if (isAddbtn(position)) {
            rl.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            image.setImageResource(R.drawable.add_picture);
        } else {
            rl.setVisibility(View.VISIBLE);
            // The overlay stays until some map from getPictureIds has a key equal to this path,
            // which the fragment adds once the upload and its follow-up call succeed.
            String path = picturePaths.get(position).getPath();
            List<Map<String, String>> urllist=mPresenter.getPictureIds();
            for (int i=0;i<urllist.size();i++){
                Map<String, String> url= urllist.get(i);
                Set<String> keySet=url.keySet();
                for (String key: keySet) {
                    if(key.equals(path)){
                        rl.setVisibility(View.GONE);
                    }
                }
            }
            view.setTag(path);
            if (!path.startsWith("http")) {
                path = "file://" + path;
            }
            ImageLoader.getInstance().displayImage(path, image, options);
        }
        // position is fixed when the cell is bound; notifyDataSetChanged afterwards rebinds every
        // cell, so the remaining listeners get the shifted positions.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //没有其他项使用相同的path时才移除记录
               if (!hasSamePicture(position)) {
                   //移除对应的id和path和关系
                   String path = picturePaths.get(position).getPath();
                   mPresenter.removePictureId(path);
                   AddPictureFragment.urlkey.remove(path);
               }

                picturePaths.remove(position);
                Log.i("AddPictureAdapter", "onClick:   picturePaths" + picturePaths.size());
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Scans for another entry with the same path only when the item count differs from the number
     * of id maps; equal counts report false at once. Example: paths [a, b, a], two maps, position
     * 0: index 2 matches, so this returns true and the id for a is kept.
     */
    private boolean hasSamePicture(int position) {
       String path = picturePaths.get(position).getPath();
        if (picturePaths.size() != mPresenter.getPictureIds().size()) {
            for (int i = 0; i < picturePaths.size(); i++) {
                if (i==position) continue;
                 String itemPath = picturePaths.get(i).getPath();
                if (itemPath.equals(path)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 判断 新增照片按钮时候添加
     *
     * @param position 位置
     */
    private boolean isAddbtn(int position) {
        // With no list yet, the only cell is the add tile.
        if (picturePaths == null)
            return true;

        if (position == getCount() - 1 && picturePaths.size() < maxSize) {
            return true;
        }
        return false;
    }
}
