/*
 * Binds ShortMsg objects to compact RecyclerView rows showing receiver, content and one time
 * label, and reports the id of a tapped row to an optional listener. The list set by setShortMsgs
 * is shown as given; the shown code never notifies the RecyclerView, so callers must refresh it
 * after changing the list.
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

public class ShortMsgListAdapter extends RecyclerView.Adapter<ShortMsgListAdapter.MyViewHolder> {
    List<ShortMsg> shortMsgs;
    public void setShortMsgs(List<ShortMsg> shortMsgs) {
        this.shortMsgs = shortMsgs;
    }

    public List<ShortMsg> getShortMsgs() {
        return shortMsgs;
    }

    private Context mContext;


    public ShortMsgListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_msg, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before data is set.
        return shortMsgs == null ? 0 : shortMsgs.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ShortMsg shortMsg =  shortMsgs.get(position);
        holder.recriver.setText(shortMsg.getFullReceiver());
        // getDateOrTime fills the single time label; multiplying by 1000L keeps the scaling in
        // long arithmetic, since 1,500,000,000 times 1000 is beyond the int range.
        holder.time.setText(TimeUtils.getDateOrTime(TimeUtils.getTime(shortMsg.getCreateTime() * 1000L)));
        holder.content.setText(shortMsg.getContent());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are ignored.
                if (listener != null) {
                    listener.onMsgClick(shortMsg.getId());
                }
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView recriver;
        private TextView content;
        private TextView time;
        private View contentView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.recriver = (TextView) itemView.findViewById(R.id.tv_receiver);
            this.content = (TextView) itemView.findViewById(R.id.tv_content);
            // The time field is bound to the tv_msg_date view, which onBindViewHolder fills with
            // the date-or-time text.
            this.time = (TextView) itemView.findViewById(R.id.tv_msg_date);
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
