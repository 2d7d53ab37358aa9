/*
 * Title bar whose back button finishes the host activity and whose text is set by the presenter
 * through showTitle.
 */
package com.eltelix.edu.teacher.homework.addpicture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

/**
 * Title bar of the picture preview: back, and the picture's place in the list.
 */
public class PreviewTitleFragmet extends Fragment {

    private TextView mTitle;
    /**
     * Last text asked for, kept so that a title given before the view exists is still shown once
     * onCreateView runs.
     */
    private String mText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_title, container, false);
        mTitle = (TextView) view.findViewById(R.id.txt_title_name);
        mTitle.setText(mText);
        view.findViewById(R.id.txt_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    public void showTitle(String text) {
        mText = text;
        // Before onCreateView the TextView is still null, so only mText is stored.
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }
}
