/*
 * A full-screen popup that lets the user narrow sync resources through five radio rows: phase,
 * grade, subject, textbook version and sync book. initView inflates the layout, attaches one
 * shared check listener to all five rows and fills them. Each check stores the chosen button's tag
 * in a field, rebuilds the rows that depend on it, and reports phase, grade, term, subject and
 * version to the SyncResFilter listener. Subject buttons are read from bundled JSON on a worker
 * thread and applied on the UI thread, while the version and sync-book rows are read from the
 * database on the calling thread. The Context must be an Activity, because it is cast for the
 * progress dialog and for runOnUiThread.
 */
package com.eltelix.edu.teacher.main.ui.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.main.ui.RadioGroupEx;
import com.eltelix.edu.teacher.main.util.AppJsonFileReader;
import com.eltelix.edu.teacher.model.BookVersionBean;
import com.eltelix.edu.teacher.model.SyncBookBean;
import com.eltelix.edu.teacher.util.DialogHelper;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterPopupWindow extends PopupWindow {
    private final static String primaryUrl = "www_v2/js/primary_class_phase.json";//小学
    private final static String juniorUrl = "www_v2/js/junior_class_phase.json";//初中
    private final static String seniorUrl = "www_v2/js/senior_class_phase.json";//高中
    private final static String versionUrl = "www_v2/js/textbook_version_phase.json";//获取教材版本
    private static final String TAG = FilterPopupWindow.class.getSimpleName().toString();
    private Context mContext;
    private SyncResFilter mListener;
    private DialogHelper dialogHelper;

    /**
     * Tags for the primary, junior and senior phase buttons; once parsed to int they match the 2,
     * 3 and 4 cases that createSubjectRadio uses to pick a JSON file.
     */
    private String[] phaseCode = new String[]{"2", "3", "4"};
    /**
     * Set from the grade row but only logged; the grade sent to the listener is gradeId, which
     * comes from the sync-book tag.
     */
    private String mGradeId;
    private String phaseId;
    private String subjectId;
    /**
     * Grade tags. createGradeRadio uses all six for phase 2 and only the first three for phases 3
     * and 4.
     */
    private String[] gradeCode = new String[]{"1", "2", "3", "5", "7", "9"};
    private String versionId;
    /**
     * gradeId and termId are parsed from the selected sync-book tag "grade,term", and "" stands
     * for none.
     */
    private String gradeId;
    private String termId;
    /**
     * Codes of the subject buttons currently shown, cleared and refilled each time a subject load
     * is applied.
     */
    private List<String> subjectCode = new ArrayList<>();
    /**
     * Raised by each createSubjectRadio call; a finished load only touches the row if its number
     * is still the latest, so an older, slower read cannot overwrite a newer one.
     */
    private int subjectRequestSeq;

    public void setListener(SyncResFilter pListener) {
        mListener = pListener;
    }

    /**
     * The context is cast to Activity inside initView, so passing any other Context fails at
     * construction.
     */
    public FilterPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FilterPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    /**
     * Listeners are attached before the rows are filled, so any check change raised while the
     * create methods mark their default buttons reaches the shared listener too. The later
     * createSubjectRadio(2, ...) call supersedes any subject load already started, through the
     * sequence counter.
     */
    @DebugLog
    private void initView() {
        dialogHelper = new DialogHelper((Activity) mContext);
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.popu_resource_filter, null);
        final RadioGroupEx phaseRadio = (RadioGroupEx) mContentView.findViewById(R.id.radio_phase);
        final RadioGroupEx gradeRadio = (RadioGroupEx) mContentView.findViewById(R.id.radio_grade);
        final RadioGroupEx subjectRadio = (RadioGroupEx) mContentView.findViewById(R.id.radio_subject);
        final RadioGroupEx syncBookRadio = (RadioGroupEx) mContentView.findViewById(R.id.radio_sync_book);
        final RadioGroupEx versionRadio = (RadioGroupEx) mContentView.findViewById(R.id.radio_version);
        phaseRadio.setOrientation(RadioGroupEx.HORIZONTAL);
        gradeRadio.setOrientation(RadioGroupEx.HORIZONTAL);
        subjectRadio.setOrientation(RadioGroupEx.HORIZONTAL);
        versionRadio.setOrientation(RadioGroupEx.HORIZONTAL);
        syncBookRadio.setOrientation(RadioGroupEx.HORIZONTAL);
        RadioGroup.OnCheckedChangeListener popupRadioCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // One listener serves all five rows; the row is told apart by the group's id.
                switch (radioGroup.getId()) {
                    case R.id.radio_phase:
                        // Every button carries a String tag; the "全部" buttons carry "", which is
                        // kept as "".
                        phaseId = (String) radioGroup.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(phaseId)) {
                            phaseId = "";
                        }
                        // Defaults to 2 when the tag does not parse, so "全部" (tag "") loads the
                        // primary subject list; tag "3", for example, loads the junior list.
                        int pid = 2;
                        try {
                            pid = Integer.parseInt(phaseId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        createSubjectRadio(pid, subjectRadio);
                        // createSubjectRadio resets subjectId to "" before it returns, so this
                        // query always runs with an empty subject. It does not wait for the new
                        // subject list.
                        createSyncBookRadio(phaseId, subjectId, versionId, syncBookRadio);
                        break;
                    case R.id.radio_grade:
                        // Only remembered; it rebuilds no other row and is not among the
                        // listener's arguments.
                        mGradeId = (String) radioGroup.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(mGradeId)) {
                            mGradeId = "";
                        }
                        break;
                    case R.id.radio_subject:
                        subjectId = (String) radioGroup.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(subjectId)) {
                            subjectId = "";
                        }
                        createSyncBookRadio(phaseId, subjectId, versionId, syncBookRadio);
                        break;
                    case R.id.radio_version:
                        versionId = (String) radioGroup.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(versionId)) {
                            versionId = "";
                        }
                        createSyncBookRadio(phaseId, subjectId, versionId, syncBookRadio);
                        break;
                    case R.id.radio_sync_book:
                        // The tag is built in createSyncBookRadio as "grade,term", with "null" for
                        // a missing part. For example, "5,null" gives gradeId "5" and termId "",
                        // and the "全部" tag "" clears both.
                        String syncBook = (String) radioGroup.findViewById(checkedId).getTag();
                        if (TextUtils.isEmpty(syncBook)) {
                            gradeId = "";
                            termId = "";
                        } else {
                            // Both sides of the comma are always non-empty in built tags, so the
                            // split gives at least two parts and str[1] exists.
                            String[] str = syncBook.split(",");
                            if (TextUtils.isEmpty(str[0]) || "null".equals(str[0])) {
                                gradeId = "";
                            } else {
                                gradeId = str[0];
                            }
                            if (TextUtils.isEmpty(str[1]) || "null".equals(str[1])) {
                                termId = "";
                            } else {
                                termId = str[1];
                            }
                        }
                        Log.e("e---", "gradeId--->" + gradeId + ",termId--->" + termId);
                        break;
                }

                Log.d(TAG, ",phaseId:" + phaseId + ",mGradeId:" + mGradeId + ",subjectId:"
                        + subjectId + ",versionId:" + versionId + ",gradeId:" + gradeId + ",termId:" + termId);
                // Fires after a check in any row, including grade, with whatever the fields hold
                // at that moment.
                if (mListener != null) {
                    mListener.onUpdate(phaseId, gradeId, termId, subjectId, versionId);
                }
            }
        };
        phaseRadio.setOnCheckedChangeListener(popupRadioCheckListener);
        gradeRadio.setOnCheckedChangeListener(popupRadioCheckListener);
        subjectRadio.setOnCheckedChangeListener(popupRadioCheckListener);
        versionRadio.setOnCheckedChangeListener(popupRadioCheckListener);
        syncBookRadio.setOnCheckedChangeListener(popupRadioCheckListener);
        createPhaseRadio(phaseRadio);
        createSubjectRadio(2, subjectRadio);
        createVersionRadio(versionRadio);
        createSyncBookRadio("", "", "", syncBookRadio);
        this.setContentView(mContentView);
        this.setAnimationStyle(R.style.popwin_anim_style);// 设置弹出和消失动画
        this.setFocusable(true);//popUpWindow获得焦点
        this.setTouchable(true);
        // The window fills the screen, so the transparent area around the panel is part of the
        // content view. It is that area (outside_content) that dismisses on click below.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("filterPopup", "onTouch : ");

                return false;
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        mContentView.findViewById(R.id.outside_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterPopupWindow.this.dismiss();
            }
        });
    }



    /**
     * Builds the fixed phase row: "全部" with tag "" first, then the three phaseCode tags. "全部" is
     * checked after all four are added, and phaseId is reset to match.
     */
    private void createPhaseRadio(RadioGroup radioGroup) {
        //全部
        RadioButton tempButton = getBaseRadioButton();
        tempButton.setText("全部");
        tempButton.setTag("");
        radioGroup.addView(tempButton, getbaseLayoutParams());
        //小学
        RadioButton tempButton1 = getBaseRadioButton();
        tempButton1.setText("小学");
        tempButton1.setTag(phaseCode[0]);
        radioGroup.addView(tempButton1, getbaseLayoutParams());
        //初中
        RadioButton tempButton2 = getBaseRadioButton();
        tempButton2.setText("初中");
        tempButton2.setTag(phaseCode[1]);
        radioGroup.addView(tempButton2, getbaseLayoutParams());
        //高中
        RadioButton tempButton3 = getBaseRadioButton();
        tempButton3.setText("高中");
        tempButton3.setTag(phaseCode[2]);
        radioGroup.addView(tempButton3, getbaseLayoutParams());
        tempButton.setChecked(true);
        phaseId = "";//用于初始化
    }

    /**
     * Rebuilds the grade row for a phase. Phase 2 gives "全部" plus six grades tagged
     * gradeCode[0..5], and phases 3 and 4 give "全部" plus three grades tagged gradeCode[0..2]. Any
     * other phase leaves the row empty. mGradeId is reset either way.
     */
    private void createGradeRadio(int phase, RadioGroup radioGroup) {
        radioGroup.removeAllViews();
        switch (phase) {
            case 2:
                //全部
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText("全部");
                tempButton.setTag("");
                radioGroup.addView(tempButton, getbaseLayoutParams());
                //一年级
                RadioButton tempButton1 = getBaseRadioButton();
                tempButton1.setText("一年级");
                tempButton1.setTag(gradeCode[0]);
                radioGroup.addView(tempButton1, getbaseLayoutParams());
                //二年级
                RadioButton tempButton2 = getBaseRadioButton();
                tempButton2.setText("二年级");
                tempButton2.setTag(gradeCode[1]);
                radioGroup.addView(tempButton2, getbaseLayoutParams());
                //三年级
                RadioButton tempButton3 = getBaseRadioButton();
                tempButton3.setText("三年级");
                tempButton3.setTag(gradeCode[2]);
                radioGroup.addView(tempButton3, getbaseLayoutParams());
                //四年级
                RadioButton tempButton4 = getBaseRadioButton();
                tempButton4.setText("四年级");
                tempButton4.setTag(gradeCode[3]);
                radioGroup.addView(tempButton4, getbaseLayoutParams());
                //五年级
                RadioButton tempButton5 = getBaseRadioButton();
                tempButton5.setText("五年级");
                tempButton5.setTag(gradeCode[4]);
                radioGroup.addView(tempButton5, getbaseLayoutParams());
                //六年级
                RadioButton tempButton6 = getBaseRadioButton();
                tempButton6.setText("六年级");
                tempButton6.setTag(gradeCode[5]);
                radioGroup.addView(tempButton6, getbaseLayoutParams());
                tempButton.setChecked(true);
                break;
            case 3:
            case 4:
                //全部
                RadioButton tempButton10 = getBaseRadioButton();
                tempButton10.setText("全部");
                tempButton10.setTag("");
                radioGroup.addView(tempButton10, getbaseLayoutParams());
                //一年级
                RadioButton tempButton7 = getBaseRadioButton();
                tempButton7.setText("一年级");
                tempButton7.setTag(gradeCode[0]);
                radioGroup.addView(tempButton7, getbaseLayoutParams());
                //二年级
                RadioButton tempButton8 = getBaseRadioButton();
                tempButton8.setText("二年级");
                tempButton8.setTag(gradeCode[1]);
                radioGroup.addView(tempButton8, getbaseLayoutParams());
                //三年级
                RadioButton tempButton9 = getBaseRadioButton();
                tempButton9.setText("三年级");
                tempButton9.setTag(gradeCode[2]);
                radioGroup.addView(tempButton9, getbaseLayoutParams());
                tempButton10.setChecked(true);
                break;
            default:
                break;
        }
        mGradeId = "";
    }

    /**
     * Shows the progress dialog, then reads the phase's subject JSON off the UI thread and
     * rebuilds the row on it. Phase 2, 3 and 4 select the primary, junior and senior files.
     */
    private void createSubjectRadio(final int phase, final RadioGroup radioGroup) {
        dialogHelper.showProgressDialog("加载中...");
        // Taken on the calling (UI) thread and compared on the UI thread, so the counter needs no
        // locking.
        final int requestSeq = ++subjectRequestSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = "";
                switch (phase) {
                    case 2:
                        jsonStr = AppJsonFileReader.getJson(mContext, primaryUrl);
                        break;
                    case 3:
                        jsonStr = AppJsonFileReader.getJson(mContext, juniorUrl);
                        break;
                    case 4:
                        jsonStr = AppJsonFileReader.getJson(mContext, seniorUrl);
                        break;
                }
                final List<Map<String, String>> data = AppJsonFileReader.setListData(jsonStr);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer call has started since this read began; its result will replace
                        // the row, so this one is dropped.
                        if (requestSeq != subjectRequestSeq) {
                            return;
                        }
                        radioGroup.removeAllViews();
                        subjectCode.clear();
                        radioGroup.setOrientation(RadioGroupEx.HORIZONTAL);
                        for (int i = 0; i < data.size(); i++) {
                            RadioButton tempButton = getBaseRadioButton();
                            // Each entry is a map with "Name" for the label and "Code" for the
                            // tag.
                            tempButton.setText(data.get(i).get("Name"));
                            tempButton.setTag(data.get(i).get("Code"));
                            radioGroup.addView(tempButton, getbaseLayoutParams());
                            subjectCode.add(data.get(i).get("Code"));
                        }
                        // This row has no "全部" button; the first subject is checked, if any exist.
                        if (data.size() > 0) {
                            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                        }
                        dialogHelper.dismissProgressDialog();
                    }
                });
            }
        }).start();
        // Runs right after the thread starts, long before the data arrives, so subjectId stays ""
        // until a subject button is checked.
        subjectId = "";
    }

    /**
     * Loads all textbook versions from the database on the calling thread. It adds and checks "全部"
     * (tag "") first, then one button per version tagged with its version id, and resets
     * versionId.
     */
    private void createVersionRadio(RadioGroup radioGroup) {
        dialogHelper.showProgressDialog("加载中...");
        radioGroup.removeAllViews();
        radioGroup.setOrientation(RadioGroupEx.HORIZONTAL);
        List<BookVersionBean> bookVersionBeens = CzingDBDAO.loadAllBookVersions();
        //全部
        RadioButton tempButton0 = getBaseRadioButton();
        tempButton0.setText("全部");
        tempButton0.setTag("");
        radioGroup.addView(tempButton0, getbaseLayoutParams());
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        if (bookVersionBeens != null && bookVersionBeens.size() > 0) {
            for (int i = 0; i < bookVersionBeens.size(); i++) {
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText(bookVersionBeens.get(i).getBookName());
                tempButton.setTag(bookVersionBeens.get(i).getBookVersionId());
                radioGroup.addView(tempButton, getbaseLayoutParams());
            }
        }
        dialogHelper.dismissProgressDialog();
        versionId = "";
    }

    /**
     * Rebuilds the sync-book row from the database rows matching phase, subject and version; an
     * empty argument is passed through to the query as it is. "全部" is added and checked before the
     * query results are added.
     */
    private void createSyncBookRadio(String phase, String subjectCode, String bookVersion, RadioGroup radioGroup) {
        dialogHelper.showProgressDialog("加载中...");
        radioGroup.removeAllViews();
        radioGroup.setOrientation(RadioGroupEx.HORIZONTAL);
        List<SyncBookBean> syncBookBeans = CzingDBDAO.querySyncBookByPhaseSubAndVersion(phase, subjectCode, bookVersion);
        //全部
        RadioButton tempButton0 = getBaseRadioButton();
        tempButton0.setText("全部");
        tempButton0.setTag("");
        radioGroup.addView(tempButton0, getbaseLayoutParams());
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        if (syncBookBeans != null && syncBookBeans.size() > 0) {
            // Removes later entries whose name equals an earlier one, keeping the first
            // occurrence; the DAO's list is changed in place. j runs downward so a removal never
            // shifts an index still to be visited. For example, names [A, B, A, A] become [A, B]
            // after i = 0 removes indexes 3 and 2.
            for (int i = 0; i < syncBookBeans.size() - 1; i++) {
                for (int j = syncBookBeans.size() - 1; j > i; j--) {
                    if (syncBookBeans.get(i).getSyncBookName().equals(syncBookBeans.get(j).getSyncBookName())) {//去除重复值
                        syncBookBeans.remove(j);
                    }
                }
            }
            for (int j = 0; j < syncBookBeans.size(); j++) {
                Log.e("e---", "待查询库中bookversion--->" + syncBookBeans.get(j).getBookVersion());
                RadioButton tempButton = getBaseRadioButton();
                tempButton.setText(syncBookBeans.get(j).getSyncBookName());
                String grade = syncBookBeans.get(j).getGrade();
                String term = syncBookBeans.get(j).getTerm();
                // Empty values become null, so the concatenation below writes "null". For example,
                // grade "5" and term "" give tag "5,null", which the listener reads back as grade
                // "5" and term "".
                if (TextUtils.isEmpty(grade)) {  //空值统一为null，拼入tag后为"null"
                    grade = null;
                }
                if (TextUtils.isEmpty(term)) {
                    term = null;
                }
                tempButton.setTag(grade + "," + term);
                radioGroup.addView(tempButton, getbaseLayoutParams());
            }
        }
        dialogHelper.dismissProgressDialog();
        // Cleared because "全部" is now the checked book.
        gradeId = "";
        termId = "";
    }

    /**
     * Every button in every row is styled here: 12sp text, a transparent button drawable so only
     * the selector background shows, and selector-driven text color. Each call returns a new
     * button.
     */
    private RadioButton getBaseRadioButton() {
        RadioButton tempButton = new RadioButton(mContext);
        tempButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tempButton.setTextColor(mContext.getResources().getColorStateList(R.color.filter_phase_text_selecter));
        tempButton.setButtonDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        tempButton.setBackgroundResource(R.drawable.filter_phase_selecter);
        return tempButton;
    }

    /**
     * A new params object is returned per button, with 10-pixel margins on every side.
     */
    private RadioGroup.LayoutParams getbaseLayoutParams() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        return layoutParams;

    }

}
