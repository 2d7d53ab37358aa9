/*
 * Shows one student's submitted homework feedback to a teacher and lets the teacher who published
 * the homework submit a star score with a text comment. init reads the fragment arguments, binds
 * the views and starts getDetailDate. getDetailDate fetches the feedback record, fills the header,
 * locates the homework/student pair through getStudents and, depending on feedbackType, fills
 * either the picture/video grid or the audio list. Audio rows play through one shared MediaPlayer
 * field guarded by the fragment's monitor and a playToken counter, so a later tap or onDestroy
 * overrides an older background prepare. postComment sends the score and comment and broadcasts an
 * update event on success.
 */
package com.eltelix.edu.teacher.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.ui.QZListView;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.ui.MyRatingBar;
import com.eltelix.edu.teacher.util.AudioEngineer;
import com.eltelix.edu.teacher.util.DialogHelper;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class NoCommentHomeworkFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NoCommentHomeworkFragment";
    private String homeworkId = "";//作业ID
    private String studentUid = "";//学生ID
    private String childName;//孩子姓名
    private TextView tv_parent_name;//家长姓名
    private CircleImageView civ_student_img;//头像
    private TextView tv_stu_name;//学生姓名
    private TextView tv_release_date;//发布日期
    private TextView homework_content_tv;//作业内容
    private RelativeLayout rl_comment_star;//评分部局
    private GridView gridView;
    private DialogHelper dialog;
    private Context mContext;
    private RelativeLayout home_match_parent_rl;
    private TextView btn_right;//发布按钮
    private ImageButton txt_title_back;//返回按钮
    private EditText et_input_comments;//评论区
    private RelativeLayout detail_rl;//评论详情
    /**
     * Rows for the grid: each map has "picture" and "type" ("0" image, "1" video), and video rows
     * also carry "url" and "id". The same list object is handed to CommentPictureAdapter, so it is
     * cleared and refilled rather than replaced.
     */
    private ArrayList<Map<String, Object>> listItems;//图片数组
    private CommentPictureAdapter commentPictureAdapter;//图片展示
    private QZListView mListView; //语音展示
    private MyRatingBar ratingBar;
    /**
     * Last star count reported by the rating bar; 0 means nothing has been chosen, and onClick
     * refuses to submit then.
     */
    private int value;//分数
    private ProgressDialog progressDialog;//提交dialog
    /**
     * Feedback record id taken from the detail response; postComment puts it in the URL, so the
     * detail load has to finish before a submit.
     */
    private String id;
    private ProgressDialog getdataProgress;
    /**
     * JSON array of entries with homeworkId and childrenUid, passed in by the caller and parsed in
     * getStudents.
     */
    private String postJson;
    private JSONArray students;
    /**
     * Index in students of the entry matching homeworkId and studentUid; it keeps its previous
     * value (initially 0) when nothing matches.
     */
    private int currentIndex;
    private String teacherUid = "";
    /**
     * The clip currently playing; it is read, replaced and released only inside synchronized
     * blocks on the fragment, together with playToken.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Incremented on every play tap and in onDestroy; a worker thread that finds a token different
     * from the one it captured discards its player. Example: tap row A (token becomes 1, thread
     * captures 1), tap row B before A is prepared (token 2); A's thread sees 1 != 2 and releases
     * its player.
     */
    private int playToken;
    /**
     * Animation of the most recently tapped audio row; it is stopped when another row starts, when
     * playback completes or in onStop.
     */
    private AnimationDrawable ad;
    /**
     * Audio rows for mListView; the same list object is passed to every MyAudioItemAdapter created
     * in onAddOnLineAudio.
     */
    private List<AudioItem> mAudioPaths;
    private MyAudioItemAdapter mAdapter;
    private EventBus eventBus; // 定义EventBus


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_comment, container, false);
        init(view);
        return view;
    }

    /**
     * 初始化一些数据
     */
    private void init(View view) {
        // Shown before the request; getDetailDate dismisses it in onError and at the start of
        // onNext.
        getdataProgress = new ProgressDialog(getActivity());
        getdataProgress.setMessage("加载中，请稍候……");
        getdataProgress.show();
        // The caller must set arguments, because getArguments returns null otherwise and the next
        // line would throw.
        Bundle bundle = getArguments();
        homeworkId = bundle.getString("homeworkId");
        studentUid = bundle.getString("studentUid");
        childName = bundle.getString("childName");
        postJson = bundle.getString("postedJsonStr");
        teacherUid = bundle.getString("teacherUid");
        mContext = getActivity();
        /** 标题部分*/
        txt_title_back = (ImageButton) view.findViewById(R.id.txt_title_back);
        txt_title_back.setOnClickListener(this);
        btn_right = (TextView) view.findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        /** 没有评论部分*/
        detail_rl = (RelativeLayout) view.findViewById(R.id.detail_rl);
        detail_rl.setOnClickListener(this);
        listItems = new ArrayList<>();
        mAudioPaths = new ArrayList<>();
        // The adapter wraps listItems itself, so maps added later appear once the grid is given
        // the adapter.
        commentPictureAdapter = new CommentPictureAdapter(getActivity(), listItems);
        mListView = (QZListView) view.findViewById(R.id.mListView);
        mListView.setDividerHeight(0);
        gridView = (GridView) view.findViewById(R.id.gv_homework);
        et_input_comments = (EditText) view.findViewById(R.id.et_input_comments);
        civ_student_img =  (CircleImageView) view.findViewById(R.id.civ_student_img);
        tv_stu_name = (TextView) view.findViewById(R.id.tv_stu_name);
        tv_parent_name = (TextView) view.findViewById(R.id.tv_parent_name);
        tv_release_date = (TextView) view.findViewById(R.id.tv_release_date);
        homework_content_tv = (TextView) view.findViewById(R.id.homework_content_tv);

        /** 整体*/
        home_match_parent_rl = (RelativeLayout) view.findViewById(R.id.home_match_parent_rl);
        /**
         * 评价部分
         */
        rl_comment_star = (RelativeLayout) view.findViewById(R.id.rl_comment_star);
        ratingBar = (MyRatingBar) view.findViewById(R.id.my_ratingbar);
        // Only stores the count; postComment reads value at submit time.
        ratingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
               value =RatingCount;
            }
        });
        //获取详情
        getDetailDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bumping the token makes a prepare still running on a worker thread release its own
        // player instead of starting it after the fragment is gone.
        synchronized (this) {
            playToken++;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    // 获取作业详情
    private void getDetailDate() {
        // Cleared first so that a repeated load does not append duplicate rows.
        listItems.clear();
        mAudioPaths.clear();
        // homeworkId and studentUid are appended to the query string without encoding.
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/hwfeedbacksvc/feedback/byteacher?homeworkId=" + homeworkId + "&studentUid=" + studentUid;
        EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On a network error only the dialog is closed; no message is shown.
                getdataProgress.dismiss();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                getdataProgress.dismiss();
                Log.d(TAG, "得到详情: jsonObject" + jsonObject.toString());
                try {
                    JSONObject response = new JSONObject(jsonObject.toString());
                    // The code must be the number 200: org.json parses it as an Integer, so a
                    // string "200" would not match.
                    if (response.get("code").equals(200)) {
                        JSONArray data = response.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // Only the first record of data is shown.
                            JSONObject obj = data.getJSONObject(0);
                            String content = obj.optString("content");

                            id = obj.optString("id");
                            String time = obj.optString("ctime");
                            String feedbackType = obj.optString("feedbackType");
                            String parentName = obj.optString("receiverName");
                            //  设置头像
                            ImageLoader.getInstance().displayImage(
                                    EduURLConstant.AVATAR_IMG_UID_URL
                                            + studentUid +
                                            "&show=1",
                                    civ_student_img);
                            Long ctime = Long.parseLong(time);
                            homework_content_tv.setText(content);
                            tv_stu_name.setText(childName);
                            tv_parent_name.setText("家长:" + parentName);
                            // ctime is in seconds: -1 leaves the date blank; any other value is
                            // multiplied by 1000 for TimeUtils.getTime and the last three
                            // characters of the result are cut off.
                            if (ctime != -1) {
                                String dateTiem = TimeUtils.getTime(ctime * 1000L);
                                tv_release_date.setText(dateTiem.substring(0, dateTiem.length() - 3));
                            } else {
                                tv_release_date.setText("");
                            }
                            // Runs after the header is filled, because it only reads postJson and
                            // the ids and touches no views.
                            getStudents();
                            //如果是IMAGE
                            if (feedbackType.equals("IMAGE")) {
                                JSONArray attachs = obj.getJSONArray("attachs");
                                // An empty attachs array leaves the grid's visibility unchanged.
                                if (attachs.length() != 0) {
                                    gridView.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < attachs.length(); i++) {
                                        JSONObject attac = attachs.getJSONObject(i);
                                        String srcFileId = attac.getString("srcFileId");
                                        // Each attachment is downloaded by its srcFileId under the
                                        // splitter download path.
                                        String picture = EduURLConstant.CDISK_ROOT_URL + "dfs/webservice/api/v1/splittersvc/download/" + srcFileId;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("picture", picture);
                                        map.put("type", "0");
                                        listItems.add(map);
                                        // setAdapter is repeated on every pass with the same
                                        // adapter, so after the loop the grid shows every map
                                        // added.
                                        gridView.setAdapter(commentPictureAdapter);
                                    }
                                }
                            }
                            //如果是audio
                            if (feedbackType.equals("AUDIO")) {
                                mListView.setVisibility(View.VISIBLE);
                                mListView.setDividerHeight(0);
                                // The inner catch skips a malformed attachment entry and the
                                // remaining ones still load.
                                JSONArray attachs = obj.getJSONArray("attachs");
                                for (int i = 0; i < attachs.length(); i++) {
                                    try {
                                        JSONObject object = attachs.getJSONObject(i);
                                        String srcFileId = object.optString("srcFileId");
                                        String path = EduURLConstant.CDISK_ROOT_URL
                                                + "dfs/webservice/api/v1/splittersvc/download" + "/" + srcFileId;
                                        // No duration is known here, so 0 is passed and the row
                                        // title shows only "语音".
                                        onAddOnLineAudio((float) 0.0, path, srcFileId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (feedbackType.equals("VIDEO")) {
                                gridView.setVisibility(View.VISIBLE);
                                JSONArray attachs = obj.getJSONArray("attachs");
                                for (int i = 0; i < attachs.length(); i++) {
                                    try {
                                        JSONObject object = attachs.getJSONObject(i);
                                        String thumbnailUrl = object.optString("thumbnailUrl");
                                        String srcFileId = object.optString("srcFileId");
                                        // videoId comes from the feedback record obj, not from the
                                        // attachment, so every video map carries the same id.
                                        String videoId = obj.optString("id");
                                        String url = EduURLConstant.CDISK_ROOT_URL +
                                                "dfs/webservice/api/v1/splittersvc/download" + "/" + srcFileId;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("url", url);
                                        map.put("type", "1");
                                        map.put("picture", thumbnailUrl);
                                        map.put("id", videoId);
                                        listItems.add(map);
                                        gridView.setAdapter(commentPictureAdapter);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Reached when data is missing or empty.
                            getdataProgress.dismiss();
                            Toast.makeText(mContext, "读取数据失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        getdataProgress.dismiss();
                        Toast.makeText(mContext, "读取数据失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    // A parse error is only logged; the loading dialog was already dismissed at
                    // the start of onNext.
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 找出当前作业在列表中的位置
     */
    private void getStudents() {
        // The scan does not stop at the first match, so the last matching entry wins. An entry
        // lacking homeworkId or childrenUid throws and ends the scan, and currentIndex keeps
        // whatever was found before it.
        Log.d(TAG, "initView: postedJsonStr=" + postJson + "   homeworkId=" + homeworkId + "   dd" + studentUid);
        try {
            students = new JSONArray(postJson);
            for (int i = 0; i < students.length(); i++) {
                JSONObject object = students.getJSONObject(i);
                String NextHomeworkId = object.getString("homeworkId");
                String NextStudentId = object.getString("childrenUid");
                if (NextHomeworkId.equals(homeworkId) && NextStudentId.equals(studentUid)) {
                    currentIndex = i;
                    Log.d(TAG, "getStudents: currentIndex=" + currentIndex);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 提交评论内容
     */
    private void postComment() {
        // Sends the current star value and the comment for the feedback record loaded by
        // getDetailDate.
        String comment = et_input_comments.getText().toString();
        String uid = EleduApplication.getInstance().getUserBean().getId();
        // value is already an int, so Math.round returns it unchanged: 4 stays 4.
        int score = Math.round(value); //四舍五入得到分数
        Log.d(TAG, "postComment: scrre" + score);
        String encodedComment;
        try {
            // Encoded because the comment travels in the query string: spaces become + and
            // non-ASCII characters are percent-escaped.
            encodedComment = URLEncoder.encode(comment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so in practice this fallback to the
            // raw text is never taken.
            encodedComment = comment;
        }
        // id is the feedback record id and uid is the signed-in user; score and comment are query
        // parameters.
        String url = EduURLConstant.CJKQ_HOST + "edu/api/v1/hwfeedbacksvc/feedback/comment/" + id + "/" + uid + "?score=" + score + "&comment=" + encodedComment;
        // The body is an empty object; all values travel in the URL.
        JsonObject parm = new JsonObject();
        EduApi.instance().postJsonObjectObservable(url, parm).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // onClick creates progressDialog before calling postComment, so it exists on every
                // callback path here.
                progressDialog.dismiss();
                Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                try {
                    JSONObject response = new JSONObject(jsonObject.toString());
                    Log.d(TAG, "提交详情: " + response.toString());
                    if (response.get("code").equals(200)) {
                        progressDialog.dismiss();
                        dialog = new DialogHelper(getActivity());
                        dialog.alertSubimitSuccessDialog("提交成功!");
                        // Posted on the default bus with the UPDATE_HOMEWORK_FEEDBACK command, for
                        // any subscriber of that command.
                        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_HOMEWORK_FEEDBACK);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * UI监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Fetched up front for the keyboard-hiding cases below; INPUT_METHOD_SERVICE is a static
        // Context constant reached through an instance.
        InputMethodManager imm2 = (InputMethodManager)getActivity().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            // 标题
            case R.id.txt_title_back:
                getActivity().finish();
                break;
            case R.id.btn_right:
                // Only the teacher whose uid came in the arguments as teacherUid may comment.
                if (!teacherUid.equals(EleduApplication.getInstance().getUserBean().getId())) {
                    Toast.makeText(getActivity(), "只有作业发布人才能点评", Toast.LENGTH_LONG).show();
                } else {
                    // 0 means no star has been picked yet.
                    if (value == 0) {
                        Toast.makeText(getActivity(), "请评价星级", Toast.LENGTH_LONG).show();
                    } else{
                        // The dialog must exist before postComment runs, because its callbacks
                        // dismiss it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("正在提交");
                        progressDialog.show();
                        postComment();
                    }
                }
                break;
            case R.id.home_match_parent_rl:
                // Tapping outside the input closes the soft keyboard.
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.detail_rl:
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // Stops sound and animation while the fragment is hidden; the player object itself is
        // released only by the next tap or by onDestroy. ad is assigned before any player is
        // stored, so it is non-null whenever mediaPlayer is.
        super.onStop();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                ad.stop();
            }
        }
    }
    /**
     * 添加在线的语音回复
     */
    public void onAddOnLineAudio(float seconds, String filePath, String id) {
        // Appends an online audio row. Each call builds a new adapter over the same mAudioPaths
        // list and sets it, so the list shows every row added so far.
        if (mAudioPaths == null) {
            mAudioPaths = new ArrayList<>();
        }
        mAdapter = new MyAudioItemAdapter(mAudioPaths);

        mListView.setAdapter(mAdapter);
        // The float seconds value is truncated to whole seconds.
        mAudioPaths.add(new AudioItem(filePath, (int) seconds, true, id));

        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over the shared AudioItem list; getView inflates a new row for each call and does
     * not reuse the convertView argument.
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
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.audio_feedback_item, viewGroup, false);
            LinearLayout ll_audio = (LinearLayout) itemView.findViewById(R.id.ll_audio);
            ImageView ivAudioDelete = (ImageView) itemView.findViewById(R.id.ivAudioDelete);
            ImageView ivAudio = (ImageView) itemView.findViewById(R.id.ivAudio);
            TextView tvAudioTitle = (TextView) itemView.findViewById(R.id.tvAudioTitle);
            RelativeLayout parent = (RelativeLayout) itemView.findViewById(R.id.rl_audio_homework);
            // setBackground needs API 16; older devices keep the layout's own background.
            if (Build.VERSION.SDK_INT >= 16) {
                parent.setBackground(mContext.getResources().getDrawable(R.color.white));
            }
            final AudioItem audioItem = audios.get(i);
            // The delete icon is hidden on this screen; if it were visible, its listener would
            // remove row i from the shared list and refresh.
            ivAudioDelete.setVisibility(View.GONE);
            ivAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audios.remove(i);
                    notifyDataSetChanged();
                }
            });
            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Invalidates any prepare in flight and releases the current player before
                    // this row starts, so only one clip plays at a time.
                    synchronized (NoCommentHomeworkFragment.this) {
                        playToken++;
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            ad.stop();
                        }
                    }
                    // A fresh animation drawable is loaded on each tap, so stopping an older row's
                    // animation does not affect this one.
                    ad = (AnimationDrawable) getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();
                    startPlayAudio(ad, audioItem, ivAudio);
                }
            });
            // A row with 0 seconds shows just the label; otherwise 5 seconds gives 语音5".
            if (audioItem.getSeconds() != 0) {
                tvAudioTitle.setText("语音" + audioItem.getSeconds() + "\"");
            } else {
                tvAudioTitle.setText("语音");
            }
            return itemView;
        }

        /**
         * Captures the token now; the worker thread compares it again after the prepare, which may
         * be slow.
         */
        private void startPlayAudio(final AnimationDrawable ad, final AudioItem audioItem, final ImageView ivAudio) {
            final int token;
            synchronized (NoCommentHomeworkFragment.this) {
                token = playToken;
            }
            // For online items prepare() blocks while the source loads, so it runs on a new thread
            // rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer player = null;
                    try {
                        // Online items are prepared from their URL here; local items are handed to
                        // AudioEngineer as a File.
                        if (audioItem.isOnLine()) {
                            Log.i(TAG, "onClick: " + audioItem.getPath());
                            player = new MediaPlayer();
                            /**
                             * 重置audio
                             */
                            player.reset();
                            /**
                             * 设置声音频
                             */
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            /**
                             * 设置要播放的文件的path
                             */
                            player.setDataSource(audioItem.getPath());
                            /*
                             * 并没有真正的开始播放
                             */
                            player.prepare();
                        } else {
                            player = AudioEngineer.createAudioPlayer(new File(audioItem.getPath()));
                        }
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // getActivity returns null once the fragment is detached; the icon
                                // reset is skipped then.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ad.stop();
                                            ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                                        }
                                    });
                                }
                            }
                        });
                        // The check and the assignment use the same lock as the increments in the
                        // click handler and in onDestroy, so a player for a stale tap never
                        // becomes mediaPlayer.
                        synchronized (NoCommentHomeworkFragment.this) {
                            if (token != playToken) {
                                player.release();
                                showStopped(ad, ivAudio, false);
                                return;
                            }
                            mediaPlayer = player;
                            // 开始播放
                            mediaPlayer.start();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (player != null) {
                            player.release();
                        }
                        // An I/O error releases the partly built player and restores the icon with
                        // a failure toast.
                        showStopped(ad, ivAudio, true);
                    }
                }
            }).start();
        }

        /**
         * Resets the icon only if it still shows this animation, so a row that a newer tap has
         * already given a new animation is left alone.
         */
        private void showStopped(final AnimationDrawable ad, final ImageView ivAudio, final boolean failed) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.stop();
                        if (ivAudio.getDrawable() == ad) {
                            ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                        }
                        if (failed) {
                            Toast.makeText(mContext, "播放失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Path, duration in seconds and whether the path is a URL (isOnLine) or a local file; the
     * two-argument constructor makes a local item without an id.
     */
    private class AudioItem {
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
}
