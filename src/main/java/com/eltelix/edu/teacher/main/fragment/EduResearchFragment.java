/*
 * Shows the education-research navigation grid, built from the module config saved for the
 * currently selected school plus one local module, and opens MainWebActivity for a tapped cell.
 * The config string from CategoryPrefs is parsed with Gson into a CategoryConfig whose research
 * modules fill the list. The local GOOD_TEST_QUESTIONS module is appended and the list is padded
 * with empty modules to a multiple of four. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. A SWITCH_CHILDREN_UPDATE command or the string "updateIcon" rebuilds
 * the list in place and refreshes the adapter. onActivityCreated must run initData before
 * initView, because the adapter is built on that list.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.CategoryPrefs;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.MainWebActivity;
import com.eltelix.edu.teacher.main.adapter.CategoryAdapter;
import com.eltelix.edu.teacher.model.AppAction;
import com.eltelix.edu.teacher.model.CategoryBean;
import com.eltelix.edu.teacher.model.CategoryConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EduResearchFragment extends Fragment {
    private static final String TAG = EduResearchFragment.class.getSimpleName();
    private View view;
    private GridView mGridView;                                                 //导航菜单GridView
    private CategoryAdapter mAdapter;
    private List<CategoryBean> list;


    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by EventBus on the main thread for IM_COMMANDS events; every command except
     * SWITCH_CHILDREN_UPDATE is ignored.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS commands) {
        //切换学生时更新导航
        switch (commands) {
            case SWITCH_CHILDREN_UPDATE:
                initData();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Any string event other than "updateIcon" is ignored.
     */
    public void onEventMainThread(String mCommand) {
        if ("updateIcon".equals(mCommand)) {
            initData();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	view = inflater.inflate(R.layout.fragment_grid_navigation, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        String schoolId = EleduApplication.getInstance().getCurrentSelectSchoolId();
        String configStr = CategoryPrefs.getModuleConfig(schoolId);
        // Re-read on every rebuild, so switching school changes which modules appear.
        CategoryConfig newConfig = new Gson().fromJson(configStr, CategoryConfig.class);

        // The list is cleared and refilled rather than replaced, because CategoryAdapter was given
        // this same instance and notifyDataSetChanged only shows changes made to it.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        // When the config parses to null, the grid holds only the local module and its padding.
        if (newConfig != null) {
            List<CategoryBean> newConfigData = newConfig.getEduResearchModules();
            list.addAll(newConfigData);
        }

        Log.d("CategoryConfig", "list.size==" + list.size());
        list.add(CategoryBean.getLocalModule(AppAction.GOOD_TEST_QUESTIONS));
        //保证填满所有空间
        while (list.size() % 4 != 0) {
            list.add(CategoryBean.getEmptyModule());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so a recreated view still gets the bus's events.
        eventBus.unregister(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The shared navigation layout contains a banner that this grid does not use.
        view.findViewById(R.id.convenientBanner).setVisibility(View.GONE);

        mGridView = (GridView) view.findViewById(R.id.navigation_grid);
        mAdapter = new CategoryAdapter(list, getActivity().getApplicationContext());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryBean bean = list.get(i);
                String id = bean.getId();

                // Local ids are "local" followed by an integer that selects the AppAction; a
                // suffix that is not an integer makes Integer.valueOf throw NumberFormatException.
                if (id.startsWith("local")) {

                    String valueStr = id.replace("local", "");
                    int value = Integer.valueOf(valueStr);
                    AppAction appAction = AppAction.getActionByValue(value);
                    Intent intent = new Intent(getActivity(), MainWebActivity.class);
                    intent.putExtra("action", appAction);
                    startActivity(intent);

                } else {
                    // Padding cells carry "empty_id", so tapping them does nothing.
                    if (!"empty_id".equals(id)) {
                        Intent intent = new Intent(getActivity(), MainWebActivity.class);

                        // Server-configured modules pass their mode, id and name to
                        // MainWebActivity instead of an AppAction.
                        intent.putExtra("categoryMode", bean.getCategoryMode());//扩展
                        intent.putExtra("categoryId", bean.getCategoryId());//扩展
                        intent.putExtra("categoryName", bean.getCategoryName());//扩展
                        startActivity(intent);
                    }
                }
            }
        });

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
