/*
 * Shows a preview of a list of pictures passed in the intent, starting from a given position. It
 * places a title fragment and a picture fragment in their containers, reusing any the fragment
 * manager already holds, and connects both to a PreviewPresenter that receives the picture list.
 */
package com.eltelix.edu.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.homework.addpicture.PreviewPictureFragment;
import com.eltelix.edu.teacher.homework.addpicture.PreviewPresenter;
import com.eltelix.edu.teacher.homework.addpicture.PreviewTitleFragmet;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.util.ActivityUtils;

import java.util.List;

public class PreviewPicturesActivity extends BaseFragmentActivity {
    private PreviewPresenter mPreviewPresenter;
    private int position;
    private List<ImageItem> pictures;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        Intent intent = getIntent();
        // The "pics" extra must be a serializable List of ImageItem; the cast is unchecked.
        pictures = (List<ImageItem>) intent.getSerializableExtra("pics");
        // Defaults to 1 when the extra is absent.
        position = intent.getIntExtra("position", 1);
        if (pictures == null) {
            finish();
        }
        PreviewTitleFragmet previewTitleFragmet = (PreviewTitleFragmet) getSupportFragmentManager().findFragmentById(R.id.fragment_title_container);
        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found, which avoids duplicates.
        if (previewTitleFragmet == null) {
            previewTitleFragmet = new PreviewTitleFragmet();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), previewTitleFragmet, R.id.fragment_title_container);
        }
        PreviewPictureFragment previewPictureFragment = (PreviewPictureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (previewPictureFragment == null) {
            previewPictureFragment = new PreviewPictureFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), previewPictureFragment, R.id.fragment_container);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        previewPictureFragment.setArguments(bundle);
        // Created after both fragments exist, because the presenter takes both of them.
        mPreviewPresenter = new PreviewPresenter(previewPictureFragment, previewTitleFragmet);
        mPreviewPresenter.setPictures(pictures);
    }
}
