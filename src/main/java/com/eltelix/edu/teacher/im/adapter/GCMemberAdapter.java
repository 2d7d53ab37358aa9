/*
 * Binds group members to a grid of square avatars with names below, sized so four fit across a
 * row. The constructor builds one set of Universal Image Loader options that every row shares.
 * getView reuses rows through a ViewHolder kept in the view's tag, sizes the avatar from the
 * parent's width once that width gives a positive side, then loads the member's small avatar and
 * nickname. A null list counts as empty in getCount.
 */
package com.eltelix.edu.teacher.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.model.GroupMemberBean;

import java.util.List;

public class GCMemberAdapter extends BaseAdapter {
    private List<GroupMemberBean> mlist;
    private Context mContext;
    private DisplayImageOptions options;
    private LayoutInflater mInflater;
    /**
     * Cached avatar side in pixels; it stays at zero until getView first computes it from the
     * parent's width.
     */
    private int imageViewWidth;
    
    /**
     * 群组成员头像显示区域和成员姓名字符串的组装集合
     * @param mlist 群组成员具体信息
     * @param context mContext
     */
    public GCMemberAdapter(List<GroupMemberBean> mlist, Context context) {
        this.mlist = mlist;
        mContext = context;
        // The image options built next show mine_head for an empty or failed URI, clear a recycled
        // view before loading, and decode in RGB_565 to use half the memory per pixel of
        // ARGB_8888.
        mInflater = LayoutInflater.from(context);
    
        // 配置头像图片的显示参数
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mine_head)
                .showImageOnFail(R.drawable.mine_head)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }
    
    
    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        
        // A new row is inflated and its two views are looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            
            convertView = mInflater.inflate(R.layout.gc_member_item, null, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.gc_member_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.gc_member_name);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // 按每行4个头像、5处dp_20间距计算头像边长
        if (imageViewWidth <= 0) {
            // Example: a 1080 px parent with dp_20 at 60 px gives (1080 - 300) / 4 = 195 px.
            // Before the parent is laid out its width is 0, so the result is negative and the
            // check above recomputes it on a later call.
            imageViewWidth = (parent.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_20) * 5) / 4;
        }
        
        // The cast needs the avatar to sit in a LinearLayout; width and height are set to the same
        // value so the avatar stays square.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.avatar.getLayoutParams();
        lp.width = imageViewWidth;
        lp.height = imageViewWidth;
        viewHolder.avatar.setLayoutParams(lp);

        if(position < mlist.size()) {
            GroupMemberBean gmb = mlist.get(position);
            // Because the shared options are passed, an empty or failing avatar URL shows
            // mine_head.
            ImageLoader.getInstance().displayImage(gmb.getAvatarSmall(), viewHolder.avatar, options);
            viewHolder.name.setText(gmb.getgNickName());
            
        } else {
            viewHolder.avatar.setImageResource(R.drawable.plu);
            viewHolder.name.setText("");
        }
        
        return convertView;
    }
    
    private static class ViewHolder {
        private ImageView avatar;
        private TextView name;
    }
}
