/*
 * Feeds an ExcelPanel grid. Top titles come from RowTitle items, left titles from ColTitle items
 * and body cells from Cell items, and each is drawn in one plain TextView built by newText. Title
 * views get white text on a blue background and body cells get dark gray text on white. The
 * constructor's click listener is attached only to top titles.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zhouchaoyuan.excelpanel.BaseExcelPanelAdapter;

import com.eltelix.edu.teacher.main.entity.scoretable.Cell;
import com.eltelix.edu.teacher.main.entity.scoretable.ColTitle;
import com.eltelix.edu.teacher.main.entity.scoretable.RowTitle;

/**
 * Score table: the title row holds name, subjects and total; each left title is a student's
 * number. Tapping a title tells the listener its column through the view's tag.
 */
public class ScoreTableAdapter extends BaseExcelPanelAdapter<RowTitle, ColTitle, Cell> {
    private final View.OnClickListener blockListener;

    public ScoreTableAdapter(Context context, View.OnClickListener blockListener) {
        super(context);
        this.blockListener = blockListener;
    }

    private TextView newText(boolean title) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        // Width and padding are raw pixels, not scaled by screen density.
        tv.setMinWidth(160);
        tv.setPadding(12, 12, 12, 12);
        tv.setTextColor(title ? Color.WHITE : Color.DKGRAY);
        tv.setBackgroundColor(title ? Color.rgb(70, 130, 180) : Color.WHITE);
        return tv;
    }

    /**
     * Holder keeps the single TextView so binds need no view lookup.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return new Holder(newText(false));
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition) {
        // The panel passes the row first, then the column.
        Cell cell = getMajorItem(verticalPosition, horizontalPosition);
        ((Holder) holder).text.setText(cell.getScore());
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
        return new Holder(newText(true));
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tv = ((Holder) holder).text;
        tv.setText(getTopItem(position).getSubjectName());
        // Views are recycled, so tag and listener are set on every bind; the listener reads the
        // column from getTag() as an Integer, for example 2 for the third title.
        tv.setTag(position);
        tv.setOnClickListener(blockListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        return new Holder(newText(true));
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).text.setText(getLeftItem(position).getColNumber());
    }

    @Override
    public View onCreateTopLeftView() {
        // The top-left corner is a title-styled view with no text.
        return newText(true);
    }
}
