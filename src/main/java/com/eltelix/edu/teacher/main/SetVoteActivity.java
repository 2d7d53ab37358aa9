/*
 * Collects the settings for a new class vote and submits them: a title, an explanation, a single-
 * or multi-choice type, an end date, two fixed options and any number of extra options. Clicks
 * open helper screens with numbered request codes, and onActivityResult copies each returned value
 * into this activity's fields and views. On submit, checkParams validates the text and image rules
 * before setVote builds one JSON request from the fields and posts it through EduApi. A success
 * response broadcasts UPDATE_VOTE on the EventBus and closes the screen, while errors are reported
 * by toast with the form left as it was.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.adapter.VoteItemAdapter;
import com.eltelix.edu.teacher.main.ui.QZListView;
import com.eltelix.edu.teacher.model.UserBean;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import rx.Subscriber;

/**
 * Acts as the click listener for every clickable view registered in initView, and all of them are
 * handled in one switch in onClick.
 */
public class SetVoteActivity extends BaseFragmentActivity implements View.OnClickListener{
    private static final String TAG = SetVoteActivity.class.getSimpleName();
    private Context mContext;
    private ProgressDialog progressDialog;
    private String title = "";
    private String explain = "";
    /**
     * Holds the value returned by VoteTypeActivity and starts at 1. setVote sends it reduced by
     * one, so the default is sent as type 0.
     */
    private int voteType = 1;
    /**
     * Only the label shown in vote_type_text_view, replaced when a type result comes back; it is
     * never sent to the server.
     */
    private String voteTypeText = "单选";
    /**
     * Only the calendar day is used; setVote appends a fixed end-of-day time to it.
     */
    private Date endTime;
    /**
     * The first two options sit outside optionList and are filled only by requests 104 and 105.
     * checkParams requires both to have text.
     */
    private VoteOption option1 = new VoteOption("","","");
    private VoteOption option2 = new VoteOption("","","");
    /**
     * Recomputed from option1 on every checkParams call, so any earlier value has no effect.
     */
    private Boolean optionHasImg = false;
    /**
     * Extra options beyond the first two. Entries are appended by request 103, edited in place by
     * 106, and sent after option1 and option2 in the same order.
     */
    private List<VoteOption> optionList = new ArrayList<VoteOption>();
    private VoteItemAdapter adapter;
    private TextView vote_type_text_view,vote_end_time_view,option_text_1,option_text_2;
    private ImageView option_img_1,option_img_2;
    private EditText voteTitle,explainView;
    private QZListView listView;
    /**
     * Read from the application's current user here and read again in setVote, so the id sent is
     * the one current at submit time.
     */
    private String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_vote);
        // Assumes a logged-in user; getUserBean() is dereferenced without a null check.
        UserBean userBean = EleduApplication.getInstance().getUserBean();
        uid = userBean.getId();
        ((TextView) this.findViewById(R.id.txt_title_name)).setText("发布投票");
        this.mContext = this;
        initView();
    }

    /**
     * Click listeners are attached by id before the typed view fields are looked up, because
     * onClick switches on the view id rather than on these fields.
     */
    private void initView() {
        this.findViewById(R.id.option_img_1).setOnClickListener(this);
        this.findViewById(R.id.option_text_1).setOnClickListener(this);
        this.findViewById(R.id.option_img_2).setOnClickListener(this);
        this.findViewById(R.id.option_text_2).setOnClickListener(this);
        this.findViewById(R.id.txt_title_back).setOnClickListener(this);
        this.findViewById(R.id.vote_type).setOnClickListener(this);
        this.findViewById(R.id.vote_end_time).setOnClickListener(this);
        this.findViewById(R.id.option_add_tips).setOnClickListener(this);
        this.findViewById(R.id.btn_right).setOnClickListener(this);
        this.option_img_1 = (ImageView) findViewById(R.id.option_img_1);
        this.option_text_1 = (TextView) findViewById(R.id.option_text_1);
        this.option_img_2 = (ImageView) findViewById(R.id.option_img_2);
        this.option_text_2 = (TextView) findViewById(R.id.option_text_2);
        this.voteTitle = (EditText) findViewById(R.id.etTitle);
        this.explainView = (EditText) findViewById(R.id.etExplain);
        this.vote_type_text_view = (TextView) findViewById(R.id.vote_type_text);
        this.vote_end_time_view = (TextView) findViewById(R.id.vote_end_time);

        //设置结束时间默认七天后
        endTime = getdate(7);
        // Starts endTime seven days ahead of the current moment, so a vote left untouched closes
        // at the end of that day.
        vote_end_time_view.setText(formatDate(endTime));
        //初始化选项列表
        adapter = new VoteItemAdapter(this,R.layout.activity_vote_item,optionList);
        // The adapter is built from optionList, and initOptions later re-attaches it so the list
        // view redraws after the list changes.
        listView =  (QZListView)findViewById(R.id.list_view);
        initOptions();
    }

    /**
     * Called once on setup and again after every add or edit of an extra option, re-attaching the
     * same adapter to the list view.
     */
    private void initOptions() {
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
            case R.id.option_text_1:
                // The text and the image of option one both open the editor with its current image
                // URI, file id and text under the c-prefixed keys. They share request code 104, so
                // either entry point returns through the same case.
                Intent tIntent_1 = new Intent(this,EditOptionActivity.class);
                tIntent_1.putExtra("cImgUri",option1.getImgUri());
                tIntent_1.putExtra("cFileId",option1.getFileId());
                tIntent_1.putExtra("cOptionText",option1.getOptionText());
                startActivityForResult(tIntent_1,104);
                break;
            case R.id.option_img_1:
                Intent iIntent_1 = new Intent(this,EditOptionActivity.class);
                iIntent_1.putExtra("cImgUri",option1.getImgUri());
                iIntent_1.putExtra("cFileId",option1.getFileId());
                iIntent_1.putExtra("cOptionText",option1.getOptionText());
                startActivityForResult(iIntent_1,104);
                break;
            case R.id.option_text_2:
                Intent tIntent_2 = new Intent(this,EditOptionActivity.class);
                tIntent_2.putExtra("cImgUri",option2.getImgUri());
                tIntent_2.putExtra("cFileId",option2.getFileId());
                tIntent_2.putExtra("cOptionText",option2.getOptionText());
                startActivityForResult(tIntent_2,105);
                break;
            case R.id.option_img_2:
                Intent iIntent_2 = new Intent(this,EditOptionActivity.class);
                iIntent_2.putExtra("cImgUri",option2.getImgUri());
                iIntent_2.putExtra("cFileId",option2.getFileId());
                iIntent_2.putExtra("cOptionText",option2.getOptionText());
                startActivityForResult(iIntent_2,105);
                break;
            case R.id.option_add_tips:
                // A new option starts from empty strings. Request 103 appends the result to
                // optionList instead of overwriting an existing option.
                Intent addIntent = new Intent(this,EditOptionActivity.class);
                addIntent.putExtra("cImgUri","");
                addIntent.putExtra("cFileId","");
                addIntent.putExtra("cOptionText","");
                startActivityForResult(addIntent,103);
                break;
            case R.id.vote_type:
                // Passes the current voteType so the chooser can show it; the choice returns under
                // request 101.
                Intent vTypeIntent = new Intent(this,VoteTypeActivity.class);
                vTypeIntent.putExtra("type_data",voteType);
                startActivityForResult(vTypeIntent,101);
                break;
            case R.id.vote_end_time:
                // Opens the date picker preset to the current endTime. The picked Date comes back
                // under request 102 in the "date" extra.
                DatePickerActivity.startForResult(this, 102, endTime, true);
                break;
            default:
                break;
        }
    }
    /**
     * Validation stops at the first failure with a toast, in this order: title, option one text,
     * option two text, each extra option's text, then image consistency. setVote runs only when
     * every check passes.
     */
    private void checkParams(){
        title = voteTitle.getText().toString();
        if(title.length()<1){
            Toast.makeText(mContext,"请输入主题",Toast.LENGTH_SHORT).show();
        }
        else if(option1.getOptionText().length()<1){
            Toast.makeText(mContext,"请填写选项内容",Toast.LENGTH_SHORT).show();
        }
        else if(option2.getOptionText().length()<1){
            Toast.makeText(mContext,"请填写选项内容",Toast.LENGTH_SHORT).show();
        }
        else{
            // Any extra option with empty text blocks submission, even though the editor may have
            // returned it that way.
            for(int i=0;i<optionList.size();i++){
                if(optionList.get(i).getOptionText().length()<1){
                    Toast.makeText(mContext,"请填写选项内容",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 判断是否包含图片
            if(option1.getImgUri().length()<1){
                // Option one decides the image rule. With an image, every option must have an
                // image; without one, no option may have one.
                optionHasImg = false;
            }
            else{
                optionHasImg = true;
            }
            // 如果第一项包含图片，则要求剩余选项都必须包含图片，反之都不包含图片
            if(optionHasImg){
                // Example: option one has an image URI and option two has none, so the mixed-image
                // toast shows and nothing is sent.
                if(option2.getImgUri().length()<1){
                    Toast.makeText(mContext,"选项需要全部有图片或者都没有图片",Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    for(int i=0;i<optionList.size();i++){
                        if(optionList.get(i).getImgUri().length()<1){
                            Toast.makeText(mContext,"选项需要全部有图片或者都没有图片",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            else{
                if(option2.getImgUri().length()>0){
                    Toast.makeText(mContext,"选项需要全部有图片或者都没有图片",Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    for(int i=0;i<optionList.size();i++){
                        if(optionList.get(i).getImgUri().length()>0){
                            Toast.makeText(mContext,"选项需要全部有图片或者都没有图片",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }

            // Reached only after all text and image checks pass, and title already holds the
            // trimmed-free text read at the top of this method.
            setVote();
        }
    }
    /**
     * A dialog that is still showing means a request is in flight, so the guard drops repeated
     * taps on the publish button instead of sending the vote twice.
     */
    private void setVote() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // The last argument makes the dialog non-cancelable, so it stays up until a response or
        // error calls dismissDialog.
        progressDialog = ProgressDialog.show(mContext, null, "正在发布...", true, false);
        explain = explainView.getText().toString();
        UserBean userBean = EleduApplication.getInstance().getUserBean();
        uid = userBean.getId();
        JsonObject jsonObject = new JsonObject();
        // glimit, quanType and votetype are sent as fixed values; only the fields below depend on
        // user input.
        jsonObject.addProperty("glimit",0);
        jsonObject.addProperty("quanType",2);
        jsonObject.addProperty("votetype",1);
        jsonObject.addProperty("explain",explain);
        String classId = UserLastSelectedClassPrefs.getSelectedClass(userBean.getAccount());
        // The target class is the one last selected by this account, as stored in
        // UserLastSelectedClassPrefs.
        jsonObject.addProperty("quanId",classId);
        jsonObject.addProperty("title",title);
        // The stored type starts at 1 and the server value at 0, so voteType 1 is sent as 0 and 2
        // as 1.
        jsonObject.addProperty("type",voteType-1);
        jsonObject.addProperty("uid",uid);
        // formatDate keeps only the yyyy-MM-dd part of endTime, and " 23:59:59" is appended so the
        // vote stays open for the whole chosen day.
        jsonObject.addProperty("endDate",formatDate(endTime)+" 23:59:59");
        // Options are sent as name plus fileId pairs, option one first, then option two, then
        // optionList in index order. The image URI itself is not sent; only the file id is.
        JsonArray voteOpts = new JsonArray();
        JsonObject optionParam1 = new JsonObject();
        JsonObject optionParam2 = new JsonObject();
        optionParam1.addProperty("name",option1.getOptionText());
        optionParam1.addProperty("fileId",option1.getFileId());
        voteOpts.add(optionParam1);
        optionParam2.addProperty("name",option2.getOptionText());
        optionParam2.addProperty("fileId",option2.getFileId());
        voteOpts.add(optionParam2);
        for(int i =0;i<optionList.size();i++){
            JsonObject optionParamMore = new JsonObject();
            optionParamMore.addProperty("name",optionList.get(i).getOptionText());
            optionParamMore.addProperty("fileId",optionList.get(i).getFileId());
            voteOpts.add(optionParamMore);
        }
        jsonObject.add("voteOpts",voteOpts);
        // Exactly one of onError or onNext dismisses the dialog, and onCompleted does nothing.
        EduApi.instance().setVote(jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The "" prefix turns a null message into the text "null" rather than passing null
                // to Log or Toast.
                Log.e(TAG, "" + e.getMessage());
                dismissDialog();
                Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(JsonObject object) {
                if (object != null) {
                    // The msg field is read before code is checked, so both are expected in every
                    // non-null response.
                    String msg = object.get("msg").getAsString();
                    Log.i(TAG, "onResponse: " + object.toString());
                    // Only code 200 counts as success. Posting UPDATE_VOTE lets other subscribers
                    // refresh before this screen finishes; any other code keeps the form open and
                    // shows the server's msg.
                    if (object.get("code").getAsInt() == 200) {
                        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_VOTE);
                        dismissDialog();
                        finish();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Safe to call with no dialog or a dialog already closed; it acts only while the dialog is
     * showing.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Each case acts only on RESULT_OK, so backing out of a helper screen leaves the current
     * values unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String newImgUri,newFileId,newOptionText;
        int position;
        switch (requestCode) {
            case 101://投票类型(单选多选)
                if (resultCode == RESULT_OK) {
                    // Falls back to 1 when the result omits type_return. The label is taken as
                    // returned, without a default.
                    voteType = data.getIntExtra("type_return",1);
                    voteTypeText = data.getStringExtra("type_text_return");
                    vote_type_text_view.setText(voteTypeText);
                }
                Log.v("SetVoteActivity",""+voteType);
                break;
            case 102://结束时间
                if (resultCode == RESULT_OK) {
                    // The returned Date replaces endTime as a whole, and the label is reformatted
                    // to show only its day.
                    endTime = (Date) data.getSerializableExtra("date");
                    vote_end_time_view.setText(formatDate(endTime));
                }
                break;
            case 103://增加选项
                if (resultCode == RESULT_OK) {
                    // Fields are filled from the n-prefixed extras, and the option is appended
                    // after any existing extra options.
                    VoteOption newOption = new VoteOption("","","");
                    newImgUri = data.getStringExtra("nImgUri");
                    newFileId = data.getStringExtra("nFileId");
                    newOptionText = data.getStringExtra("nOptionText");
                    newOption.setImgUri(newImgUri);
                    newOption.setFileId(newFileId);
                    newOption.setOptionText(newOptionText);
                    optionList.add(newOption);
                    initOptions();
                }
                break;
            case 104://选项一编辑
                if (resultCode == RESULT_OK) {
                    newImgUri = data.getStringExtra("nImgUri");
                    newFileId = data.getStringExtra("nFileId");
                    newOptionText = data.getStringExtra("nOptionText");
                    this.option1.setImgUri(newImgUri);
                    option1.setFileId(newFileId);
                    option1.setOptionText(newOptionText);
                    // The image view is updated only for a non-empty URI, so a result with an
                    // empty URI leaves whatever image was shown before. The text view is always
                    // updated.
                    if(newImgUri.length()>0){
                        ImageLoader.getInstance().displayImage(newImgUri,option_img_1);
                    }
                    option_text_1.setText(newOptionText);
                }
                break;
            case 105://选项二编辑
                if (resultCode == RESULT_OK) {
                    newImgUri = data.getStringExtra("nImgUri");
                    newFileId = data.getStringExtra("nFileId");
                    newOptionText = data.getStringExtra("nOptionText");
                    this.option2.setImgUri(newImgUri);
                    option2.setFileId(newFileId);
                    option2.setOptionText(newOptionText);
                    if(newImgUri.length()>0){
                        ImageLoader.getInstance().displayImage(newImgUri,option_img_2);
                    }
                    option_text_2.setText(newOptionText);
                }
                break;
            case 106://其他选项编辑
                if (resultCode == RESULT_OK) {
                    VoteOption newOption = new VoteOption("","","");
                    newImgUri = data.getStringExtra("nImgUri");
                    newFileId = data.getStringExtra("nFileId");
                    newOptionText = data.getStringExtra("nOptionText");
                    // nPosition is the index into optionList of the option being edited. The entry
                    // is changed in place and then the list view is re-attached.
                    position = data.getIntExtra("nPosition",-1);
                    optionList.get(position).setImgUri(newImgUri);
                    optionList.get(position).setFileId(newFileId);
                    optionList.get(position).setOptionText(newOptionText);
                    initOptions();
                }
                break;
            default:
                break;
        }
    }
    //计算日期
    public   Date getdate(int days){
        // Uses the device's current time and default time zone. Adding to Calendar.DATE rolls into
        // the next month or year as needed, so day 28 of a 30-day month plus 7 gives day 5 of the
        // next month.
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE,days);
        return calendar.getTime();
    }
    //格式化日期
    public String formatDate(Date date){
        // A new formatter is built on each call, using the default locale and time zone, and only
        // year, month and day are kept.
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFm.format(date);
        return dateStr;
    }
}
