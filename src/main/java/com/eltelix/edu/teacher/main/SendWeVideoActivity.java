/*
 * Screen where a teacher publishes a short video to one or more classes. On creation it reads the
 * user, school and class list from the application object, shows the video passed in the intent,
 * and starts uploading that file on a background pool. The upload listener stores the server's
 * file id, name and MD5 once the upload finishes. Pressing send checks the form and the upload
 * state, then builds a JSON body from the upload result, the form text and the checked classes,
 * and posts it with Volley. Playback, full-screen rotation, picture picking and runtime permission
 * results are handled by callbacks that share the same view and path fields.
 */
package com.eltelix.edu.teacher.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.homework.ClassItem;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.adapter.SelectClassAdapter;
import com.eltelix.edu.teacher.main.adapter.SendCommentAdapter;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.ViewUtil;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;
import com.eltelix.edu.teacher.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 类描述：发布微视频
 */
public class SendWeVideoActivity extends BaseFragmentActivity implements View.OnClickListener,
        SendCommentAdapter.callBack, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SendWeVideoActivity";

    /**
     * Request code passed to the image selector; onActivityResult matches on it to merge the
     * picked picture paths.
     */
    private static final int PICTURE_SELECT_CODE = 50;
    /**
     * Request code used when starting WeVideoRecordActivity; onActivityResult reads the recorded
     * file path and thumbnail back under this code.
     */
    private static final int RECORDER_VIDEO= 000;

    private ImageButton chat_title_back;
    private TextView  chat_title_send;
    private RelativeLayout send_comment_image_rl;
    private RelativeLayout send_comment_video_rl;
    private EditText send_comment_text;
    /**
     * Paths of pictures picked so far; new picks are merged into it without duplicates, and
     * removeData shrinks it by position.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();

    private GridView send_comment_imagegrid;
    private SendCommentAdapter sendCommentAdapter;

    private FrameLayout player_fl;

    private ImageView sendcomment_video_removes;

    private RelativeLayout chat_msg_lv;

    /**
     * Keyed by picture path; removeData drops an entry when its picture is removed.
     */
    private Map<String,String> attach_id = new HashMap<>();
    private String videourl = null;
    private String contentVideourl = null;
    private RelativeLayout chat_footer_rl;

    /**
     * Replaced in initView by the "topicName" intent extra, which may be null if the caller did
     * not supply it.
     */
    private String topicName = "#新年新气象#";

    private ListView lvSelectClass;
    private TextView tvSelectAll;

    private UserBean userBean;
    private String schoolId;
    private String schoolName;
    private TextView mVideoUploadProg;
    /**
     * Local path of the current video. It starts as null, is set from the passed or recorded
     * video, and is set to "" when the user removes the video; the send check and the upload retry
     * both read it.
     */
    private String filePath; //录像路径

    private EditText titleEt;

    private SuperVideoPlayer mSuperVideoPlayer;
    private View mPlayBtnView;//播放按钮

    /**
     * Stays null until an upload succeeds and is cleared again when the video is removed, so the
     * send button refuses to post while it is null.
     */
    private String fileId;//文件ID
    private String fileName;//文件名
    private String fileMD5;//文件md5值

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .build();
    private DialogHelper dialogHelper;

    private List<ClassItem> classList = new ArrayList<>();
    private SelectClassAdapter classAdapter;
    /**
     * Class id mapped to that class's subjects keyed by subject code; filled by getClassNameAndId
     * and read by sendWeibo to work out the shared subject.
     */
    private HashMap<String, HashMap<String, SubjectItem>> mClassSubjectMap;
    private EventBus eventBus;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendcomment);
        eventBus = EventBus.getDefault();
        // Registration lets onEventMainThread receive WeVideoEntity events; onDestroy unregisters
        // so events stop reaching a finished screen.
        eventBus.register(this);
        //初始化控件
        initView();
    }

    /**
     * Order matters: the class adapter and the no-data view are set up before getClassNameAndId
     * runs, so its empty-list hint has a view to write into. loadVideo runs last because it needs
     * the player, the frame and the remove button to be found already.
     */
    private void initView() {
        // 获取用户信息
        userBean = EleduApplication.getInstance().getUserBean();
        schoolId = EleduApplication.getInstance().getCurrentSelectSchoolId();
        schoolName = EleduApplication.getInstance().getCurrentSelectSchoolName();
        dialogHelper = new DialogHelper(this);

        // A missing extra leaves topicName null, replacing the field's initial value.
        topicName = getIntent().getStringExtra("topicName");

        chat_msg_lv = (RelativeLayout) findViewById(R.id.chat_msg_lv);
        chat_title_back = (ImageButton) findViewById(R.id.chat_title_back);
        chat_title_send = (TextView) findViewById(R.id.chat_title_send);
        lvSelectClass = (ListView) findViewById(R.id.lv_select_class);
        classAdapter = new SelectClassAdapter(this, classList);
        // Builds the empty-state view for the class list; clicking it calls getClassNameAndId
        // again.
        setNoData();
        lvSelectClass.setAdapter(classAdapter);
        getClassNameAndId();
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(this);
        send_comment_image_rl = (RelativeLayout) findViewById(R.id.send_comment_image_rl);
        send_comment_video_rl = (RelativeLayout) findViewById(R.id.send_comment_video_rl);
        sendcomment_video_removes = (ImageView) findViewById(R.id.sendcomment_video_removes);
        send_comment_text = (EditText) findViewById(R.id.send_comment_text);
        player_fl = (FrameLayout) findViewById(R.id.player_fl);

        titleEt= (EditText) findViewById(R.id.we_video_title_et);
        mVideoUploadProg = (TextView) findViewById(R.id.video_upload_progress);
        mVideoUploadProg.setOnClickListener(this);
        mVideoUploadProg.setEnabled(false);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chat_msg_lv.setOnClickListener(this);
        chat_title_back.setOnClickListener(this);
        chat_title_send.setOnClickListener(this);
        send_comment_image_rl.setVisibility(View.GONE);
        send_comment_video_rl.setVisibility(View.GONE);
        send_comment_video_rl.setOnClickListener(this);

        send_comment_imagegrid = (GridView) findViewById(R.id.send_comment_imagegrid);

        sendCommentAdapter = new SendCommentAdapter(this);
        send_comment_imagegrid.setAdapter(sendCommentAdapter);

        sendcomment_video_removes.setOnClickListener(this);
        player_fl.setOnClickListener(this);

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);
        mPlayBtnView.setOnClickListener(this);

        //播放器的回调方法
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
        chat_footer_rl = (RelativeLayout) findViewById(R.id.chat_footer_rl);

        //加载传入的视频
        WeVideoEntity weVideoEntity = (WeVideoEntity) getIntent().getSerializableExtra("WeVideoEntity");
        loadVideo(weVideoEntity);
    }

    /**
     * The click handler on the empty view lets the user retry loading classes after the
     * application's class data has arrived.
     */
    private void setNoData() {
        noDataView = ViewUtil.setNoData(this, lvSelectClass, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getClassNameAndId();
            }
        });
    }

    private void setNoDataHintAndResId(String hint,int resId) {
        ViewUtil.setNoDataTextAndResId(noDataView, hint, resId);
    }

    /**
     * Turns the application's class JSON into ClassItem rows and the per-class subject map. Only
     * the first class starts checked. A row that throws JSONException is skipped, so the rows
     * before and after it are still added. A null or empty array shows the "no class info" hint
     * instead.
     */
    private void getClassNameAndId() {

        JSONArray jsonArray = EleduApplication.getInstance().getSchoolAndClassJsonObject();
        mClassSubjectMap = new HashMap<>();
        if(jsonArray!=null && jsonArray.length()>0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ClassItem classItem = new ClassItem();
                    String class_id = jsonObject.optString("class_id");
                    classItem.setClassId(class_id);
                    classItem.setClassName(jsonObject.optString("name"));

                    JSONArray teach_subject = jsonObject.optJSONArray("teach_subject");
                    HashMap<String, SubjectItem> hashMap = new HashMap<>();
                    // A class with no teach_subject array gets an empty subject map rather than
                    // none, so sendWeibo can still look it up by id.
                    for (int j = 0; teach_subject != null && j < teach_subject.length(); j++) {
                        JSONObject subObj = teach_subject.getJSONObject(j);
                        SubjectItem subjectItem = new SubjectItem();
                        subjectItem.code = subObj.optString("subject_code");
                        subjectItem.name = subObj.optString("subject_name");
                        // Keyed by subject code, so a repeated code within one class keeps only
                        // the last entry.
                        hashMap.put(subjectItem.code, subjectItem);
                    }
                    mClassSubjectMap.put(class_id, hashMap);

                    if (i == 0) {
                        classItem.setChecked(true);
                    } else {
                        classItem.setChecked(false);
                    }
                    classList.add(classItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            classAdapter.notifyDataSetChanged();
        }
        else {
            setNoDataHintAndResId("暂无班级信息",R.drawable.no_infos_response);
        }

    }

    /**
     * 点击图片按钮后执行方法 调用系统相册
     */
    public void selectPhoto() {
        // Opens the selector only when PermissionsMgr reports the permissions under request code
        // 400 are held; otherwise the permission result arrives through the EasyPermissions
        // callbacks at the end of the class.
        if (PermissionsMgr.checkCameraExtra(this, 400)) {
            MultiImageSelectorActivity.startSelect(this, PICTURE_SELECT_CODE, 9, 1, true);
        }
    }

    /**
     * EventBus calls this on the main thread for every posted WeVideoEntity, following its
     * onEventMainThread naming rule. It runs the same steps as loadVideo: show the thumbnail,
     * close any player, record the path and start the upload.
     */
    public void onEventMainThread(WeVideoEntity mWeVideoEntity) {

        byte[] bytes = mWeVideoEntity.getThumb();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Drawable drawable = new BitmapDrawable(bitmap);
        player_fl.setBackgroundDrawable(drawable);
        player_fl.setVisibility(View.VISIBLE);

        // True for null as well as for any non-empty path, so on first load the player is always
        // closed and hidden before the new thumbnail shows.
        if(!"".equals(filePath)){
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
        }
        sendcomment_video_removes.setVisibility(View.VISIBLE);

        filePath = mWeVideoEntity.getPath().trim();
        send_comment_image_rl.setVisibility(View.GONE);
        //上传录像文件
        File file = new File(filePath);
        // The upload runs on the shared thread pool; its progress and result come back through
        // listener, which fills fileId on success.
        ThreadPoolManager.getInstance().addAsyncTask(new BaseFileUploadRunnable(file, true, listener));
    }

    /**
     * Shows the passed video's thumbnail as the frame background, hides the picture area and
     * immediately uploads the file at the trimmed path. Sending stays blocked until
     * listener.onSuccess sets fileId.
     */
    private void loadVideo(WeVideoEntity mWeVideoEntity){
        byte[] bytes = mWeVideoEntity.getThumb();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Drawable drawable = new BitmapDrawable(bitmap);
        player_fl.setBackgroundDrawable(drawable);
        player_fl.setVisibility(View.VISIBLE);

        if(!"".equals(filePath)){
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
        }
        sendcomment_video_removes.setVisibility(View.VISIBLE);

        filePath = mWeVideoEntity.getPath().trim();
        send_comment_image_rl.setVisibility(View.GONE);
        //上传录像文件
        File file = new File(filePath);
        ThreadPoolManager.getInstance().addAsyncTask(new BaseFileUploadRunnable(file, true, listener));
    }

    /**
     * Upload callbacks that update the progress label. Only onSuccess stores the file id, name and
     * MD5 that sendWeibo submits. onFailure turns the label into a clickable retry, handled in
     * onClick.
     */
    ProgressActionCallbackListener listener = new ProgressActionCallbackListener() {
        @Override
        public void onSuccess(String fileName, String Md5, String fileId) {
            mVideoUploadProg.setText("上传：100%");
            // The label is hidden on success, so the "100%" text is never left showing.
            mVideoUploadProg.setVisibility(View.GONE);
            SendWeVideoActivity.this.fileId = fileId;
            SendWeVideoActivity.this.fileName = fileName;
            SendWeVideoActivity.this.fileMD5 = Md5;

        }

        @Override
        public void onSaved(String fileName, String Md5, String fileId) {

        }

        @Override
        public void onFailure(String errorMsg) {
            mVideoUploadProg.setText("上传失败，点击请重新上传");
            // Enabling the label is what lets a click on it restart the upload, because initView
            // registered it as a click target while disabled.
            mVideoUploadProg.setEnabled(true);
        }

        @Override
        public void onProgress(double progress) {

            // The cast truncates toward zero, so a progress of 42.7 is shown as "上传：42%".
            int p = (int) progress;
            mVideoUploadProg.setText("上传：" + p + "%");
        }
    };

    //主要用于处理消息的
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 0 is Activity.RESULT_CANCELED; the method returns before reaching
        // super.onActivityResult in that case.
        if (0 == resultCode) {
            return;
        }

        if (requestCode == PICTURE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                //获取select_result参数
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                for (int m=0; m<paths.size(); m++ ){
                    for (int n=0;n<mSelectPath.size();n++){
                        if(paths.get(m).equals(mSelectPath.get(n))){
                            paths.remove(m);
                            m--;
                            break;
                        }
                    }
                }
                mSelectPath.addAll(paths);
                sendCommentAdapter.setData(mSelectPath);
                send_comment_imagegrid.setVisibility(View.VISIBLE);
                send_comment_video_rl.setVisibility(View.GONE);
            }
        } else if (requestCode == RECORDER_VIDEO && data != null) {
                String videoFileName = data.getStringExtra("videoFileName");
                String scaleImageName = data.getStringExtra("scaleImageName");
                String path = data.getStringExtra("filePath");
                byte[] bytes = data.getByteArrayExtra("bitmap");
               StringBuilder sb = new StringBuilder();
                Log.d("SendCommentActivity","-------------------------------filePaht="+sb);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Drawable drawable = new BitmapDrawable(bitmap);
                player_fl.setBackgroundDrawable(drawable);
                player_fl.setVisibility(View.VISIBLE);

                // Closes any running playback and shows the play button again so the new recording
                // can be played from the start.
                if(!"".equals(filePath)){
                    mSuperVideoPlayer.close();
                    mPlayBtnView.setVisibility(View.VISIBLE);
                    mSuperVideoPlayer.setVisibility(View.GONE);
                }
                sendcomment_video_removes.setVisibility(View.VISIBLE);

                filePath = path.trim();
                send_comment_image_rl.setVisibility(View.GONE);
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交服务器，微视频数据
     *
     */
    private void sendWeibo() {

        dialogHelper.showProgressDialog("数据提交中...");

        // 封装提交数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("srcFileId", fileId);
            jsonObject.put("srcFileMd5", fileMD5);
            jsonObject.put("srcFileName", fileName);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // filePath carries today's date as yyyy-MM-dd, not the local video path, and
            // filePathName is the MD5 plus ".mp4".
            jsonObject.put("filePath", sdf.format(new Date()));
            jsonObject.put("fileSuffix", ".mp4");
            jsonObject.put("filePathName", fileMD5 + ".mp4");
            jsonObject.put("title", titleEt.getText());
            jsonObject.put("description", send_comment_text.getText());
            jsonObject.put("originalPrice", 0);
            jsonObject.put("discountPrice", 0);
            jsonObject.put("integral", 0);
            jsonObject.put("createUserId", userBean.getId());
            jsonObject.put("createUserName", userBean.getUserName());
            jsonObject.put("copyright", 1);
            jsonObject.put("orgId", schoolId);
            jsonObject.put("orgName", schoolName);

            // Adds one CLASS share range per checked class. It also counts, per subject code, how
            // many checked classes teach that subject.
            JSONArray jsonArray = new JSONArray();
            HashMap<String, SubjectItem> subjectMap = new HashMap<>();
            int selectedClass = 0;
            for(int i = 0; i < classList.size(); i++) {
                if(classList.get(i).isChecked()) {
                    ++selectedClass;
                    JSONObject shareRanges = new JSONObject();
                    shareRanges.put("outsideRegion", 0);
                    shareRanges.put("shareRangeType", "CLASS");
                    shareRanges.put("school", schoolId);
                    shareRanges.put("schoolName", schoolName);
                    shareRanges.put("groupId", classList.get(i).getClassId());
                    shareRanges.put("groupName", classList.get(i).getClassName());
                    jsonArray.put(shareRanges);
                    Log.d("SendWeVideoActivity","submitted array"+i+"--->"+shareRanges.toString());
                    // 保存学科数量
                    HashMap<String, SubjectItem> map = mClassSubjectMap.get(classList.get(i).getClassId());
                    // The SubjectItem objects are the ones stored in mClassSubjectMap, so the
                    // count is reset to 1 when a code is first seen. That reset keeps counts from
                    // an earlier send from carrying over.
                    for (String key : map.keySet()) {
                        if(subjectMap.containsKey(key)) {
                            SubjectItem subjectItem = subjectMap.get(key);
                            ++subjectItem.count;
                        }
                        else {
                            map.get(key).count = 1;
                            subjectMap.put(key, map.get(key));
                        }
                    }
                }
            }
            JSONArray jsonArray2 = new JSONArray();
            JSONObject resCategorys = new JSONObject();
            resCategorys.put("category", "SMALLCLASS");
            // 只保留所有选中班级共有的学科
            List<SubjectItem> subjectItems = new ArrayList<>();
            for(SubjectItem subjectItem : subjectMap.values()) {
                if(selectedClass == 0 || subjectItem.count == selectedClass) {
                    subjectItems.add(subjectItem);
                }
            }
            // The subject is written only when exactly one shared subject remains; with none or
            // several, the category carries no subject fields.
            if(subjectItems.size() == 1) {
                resCategorys.put("subject", subjectItems.get(0).code);
                resCategorys.put("subjectName", subjectItems.get(0).name);
            }
            jsonArray2.put(resCategorys);
            jsonObject.put("shareRanges", jsonArray);
            jsonObject.put("resCategorys", jsonArray2);
            jsonObject.put("resFrom", "phone");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("JsonObjectRequest", "-----------------------jsonObject.toString()=" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EduURLConstant.SEND_WE_VIDEO, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("JsonObjectRequest", "-----------------------response.toString()=" + response.toString());

                        dialogHelper.dismissProgressDialog();

                        // Only code 200 counts as success; it broadcasts SEND_WEVIDEO_SUCCESS on
                        // the default EventBus and closes the screen. Any other code, or a Volley
                        // error, shows a failure toast and keeps the form for another try.
                        int code = JsonUtil.getIntValue(response, "code", "-1");
                        if (code == 200) {
                            EventBus.getDefault().post(EduURLConstant.COMMANDS.SEND_WEVIDEO_SUCCESS);
                            finish();
                        } else {
                           dialogHelper.toast(("提交失败"), 0);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("JsonObjectRequest", "--------------------------arg0.toString()="+arg0.toString());
                dialogHelper.dismissProgressDialog();
                dialogHelper.toast(("提交失败"), 0);
            }
        });
        // Caching is turned off so each POST reaches the server, and the resFrom header repeats
        // the body's "phone" value.
        jsonObjectRequest.setShouldCache(false);
        HashMap<String,String> headers = new HashMap<>();
        headers.put("resFrom","phone");
        jsonObjectRequest.setHeaders(headers);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_msg_lv:
                Log.e("chat_msg_lv","-----------------------chat_msg_lv");
                send_comment_text.requestFocus();
                // Focuses the description field and toggles the soft keyboard, so a tap on this
                // area either shows or hides it.
                InputMethodManager imm = (InputMethodManager) send_comment_text.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);//调用默认输入法
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.chat_title_back:
                finish();
                break;
            case R.id.play_btn:
               // Plays the local file at filePath as a single-entry video list. The remove button
               // is hidden while playing and shown again by onCloseVideo.
               mPlayBtnView.setVisibility(View.GONE);
                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                mSuperVideoPlayer.setAutoHideController(false);
                //播放多个视频
                Video video = new Video();
                VideoUrl videoUrl = new VideoUrl();
                videoUrl.setFormatUrl(filePath);
                ArrayList<VideoUrl> urlList = new ArrayList<>();
                urlList.add(videoUrl);
                video.setVideoUrl(urlList);
                ArrayList<Video> videoList = new ArrayList<>();
                videoList.add(video);

                mSuperVideoPlayer.loadMultipleVideo(videoList, 0, 0, 0);

                sendcomment_video_removes.setVisibility(View.GONE);
                break;
            case R.id.video_upload_progress:
                // Clicking works only after onFailure enables the label. It is disabled again here
                // so the retry can't be started twice, then the same file is re-uploaded with the
                // same listener.
                mVideoUploadProg.setEnabled(false);
                File file = new File(filePath);
                ThreadPoolManager.getInstance().addAsyncTask(new BaseFileUploadRunnable(file, true, listener));
                break;
            case R.id.sendcomment_video_removes:
                // Clearing filePath to "" and fileId to null makes the send button stop at the
                // "record a video" check until a new video is recorded.
                filePath = "";
                fileId = null;
                videourl=null;
                contentVideourl = null;
                send_comment_video_rl.setVisibility(View.VISIBLE);
                player_fl.setVisibility(View.GONE);
                sendcomment_video_removes.setVisibility(View.GONE);

                break;
            case R.id.tv_select_all:
                // Checks every class and has no unselect counterpart; individual unchecking is
                // left to the class adapter.
                for(int i=0; i<classList.size(); i++) {
                    classList.get(i).setChecked(true);
                }
                classAdapter.notifyDataSetChanged();
                break;
            case R.id.send_comment_image_rl:
                selectPhoto();
                break;
            case R.id.send_comment_video_rl:
                // The recorder opens only when PermissionsMgr reports the camera, audio and
                // storage permissions under request code 600 are held.
                if (PermissionsMgr.checkCameraAudioExtra(this, 600)) {
                    Intent intent = new Intent(this, WeVideoRecordActivity.class);
                    startActivityForResult(intent, RECORDER_VIDEO);
                }
                break;
            case R.id.chat_title_send:

                // Checks run in a fixed order: title, description, video path, class list, then
                // upload finished. The first failure shows its toast and stops, so sendWeibo only
                // runs with a non-null fileId.
                if(titleEt.getText() == null || 0 >= titleEt.getText().length()) {
                    dialogHelper.toast( "请填写标题", 0);
                    break;
                }

                if(send_comment_text.getText() == null || 0 >= send_comment_text.getText().length()) {
                    dialogHelper.toast( "请填写内容", 0);
                    break;
                }

                if(StringUtils.isEmpty(filePath)) {
                    dialogHelper.toast( "请录制视频", 0);
                    break;
                }

                if(classList.size() == 0) {
                    dialogHelper.toast( "暂无班级信息，请稍后再试！", 0);
                    break;
                }

                if(fileId == null) {
                    dialogHelper.toast( "视频上传中，请稍候。", 0);
                    break;
                }

                sendWeibo();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void removeData(int position, String path) {
        mSelectPath.remove(position);
        attach_id.remove(path);
        sendCommentAdapter.notifyDataSetChanged();
        if(mSelectPath.size()==0){
            send_comment_video_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isHaveContent() {

    }

    /**
     * 视频播放回调
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        /**
         * 关闭视频的回调
         */
        @Override
        public void onCloseVideo() {
            // Stops playback, brings back the play and remove buttons, and returns the screen to
            // portrait if the player had switched to landscape.
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            sendcomment_video_removes.setVisibility(View.VISIBLE);
            resetPageToPortrait();
        }

        /**
         * 切换横竖屏的回调
         */
        @Override
        public void onSwitchPageType() {
            // Toggles between landscape with the expanded controller and portrait with the shrunk
            // controller, based on the orientation this activity last requested.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换到竖屏
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换到横屏
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        /**
         * 播放完成回调
         */
        @Override
        public void onPlayFinish() {

        }
    };

    /**
     * Acts only when landscape was requested, so closing a video already in portrait leaves the
     * orientation request alone.
     */
    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer != null) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                this.getWindow().getDecorView().invalidate();
                float height = DensityUtil.getWidthInPx(this);
                float width = DensityUtil.getHeightInPx(this);
                Log.i("-ORIENTATION_LANDSCAPE-", "" + height + width);
                mSuperVideoPlayer.getLayoutParams().height = (int) width;
                mSuperVideoPlayer.getLayoutParams().width = (int) height;

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attr = this.getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().setAttributes(attr);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.dip2px(this, 200.f);
                Log.i("-ORIENTATION_PORTRAIT-", "" + height + width);

                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;

            }
        }
    }

    /**
     * Per-class subject entry; count is used only by sendWeibo to tally how many checked classes
     * share the code.
     */
    class SubjectItem {
        String code;
        String name;
        int count = 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Hands denied permissions to PermissionsMgr with the request code (400 for pictures, 600
        // for recording) and an empty message.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }
}
