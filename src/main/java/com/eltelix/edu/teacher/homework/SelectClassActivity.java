/*
 * Shows a checkable list of classes received through the launching intent under "mClasses", lets
 * the user toggle single rows or check them all from the title's right button, and returns the
 * list under "mHomeworkClasses" with RESULT_OK when OK is pressed. The activity and its adapter
 * share one list object, so checks made by row taps and by select-all both end up in the returned
 * result. The back button finishes without setting a result.
 */
package com.eltelix.edu.teacher.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;

import java.io.Serializable;
import java.util.List;

public class SelectClassActivity extends BaseFragmentActivity implements View.OnClickListener {


    private static final String TAG = SelectClassActivity.class.getSimpleName().toString();
    private ClassAdapter mAdapter;
    private List<ClassItem> mClasses;
    private Context mContext;

    /**
     * 创建的时候调用
     *
     * @param savedInstanceState 入参
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        mContext = this;


        TextView titleTv = (TextView) findViewById(R.id.txt_title_name);
        titleTv.setText("选择班级");

        TextView rightBtn = (TextView) findViewById(R.id.btn_right);
        rightBtn.setText("全选");
        rightBtn.setOnClickListener(this);


        findViewById(R.id.btn_ok).setOnClickListener(this);

        findViewById(R.id.txt_title_back).setOnClickListener(this);
        initListView();

    }

    private void initListView() {
        // The launcher must supply the "mClasses" extra; the log below reads its size, so an
        // absent extra makes this method throw during onCreate.
        mClasses = (List<ClassItem>) getIntent().getSerializableExtra("mClasses");
        Log.i(TAG, "initListView: classes=" + mClasses.size());
        ListView mListView = (ListView) findViewById(R.id.mListView);
        //创建适配器
        mAdapter = new ClassAdapter(mContext, mClasses);
        mListView.setAdapter(mAdapter);
    }

    private class ClassAdapter extends BaseAdapter {
        private Context mContext;
        private List<ClassItem> classes;

        public ClassAdapter(Context context, List<ClassItem> classes) {
            this.classes = classes;
            mContext = context;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's
            // checkbox state comes only from its ClassItem.
            View v = LayoutInflater.from(mContext).inflate(R.layout.class_select_item, parent, false);
            TextView class_name_tv = (TextView) v.findViewById(R.id.tvCLassName);
            final CheckBox select_checkbox = (CheckBox) v.findViewById(R.id.cbClass);
            final ClassItem classItem = classes.get(position);

            class_name_tv.setText(classItem.getClassName());
            select_checkbox.setChecked(classItem.isChecked());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the box first and then copies its state into the item: an unchecked
                    // item becomes checked, and the redraw then rebuilds rows from the items.
                    select_checkbox.toggle();
                    classItem.setChecked(select_checkbox.isChecked());
                    ClassAdapter.this.notifyDataSetChanged();
                }
            });

            return v;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                // Select-all only sets items to checked; pressing it again never clears them.
                if (mClasses != null) {
                    for (int i = 0; i < mClasses.size(); i++) {
                        mClasses.get(i).setChecked(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_ok:
                if (mClasses != null) {
                    Intent intent = new Intent();
                    // The list came from getSerializableExtra, so this cast holds; the caller
                    // receives the items with their updated checked flags.
                    intent.putExtra("mHomeworkClasses", (Serializable) mClasses);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
