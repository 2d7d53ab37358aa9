package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.SendWeVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class SendCommentAdapter extends BaseAdapter {
    private List<String> listItems;
    private LayoutInflater inflater;
    private Context context;
    private callBack callBack;
    public SendCommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        listItems = new ArrayList<String>();
        // The cast throws ClassCastException unless the context is a SendWeVideoActivity, so this
        // adapter can only be built from that screen.
        callBack = (SendWeVideoActivity)context;
    }
    /**
     * Keeps the caller's list itself, so later addData and removeData calls change that list too.
     */
    public void setData(List<String> datas){
        this.listItems = datas;
        notifyDataSetChanged();
    }
    public void addData(List<String> datas){
        this.listItems.addAll(datas);
        notifyDataSetChanged();
    }
    public void removeData(int position){
        this.listItems.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Runs on every count query, which the list makes on each redraw, so the host hears about
        // every data change.
        callBack.isHaveContent();
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public interface callBack{
        public void isHaveContent();
        public void removeData(int position,String localUrl);
    }
    @Override
    public boolean areAllItemsEnabled() { //所有的Item是否可以点击
        return false;
    }

    /**
     * Rows are not clickable as list items; the remove image keeps its own click listener.
     */
    @Override
    public boolean isEnabled(int position) { //指定位置上的Item是否可以点击
        return false;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if(convertView==null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.item_sendcomment, parent,false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_send_comment_image);
            holder.sendcomment_image_remove = (ImageView) convertView.findViewById(R.id.sendcomment_image_remove);
            // The plain tag holds the row's path and the holder goes under a keyed tag, so one
            // view can store both. The path tag is updated on every bind.
            convertView.setTag(listItems.get(position));
            convertView.setTag(R.id.item_sendcomment_rl, holder);
        }else {
            convertView.setTag(listItems.get(position));
            holder = (FolderViewHolder) convertView.getTag(R.id.item_sendcomment_rl);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("file://"+listItems.get(position), holder.image);
        holder.sendcomment_image_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. After a removal the rows are rebound,
                // which replaces these listeners with current positions.
                callBack.removeData(position,listItems.get(position));
            }
        });
        return convertView;
    }

    public final class FolderViewHolder {
        public ImageView image;
        public ImageView sendcomment_image_remove;
    }
}
