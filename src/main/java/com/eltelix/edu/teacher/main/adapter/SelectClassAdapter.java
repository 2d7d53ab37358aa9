/*
 * Lists the given ClassItem objects and writes each row's check state straight back into them, so
 * the caller reads the selection from its own list afterwards.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.ClassItem;

import java.util.List;

/**
 * Class rows with a check box; tapping a row toggles the item's checked flag in the given list.
 */
public class SelectClassAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClassItem> classes;

    public SelectClassAdapter(Context context, List<ClassItem> classes) {
        mContext = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and its box is set from the item, so no row ever
        // shows another row's check state.
        View v = LayoutInflater.from(mContext).inflate(R.layout.class_select_item, parent, false);
        TextView name = (TextView) v.findViewById(R.id.tvCLassName);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbClass);
        final ClassItem classItem = classes.get(position);
        name.setText(classItem.getClassName());
        checkBox.setChecked(classItem.isChecked());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box first and then copying its state keeps the view and the item in
                // step.
                checkBox.toggle();
                classItem.setChecked(checkBox.isChecked());
            }
        });
        return v;
    }
}
