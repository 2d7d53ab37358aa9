/*
 * A full-screen popup where the user picks sync-resource filters (phase, subject, version, and a
 * grade/term volume) and passes the chosen codes to a listener. Tapping one of the four category
 * bars checks that bar and asks the FilterPresenter for its options. The presenter answers through
 * showPhase, showSubject, showVersion or showVolume, which fill the matching RadioGroupEx with
 * tagged buttons and show only that group. One shared check listener copies the tag of the checked
 * button into the id fields. Subject and volume requests pass the phase, subject and version
 * already picked, so earlier picks narrow those lists. OK or reset sends the codes through
 * onUpdate and closes the popup.
 */
package com.eltelix.edu.teacher.main.ui.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.ui.RadioGroupEx;
import com.eltelix.edu.teacher.main.ui.filter.data.FilterBean;
import com.eltelix.edu.teacher.ui.FilterCategoryView;
import com.eltelix.edu.teacher.util.DialogHelper;
import com.eltelix.edu.teacher.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步资源筛选类
 */

public class SyncResFilterPopupWindow extends PopupWindow implements FilterContract.View, View.OnClickListener {

    private static final String TAG = SyncResFilterPopupWindow.class.getSimpleName().toString();

    private Context mContext;
    private SyncResFilter mListener;
    private RadioGroupEx phaseGroupEx, subjectGroupEx, versionGroupEx, volumeGroupEx;//同步资源学段，科目，版本，学期，年级
    private FilterCategoryView fcv_phase, fcv_subject, fcv_version, fcv_volume;//筛选栏views
    /**
     * The selected codes start empty, which means no choice was made for that category. filter()
     * sends these fields.
     */
    private String phaseId = "", subjectId = "", versionId = "", gradeId = "", termId = "", mGradeId;

    private DialogHelper dialogHelper;
    private FilterContract.Presenter presenter;
    private String[] phaseCode = {"2", "3", "4"};//学段编码表
    private String[] gradeCode = {"1", "2", "3", "5", "7", "9"};//年级编码表
    private List<String> subjectCode = new ArrayList<>();//科目编码表
    private static final String versionUrl = "www_v2/js/textbook_version_phase.json";
    private static final String primaryUrl = "www_v2/js/primary_class_phase.json";
    private static final String juniorUrl = "www_v2/js/junior_class_phase.json";
    private static final String seniorUrl = "www_v2/js/senior_class_phase.json";

