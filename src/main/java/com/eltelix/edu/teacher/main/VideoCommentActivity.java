/*
 * Lets a user post a comment on a course as text, a picture, a voice recording or a recorded
 * video; the mode comes from the "contentType" intent extra. Each attachment is uploaded as soon
 * as it is picked or recorded: uploadMediaContent stores the server's comment id in mCommentId,
 * and for pictures and videos then chains uploadMediaThumb with the thumbnail bytes in mThumbByte.
 * The post button runs checkParams, which refuses until that id exists in non-text modes, then
 * sends the save request through saveReply. The upload label doubles as a retry button, and
 * isThumb decides whether a retry resends the content or only the thumbnail.
 */
package com.eltelix.edu.teacher.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordImageView;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.http.ProgressRequestListener;
import com.eltelix.edu.teacher.main.entity.WeVideoEntity;
import com.eltelix.edu.teacher.main.ui.QZListView;
import com.eltelix.edu.teacher.main.util.FormatTools;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.util.AudioEngineer;
import com.eltelix.edu.teacher.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description:  发表回复
 */
public class VideoCommentActivity extends BaseFragmentActivity implements View.OnClickListener, AudioRecordImageView.AudioFinishRecorderListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code given to MultiImageSelectorActivity and matched in onActivityResult to read the
     * chosen picture.
     */
    public static final int SELECT_PICTURE_CODE = 10;
    /**
     * Request code for WeVideoRecordActivity, matched in onActivityResult to pick up the recorded
     * video.
     */
    private static final int RECORDER_VIDEO = 40;
    private static final String TAG = VideoCommentActivity.class.getSimpleName().toString();
    /**
     * Stays -1 when the "contentType" extra matches none of the four strings, in which case no
     * case of the switches in navigateTo and checkParams applies.
     */
    private int contentType = -1;
    private String courseId;
    /**
     * Raw mode string from the intent; besides choosing contentType it is sent unchanged as
     * "contentType" in the save request.
     */
    private String mContentType;
    private MyAudioItemAdapter mAdapter;
    private ImageView add_picture;
    private EditText etComment;
    /**
     * Created lazily in onFinished and shared by reference with mAdapter, so edits here show up
     * after notifyDataSetChanged. It is cleared before each add, so it holds at most one
     * recording.
     */
    private List<AudioItem> mAudioPaths;
    private FrameLayout flAudio;
    private FrameLayout mFlVideo;
    private DialogHelper dialogHelper;
    private ImageView mImageView;
    /**
     * Path of the chosen picture; reset to null when the picture fails to load or is deleted, and
     * checkParams treats null or empty as no picture.
     */
    private String mImgPath;
    private View mBtnImgDelete;
    /**
     * Integer codes that initView maps the ContentType strings to; the rest of the class branches
     * on these.
     */
    private static class ContentTypeCode {
        private static final int TEXT = 0;
        private static final int IMAGE = 1;
        private static final int AUDIO = 2;
        private static final int VIDEO = 3;
    }

    /**
     * Values a caller puts in the "contentType" extra; the same string is echoed to the server.
     */
    public static class ContentType {
        public static final String TEXT = "TEXT";
        public static final String IMAGE = "IMAGE";
        public static final String AUDIO = "AUDIO";
        public static final String VIDEO = "VIDEO";
    }
    /**
     * Animation of the last tapped recording row, kept so onStop can stop it together with the
     * player.
     */
    private AnimationDrawable ad;
    private QZListView mQzListView;
    /**
     * Upload progress label bound per mode in initView. It shows the percentage while uploading
     * and, after a failure, becomes the tap target for a retry.
     */
    private TextView mVideoUploadProg;
    /**
     * True when the content upload succeeded but the thumbnail upload failed; the retry click then
     * resends only the thumbnail, and a new content upload clears it.
     */
    private boolean isThumb;
    /**
     * Single player shared by all rows; released before each new playback and in onDestroy so two
     * recordings never play at once.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Encoded thumbnail sent by uploadMediaThumb. It comes from the 200x200 picture load or from
     * the recorded video's thumbnail.
     */
    private byte[] mThumbByte;
    private Context mContext;
    /**
     * Server id returned by the content upload and echoed as "id" when saving. Each new upload
     * clears it first, so posting is refused until that upload succeeds.
     */
    private String mCommentId;
    /**
     * Recorded video returned by WeVideoRecordActivity; null when nothing is recorded or the video
     * was deleted.
     */
    private WeVideoEntity mWeVideoEntity;
    private String mContent;
    private SuperVideoPlayer mSuperVideoPlayer;
    private ImageView ivVideoDelete;
    /**
     * Player callbacks: closing the player brings back the play button and delete icon and
     * restores portrait, and the switch button toggles between portrait with SHRINK and landscape
     * with EXPAND.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            ivVideoDelete.setVisibility(View.VISIBLE);
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Toggles on the requested orientation, not the current one; onConfigurationChanged
            // then resizes the player for the new orientation.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {

        }
    };
    private View mPlayBtnView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        getSupportActionBar();
        mContext = this;
        TextView title = (TextView)findViewById(R.id.txt_title_name);
        title.setText(getResources().getString(R.string.post_comment));
        mImageView = (ImageView) findViewById(R.id.image);
        mBtnImgDelete = findViewById(R.id.img_delete);
        mBtnImgDelete.setOnClickListener(this);
        initView();
    }

    /**
     * Reads the intent extras, binds the views and sets up the chosen mode; it must run after
     * setContentView because every lookup goes through findViewById.
     */
    private void initView(){
        dialogHelper = new DialogHelper(this);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        mContentType = intent.getStringExtra("contentType");

        TextView tvFeedbackType = (TextView) findViewById(R.id.tvFeedbackType);
        ImageView ivFeedbackType = (ImageView) findViewById(R.id.ivFeedbackType);
        LinearLayout llFooterBar = (LinearLayout) findViewById(R.id.llFooterBar);
        mQzListView = (QZListView) findViewById(R.id.mListView);
        mFlVideo = (FrameLayout) findViewById(R.id.flVideo);
        etComment = (EditText) findViewById(R.id.etFeedback);
        add_picture = (ImageView) findViewById(R.id.image);
        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);
        mPlayBtnView.setOnClickListener(this);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
        add_picture.setOnClickListener(this);
        etComment.setHint(getResources().getString(R.string.say_something));

        // Example: an extra of "AUDIO" sets contentType to 2, binds audio_upload_progress as the
        // label and binds flAudio for the recording panel.
        if(ContentType.TEXT.equals(mContentType)){
            contentType = ContentTypeCode.TEXT;
            tvFeedbackType.setText(getResources().getString(R.string.text));
            ivFeedbackType.setVisibility(View.INVISIBLE);
            // TEXT mode uploads nothing but still binds a label, so the listener setup after the
            // branches has a view to attach to.
            mVideoUploadProg = (TextView) findViewById(R.id.image_upload_progress);
        }else if(ContentType.IMAGE.equals(mContentType)){
            contentType = ContentTypeCode.IMAGE;
            tvFeedbackType.setText(getResources().getString(R.string.image));
            ivFeedbackType.setImageResource(R.drawable.ic_camera);
            findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
            mVideoUploadProg = (TextView) findViewById(R.id.image_upload_progress);
        }else if(ContentType.AUDIO.equals(mContentType)){
            contentType = ContentTypeCode.AUDIO;
            tvFeedbackType.setText(getResources().getString(R.string.audio));
            ivFeedbackType.setImageResource(R.drawable.btn_record);
            mVideoUploadProg = (TextView) findViewById(R.id.audio_upload_progress);
            // flAudio is bound only in AUDIO mode, which is the only mode whose recorder callback
            // and row delete use it.
            flAudio = (FrameLayout) findViewById(R.id.flAudio);
        }else if(ContentType.VIDEO.equals(mContentType)){
            contentType = ContentTypeCode.VIDEO;
            tvFeedbackType.setText(getResources().getString(R.string.video));
            ivFeedbackType.setImageResource(R.drawable.ic_video);
            mVideoUploadProg = (TextView) findViewById(R.id.video_upload_progress);
        }
        mVideoUploadProg.setOnClickListener(this);
        llFooterBar.setOnClickListener(this);
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setText(getResources().getString(R.string.post));
        btnRight.setOnClickListener(this);
        ivVideoDelete = (ImageView) findViewById(R.id.ivVideoDelete);
        ivVideoDelete.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the picture slot opens the selector for a single picture (count 1), but only
            // when the permission check with request code 400 returns true.
            case R.id.image:
                if (PermissionsMgr.checkCameraExtra(this, 400)) {
                    // 打开
                    MultiImageSelectorActivity.startSelect(this, SELECT_PICTURE_CODE, 1, 0, true);
                }
                break;
            case R.id.txt_title_back:
                this.finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
            case R.id.llFooterBar:
                // The footer bar opens the picker or recorder that matches the mode; see
                // navigateTo.
                navigateTo();
                break;
            case R.id.img_delete:
                // Clearing mCommentId together with the path means a later post in IMAGE mode
                // reports missing content instead of saving the old upload.
                mImageView.setImageResource(R.drawable.add_picture);
                mBtnImgDelete.setVisibility(View.GONE);
                mImgPath = null;
                mCommentId = null;
                break;
            case R.id.play_btn:
                // Builds a one-entry video list from the recorded file path and plays it inline.
                // The delete icon is hidden while playing and comes back in onCloseVideo.
                mPlayBtnView.setVisibility(View.GONE);
                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                mSuperVideoPlayer.setAutoHideController(false);

                Video video = new Video();
                VideoUrl videoUrl1 = new VideoUrl();
                videoUrl1.setFormatUrl(mWeVideoEntity.getPath());
                ArrayList<VideoUrl> list1 = new ArrayList<>();
                list1.add(videoUrl1);
                video.setVideoUrl(list1);
                ArrayList<Video> videolist = new ArrayList<Video>();
                videolist.add(video);
                mSuperVideoPlayer.loadMultipleVideo(videolist, 0, 0, 0);
                ivVideoDelete.setVisibility(View.GONE);
                break;
            // Each content type binds its own progress view, so all three ids share this case.
            case R.id.image_upload_progress:
            case R.id.audio_upload_progress:
            case R.id.video_upload_progress:
                // Disabled so repeated taps cannot start overlapping uploads; only the failure
                // handlers enable it again.
                mVideoUploadProg.setEnabled(false);
                // After a thumbnail failure the content is already stored under mCommentId, so
                // only the thumbnail is resent. Otherwise the whole file is uploaded again.
                if (isThumb) {
                    uploadMediaThumb(mThumbByte);
                } else if (contentType == ContentTypeCode.IMAGE) {
                    if (mImgPath != null) {
                        uploadMediaContent(mImgPath);
                    }
                } else if (contentType == ContentTypeCode.AUDIO) {
                    // AUDIO mode retries the first recording, which is the only one the list
                    // holds.
                    uploadMediaContent(mAudioPaths.get(0).getPath());
                } else {
                    uploadMediaContent(mWeVideoEntity.getPath());
                }
                break;
            case R.id.ivVideoDelete:
                // mCommentId is left unchanged, but with mWeVideoEntity null checkParams reports
                // missing content in VIDEO mode.
                mWeVideoEntity = null;
                mThumbByte = null;
                mFlVideo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Validates and then posts the comment. Example: in AUDIO mode with a recording whose upload
     * is still running, isHasContent is true but mCommentId is null, so the "uploading" toast
     * appears and nothing is sent.
     */
    private void checkParams(){
        boolean isHasText = false;
        if(etComment.getText().toString().trim().length() > 0){
            isHasText = true;
        }
        boolean isHasPicture = !TextUtils.isEmpty(mImgPath);
        boolean isHasAudio = mAudioPaths != null && mAudioPaths.size() > 0;
        boolean isHasVideo = mWeVideoEntity != null;
        // In TEXT mode the text is the content, and no upload gives it a comment id: the save
        // request creates the comment. Every other mode needs its uploaded picture, recording or
        // video.
        boolean isHasContent = isHasPicture || isHasAudio || isHasVideo || (contentType == ContentTypeCode.TEXT && isHasText);
        if(!isHasContent){
            Toast.makeText(mContext, getResources().getString(R.string.add_content_hint,
                    getResources().getString(R.string.vedio_comment)), Toast.LENGTH_SHORT).show();
        }else if(contentType != ContentTypeCode.TEXT && StringUtils.isEmpty(mCommentId)){
            Toast.makeText(mContext, getResources().getString(R.string.uploading), Toast.LENGTH_SHORT).show();
        }else {
            Log.i(TAG, "checkParams: "+ mContentType);
            showDialog();
            JsonObject jsonParam = new JsonObject();
            try {
                // Carries the id from the content or thumbnail upload, linking the saved comment
                // to the stored media.
                jsonParam.addProperty("id", mCommentId);
                jsonParam.addProperty("courseId", courseId);
                jsonParam.addProperty("playbackId", "");
                jsonParam.addProperty("lecturerUid", getIntent().getStringExtra("lecturerUid"));
                jsonParam.addProperty("lecturerName", getIntent().getStringExtra("lecturerName"));
                jsonParam.addProperty("commentUid", EleduApplication.getInstance().getUserBean().getId());
                jsonParam.addProperty("commentName", EleduApplication.getInstance().getUserBean().getRealName());
                // The selected class comes from an org.json object whose getString throws
                // JSONException. The catch below only logs it, so the properties after the failing
                // line are missing but the request is still sent.
                jsonParam.addProperty("commentClassId", EleduApplication.getInstance().getSelectClassJsonObject().getString("class_id"));
                jsonParam.addProperty("commentClassName", EleduApplication.getInstance().getSelectClassJsonObject().getString("name"));
                jsonParam.addProperty("contentType", mContentType);
                jsonParam.addProperty("textContent", etComment.getText().toString().trim());
                Gson gson = new Gson();
                switch (contentType) {
                    case ContentTypeCode.IMAGE:
                        if(isHasPicture){
                            File file = new File(mImgPath);
                            // The suffix is the text after the last dot, for example "rec_01.amr"
                            // gives "amr"; a name without a dot gives lastIndexOf -1, so the whole
                            // name is sent.
                            jsonParam.addProperty("mediaSuffix", file.getName().substring(file.getName().lastIndexOf(".") + 1));
                        }
                        break;
                    case ContentTypeCode.AUDIO:
                        Log.i(TAG, "checkParams: size="+mAudioPaths.size());
                        if (isHasAudio) {
                            File file = new File(mAudioPaths.get(0).getPath());
                            jsonParam.addProperty("mediaSuffix", file.getName().substring(file.getName().lastIndexOf(".") + 1));
                        }
                        break;
                    case ContentTypeCode.VIDEO:
                        if(isHasVideo){
                            File file = new File(mWeVideoEntity.getPath());
                            jsonParam.addProperty("mediaSuffix", file.getName().substring(file.getName().lastIndexOf(".") + 1));
                        }
                        break;

                }
                //跟踪设备
                jsonParam.addProperty("deviceType", "Android");
                // Device model string from android.os.Build, sent along with the fixed "Android"
                // type.
                jsonParam.addProperty("deviceName", android.os.Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent only on the branch where the progress dialog was just shown, so saveReply's
            // handlers are what dismiss it.
            saveReply(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/save", VideoCommentActivity.this, jsonParam);
        }

    }

    /**
     * 保存修改信息
     * @param url
     * @param context
     * @param jsonObject
     */
    public void saveReply(String url, final Context context, JsonObject jsonObject) {
        // Only a response with code 200 counts as success. The dialog is dismissed as successful,
        // and only once it has closed are the VIDEO_COMMENT command posted on EventBus and the
        // activity finished, so listeners refresh after the user sees the result.
        EduApi.instance().postJsonObjectObservable(url, jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A network or parse error only closes the dialog; the form keeps its content so
                // the user can post again.
                dismissDialog(false, null);
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject != null) {
                    // Reads "msg" before checking the code so the server's message can be shown on
                    // failure; both "msg" and "code" must be present in the response.
                    String msg = jsonObject.get("msg").getAsString();
                    if (jsonObject.get("code").getAsInt() == 200) {
                        dismissDialog(true, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                EventBus.getDefault().post(EduURLConstant.COMMANDS.VIDEO_COMMENT);
                                VideoCommentActivity.this.finish();
                            }
                        });
                    } else {
                        dismissDialog(false, null);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Guarded because the helper is created in initView; isSuccess and the listener go straight to
     * DialogHelper.
     */
    private void dismissDialog(boolean isSuccess, DialogInterface.OnDismissListener onDismissListener) {
        if (dialogHelper != null) {
            dialogHelper.dismissProgressDialog(isSuccess, onDismissListener);
        }
    }

    /**
     * Opens the source for the current mode, each behind a permission check with its own request
     * code (400 picture, 500 audio, 600 camera plus audio). These codes reach onPermissionsDenied
     * if the user refuses. TEXT mode has no case, so the footer does nothing there.
     */
    private void navigateTo(){
        switch (contentType){
            case ContentTypeCode.IMAGE:
                if (PermissionsMgr.checkCameraExtra(this, 400)) {
                    // 打开
                    MultiImageSelectorActivity.startSelect(this, SELECT_PICTURE_CODE, 1, 0, true);
                }
                break;
            case ContentTypeCode.AUDIO:
                if (PermissionsMgr.checkAudioExtra(this, 500)) {
                    AudioRecordDialog audioRecordDialog = new AudioRecordDialog(VideoCommentActivity.this);
                    audioRecordDialog.setAudioFinishRecorderListener(VideoCommentActivity.this);
                    audioRecordDialog.show();
                }
                break;
            case ContentTypeCode.VIDEO:
                if (PermissionsMgr.checkCameraAudioExtra(this, 600)) {
                    Intent intent = new Intent(mContext, WeVideoRecordActivity.class);
                    intent.putExtra("isForResult", true);
                    // isForResult asks the recorder to return its result, which arrives in
                    // onActivityResult under RECORDER_VIDEO.
                    startActivityForResult(intent, RECORDER_VIDEO);
                }
                break;
        }
    }

    @Override
    public void onFinished(float seconds, String filePath) {
        if(mAudioPaths == null){
            mAudioPaths = new ArrayList<>();
            // Created once, on the same list instance, so the clear and add below only need
            // notifyDataSetChanged to redraw.
            mAdapter = new MyAudioItemAdapter(mAudioPaths);
            mQzListView.setAdapter(mAdapter);
        }
        mAudioPaths.clear();
        mAudioPaths.add(new AudioItem(filePath, (int) seconds));
        mAdapter.notifyDataSetChanged();
        flAudio.setVisibility(View.VISIBLE);
        uploadMediaContent(filePath);
    }


    /**
     * Shows the recordings in mAudioPaths, each row with a delete button and tap-to-play, using
     * the activity's shared player and animation fields.
     */
    private class MyAudioItemAdapter extends BaseAdapter {
        private List<AudioItem> audios;

        public MyAudioItemAdapter(List<AudioItem> audios) {
            this.audios = audios;
        }

        @Override
        public int getCount() {
            return audios.size();
        }

        @Override
        public Object getItem(int i) {
            return audios.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and wired to the item at position i.
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.audio_feedback_item, viewGroup, false);
            LinearLayout ll_audio = (LinearLayout) view1.findViewById(R.id.ll_audio);
            ImageView ivAudioDelete = (ImageView) view1.findViewById(R.id.ivAudioDelete);
            ImageView ivAudio = (ImageView) view1.findViewById(R.id.ivAudio);
            TextView tvAudioTitle = (TextView) view1.findViewById(R.id.tvAudioTitle);
            AudioItem audioItem = audios.get(i);
            ivAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the item empties the list, so checkParams sees no audio; mCommentId
                    // is not cleared here.
                    audios.remove(i);
                    flAudio.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });

            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The voice animation is loaded fresh on each tap and stored in the activity
                    // field so onStop can stop it; completion swaps it back to the static icon.
                    ad = (AnimationDrawable) getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();
                    startPlayAudio(ad, audioItem, ivAudio);
                }
            });
            // Example: 12 seconds gives the audio label followed by 12"; a length of 0 shows the
            // label alone.
            if(audioItem.getSeconds() != 0){
                tvAudioTitle.setText(getResources().getString(R.string.audio) + audioItem.getSeconds() +"\"");
            }else{
                tvAudioTitle.setText(getResources().getString(R.string.audio));
            }
            return view1;
        }

        /**
         * The old player is released first on the calling thread, then the new one is created and
         * prepared on a worker thread because prepare and file setup block. The completion
         * callback posts back to the UI thread to stop the animation and reset the icon.
         */
        private void startPlayAudio(final AnimationDrawable ad, final AudioItem audioItem, final ImageView ivAudio) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Items created in onFinished use the two-argument constructor, which sets
                        // isOnLine to false, so they take the local AudioEngineer branch; online
                        // items stream from their path as a data source.
                        if (audioItem.isOnLine()) {
                            Log.i(TAG, "onClick: " + audioItem.getPath());
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(audioItem.getPath());
                            mediaPlayer.prepare();
                        } else {
                            mediaPlayer = AudioEngineer.createAudioPlayer(new File(audioItem.getPath()));
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ad.stop();
                                        ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                    }
                                });
                            }
                        });
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORDER_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                // The recorder returns the whole entity, including its path and thumbnail bytes,
                // under "WeVideoEntity".
                mWeVideoEntity = (WeVideoEntity) data.getSerializableExtra("WeVideoEntity");

                String filePath = mWeVideoEntity.getPath();
                // An existing file is previewed and uploaded through loadVideo; if the file is
                // missing only a toast is shown, yet the video frame is still made visible.
                if (!TextUtils.isEmpty(filePath)) {
                    File videoFile = new File(filePath);
                    if (videoFile.exists()) {
                        loadVideo(mWeVideoEntity);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                    }
                    mFlVideo.setVisibility(View.VISIBLE);
                }

            }
        } else if (requestCode == SELECT_PICTURE_CODE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            List<String> mSelectPath = data.getStringArrayListExtra("select_result");
            // The selector was started for one picture, so only the first path is used.
            mImgPath = mSelectPath.get(0);
            // Runs on the io scheduler because FutureTarget.get blocks until Glide decodes. It
            // loads a 320x480 preview and a 200x200 thumbnail from the same path, and clears each
            // target once its bitmap is no longer needed.
            Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap bm = null;
                    Bitmap bmThumb = null;
                    FutureTarget<Bitmap> target = null;
                    FutureTarget<Bitmap> thumbTarget = null;
                    try {
                        target = Glide.with(mContext)  // can use activity, fragment, or context
                                .load(mImgPath) // can be File, Uri, byte[], Url as String, resource id or drawable
                                .asBitmap()
                                .into(320, 480);
                        bm = target.get();
                        // The preview keeps its own copy, so the target can be cleared below.
                        bm = bm.copy(bm.getConfig(), false);

                        thumbTarget = Glide.with(mContext)  // can use activity, fragment, or context
                                .load(mImgPath) // can be File, Uri, byte[], Url as String, resource id or drawable
                                .asBitmap()
                                .into(200, 200);
                        bmThumb = thumbTarget.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } finally {
                        Glide.clear(target);
                    }
                    // If either decode failed, the path is reset so checkParams sees no picture,
                    // and onNext is never called, so the preview keeps its old image.
                    if (bm == null || bmThumb == null) {
                        if (thumbTarget != null) {
                            Glide.clear(thumbTarget);
                        }
                        mImgPath = null;
                        return;
                    }
                    // The thumbnail bytes are kept for uploadMediaThumb, which runs after the
                    // content upload returns a comment id.
                    mThumbByte =FormatTools.getInstance().Bitmap2Bytes(bmThumb);
                    Glide.clear(thumbTarget);

                    // The content upload starts from the io thread before the preview is handed to
                    // the main thread.
                    uploadMediaContent(mImgPath);
                    subscriber.onNext(bm);
                }
            });
            // subscribeOn puts the blocking loads on io, and observeOn brings the bitmap back to
            // the main thread for setImageBitmap.
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    mImageView.setImageBitmap(bitmap);
                }
            });
            // Shown at once, before the background load finishes or fails.
            mBtnImgDelete.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the recorder's thumbnail bytes to a bitmap that becomes the frame's background. It
     * re-encodes the bitmap through FormatTools into mThumbByte for the thumbnail upload, closes
     * any inline playback and uploads the video file.
     */
    private void loadVideo(WeVideoEntity entity){
        byte[] b = entity.getThumb();
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        Drawable background = new BitmapDrawable(bitmap);
        mThumbByte = FormatTools.getInstance().Bitmap2Bytes(bitmap);
        mFlVideo.setBackgroundDrawable(background);
        mFlVideo.setVisibility(View.VISIBLE);
        String url = entity.getPath().trim();
        // The inline player is closed and hidden only when the trimmed path is not empty.
        if (!"".equals(url)) {
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
        }
        uploadMediaContent(url);
    }


    private void uploadMediaContent(String path) {
        // Resetting these before the request means checkParams refuses to post while the upload
        // runs, and a retry after a failure resends the content rather than the thumbnail.
        mCommentId = null;
        isThumb = false;
        // The commentId query parameter is left empty for content; the server answers with the id
        // that later requests use.
        String url = EduURLConstant.RES_HOST + "reslib/api/down/v1/downloadres/coursecomment/upload?type=content&commentId=";
        EduApi.instance().
                uploadFile(url, path, new ProgressRequestListener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                        Log.d("OkHttp", "onRequestProgress: " + (bytesWritten * 100 / contentLength));
                        // Example: 512000 of 2048000 bytes gives 25, so the label reads 25%.
                        // Updates below 100 are posted to the UI thread, and the finished state is
                        // set by onNext.
                        final int p = (int) (bytesWritten * 100 / contentLength);
                        if (p < 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoUploadProg.setText("上传：" + p + "%");
                                    mVideoUploadProg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                })
                .
                        subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mVideoUploadProg.setText("上传失败，点击请重新上传");
                                mVideoUploadProg.setEnabled(true);
                            }

                            @Override
                            public void onNext(JsonObject responseBody) {
                                // The response must carry "success", and on success also
                                // "commentId".
                                boolean isSuccess = responseBody.get("success").getAsBoolean();
                                if (isSuccess) {
                                    mVideoUploadProg.setText("上传：100%");
                                    mVideoUploadProg.setVisibility(View.GONE);
                                    mCommentId = responseBody.get("commentId").getAsString();
                                    Log.d(TAG, "onNext: contentType=" + contentType);
                                    // Pictures and videos also need a thumbnail, so the id just
                                    // received is used at once; AUDIO has no thumbnail and its id
                                    // is final here.
                                    if (contentType == ContentTypeCode.IMAGE || contentType == ContentTypeCode.VIDEO) {
                                        uploadMediaThumb(mThumbByte);
                                    }
                                } else {
                                    mVideoUploadProg.setText("上传失败，点击请重新上传");
                                    mVideoUploadProg.setEnabled(true);
                                }
                            }
                        });
    }

    /**
     * Sends the thumbnail bytes under the current mCommentId, so it must run after a successful
     * content upload. On success the id from this response replaces mCommentId; on failure isThumb
     * makes the next retry tap resend only the thumbnail.
     */
    private void uploadMediaThumb(byte[] bytes) {
        String url = EduURLConstant.RES_HOST + "reslib/api/down/v1/downloadres/coursecomment/upload?type=thumb&commentId=" + mCommentId;
        EduApi.instance().
                uploadBytes(url, bytes, new
                        ProgressRequestListener() {
                            //获取当前上传进度
                            @Override
                            public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
                                Log.d("OkHttp", "onRequestProgress: " + (bytesWritten * 100 / contentLength));
                                final int p = (int) (bytesWritten * 100 / contentLength);
                                if (p < 100) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mVideoUploadProg.setText("上传缩略图：" + p + "%");
                                            mVideoUploadProg.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        })
                .
                        subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Marks that the content is already stored, so the retry branch in
                                // onClick calls this method again instead of re-uploading the
                                // file.
                                isThumb = true;
                                mVideoUploadProg.setText("上传缩略图失败，点击请重新上传");
                                mVideoUploadProg.setEnabled(true);
                            }

                            @Override
                            public void onNext(JsonObject responseBody) {
                                boolean isSuccess = responseBody.get("success").getAsBoolean();

                                if (isSuccess) {
                                    isThumb = false;
                                    mVideoUploadProg.setText("上传缩略图：100%");
                                    mVideoUploadProg.setVisibility(View.GONE);
                                    // The id returned with the thumbnail replaces the one from the
                                    // content upload and is the one checkParams sends.
                                    mCommentId = responseBody.get("commentId").getAsString();

                                } else {
                                    isThumb = true;
                                    mVideoUploadProg.setText("上传缩略图失败，点击请重新上传");
                                    mVideoUploadProg.setEnabled(true);
                                }
                            }
                        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // ad was set before playback started, so it is non-null whenever the player is playing
        // here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            ad.stop();
        }
    }

    /**
     * One recording: its local path or URL, its length in whole seconds, whether it streams from
     * the network, and an id.
     */
    private class AudioItem{
        private String path;
        private int seconds;
        private boolean isOnLine;
        private String id;
        public AudioItem(String path, int seconds) {
            this.path = path;
            this.seconds = seconds;
            this.isOnLine = false;
        }
        public AudioItem(String path, int seconds, boolean isOnLine, String id) {
            this.path = path;
            this.seconds = seconds;
            this.isOnLine = isOnLine;
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public boolean isOnLine() {
            return isOnLine;
        }

        public void setOnLine(boolean onLine) {
            isOnLine = onLine;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Shown by checkParams just before the save request; saveReply's handlers dismiss it through
     * dismissDialog.
     */
    private void showDialog() {
        if (dialogHelper != null) {
            dialogHelper.showProgressDialogWithResult(getResources().getString(R.string.submit));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player so its native resources do not outlive the activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * RESET TO PORTRAIT PAGE TYPE
     * 将横屏切换为竖屏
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
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float height = DensityUtil.getWidthInPx(this);
                float width = DensityUtil.getHeightInPx(this);
                Log.i("-ORIENTATION_LANDSCAPE-", "" + height + width);
                mSuperVideoPlayer.getLayoutParams().height = (int) width;
                mSuperVideoPlayer.getLayoutParams().width = (int) height;

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.dip2px(this, 200.f);
                Log.i("-ORIENTATION_PORTRAIT-", "" + height + width);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing is reopened after a grant; the user taps the picture slot or footer again to
     * continue.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the refused request code (400, 500 or 600) and the permissions to PermissionsMgr
        // with an empty message.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }
}
