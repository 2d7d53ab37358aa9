/*
 * Shows addressees as rows with name, nickname, avatar and a check box, and lets the user toggle
 * each one. The checked flag lives on the Addressee objects themselves, so it survives row
 * recycling. Each toggle is reported to a listener together with the member's group id. Members
 * without the service are drawn with a different check box image and cannot be toggled.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 个人，老师联系人Adapter
 */

public class AddresseeAdapter extends RecyclerView.Adapter<AddresseeAdapter.MyViewHolder> {
    /**
     * Caller-supplied list. Assigning it does not refresh the view, so the caller must notify the
     * adapter afterwards.
     */
    List<? extends Addressee> personalAddresseeList;
    /**
     * 头像加载选项
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.mine_head)
            .cacheInMemory(true).build();
    private Context mContext;
    /**
     * Optional; when null, a toggle still changes the flag but nothing else is told.
     */
    onMemberItemClickListener listener;

    public AddresseeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setPersonalAddresseeList(List<? extends Addressee> personalAddresseeList) {
        this.personalAddresseeList = personalAddresseeList;
    }

    public void setListener(onMemberItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addressee, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A list not yet assigned counts as zero rows instead of failing.
        return personalAddresseeList == null ? 0 : personalAddresseeList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Addressee personalAddressee = personalAddresseeList.get(position);
        holder.realName.setText(personalAddressee.getRealName());
        holder.nickName.setText(personalAddressee.getNickName());

        String avatar = personalAddressee.getAvatarUrl();
        // The URL last loaded is kept as the view's tag, so rebinding a row to the same person, as
        // after a toggle, does not reload the avatar. A recycled view that now shows someone else
        // gets the new image.
        if (!avatar.equals(holder.avatar.getTag())) {
            BitmapUtils.displayImage2Circle(holder.avatar, avatar, null, options);
            holder.avatar.setTag(avatar);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members without service get a toast and keep their current checked state.
                if (!personalAddressee.isHasService()) {
                    Toast.makeText(mContext, "未开通服务", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (personalAddressee.isChecked()) {
                    personalAddressee.setChecked(false);
                } else {
                    personalAddressee.setChecked(true);
                }
                if (listener != null) {
                    // Reported after the flag flips, so checked is the new state; tapping an
                    // unchecked member sends true.
                    listener.onMemberClick(personalAddressee.getGroupId(), personalAddressee.getId(), personalAddressee.isChecked());
                }
                // Rebinds only this row so its check box shows the new flag.
                notifyItemChanged(position);

            }
        });
        // The drawable is chosen on every bind because views are recycled between members with and
        // without service.
        if (!personalAddressee.isHasService()) {
            holder.checkBox.setButtonDrawable(R.drawable.bg_addressee_circle_half_black);
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.cb_circle_green_selecter);
        }
        // Set from the model on each bind, so a recycled box never shows the previous member's
        // state.
        holder.checkBox.setChecked(personalAddressee.isChecked());
    }

    interface onMemberItemClickListener {
        void onMemberClick(String groupId, String id, boolean checked);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView realName;
        private TextView nickName;
        private CircleImageView avatar;
        private CheckBox checkBox;
        private View content;

        public MyViewHolder(View itemView) {
            super(itemView);
            realName = (TextView) itemView.findViewById(R.id.tv_real_name);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_addressee_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_addressee);
            content = itemView;
        }
    }
}
