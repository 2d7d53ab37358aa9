/*
 * Area filter panel shown in OpenClassActivity's right drawer, where the user picks an area
 * through a three-level cascading menu. A selection writes the combined area name into the
 * activity's mArea builder and the three codes into its province, city and area fields. It then
 * puts a new OpenclassFilterFragment back into the drawer. The back button performs the same swap
 * without changing any stored selection.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.OpenClassActivity;
import com.eltelix.edu.teacher.main.interfaces.CascadingMenuViewOnSelectListener;
import com.eltelix.edu.teacher.main.ui.CascadingMenuView;
import com.eltelix.edu.teacher.model.AreaBean;

import java.util.ArrayList;

public class AreaConditionFilterFragment extends Fragment {
    private ArrayList<AreaBean> areas = null;
    private OpenClassActivity mOpenClassActivity;
    private CascadingMenuView cascadingMenuView;
    private LinearLayout mFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by OpenClassActivity; any other host
        // throws ClassCastException here.
        mOpenClassActivity = (OpenClassActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.openclass_area_condition_filter, container, false);
        initView(view);
        return view;
    }

    private void initView(final View view) {
        Button back = (Button) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOpenClassActivity.replaceFragment(R.id.right_drawer,new OpenclassFilterFragment(),-1);
            }
        });
        mFilter =
                ((LinearLayout) view.findViewById(R.id.openclass_area_condition_filter_ll));
        // Returning true consumes every touch on the panel, so the event never falls through to
        // the parent.
        mFilter.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Intercept event
                return true;
            }
        });
        cascadingMenuView = (CascadingMenuView) view.findViewById(R.id.openclass_cascadingmenuview);
        cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
    }

    /**
     * All three menu objects are dereferenced without checks, so the menu must always pass
     * non-null levels.
     */
    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @Override
        public void getValue(AreaBean firstMenuObject, AreaBean secondMenuObject, AreaBean area) {
            System.out.println("-------------------------firstMenuObject=" + firstMenuObject.getCode());
            System.out.println("-------------------------secondMenuObject=" + secondMenuObject.getCode());
            System.out.println("-------------------------firstMenuObject=" + firstMenuObject.getName());
            System.out.println("-------------------------secondMenuObject=" + secondMenuObject.getName());
            System.out.println("-------------------------area=" + area.getPcode());
            // Clearing first keeps a new pick from being appended to the previous area name.
            mOpenClassActivity.mArea.setLength(0);
            mOpenClassActivity.mArea.append(firstMenuObject.getName());
            // When the first two levels share a name, it is written once: first "X", second "X"
            // and area "Y" give "XY", not "XXY".
            if(!firstMenuObject.getName().equals(secondMenuObject.getName())){
                mOpenClassActivity.mArea.append(secondMenuObject.getName());
            }
            mOpenClassActivity.mArea.append(area.getName());

            // The city code is stored even when the second level's name was skipped above, so the
            // codes always hold all three levels.
            mOpenClassActivity.mProvinceCode = firstMenuObject.getCode();
            mOpenClassActivity.mCityCode = secondMenuObject.getCode();
            mOpenClassActivity.mAreaCode = area.getCode();
            mOpenClassActivity.replaceFragment(R.id.right_drawer,new OpenclassFilterFragment(),-1);
        }
    }
}
