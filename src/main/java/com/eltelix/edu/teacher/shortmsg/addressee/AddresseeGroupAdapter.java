/*
 * Lists addressee groups as clickable labels and keeps one of them marked current. Each label has
 * three looks: current, has selected members, and normal, with current taking precedence. Clicking
 * a label moves the current mark to it, reports the group id to the listener and redraws the whole
 * list.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;

import java.util.List;

/**
 * 联系人分组Adapter
 */
public class AddresseeGroupAdapter extends RecyclerView.Adapter<AddresseeGroupAdapter.MyViewHolder> {
    /**
     * Caller-owned list whose current and has-selected flags drive the styling. Assigning it does
     * not refresh, so the caller must notify afterwards.
     */
    List<? extends AddresseeGroup> persenalAddrGroups;
    onItemClickListener listener;
    private Context mContext;

    public AddresseeGroupAdapter(Context context) {
        this.mContext = context;
    }

    public void setPersenalAddrGroups(List<? extends AddresseeGroup> persenalAddrGroups) {
        this.persenalAddrGroups = persenalAddrGroups;
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addr_group, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return persenalAddrGroups == null ? 0 : persenalAddrGroups.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AddresseeGroup addresseeGroup = persenalAddrGroups.get(position);
        holder.textView.setText(addresseeGroup.getName());
        // Current wins over has-selected: a current group that also has selections still shows the
        // current style.
        if (addresseeGroup.isCurrent()) {
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.addressee_current));
        } else {
            if (addresseeGroup.isHasSelected()) {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.top_bar_color));
                holder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.addressee_selected));
            } else {
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.timeColor));
                holder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.addressee_normal));
            }
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every group is cleared first, so exactly one group is current after the click,
                // even if several were flagged before.
                for (AddresseeGroup group : persenalAddrGroups) {
                    group.setCurrent(false);
                }
                addresseeGroup.setCurrent(true);
                if (listener != null) {
                    // The listener gets the clicked group's id before the redraw. Clicking the
                    // group that is already current still fires it.
                    listener.onItemClick(addresseeGroup.getId());
                }
                // A full refresh is needed because the previously current row, wherever it is,
                // also changes style.
                notifyDataSetChanged();
            }
        });
    }

    interface onItemClickListener {
        void onItemClick(String groupId);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }
}
