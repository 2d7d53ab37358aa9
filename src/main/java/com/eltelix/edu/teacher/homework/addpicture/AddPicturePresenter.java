package com.eltelix.edu.teacher.homework.addpicture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the chosen pictures and, per original path, the id each upload was saved under. The view
 * shares the picture list, so removing a tile in the grid removes it here too.
 */
public class AddPicturePresenter implements AddPictureContract.Presenter {

    private final AddPictureContract.View mView;
    private final ArrayList<ImageItem> mPictures = new ArrayList<>();
    private final List<Map<String, String>> mPictureIds = new ArrayList<>();

    public AddPicturePresenter(AddPictureContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.showPictures();
    }

    @Override
    public void addPictures(List<ImageItem> paths) {
        mPictures.addAll(paths);
    }

    @Override
    public List<ImageItem> getPictures() {
        return mPictures;
    }

    @Override
    public void removePicture(ImageItem item) {
        mPictures.remove(item);
        mView.showPictures();
    }

    @Override
    public void clear() {
        mPictures.clear();
        mPictureIds.clear();
    }

    /**
     * After the picker or the preview returns, the grid is redrawn from the current list.
     */
    @Override
    public void result(int requestCode, int resultCode) {
        mView.showPictures();
    }

    @Override
    public void addPictureIds(Map<String, String> pictureid) {
        mPictureIds.add(pictureid);
        mView.showPictures();
    }

    @Override
    public List<Map<String, String>> getPictureIds() {
        return mPictureIds;
    }

    @Override
    public void removePictureId(String key) {
        Iterator<Map<String, String>> it = mPictureIds.iterator();
        while (it.hasNext()) {
            if (it.next().containsKey(key)) {
                it.remove();
            }
        }
    }
}
