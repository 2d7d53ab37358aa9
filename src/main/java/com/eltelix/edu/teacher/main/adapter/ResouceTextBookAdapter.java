/*
 * Shows textbook resources from JSON objects, one row each with the name, a city or a fallback
 * string, and a creation date. The type parameter is not used for binding: each item is cast to a
 * Gson JsonObject, so any other item type throws in getView.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class ResouceTextBookAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mList;
    private SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");

    public ResouceTextBookAdapter(Context context) {
        this.mContext = context;
    }

    public ResouceTextBookAdapter(List<T> datas, Context context) {
        this.mList = datas;
        this.mContext = context;
    }

    /**
     * Swaps the list without redrawing. A null list is allowed and counts as zero rows.
     */
    public void setList(List<T> datas) {
        this.mList = datas;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_textbook, parent, false);
            viewHodler.name = (TextView) convertView.findViewById(R.id.name);
            viewHodler.district = (TextView) convertView.findViewById(R.id.district);
            viewHodler.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // Each object needs name, city and ctime members. Gson returns null for a missing member,
        // so a missing key throws, while a JSON null city is handled below.
        JsonObject obj = (JsonObject) mList.get(position);

        viewHodler.name.setText(obj.get("name").getAsString());
        // The province string resource is the fallback shown when city is JSON null.
        String city = mContext.getString(R.string.province);
        if (!obj.get("city").isJsonNull()) {
            city = obj.get("city").getAsString();
        }
        viewHodler.district.setText(city);
        // ctime is in seconds and is scaled to milliseconds, so 1500 becomes 1500000 before it is
        // formatted as a date.
        Long ctime = obj.get("ctime").getAsLong();
        String time = TimeUtils.getTime(ctime*1000, TimeUtils.DATE_FORMAT_DATE);
        viewHodler.time.setText(time);

        return convertView;
    }

    private class ViewHodler {
        private TextView name;
        private TextView district;
        private TextView time;
    }
}
