/*
 * Binds a list of ShortMsg objects to RecyclerView rows in the detailed layout, where each row
 * shows receiver, content and the creation time split into a date and a time of day. The list
 * comes from setShortMsgs and the click callback from setListener; tapping a row passes that
 * message's id to the listener.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.shortmsg.data.ShortMsg;

import java.util.List;

public class ShortMsgDetailsAdapter extends RecyclerView.Adapter<ShortMsgDetailsAdapter.MyViewHolder> {
    List<ShortMsg> shortMsgs;
    /**
     * Only stores the reference; nothing here notifies the RecyclerView, so the caller must call a
     * notify method after setting a new list.
     */
    public void setShortMsgs(List<ShortMsg> shortMsgs) {
        this.shortMsgs = shortMsgs;
    }
    
    public List<ShortMsg> getShortMsgs() {
        return shortMsgs;
    }
    
    private Context mContext;
    
    
    public ShortMsgDetailsAdapter(Context mContext) {
        this.mContext = mContext;
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_msg_details, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return shortMsgs == null ? 0 : shortMsgs.size();
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ShortMsg shortMsg =  shortMsgs.get(position);
        // The 1000L factor scales createTime in long arithmetic before TimeUtils.getTime; for a
        // value of 1,500,000,000 the product 1,500,000,000,000 would not fit in an int.
        holder.date.setText(TimeUtils.getDate(TimeUtils.getTime(shortMsg.getCreateTime() * 1000L)));
        holder.time.setText(TimeUtils.getDayTime(TimeUtils.getTime(shortMsg.getCreateTime() * 1000L)));
        holder.content.setText(shortMsg.getContent());
        holder.recriver.setText(shortMsg.getFullReceiver());
        // The listener field is read when the click happens, not at bind time, so setListener also
        // affects rows already bound; with no listener set, taps do nothing.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMsgClick(shortMsg.getId());
                }
            }
        });
    }
    
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView recriver;
        private TextView content;
        private TextView date;
        private TextView time;
        private View contentView;
        
        public MyViewHolder(View itemView) {
            super(itemView);
            this.recriver = (TextView) itemView.findViewById(R.id.tv_receiver);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
            this.date = (TextView) itemView.findViewById(R.id.tv_msg_date);
            this.time = (TextView) itemView.findViewById(R.id.tv_msg_time);
            this.contentView = itemView;
        }
    }
    
    onMsgItemClickListener listener;
    
    public void setListener(onMsgItemClickListener listener) {
        this.listener = listener;
    }
    
    interface onMsgItemClickListener {
        void onMsgClick(String msgId);
    }

}
