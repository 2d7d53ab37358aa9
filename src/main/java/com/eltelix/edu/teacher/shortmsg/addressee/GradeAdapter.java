/*
 * Shows grades as rows with a name and check box and toggles a grade's checked flag on tap. The
 * flag is kept on the Addressee objects, so it survives recycling and can be read back through
 * getAddressees. Each toggle is reported to the listener with the grade id and its new state.
 * Every row can be toggled, and no avatar is drawn.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;

import java.util.List;

/**
 * 年级联系人Adapter
 */

public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.MyViewHolder> {
    /**
     * Optional receiver of toggles; if it is left null, taps still flip the flag.
     */
    onGradeItemClickListener listener;
    /**
     * 年级
     */
    List<? extends Addressee> addressees;
    /**
     * 头像加载选项
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.mine_head)
            .cacheInMemory(true).build();
    private Context mContext;

    public GradeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Assigns without refreshing; the caller notifies afterwards, as showGrades does.
     */
    public void setaddressees(List<? extends Addressee> addressees) {
        this.addressees = addressees;
    }

    /**
     * Returns the same list held for display, so flags read from it reflect the taps made in this
     * list.
     */
    public List<? extends Addressee> getAddressees() {
        return addressees;
    }

    public void setListener(onGradeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grade, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The list is null until the first load, which counts as zero rows. The grade fragment
        // uses this count to decide whether to show an empty or error state.
        return addressees == null ? 0 : addressees.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Addressee gradeAddressee = addressees.get(position);
        holder.realName.setText(gradeAddressee.getRealName());

        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gradeAddressee.isChecked()) {
                    gradeAddressee.setChecked(false);
                } else {
                    gradeAddressee.setChecked(true);
                }
                if (listener != null) {
                    // Sent after the flip, so isChecked is the new state; tapping an unchecked
                    // grade reports true.
                    listener.onGradeClick(gradeAddressee.getId(), gradeAddressee.isChecked());
                }
                notifyItemChanged(position);

            }
        });

        // Rebinding from the model keeps a recycled row from showing another grade's check.
        holder.checkBox.setChecked(gradeAddressee.isChecked());
    }

    interface onGradeItemClickListener {
        void onGradeClick(String gradeId, boolean isChecked);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView realName;
        private CheckBox checkBox;
        private View content;

        public MyViewHolder(View itemView) {
            super(itemView);
            realName = (TextView) itemView.findViewById(R.id.tv_real_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_addressee);
            content = itemView;
        }
    }
}
