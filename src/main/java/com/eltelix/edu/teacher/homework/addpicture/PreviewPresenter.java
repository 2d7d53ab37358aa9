package com.eltelix.edu.teacher.homework.addpicture;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the preview pager and the title: the title shows which picture of how many is shown.
 */
public class PreviewPresenter {

    private final PreviewTitleFragmet mTitleView;
    private List<ImageItem> mPictures = new ArrayList<>();

    public PreviewPresenter(PreviewPictureFragment pictureView, PreviewTitleFragmet titleView) {
        mTitleView = titleView;
        pictureView.setPresenter(this);
    }

    public void setPictures(List<ImageItem> pictures) {
        if (pictures != null) {
            mPictures = pictures;
        }
    }

    public List<ImageItem> getPictures() {
        return mPictures;
    }

    public void onPictureSelected(int position) {
        mTitleView.showTitle((position + 1) + "/" + mPictures.size());
    }
}
