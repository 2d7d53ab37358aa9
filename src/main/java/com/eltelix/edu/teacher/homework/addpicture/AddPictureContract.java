/*
 * Declares the presenter and view roles for the add-picture screen: the presenter keeps the
 * ImageItem list and maps from original path to server id, while the view redraws the grid and
 * opens the selector or preview.
 */
package com.eltelix.edu.teacher.homework.addpicture;

import com.eltelix.edu.teacher.BasePresenter;
import com.eltelix.edu.teacher.BaseView;

import java.util.List;
import java.util.Map;

public class AddPictureContract {
    interface Presenter extends BasePresenter{

        void addPictures(List<ImageItem> paths);

        List<ImageItem> getPictures();

        void removePicture(ImageItem item);

        void clear();

        void result(int requestCode, int resultCode);

        void addPictureIds(Map<String, String> pictureid);

        List<Map<String, String>> getPictureIds();

        void removePictureId(String key);
    }

    public interface View extends BaseView<Presenter> {
        void showPictures();

        void showAddPictureUI();

        void showPreviewUI(int position);
    }
}
