/*
 * Shows the presenter's pictures in a swipeable pager and keeps the title in step with the page on
 * screen. The presenter must be set through setPresenter before the view is built, and
 * PreviewPresenter's constructor does this. Each page is a plain ImageView filled by the shared
 * ImageLoader. Every page change, and the opening page too, goes to onPictureSelected, which
 * writes the "n/total" title.
 */
package com.eltelix.edu.teacher.homework.addpicture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;

import java.util.List;

/**
 * Pages through the pictures full size, starting at the "position" argument.
 */
public class PreviewPictureFragment extends Fragment {

    private PreviewPresenter mPresenter;

    public void setPresenter(PreviewPresenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_picture, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.preview_pager);
        // The adapter keeps this list reference, so its page count follows the presenter's list as
        // it is when the count is asked for.
        final List<ImageItem> pictures = mPresenter.getPictures();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                String path = pictures.get(position).getPath();
                if (!path.startsWith("http")) {
                    path = "file://" + path;
                }
                ImageLoader.getInstance().displayImage(path, image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPresenter.onPictureSelected(position);
            }
        });
        // A missing argument falls back to the first picture, and so does a position at or past
        // the end: with 3 pictures, position 5 becomes 0.
        int position = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        if (position >= pictures.size()) {
            position = 0;
        }
        pager.setCurrentItem(position);
        // setCurrentItem only reports a selection when the item changes, so for the first page no
        // callback fires. This direct call sets the title in every case.
        mPresenter.onPictureSelected(position);
        return view;
    }
}
