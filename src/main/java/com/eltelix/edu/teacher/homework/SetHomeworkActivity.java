/*
 * Lets a teacher compose and publish a homework assignment made of text, one audio recording and
 * up to six pictures, sent to one or more classes of a chosen subject. On creation it attaches the
 * picture fragment and its presenter, wires the views, then loads subjects and their classes from
 * the server, preselecting the first subject and its first class. A recording goes from onFinished
 * to a background upload, whose onSuccess callback saves it as a resource and stores the returned
 * id in mResIds. Publishing runs checkParams first, which validates input, builds the class id
 * list and merges picture ids into mResIds, then setHomework posts everything.
 */
package com.eltelix.edu.teacher.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordImageView;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;
import com.eltelix.edu.teacher.ui.MyListViewDialog;
import com.eltelix.edu.teacher.util.ActivityUtils;
import com.eltelix.edu.teacher.util.AudioEngineer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

/**
 * 功能：发布作业
 */

public class SetHomeworkActivity extends BaseFragmentActivity implements View.OnClickListener,ProgressActionCallbackListener, AudioRecordImageView.AudioFinishRecorderListener, RadioGroup.OnCheckedChangeListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = SetHomeworkActivity.class.getSimpleName();
    /**
     * Path of the latest recording, or null when there is none; checkParams treats non-null as
     * "has audio", and deleting or a failed save resets it to null.
     */
    private String mAudioPath;
    /**
     * Request code for SelectClassActivity; onActivityResult handles only this code itself and
     * hands every other code to the fragments.
     */
    private static final int SELECT_CLASS = 30;
    private Context mContext;
    private TextView tvSubject, tvCLassName;
    private String uName, uid, mSubjectId;
    /**
     * Subjects with their class lists from the server; stays null until a response with code 200
     * and a data array arrives.
     */
    private List<HomeworkSubject> mHomeworkSubjects = null;
    /**
     * Position in mHomeworkSubjects of the chosen subject; the class picker and setHomework both
     * read the subject at this index.
     */
    private int mSubjectIndex = 0;
    /**
     * Class list of the current subject, each item carrying a checked flag; it is null after a
     * subject change until the class picker returns, and checkParams then refuses to publish.
     */
    private List<ClassItem> mClasses = null;
    /**
     * Comma-joined ids of the checked classes, rebuilt by checkParams and read by setHomework, so
     * setHomework must only run after checkParams has filled it.
     */
    private StringBuilder mClassIdStr;
    private EditText mEtHomework;//作业文字内容
    private RelativeLayout mRlAudioHomework;
    private AddPicturePresenter mPresenter;
    /**
     * Resource ids attached to the homework: the saved audio id plus the uploaded picture ids
     * merged in by checkParams.
     */
    private List<String> mResIds;
    /**
     * Feedback type sent with the homework; onCheckedChanged replaces it when the radio group
     * changes.
     */
    private String feedbackType = "NONE";
    private ProgressDialog progressDialog;
    /**
     * Resource id of the saved recording, used to take that id back out of mResIds when the
     * recording is replaced or deleted.
     */
    private String voiceid = "";
    /**
     * Audio upload indicator; while it is visible checkParams treats the recording as still
     * uploading and blocks publishing.
     */
    private TextView voicePro;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reuses a picture fragment already in the container, as after recreation, and otherwise
        // adds a new one, so the container never holds two.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_homework);
        TextView title = (TextView) findViewById(R.id.txt_title_name);
        assert title != null;
        title.setText("布置作业");
        mContext = this;

        AddPictureFragment addPictureFragment = (AddPictureFragment)
                getSupportFragmentManager().findFragmentById(R.id.add_picture_container);
        if (addPictureFragment == null) {
            // 创建fragment
            addPictureFragment = new AddPictureFragment();
            Bundle bundle = new Bundle();
            // The fragment receives type 1 through its arguments before it is added.
            bundle.putInt("type", 1);
            addPictureFragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), addPictureFragment, R.id.add_picture_container);
        }

        // The presenter wraps the fragment; checkParams reads the picture list and uploaded ids
        // from it and onDestroy clears it.
        mPresenter = new AddPicturePresenter(addPictureFragment);
        initView();
        // Runs after initView because the response callback writes into tvSubject and tvCLassName,
        // which initView looks up.
        fetchHomeworkSubjects();
    }

    /**
     * 获取作业设置中，科目、班级信息
     */
    private void fetchHomeworkSubjects(){
        // Stores the user id and name for later requests: setHomework sends uid, and the audio
        // save sends both as the creator.
        uid = EleduApplication.getInstance().getUserBean().getId();
        uName = EleduApplication.getInstance().getUserBean().getRealName();
        EduApi.instance().fetchHomeworkSubjects(uid)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, "获取班级失败，请点击班级重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        int code = jsonObject.get("code").getAsInt();
                        // Only code 200 fills the lists; any other code or an error leaves
                        // mHomeworkSubjects null, and tapping the class picker fetches them again.
                        if (code == 200){
                            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                            if (jsonArray != null){
                                mHomeworkSubjects = new ArrayList<>();
                                //解析json
                                Gson gson = new Gson();
                                // Each array element is parsed on its own into a HomeworkSubject
                                // and appended in server order, so positions match the subject
                                // dialog.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    HomeworkSubject homeworkSubject = gson.fromJson(jsonArray.get(i).getAsJsonObject().toString(), HomeworkSubject.class);
                                    // The first subject becomes the default: its name and id are
                                    // shown and stored, and its first class is marked checked and
                                    // named in the class label.
                                    if (i == 0){//默认选中第一个科目及其第一个班级
                                        tvSubject.setText(homeworkSubject.getSubjectName());
                                        mSubjectId = homeworkSubject.getSubjectId();
                                        List<ClassItem> classList = homeworkSubject.getClassList();
                                        if(classList!=null && !classList.isEmpty()){
                                            tvCLassName.setText(classList.get(0).getClassName());
                                            classList.get(0).setChecked(true);
                                        }
                                    }
                                    if (homeworkSubject != null){
                                        // mClasses is set to the first subject's class list on
                                        // every pass, so after the loop it holds that list with
                                        // its first class checked, letting checkParams publish to
                                        // that class without opening the picker.
                                        mHomeworkSubjects.add(homeworkSubject);
                                        //默认初始班级
                                        mClasses = mHomeworkSubjects.get(0).getClassList();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Registers this activity as click listener for every tappable view and as radio group
     * listener, looks up the views the other methods update, and creates mResIds.
     */
    private void initView(){
        findViewById(R.id.ivAudioDelete).setOnClickListener(this);
        findViewById(R.id.ll_audio_homework).setOnClickListener(this);
        findViewById(R.id.ll_photo_homework).setOnClickListener(this);
        findViewById(R.id.ll_audio).setOnClickListener(this);
        findViewById(R.id.rlSubject).setOnClickListener(this);
        findViewById(R.id.ivSelectClass).setOnClickListener(this);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvCLassName = (TextView) findViewById(R.id.tvCLassName);
        mEtHomework = (EditText) findViewById(R.id.etHomework);
        mRlAudioHomework = (RelativeLayout) findViewById(R.id.rl_audio_homework);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        voicePro = (TextView) findViewById(R.id.voice_up_progress);

        mResIds = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps by view id; the back button finishes and the right title button starts
        // the checks that lead to publishing.
        switch (view.getId()){
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
            case R.id.ivSelectClass :
                // With subjects loaded, opens the picker with the current subject's classes and
                // their checked flags; the edited list comes back in onActivityResult. Without
                // subjects it fetches them again instead.
                if (mHomeworkSubjects != null && mHomeworkSubjects.size() > 0){
                    //当前科目的班级list
                    mClasses = mHomeworkSubjects.get(mSubjectIndex).getClassList();
                    // A subject with an empty class list opens nothing.
                    if (mClasses.size() > 0){
                        Intent intent = new Intent(mContext, SelectClassActivity.class);
                        intent.putExtra("mClasses", (Serializable)mClasses);
                        startActivityForResult(intent, SELECT_CLASS);
                    }
                }else {
                    Toast.makeText(mContext, "请稍等，正在获取班级！", Toast.LENGTH_SHORT).show();
                    fetchHomeworkSubjects();
                }
                break;
            case R.id.ll_audio:
                // Plays the current recording with a looping icon animation; on completion the
                // animation stops, the static icon returns and the player is released.
                final AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(R.drawable.l_voice);
                final ImageView ivAudio = (ImageView)findViewById(R.id.ivAudio);
                ivAudio.setImageDrawable(ad);
                ad.start();
                try {
                    final MediaPlayer mediaPlayer = AudioEngineer.createAudioPlayer(new File(mAudioPath));
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            ad.stop();
                            ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ivAudioDelete:
                // Removing the recording hides its row, deletes the file, drops its resource id
                // from mResIds and clears mAudioPath so checkParams no longer sees audio.
                mRlAudioHomework.setVisibility(View.GONE);
                try {
                    File file = new File(mAudioPath);
                    file.delete();
                    mResIds.remove(voiceid);
                }catch (Exception e){
                    e.printStackTrace();
                }
                mAudioPath = null;
                break;
            case R.id.rlSubject :
                // Shows the subject names; picking one stores its index and id, then clears
                // mClasses and the class label so a class must be picked again for the new subject
                // before publishing.
                if (mHomeworkSubjects != null){
                    List<String> mStrings = new ArrayList<>();
                    for (int i = 0; i < mHomeworkSubjects.size(); i++) {
                        mStrings.add(mHomeworkSubjects.get(i).getSubjectName());
                    }
                    MyListViewDialog dialog = new MyListViewDialog.Builder(mContext)
                            .setItems(mStrings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    HomeworkSubject homeworkSubject = mHomeworkSubjects.get(i);
                                    mSubjectIndex = i;
                                    tvSubject.setText(homeworkSubject.getSubjectName());
                                    mSubjectId = homeworkSubject.getSubjectId();
                                    mClasses = null;
                                    tvCLassName.setText("");

                                    dialogInterface.dismiss();
                                    Log.i(TAG, "onClick: id" + homeworkSubject.getSubjectId() + "name" + homeworkSubject.getSubjectName());
                                }
                            }).create();
                    dialog.show();
                }
                break;
            case R.id.ll_audio_homework:
                // The recording dialog opens only when the permission check with request code 500
                // passes; the finished recording arrives in onFinished.
                if(PermissionsMgr.checkAudioExtra(this,500)){
                    AudioRecordDialog audioRecordDialog = new AudioRecordDialog(this);
                    audioRecordDialog.setAudioFinishRecorderListener(this);
                    audioRecordDialog.show();
                }


                break;
            case R.id.ll_photo_homework:
                findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
                // Pictures are capped at six, so the selector is limited to the remaining slots:
                // with two pictures already added, size is 4.
                int size = 6 - mPresenter.getPictures().size();
                    //先检测系统相机权限
                if(PermissionsMgr.checkCameraExtra(this,400)){
                    // Started with request code 10; the result reaches onActivityResult, which
                    // passes it on to the fragments.
                    MultiImageSelectorActivity.startSelect(this, 10, size, 1, true);

                }

                break;
            default:
                break;
        }
    }

    /**
     * Validates in order subject, class list, at least one checked class, some content, finished
     * picture uploads and finished audio upload; the first failing check shows a toast and stops,
     * and only full success calls setHomework.
     */
    private void checkParams(){
        if (mSubjectId == null){
            Toast.makeText(mContext, "请选择科目", Toast.LENGTH_SHORT).show();
        }else if(mClasses == null){
            Toast.makeText(mContext, "请选择班级", Toast.LENGTH_SHORT).show();
        }else{
            /**
             * 遍历班级信息
             */
            mClassIdStr = new StringBuilder();
            for (int i = 0;i<mClasses.size(); i++){
                if (mClasses.get(i).isChecked()){
                    mClassIdStr.append(mClasses.get(i).getClassId())
                            .append(",");
                }
            }
            //去掉最后一个逗号
            if (mClassIdStr.length() > 0){
                mClassIdStr.deleteCharAt(mClassIdStr.length() - 1);
            }else {
                // A list with no class checked leaves the builder empty and counts as no class
                // chosen.
                Toast.makeText(mContext, "请选择班级", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean ishasText = mEtHomework.getText().toString().trim().length() > 0 ? true : false;//是否有作业文字内容
            boolean ishasAudio = mAudioPath != null ? true : false;//是否有作业语音
            List<ImageItem> pictures = mPresenter.getPictures();//是否有图片
            // Each map from the presenter holds uploaded picture ids; all their values are
            // flattened into one list.
            List<Map<String, String>> idsMap = mPresenter.getPictureIds();//已经上传全部成功的图片
            List<String> ids = new ArrayList<>();
            for (Map<String,String> map : idsMap){
                ids.addAll(map.values());
            }
            int size = pictures.size();
            boolean isHasPicture = !pictures.isEmpty();

            if (!isHasPicture && !ishasText && !ishasAudio){
                Toast.makeText(mContext, "请添加作业内容", Toast.LENGTH_SHORT).show();
            }else {
                if (isHasPicture){
                    // A count mismatch means some pictures are not uploaded yet: three pictures
                    // with two ids blocks publishing.
                    if (size != ids.size()){
                        Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Removing before adding keeps each picture id once in mResIds when
                    // checkParams runs again, for example after a failed publish.
                    mResIds.removeAll(ids);
                    mResIds.addAll(ids);
                }

                if(ishasAudio && voicePro.getVisibility() == View.VISIBLE){
                    Toast.makeText(mContext, "语音上传中", Toast.LENGTH_SHORT).show();
                    return;
                }

                    Log.i(TAG, "checkParams: " + ishasText + "," + ishasAudio + "," + isHasPicture);
                    setHomework();
                }
            }
        }

    private void uploadFile(String filePath){
        File file = new File(filePath);
        // Queues the upload on the thread pool's single async task with this activity as callback,
        // so results come back through onSuccess or onFailure.
        ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(file, true, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("SetHomeworkActivity", "onActivityResult: requestCode/" + requestCode + ",resultCode/" + resultCode);
        // The returned list replaces mClasses with the user's checks; the label lists checked
        // class names, or "全部" when every class is checked. With A checked and B unchecked it
        // shows "A".
        if (requestCode == SELECT_CLASS){
            if (resultCode == RESULT_OK){
                mClasses = (List<ClassItem>) data.getSerializableExtra("mHomeworkClasses");
                if (mClasses != null){
                    Log.i(TAG, "mHomeworkClasses: " + mClasses.get(0).getClassName());
                    boolean isSelectAll = true;
                    StringBuilder classStr = new StringBuilder();
                    for (int i = 0;i<mClasses.size();i++){
                        if (mClasses.get(i).isChecked()){
                            classStr.append(mClasses.get(i).getClassName());
                            classStr.append(",");
                        }else {
                            isSelectAll = false;
                        }
                    }

                    if(classStr.length()>0){
                        classStr.deleteCharAt(classStr.length() - 1);
                    }

                    if(!isSelectAll){
                        tvCLassName.setText(classStr.toString());
                    }else {
                        tvCLassName.setText("全部");
                    }
                }
            }
        }else {
            // Other request codes, such as the picture selector's 10, go to every non-null
            // fragment so the picture fragment receives its own results.
            List<Fragment> frags = getSupportFragmentManager().getFragments();
            for (Fragment f : frags) {
                if (f != null)
                    f.onActivityResult(requestCode, resultCode, data);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        // Closes the publish dialog only when it exists and is showing, so callbacks may call this
        // freely.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        // Drops the previous recording's resource id so only the newest recording is attached.
        mResIds.remove(voiceid);//删除之前的
        TextView textView = (TextView)findViewById(R.id.tvAudioTitle);
        // The duration is truncated to whole seconds: 12.7 seconds shows as 语音12".
        String title = "语音" + (int) seconds + "\"";
        textView.setText(title);
        mAudioPath = filePath;//这里只保存最后一个录制的语音文件
        Log.i(TAG, "mAudioPath: " + mAudioPath + "," + title);
        mRlAudioHomework.setVisibility(View.VISIBLE);
        // Stays visible until saveres answers in onSuccess; checkParams blocks publishing
        // while it shows.
        voicePro.setVisibility(View.VISIBLE);
        uploadFile(mAudioPath);
    }


    /**
     * 多媒体文件上传成功回调
     * @param fileName
     * @param Md5
     * @param fileId
     */
    @Override
    public void onSuccess(String fileName, String Md5, String fileId) {
        // A recording deleted or failed meanwhile has no path, and any late upload result is
        // ignored.
        if (mAudioPath == null) {
            return;
        }
        final File file = new File(mAudioPath);
        //文件上传完成之后，我们再调用saveres接口
        if (file.exists() && fileName.equals(file.getName())&&file.isFile()){
            JsonObject jsonObject = new JsonObject();
            SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
            String now = sdfYmd.format(new Date());
            // Splits the name at its last dot: "rec.amr" gives suffix ".amr" and title "rec".
            int index = fileName.lastIndexOf(".");
            String fileSuffix = fileName.substring(index);
            String title = fileName.substring(0,index);
            jsonObject.addProperty("srcFileId", fileId);
            jsonObject.addProperty("srcFileMd5", Md5);
            // The file path sent is today's date formatted yyyy-MM-dd, and the stored name is the
            // MD5 plus the suffix.
            jsonObject.addProperty("filePath", now);
            jsonObject.addProperty("fileSuffix", fileSuffix);
            jsonObject.addProperty("filePathName", Md5+fileSuffix);
            jsonObject.addProperty("srcFileName", fileName);
            jsonObject.addProperty("title", title);
            jsonObject.addProperty("isAudit", 0);
            jsonObject.addProperty("createUserId", uid);
            jsonObject.addProperty("createUserName", uName);
            jsonObject.addProperty("resSource", "contentRes");
            jsonObject.addProperty("resFrom", "phone");
            JsonArray resCategorys = new JsonArray();
            JsonObject category = new JsonObject();
            category.addProperty("category", "HOMEWORK_ATTACHEMENT");
            resCategorys.add(category);
            jsonObject.add("resCategorys", resCategorys);


            // Saves the uploaded file as a homework attachment resource; on code 200 the indicator
            // is hidden and the first id in data becomes the audio's resource id.
            EduApi.instance().saveres(jsonObject)
                    .subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            onAudioSaveFailed();
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            if (jsonObject != null) {
                                final int code = jsonObject.get("code").getAsInt();
                                if (code == 200) {
                                    voicePro.setVisibility(View.GONE);
                                    JsonArray array = jsonObject.getAsJsonArray("data");
                                    final String resId = array.get(0).getAsString();//保存成功后返回的文件资源id
                                    // An id already in mResIds is not added again, and voiceid
                                    // keeps its old value.
                                    if(!mResIds.contains(resId)){//防止重复
                                        voiceid = resId;
                                        mResIds.add(voiceid);
                                    }
                                } else {
                                    // Any other code resets the audio state the same way as a
                                    // request error.
                                    onAudioSaveFailed();
                                }
                            } else {
                                Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Resets all audio state: hides the indicator and row and clears mAudioPath so checkParams no
     * longer sees audio; the user must record again.
     */
    private void onAudioSaveFailed() {
        voicePro.setVisibility(View.GONE);
        mRlAudioHomework.setVisibility(View.GONE);
        mAudioPath = null;
        Toast.makeText(mContext, "语音上传失败，请重新录制", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaved(String fileName, String Md5, String fileId) {

    }

    @Override
    public void onFailure(String errorMsg) {
        // Only shows a toast; no field is changed here.
        Toast.makeText(this, "文件上传失败~", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(double progress) {

    }

    /**
     * 发布作业
     */
    private void setHomework(){
        // The dialog cannot be cancelled by the user and is closed only by dismissDialog once the
        // request answers.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发布作业...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        JsonArray mResIdArrays = new JsonArray();
        // Copies every collected resource id, audio and pictures, into the attachment array.
        for (int i = 0;i<mResIds.size();i++){
            mResIdArrays.add(mResIds.get(i));
        }

        String content = mEtHomework.getText().toString().trim();

        JsonObject jsonObject = new JsonObject();
        JsonArray array = new JsonArray();
        array.add("APP");
        // Subject code and name come from the entry at mSubjectIndex, while the subject id comes
        // from mSubjectId; both are set together when the subject changes.
        HomeworkSubject homeworkSubject = mHomeworkSubjects.get(mSubjectIndex);
        jsonObject.addProperty("classId", mClassIdStr.toString());
        jsonObject.add("attachmentResids", mResIdArrays);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("subjectId", mSubjectId);
        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("isOpen", 1);
        // Notification types always contain only "APP".
        jsonObject.add("notificationTypes", array);
        jsonObject.addProperty("feedbackType", feedbackType);
        jsonObject.addProperty("subjectCode", homeworkSubject.getSubjectCode());
        jsonObject.addProperty("subjectName", homeworkSubject.getSubjectName());
        EduApi.instance().setHomework(jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG,""+e.getMessage());
                        dismissDialog();
                        Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject != null){
                            String msg = jsonObject.get("msg").getAsString();
                            Log.i(TAG, "onResponse: " + jsonObject.toString());
                            int code = jsonObject.get("code").getAsInt();
                            // On success a UPDATE_HOMEWORK_FEEDBACK event is posted through
                            // EventBus and the screen closes; otherwise the server's msg is shown
                            // and the screen stays so the user can publish again.
                            if (code == 200){
                                //通知界面刷新
                                EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_HOMEWORK_FEEDBACK);
                                dismissDialog();
                                finish();
                            }else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }
                        }else{
                            dismissDialog();
                            Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Clears the presenter before the activity is torn down.
        mPresenter.clear();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each radio button to the feedbackType string sent by setHomework; unknown ids leave
        // the current value.
        switch (i){
            case R.id.rbNo :
                feedbackType = "NONE";
                break;
            case R.id.rbText :
                feedbackType = "TEXT";
                break;
            case R.id.rbImage :
                feedbackType = "IMAGE";
                break;
            case R.id.rbAudio :
                feedbackType = "AUDIO";
                break;
            case R.id.rbVideo :
                feedbackType = "VIDEO";
                break;
            default:
                break;
        }

        Log.i(TAG, "onCheckedChanged: feedbackType=" + feedbackType);
    }


    //权限申请回调===========================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限申请反馈
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing runs after a grant, so the user taps the recording or picture button again to
     * continue.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials are handed to PermissionsMgr with the request code and an empty message.
        PermissionsMgr.onPermissionsDenied(this,requestCode,perms,"");
    }

}