    /**
     * The whole UI, including the presenter, is built in the constructor, so the popup can be
     * shown as soon as it exists.
     */
    public SyncResFilterPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SyncResFilterPopupWindow(Context context, AttributeSet attrs) {
        super(context,  attrs);
        mContext = context;
        initView();
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(SyncResFilter listener) {
        mListener = listener;
    }


    // 初始化视图
    private void initView() {
        // The presenter is created before any view exists. setPresenter can replace it later.
        presenter = new FilterPresenter(this, mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popu_syncres_filter, null);
        // 初始化筛选项子界面
        initRadioGroups(contentView);
        //设置pop
        initPopup(contentView);
        //筛选栏views初始化
        initFilerBarView(contentView);
    }


    /**
     * 初始化各子界面选项
     *
     * @param contentView
     */
    private void initRadioGroups(View contentView) {
        phaseGroupEx = (RadioGroupEx) contentView.findViewById(R.id.rg_phase);//学段
        subjectGroupEx = (RadioGroupEx) contentView.findViewById(R.id.rg_subject);//科目
        versionGroupEx = (RadioGroupEx) contentView.findViewById(R.id.rg_version);//版本
        volumeGroupEx = (RadioGroupEx) contentView.findViewById(R.id.rg_volume);//学期

        phaseGroupEx.setOrientation(LinearLayout.HORIZONTAL);
        subjectGroupEx.setOrientation(LinearLayout.HORIZONTAL);
        versionGroupEx.setOrientation(LinearLayout.HORIZONTAL);
        volumeGroupEx.setOrientation(LinearLayout.HORIZONTAL);

        // 设置弹出选项监听器
        RadioGroup.OnCheckedChangeListener popupRadioCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 means no button is checked, as after resetFilterState's
                // clearCheck calls. There is no tag to read then, so the fields are left as they
                // are.
                if (checkedId == -1) {
                    return;
                }
                // The tag is the FilterBean code set in getRadioButtonWithData. The "全部" entries
                // carry an empty code, so picking them clears that filter.
                String code = (String) group.findViewById(checkedId).getTag();

                if (TextUtils.isEmpty(code)) {
                    code = "";
                }

                switch (group.getId()) {
                    case R.id.rg_phase://学段
                        phaseId = getPhase(code);

                        break;
                    case R.id.rg_subject://科目
                        subjectId = code;
                        break;
                    case R.id.rg_version://版本
                        versionId = code;
                        break;
                    case R.id.rg_volume://学期
                        // A volume code packs grade and term as "grade,term". For example, "7,1"
                        // gives gradeId "7" and termId "1", and "null,2" gives gradeId "" and
                        // termId "2".
                        String syncBook = code;

                        if (TextUtils.isEmpty(syncBook)) {
                            gradeId = "";
                            termId = "";
                        } else {
                            String[] split = syncBook.split(",");
                            if (TextUtils.isEmpty(split[0]) || "null".equals(split[0])) {
                                gradeId = "";
                            } else {
                                gradeId = split[0];
                            }

                            // String.split drops trailing empty parts, so "5" and "5," both yield
                            // a single element. The length check turns that case into an empty
                            // termId instead of an index error.
                            if (split.length < 2 || TextUtils.isEmpty(split[1]) || "null".equals(split[1])) {
                                termId = "";
                            } else {
                                termId = split[1];
                            }
                        }

                        Log.e("e---", "gradeId--->" + gradeId + ",termId--->" + termId);
                        break;
                    default:
                        break;
                }
                Log.d(TAG, "," +
                        "phaseId" + ":" + phaseId + "," +
                        "subjectId" + ":" + subjectId + "," +
                        "versionId" + ":" + versionId + "," +
                        "gradeId" + ":" + gradeId + "," +
                        "termId" + ":" + termId);
            }
        };
        phaseGroupEx.setOnCheckedChangeListener(popupRadioCheckListener);
        subjectGroupEx.setOnCheckedChangeListener(popupRadioCheckListener);
        versionGroupEx.setOnCheckedChangeListener(popupRadioCheckListener);
        volumeGroupEx.setOnCheckedChangeListener(popupRadioCheckListener);
    }

    /**
     * 开始筛选
     */
    private void filter() {
        // The listener is optional. Without one, the popup only closes. The argument order is
        // phase, grade, term, subject, version.
        if (mListener != null) {
            mListener.onUpdate(phaseId, gradeId, termId, subjectId, versionId);
        }
        dismiss();
    }


    /**
     * 转化学段编码
     * @param code
     * @return
     */
    private String getPhase(String code) {
        // Only "2", "3" and "4" pass through unchanged. Any other code, including the empty one,
        // becomes "", so an unknown phase is sent as no phase.
        String phase = "";
        switch (code) {
            case "2":
                phase = "2";
                break;
            case "3":
                phase = "3";
                break;
            case "4":
                phase = "4";
                break;
            default:
                phase = "";
                break;
        }
        return phase;
    }


    /**
     * 初始化pop特效
     * @param contentView
     */
    private void initPopup(View contentView) {
        // The popup fills the screen and is focusable. The transparent background drawable lets
        // PopupWindow handle outside touches and the back key on older platform versions.
        setContentView(contentView);
        setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(true);
        setTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The interceptor returns false, so every touch still reaches the popup's views normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopupTouch", "onTouch : ");
                return false;
            }
        });
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        // The outside_content area of the layout acts as the dim backdrop, and tapping it closes
        // the popup without applying the filter.
        contentView.findViewById(R.id.outside_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /// Initialize the views and listener
    private void initFilerBarView(View v) {
        fcv_phase = (FilterCategoryView) v.findViewById(R.id.fcv_phase);
        fcv_subject = (FilterCategoryView) v.findViewById(R.id.fcv_subject);
        fcv_version = (FilterCategoryView) v.findViewById(R.id.fcv_version);
        fcv_volume = (FilterCategoryView) v.findViewById(R.id.fcv_volume);

        fcv_phase.setOnClickListener(this);
        fcv_subject.setOnClickListener(this);
        fcv_version.setOnClickListener(this);
        fcv_volume.setOnClickListener(this);

        v.findViewById(R.id.tv_reset).setOnClickListener(this);//重置
        v.findViewById(R.id.tv_ok).setOnClickListener(this);//确定
    }


    /**
     * Each option is a RadioButton whose round indicator is hidden by a transparent drawable. A
     * selector icon, bounded at 40×40 px, sits on the right of the text, and the text colour comes
     * from a colour state list so the checked option stands out.
     */
    private RadioButton getBaseRadioButton() {
        RadioButton tempButton = new RadioButton(mContext);
        tempButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tempButton.setTextColor(mContext.getResources().getColorStateList(R.color.filter_item_text_selecter));
        tempButton.setButtonDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_filter_item_selecter);
        drawable.setBounds(0, 0, 40, 40);
        tempButton.setCompoundDrawables(null, null, drawable, null);
        tempButton.setBackgroundResource(R.drawable.bg_filter_item_selector);
        tempButton.setCompoundDrawablePadding(ScreenUtil.dip2px(mContext, 2));
        tempButton.setPadding(10, 10, 10, 10);
        return tempButton;
    }

    /**
     * A fresh LayoutParams is returned on every call, so each added button gets its own instance
     * with 10 px margins.
     */
    private RadioGroup.LayoutParams getbaseLayoutParams() {//10,10,10,10
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        return layoutParams;
    }

    /**
     * Buttons are appended in list order to whichever group is passed in, despite the parameter
     * name.
     */
    private void initRadioButtons(List<FilterBean> phases, RadioGroupEx phaseGroupEx) {

        for (int i = 0; i < phases.size(); i++) {
            FilterBean filterBean = phases.get(i);
            getRadioButtonWithData(filterBean, phaseGroupEx);
        }
    }

    /**
     * Name becomes the visible text and code becomes the tag that the check listener reads back.
     */
    private void getRadioButtonWithData(FilterBean filterBean, RadioGroupEx phaseGroupEx) {
        RadioButton tempButton = getBaseRadioButton();
        tempButton.setText(filterBean.getName());
        tempButton.setTag(filterBean.getCode());
        phaseGroupEx.addView(tempButton, getbaseLayoutParams());
    }

    /**
     * Phase buttons are built only while the group is empty, because the phase list does not
     * depend on other picks. Later calls just show the group again and keep the existing check.
     */
    @Override
    public void showPhase(List<FilterBean> phases) {
        if (phaseGroupEx.getChildCount() == 0) {
            initRadioButtons(phases, phaseGroupEx);
        }
        phaseGroupEx.setVisibility(View.VISIBLE);
        subjectGroupEx.setVisibility(View.GONE);
        versionGroupEx.setVisibility(View.GONE);
        volumeGroupEx.setVisibility(View.GONE);
    }

    /**
     * Subjects depend on the current phaseId, so the old buttons are removed and the list is
     * rebuilt on every request.
     */
    @Override
    public void showSubject(List<FilterBean> subjects) {
        subjectGroupEx.removeAllViews();
        initRadioButtons(subjects, subjectGroupEx);
        phaseGroupEx.setVisibility(View.GONE);
        subjectGroupEx.setVisibility(View.VISIBLE);
        versionGroupEx.setVisibility(View.GONE);
        volumeGroupEx.setVisibility(View.GONE);
    }

    /**
     * Like the phase list, the version list is built once. A "全部" entry with an empty code is
     * inserted at position 0 of the passed list itself, so the caller's list grows by one.
     */
    @Override
    public void showVersion(List<FilterBean> versions) {
        if (versionGroupEx.getChildCount() == 0) {
            FilterBean versionAll = new FilterBean("全部", "");
            versions.add(0, versionAll);
            initRadioButtons(versions, versionGroupEx);
        }

        phaseGroupEx.setVisibility(View.GONE);
        subjectGroupEx.setVisibility(View.GONE);
        versionGroupEx.setVisibility(View.VISIBLE);
        volumeGroupEx.setVisibility(View.GONE);
    }

    /**
     * The volume list is rebuilt on every call because it depends on phase, subject and version.
     * Each call adds a fresh "全部" entry to the incoming list.
     */
    @Override
    public void showVolume(List<FilterBean> volumes) {
        volumeGroupEx.removeAllViews();
        FilterBean volumeAll = new FilterBean("全部", "");
        volumes.add(0, volumeAll);
        initRadioButtons(volumes, volumeGroupEx);
        phaseGroupEx.setVisibility(View.GONE);
        subjectGroupEx.setVisibility(View.GONE);
        versionGroupEx.setVisibility(View.GONE);
        volumeGroupEx.setVisibility(View.VISIBLE);
    }

    /**
     * The bar is marked before the data request. The matching group appears only when the
     * presenter calls back with a show method.
     */
    @Override
    public void setCategory(@IdRes int id) {
        changeFilterViewGroupsState(id);
        switch (id) {
            case R.id.fcv_phase:
                presenter.getPhase();
                break;
            case R.id.fcv_subject:
                presenter.getSubject(phaseId, mContext);
                break;
            case R.id.fcv_version:
                presenter.getVersion();
                break;
            case R.id.fcv_volume:
                presenter.getVolume(phaseId, subjectId, versionId);
                break;
            default:
                break;
        }
    }


    @Override
    public void setPresenter(FilterContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * The four category bar ids share one path. Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                resetFilterState();
                break;

            case R.id.tv_ok:
                filter();
                break;
            case R.id.fcv_phase://学段
            case R.id.fcv_subject://科目
            case R.id.fcv_version://版本
            case R.id.fcv_volume://学期
                setCategory(v.getId());
                break;
        }
    }


    /**
     * 重置
     */
    private void resetFilterState() {
        phaseId = "";
        gradeId = "";
        termId = "";
        subjectId = "";
        versionId = "";
        phaseGroupEx.clearCheck();
        subjectGroupEx.clearCheck();
        versionGroupEx.clearCheck();
        volumeGroupEx.clearCheck();
        filter();

    }


    /**
     * 改变状态
     *
     * @param id
     */
    private void changeFilterViewGroupsState(int id) {
        fcv_phase.setChecked(id == R.id.fcv_phase);
        fcv_subject.setChecked(id == R.id.fcv_subject);
        fcv_version.setChecked(id == R.id.fcv_version);
        fcv_volume.setChecked(id == R.id.fcv_volume);
    }

}
