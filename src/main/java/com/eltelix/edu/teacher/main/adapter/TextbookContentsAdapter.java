/*
 * Shows a list of JSON units as an expandable list, where each unit expands to the entries of its
 * "children" array. The units list is read live on every call, and child counts and views re-read
 * that array each time. Names that are missing or null show as empty text.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A book's contents: units as groups, their "children" lessons as rows, each shown by "name".
 */
public class TextbookContentsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<JsonObject> listItems;

    public TextbookContentsAdapter(Context context, List<JsonObject> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    private JsonArray children(int groupPosition) {
        JsonElement children = listItems.get(groupPosition).get("children");
        // A missing or non-array "children" becomes an empty array, so such a unit shows no rows
        // instead of failing.
        return children != null && children.isJsonArray() ? children.getAsJsonArray() : new JsonArray();
    }

    private static String name(JsonObject item) {
        JsonElement name = item.get("name");
        // A missing or JSON-null name gives "", so the row shows blank.
        return name == null || name.isJsonNull() ? "" : name.getAsString();
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which change when the list does, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and only replaces its text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name(listItems.get(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given; each child must be a JSON object, because
        // getAsJsonObject throws on anything else.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name(children(groupPosition).get(childPosition).getAsJsonObject()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets lesson rows receive child clicks.
        return true;
    }
}
