/*
 * Drives the open-class filter panel in OpenClassActivity's right drawer. The panel shows five
 * rows: area, school, phase, grade and subject. Each row displays a value held in fields on the
 * host activity. Clicking a row sets the activity's condition title and swaps a selection fragment
 * into the drawer, with a mode number that says which list to show. Reset and search push ids to
 * the ViewPager's current page through OpenclassUpdateFilter and then close the drawer. A
 * condition counts as unselected when its value still equals its hint string, and the panel
 * compares against those hints before it moves on.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.OpenClassActivity;
import com.eltelix.edu.teacher.main.interfaces.OpenclassUpdateFilter;
import com.eltelix.edu.teacher.main.ui.OpenclassScreeningView;

import io.vov.vitamio.utils.Log;

/**
 * 公开课显示右侧侧边栏
 */
public class OpenclassFilterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OpenclassFilterFragment.class.getSimpleName();
    private OpenclassScreeningView grade;
    private OpenclassScreeningView school;
    private OpenclassScreeningView subject;
    private OpenclassScreeningView phase;
    private TextView mSearch;
    private LinearLayout mFilter;
    private ImageButton mBack;
    /**
     * Host activity cached in onCreate; it owns all filter state, so values survive this fragment
     * being replaced and recreated inside the drawer.
     */
    private OpenClassActivity mOpenClassActivity;
    private OpenclassScreeningView street;
    private OpenclassScreeningView province;
    private OpenclassScreeningView city;
    private OpenclassScreeningView area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the fragment is hosted elsewhere, and initView
        // depends on this field, so onCreate must run before onCreateView.
        mOpenClassActivity = (OpenClassActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.openclass_filter, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the rows, fills them from the activity's current values and routes all clicks to
     * onClick.
     */
    private void initView(View view) {
        mFilter = (LinearLayout) view.findViewById(R.id.openclass_filter);

        // The street row displays and edits the activity's mArea value.
        street = (OpenclassScreeningView) view.findViewById(R.id.openclass_condition_street);
        school = (OpenclassScreeningView) view.findViewById(R.id.openclass_condition_school);
        phase = (OpenclassScreeningView) view.findViewById(R.id.openclass_condition_phase);
        grade = (OpenclassScreeningView) view.findViewById(R.id.openclass_condition_grade);
        subject = (OpenclassScreeningView) view.findViewById(R.id.openclass_condition_subject);
        mBack = (ImageButton) view.findViewById(R.id.back);
        mSearch = (TextView) view.findViewById(R.id.search);

        //默认选择项
        street.setMiddleText(mOpenClassActivity.mArea.toString());
        // The rows are re-read on every inflation, so a choice made on a selection page shows up
        // when this panel is swapped back in.
        school.setMiddleText(mOpenClassActivity.mSchool);
        phase.setMiddleText(mOpenClassActivity.phase);
        grade.setMiddleText(mOpenClassActivity.mGrade);
        subject.setMiddleText(mOpenClassActivity.subject);

        //事件监听
        street.setOnClickListener(this);
        school.setOnClickListener(this);
        phase.setOnClickListener(this);
        grade.setOnClickListener(this);
        subject.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        // Returning true consumes every touch on the panel, so touches do not fall through to
        // views under the drawer.
        mFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The reset button is looked up without being kept in a field, because only its click is
        // needed.
        view.findViewById(R.id.reset).setOnClickListener(this);
        Log.d(TAG, "----------initView-------------");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The area page is opened with mode -1 and does not set mConditionTitle, so that title
            // keeps its previous value.
            case R.id.openclass_condition_street:
                //选择街道的页面
                ((OpenClassActivity)getActivity()).replaceFragment(R.id.right_drawer, new AreaConditionFilterFragment(),-1);
                break;
            case R.id.openclass_condition_school:
                //选择学校的页面
                mOpenClassActivity.mConditionTitle = getString(R.string.openclass_condition_school_title);
                //如果区域没有选择时不能跳转
                if (mOpenClassActivity.mArea.toString().equals(getString(R.string.openclass_screening_area_select))) {
                    // The toast text is mArea itself, which at this point equals the "select area"
                    // placeholder, so that placeholder is what the user sees.
                    Toast.makeText(getActivity(), mOpenClassActivity.mArea.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                //ConditionFilterFragment页面，0为选择学校
                mOpenClassActivity.replaceFragment(R.id.right_drawer, new ConditionFilterFragment(), 0);
                break;
            case R.id.openclass_condition_phase:
                //选择阶段
                mOpenClassActivity.mConditionTitle = getString(R.string.openclass_condition_phase_title);
                mOpenClassActivity.replaceFragment(R.id.right_drawer, new ConditionFilterFragment(), 2);
                break;
            case R.id.openclass_condition_grade:
                //选择班级
                mOpenClassActivity.mConditionTitle = getString(R.string.openclass_condition_gradeclass_title);
                // Grade depends on phase: while phase still equals its hint, the phase hint is
                // toasted and no page opens.
                if (mOpenClassActivity.phase.equals(getString(R.string.openclass_screening_phase_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.phase, Toast.LENGTH_SHORT).show();
                    return;
                }
                mOpenClassActivity.replaceFragment(R.id.right_drawer, new ConditionFilterFragment(), 1);
                break;
            case R.id.openclass_condition_subject:
                //选择学科
                mOpenClassActivity.mConditionTitle = getString(R.string.openclass_condition_subject_title);
                //如果阶段没有选择，不能进行学科选择
                if (mOpenClassActivity.phase.equals(getString(R.string.openclass_screening_phase_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.phase, Toast.LENGTH_SHORT).show();
                    return;
                }
                mOpenClassActivity.replaceFragment(R.id.right_drawer, new ConditionFilterFragment(), 3);
                break;
            case R.id.back:
                //关闭侧边栏
                mOpenClassActivity.mDrawerLayout.closeDrawer(Gravity.END);
                // isOpened is cleared by hand next to closeDrawer, so the flag and the drawer stay
                // in step.
                mOpenClassActivity.isOpened = false;
                break;
            case R.id.reset:
                //重置筛选条件
                //获取当前的Fragment
                int mCurrentItem = mOpenClassActivity.mViewPager.getCurrentItem();
                // adapter.getPage maps the ViewPager index to its page fragment. Only pages that
                // implement OpenclassUpdateFilter are updated; others are skipped without error.
                Fragment mFragment = mOpenClassActivity.adapter.getPage(mCurrentItem);
                if (mFragment instanceof OpenclassUpdateFilter) {
                    OpenclassUpdateFilter openclassUpdateFilter = (OpenclassUpdateFilter) mFragment;
                    // Passing null for phase, grade and subject ids tells the page to drop its
                    // filter.
                    openclassUpdateFilter.updateData(null, null, null);
                }
                //重置选择结果
                mOpenClassActivity.mArea.setLength(0);
                mOpenClassActivity.mArea.append(getString(R.string.openclass_screening_area_select));
                // Every value goes back to its hint string, which is exactly what the unselected
                // checks in onClick compare against.
                mOpenClassActivity.mSchool = getString(R.string.openclass_screening_school_hint);
                mOpenClassActivity.mGrade = getString(R.string.openclass_screening_class_hint);
                mOpenClassActivity.phase = getString(R.string.openclass_screening_phase_hint);
                mOpenClassActivity.subject = getString(R.string.openclass_screening_subject_hint);
                // The rows are refreshed so the panel shows the hints again the next time the
                // drawer opens.
                street.setMiddleText(mOpenClassActivity.mArea.toString());
                school.setMiddleText(mOpenClassActivity.mSchool);
                phase.setMiddleText(mOpenClassActivity.phase);
                grade.setMiddleText(mOpenClassActivity.mGrade);
                subject.setMiddleText(mOpenClassActivity.subject);
                mOpenClassActivity.mDrawerLayout.closeDrawer(Gravity.END);
                mOpenClassActivity.isOpened = false;
                break;
            case R.id.search:
                //提交条件之前，检查条件是否完整
                if (mOpenClassActivity.mArea.toString().equals(getString(R.string.openclass_screening_area_select))) {
                    // The checks run in the order area, school, phase, grade, subject, and the
                    // first one still at its hint is toasted before returning. For example, if
                    // area and school are set but phase is still the hint, the phase hint is shown
                    // and grade and subject are not checked.
                    Toast.makeText(getActivity(), mOpenClassActivity.mArea.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOpenClassActivity.mSchool.equals(getString(R.string.openclass_screening_school_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.mSchool, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOpenClassActivity.phase.equals(getString(R.string.openclass_screening_phase_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.phase, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOpenClassActivity.mGrade.equals(getString(R.string.openclass_screening_class_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.mGrade, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mOpenClassActivity.subject.equals(getString(R.string.openclass_screening_subject_hint))) {
                    Toast.makeText(getActivity(), mOpenClassActivity.subject, Toast.LENGTH_SHORT).show();
                    return;
                }
                //获取当前的Fragment
                int currentItem = mOpenClassActivity.mViewPager.getCurrentItem();
                Fragment fragment = mOpenClassActivity.adapter.getPage(currentItem);
                if (fragment instanceof OpenclassUpdateFilter) {
                    OpenclassUpdateFilter openclassUpdateFilter = (OpenclassUpdateFilter) fragment;
                    // Only the phase, grade and subject ids are sent to the page; area and school
                    // are validated but not passed. The ids are fields on the activity, separate
                    // from the display strings checked above.
                    openclassUpdateFilter.updateData(mOpenClassActivity.phaseId, mOpenClassActivity.mGradeId, mOpenClassActivity.subjectId);
                }
                // The drawer closes only after a complete search; any failed check returns early
                // and leaves it open.
                mOpenClassActivity.mDrawerLayout.closeDrawer(Gravity.END);
                mOpenClassActivity.isOpened = false;
                break;
            default:
                break;
        }
    }

}
