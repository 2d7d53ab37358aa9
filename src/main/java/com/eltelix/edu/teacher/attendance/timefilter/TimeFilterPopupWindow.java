/*
 * Shows a full-screen popup with a two-column grid of time ranks plus OK and reset buttons, and
 * reports the chosen rank to the presenter. Tapping a cell makes it the only selected rank and
 * stores it in selectTimeRank. OK sends that rank; reset clears every selection and sends a fresh
 * empty TimeRank. The window and its adapter share the caller's timeRanks list and change the
 * selected flag on its elements directly.
 */
package com.eltelix.edu.teacher.attendance.timefilter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

import java.util.List;

public class TimeFilterPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    final List<TimeRank> timeRanks;
    AtdcFilterContract.Presenter presenter;
    /**
     * Starts as an empty TimeRank, so pressing OK before tapping any cell reports an empty rank,
     * just as reset does.
     */
    TimeRank selectTimeRank = new TimeRank();


    public TimeFilterPopupWindow(Context context, AtdcFilterContract.Presenter presenter, List<TimeRank> timeRanks) {
        super(context);
        this.context = context;
        this.timeRanks = timeRanks;
        this.presenter = presenter;
        initView();
    }

    private TimeRankAdapter adapter;

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.popu_time_filter, null);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView reset = (TextView) view.findViewById(R.id.reset);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new TimeRankAdapter();
        recyclerView.setAdapter(adapter);


        ok.setOnClickListener(this);
        reset.setOnClickListener(this);

        setContentView(view);
        setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(true);
        setTouchable(true);
        // The window fills the screen, so taps around the content land on outside_content, whose
        // click listener below dismisses the popup.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves every touch to normal dispatch.
                return false;
            }
        });
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        view.findViewById(R.id.outside_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                // The flags live on the shared TimeRank objects, so they are cleared here rather
                // than only in the adapter's views.
                for (TimeRank timeRank : timeRanks) {
                    timeRank.setSelected(false);
                }
                selectTimeRank = new TimeRank();
                presenter.onTimeRankClick(selectTimeRank);
                adapter.notifyDataSetChanged();
                dismiss();
                break;
            case R.id.btn_ok:
                presenter.onTimeRankClick(selectTimeRank);
                dismiss();
                break;
        }
    }

    private class TimeRankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_rank, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // position indexes straight into the shared list, so each cell shows whatever the list
            // holds when it is bound.
            final TimeRank timeRank = timeRanks.get(position);

            MyViewHolder myViewHolder = (MyViewHolder) holder;

            myViewHolder.name.setText(timeRank.getName());
            // Copies the rank's flag onto the TextView's selected state.
            myViewHolder.name.setSelected(timeRank.isSelected());

            myViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured rank object is stored, so OK reports exactly the element that
                    // was tapped.
                    selectTimeRank = timeRank;

                    // Leaves exactly one rank selected: tapping position 1 of three sets the flags
                    // to false, true, false, and notifyDataSetChanged then rebinds every cell to
                    // show this.
                    for (int i = 0; i < getItemCount(); i++) {
                        TimeRank timeRank1 = timeRanks.get(i);
                        timeRank1.setSelected(i == position ? true : false);

                    }
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero cells.
            return timeRanks == null ? 0 : timeRanks.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView name;

            public MyViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }


}
