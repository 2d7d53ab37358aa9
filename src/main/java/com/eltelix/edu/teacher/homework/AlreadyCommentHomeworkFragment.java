/*
 * Shows one student's already-graded homework feedback. init reads the homework and student ids
 * from the fragment arguments, binds the views and calls getDetailDate. getDetailDate fetches the
 * feedback and fills the header, the teacher's comment, the star score and the attachments. Image
 * and video attachments go as maps into listItems for the grid adapter, and audio attachments
 * become AudioItem rows in mAudioPaths for MyAudioItemAdapter. Tapping an audio row releases any
 * current player, increments playToken and prepares a new MediaPlayer on a worker thread. Only the
 * player from the latest tap is kept in mediaPlayer; onStop stops playback and onDestroy releases
 * the player.
 */
package com.eltelix.edu.teacher.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.ui.QZListView;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.ui.MyRatingBar;
import com.eltelix.edu.teacher.util.AudioEngineer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class AlreadyCommentHomeworkFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "AlreadyCommentHomeworkFragment";
    private ImageButton txt_title_back;
    private TextView tv_stu_name,tv_parent_name,tv_release_date,homework_content_tv,already_comment_content,already_comment_date;
    private CircleImageView civ_student_img;
    private GridView gridView;
    private CommentPictureAdapter commentPictureAdapter;
    private Context mContext;
    /**
     * Each map holds a "picture" URL and a "type" of "0" for an image or "1" for a video; video
     * maps also carry "url" and "id". commentPictureAdapter is built over this same list, so
     * entries added here reach the grid.
     */
    private ArrayList<Map<String,Object>> listItems;
    private String homeworkId="",studentUid="",AlreadyContent;
    /**
     * Score of the shown feedback record; it drives both the star count and the filled value of
     * the rating bar.
     */
    private float AlreadyStar=0;
    private RelativeLayout detail_rl,home_match_parent_rl,already_comment_rl,rl_comment_star;
    private ProgressDialog progressDialog,getdataProgress;
    /**
     * Current player; every read and write of it in this class happens inside synchronized blocks
     * on the fragment.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Play generation counter, incremented on each row tap and in onDestroy and captured by
     * startPlayAudio. A worker whose captured value no longer matches releases its player instead
     * of storing it.
     */
    private int playToken;
    private QZListView mListView;
    /**
     * Animation of the most recently tapped row; it is assigned before any player is stored, so it
     * is non-null whenever mediaPlayer is.
     */
    private AnimationDrawable ad;
    /**
     * Backing list of MyAudioItemAdapter; the adapter holds this same list, not a copy.
     */
    private List<AudioItem> mAudioPaths;
    private MyAudioItemAdapter mAdapter;
    private String id;
    private MyRatingBar  already_comment_ratingBar;
    private String postJson;
    private int currentIndex;
    private JSONArray students;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_already_comment,container,false);
        init(view);
        return view;

    }

    /**
     * The progress dialog is created first because the fetch callbacks dismiss it, and the fetch
     * starts last because its callbacks write into the views bound here.
     */
    private void init(View view) {
        getdataProgress = new ProgressDialog(getActivity());
        getdataProgress.setMessage("加载中，请稍候……");
        getdataProgress.show();

        // The fragment must be created with an argument bundle; without one, getString throws
        // NullPointerException. A missing key yields null, which ends up as the text "null" in the
        // request URL.
        Bundle bundle = getArguments();
        homeworkId = bundle.getString("homeworkId");
        studentUid = bundle.getString("studentUid");
        childName = bundle.getString("childName");
        postJson = bundle.getString("postedJsonStr");
        mContext = getActivity();
        txt_title_back = (ImageButton) view.findViewById(R.id.txt_title_back);
        txt_title_back.setOnClickListener(this);
        detail_rl = (RelativeLayout) view.findViewById(R.id.detail_rl);
        detail_rl.setOnClickListener(this);

        // Both lists must exist before the adapter is built over listItems and before
        // getDetailDate clears them.
        listItems = new ArrayList<>();
        mAudioPaths = new ArrayList<>();
        commentPictureAdapter = new CommentPictureAdapter(getActivity(), listItems);

//        加载语音的ListView
        mListView = (QZListView) view.findViewById(R.id.mListView);
        mListView.setDividerHeight(0);
        gridView = (GridView) view.findViewById(R.id.gv_homework);
        civ_student_img = (CircleImageView) view.findViewById(R.id.civ_student_img);
        tv_stu_name = (TextView) view.findViewById(R.id.tv_stu_name);
        tv_parent_name = (TextView) view.findViewById(R.id.tv_parent_name);
        tv_release_date = (TextView) view.findViewById(R.id.tv_release_date);
        homework_content_tv = (TextView) view.findViewById(R.id.homework_content_tv);
        home_match_parent_rl = (RelativeLayout) view.findViewById(R.id.home_match_parent_rl);
        already_comment_rl = (RelativeLayout) view.findViewById(R.id.already_comment_rl);
        already_comment_content = (TextView) view.findViewById(R.id.already_comment_content_tv);
        already_comment_date = (TextView) view.findViewById(R.id.already_comment_date_tv);
        already_comment_ratingBar = (MyRatingBar) view.findViewById(R.id.already_comment_ratingBar);
        // Starts the asynchronous fetch; the views stay empty until onNext fills them.
        getDetailDate();


    }
    /**
     * Student name from the arguments; it is shown only after a successful fetch.
     */
    private String childName;

    /**
     * Both lists are cleared first, so a repeated call replaces the attachments instead of
     * appending duplicates.
     */
    private void getDetailDate() {
        listItems.clear();
        mAudioPaths.clear();
        // For homeworkId "h1" and studentUid "s1" the query becomes
        // "?homeworkId=h1&studentUid=s1"; the values are not URL-encoded.
        String url=EduURLConstant.CJKQ_HOST+"edu/api/v1/hwfeedbacksvc/feedback/byteacher?"+"homeworkId="+
                homeworkId+"&"+"studentUid="+studentUid;
        EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failure only closes the dialog and logs; the user sees no message.
                getdataProgress.dismiss();
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                getdataProgress.dismiss();

                Log.d(TAG, "得到详情: jsonObject"+jsonObject.toString());
                JSONObject object;
                String content;

                String feedbackType;
                String parentName;
                //创建一个json对象
                try {
                    // The Gson object is re-parsed through its text so the org.json accessors can
                    // be used.
                    JSONObject object1=new JSONObject(jsonObject.toString());
                    Object code = object1.get("code");
                        // org.json reads the number 200 as an Integer, so this matches only a
                        // numeric 200; a code sent as the string "200" goes to the failure toast.
                        if (code.equals(200)){
                            if (!object1.isNull("data")) {
                                JSONArray array=object1.getJSONArray("data");
                                // Only the first feedback record is shown. An empty data array
                                // throws JSONException, which is caught below and reported with
                                // the failure toast.
                                object=array.getJSONObject(0);
                                // optString returns "" when "comment" is absent.
                                AlreadyContent = object.optString("comment");
                                int star = object.optInt("score");
                                AlreadyStar = star;
                                content = object.optString("content");
                                id = object.optString("id");
                                String time1 = object.optString("ctime");
                                feedbackType = object.optString("feedbackType");
                                parentName = object.optString("receiverName");
                                String gradedUrl = EduURLConstant.AVATAR_IMG_UID_URL +studentUid+"&show=1";
                                ImageLoader.getInstance().displayImage(gradedUrl,civ_student_img);
                                // ctime must be numeric text in seconds. A missing value gives "",
                                // and parseLong then throws NumberFormatException, which the
                                // JSONException handler below does not catch.
                                Long ctime = Long.parseLong(time1);
                                String lastModiAt = object.optString("lastModifyAt");
                                Long AlreadyCtime = Long.parseLong(lastModiAt);
                                // -1 marks a record with no modification time and leaves the date
                                // blank.
                                if (AlreadyCtime!=-1){
                                    // The seconds are multiplied by 1000 to give milliseconds. The
                                    // last three characters of the formatted text are cut, so
                                    // getTime must return at least three characters.
                                    String dateTiem = TimeUtils.getTime(AlreadyCtime * 1000);
                                    already_comment_date.setText(dateTiem.substring(0, dateTiem.length() - 3));
                                }else{

                                    already_comment_date.setText("");
                                }

                                // A score of 4 gives setStarCount(4) and then setStar(4.0f).
                                already_comment_ratingBar.setStarCount((int)AlreadyStar);
                                already_comment_ratingBar.setStar(AlreadyStar);
                                if (StringUtils.isEmptyOrNull(AlreadyContent)){
                                    AlreadyContent="";
                                }
                                already_comment_content.setText(AlreadyContent);
                                homework_content_tv.setText(content);
                                tv_stu_name.setText(childName);
                                // The receiver's name is shown after a fixed label prefix.
                                tv_parent_name.setText("家长:"+parentName);
                                if (ctime!=-1){
                                    String dateTiem = TimeUtils.getTime(ctime * 1000);
                                    tv_release_date.setText(dateTiem.substring(0, dateTiem.length() - 3));
                                }else{
                                    tv_release_date.setText("");
                                }

                                // feedbackType is compared exactly and case-sensitively, so at
                                // most one branch below fills attachments; any other type shows
                                // none. getJSONArray throws if "attachs" is absent, which leads to
                                // the failure toast after the text fields are already set.
                                if (feedbackType.equals("IMAGE")){
                                    JSONArray attachs = object.getJSONArray("attachs");
                                    // With an empty array the grid keeps whatever visibility the
                                    // layout gives it.
                                    if (attachs.length()!=0){
                                        gridView.setVisibility(View.VISIBLE);
                                        for (int j = 0; j < attachs.length(); j++) {
                                            JSONObject attac = attachs.getJSONObject(j);
                                            String srcFileId = attac.getString("srcFileId");
                                            String picture=EduURLConstant.CDISK_ROOT_URL+"dfs/webservice/api/v1/splittersvc/download/"+srcFileId;
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("picture",picture);
                                            map.put("type","0");//0表示照片
                                            listItems.add(map);
                                            // Setting the same adapter after each add makes the
                                            // grid re-read the list; the final call covers every
                                            // entry.
                                            gridView.setAdapter(commentPictureAdapter);
                                        }
                                    }
                                }

                                // Each audio attachment becomes a playable row. The inner try
                                // skips an unreadable entry and keeps the rest.
                                if (feedbackType.equals("AUDIO")){
                                    mListView.setVisibility(View.VISIBLE);
                                    mListView.setDividerHeight(0);
                                    JSONArray attachs = object.getJSONArray("attachs");
                                    for (int j = 0; j < attachs.length(); j++) {
                                        try {
                                            JSONObject object2 = attachs.getJSONObject(j);
                                            String srcFileId = object2.optString("srcFileId");
                                            String path=EduURLConstant.CDISK_ROOT_URL+"dfs/webservice/api/v1/splittersvc/download/"+srcFileId;
                                            // The length is passed as 0, so the row title shows no
                                            // duration.
                                            onAddOnLineAudio(0, path,srcFileId);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Unlike the image branch, the grid is made visible even when the
                                // attachment array is empty.
                                if (feedbackType.equals("VIDEO")){
                                    gridView.setVisibility(View.VISIBLE);
                                    JSONArray attachs = object.getJSONArray("attachs");
                                    for (int j = 0; j < attachs.length(); j++) {
                                        try {
                                            JSONObject object2 = attachs.getJSONObject(j);
                                            String srcFileId = object2.optString("srcFileId");
                                            String thumbnailUrl = object2.optString("thumbnailUrl");
                                            // The id comes from the feedback record, not from the
                                            // attachment, so every video map in one response
                                            // carries the same id.
                                            String videoId = object.optString("id");

                                            String url=EduURLConstant.CDISK_ROOT_URL+"dfs/webservice/api/v1/splittersvc/download/"+srcFileId;
                                            Map<String,Object> map =new HashMap<String,Object>();
                                            map.put("url",url);
                                            map.put("type","1");//1表示视频
                                            map.put("picture",thumbnailUrl);
                                            map.put("id",videoId);
                                            listItems.add(map);
                                            gridView.setAdapter(commentPictureAdapter);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }else{
                                getdataProgress.dismiss();
                                Toast.makeText(mContext, "读取数据失败", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            getdataProgress.dismiss();
                            Toast.makeText(mContext, "读取数据失败", Toast.LENGTH_LONG).show();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Attachments parsed before the exception stay in the lists.
                    Toast.makeText(mContext, "读取数据失败", Toast.LENGTH_LONG).show();
                }




            }
        });
    }


    @Override
    public void onClick(View v) {
        // The input service is fetched on every click, including the back button.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.
                INPUT_METHOD_SERVICE);
        switch (v.getId()){
            case R.id.txt_title_back:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.detail_rl:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.home_match_parent_rl:
                imm.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘
                break;
        }
    }

    /**
     * The player is stopped but kept in the field; the next tap or onDestroy releases it.
     */
    @Override
    public void onStop() {
        super.onStop();
        synchronized (this) {
            if (mediaPlayer!=null) {
                mediaPlayer.stop();
                ad.stop();
            }
        }
    }

    /**
     * Incrementing the token makes any worker still preparing release its own player rather than
     * store it after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            playToken++;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * A new adapter over the same list is set on every call, so each audio attachment resets the
     * list's adapter. The float length is truncated to int, e.g. 3.7 becomes 3.
     */
    public void onAddOnLineAudio(float seconds,  String filePath,String id) {
        if (mAudioPaths == null) {
            mAudioPaths = new ArrayList<>();
        }
        mAdapter = new MyAudioItemAdapter(mAudioPaths);
        mListView.setAdapter(mAdapter);

        mAudioPaths.add(new AudioItem(filePath, (int) seconds,true, id));
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
    }


    /**
     * Audio row model. isOnLine selects how startPlayAudio builds the player: from the path as a
     * URL, or through AudioEngineer from a local file.
     */
    private class AudioItem {
        private String path;
        private int seconds;
        private boolean isOnLine;
        private String id;

        /**
         * This constructor marks the item as local and leaves id null.
         */
        public AudioItem(String path, int seconds) {
            this.path = path;
            this.seconds = seconds;
            isOnLine = false;
        }

        public AudioItem(String path, int seconds, boolean isOnLine,String id) {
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
     * Reads from the list it was given, so items added to mAudioPaths appear after
     * notifyDataSetChanged.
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

        /**
         * A fresh row is inflated on every call and convertView is ignored. The click handlers
         * capture this row's item and icon.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.audio_feedback_item,
                    viewGroup, false);
            LinearLayout ll_audio = (LinearLayout) itemView.findViewById(R.id.ll_audio);
            final ImageView ivAudioDelete =  (ImageView) itemView.findViewById(R.id.ivAudioDelete);
            final ImageView ivAudio = (ImageView) itemView.findViewById(R.id.ivAudio);
            TextView tvAudioTitle = (TextView) itemView.findViewById(R.id.tvAudioTitle);
            RelativeLayout parent = (RelativeLayout)  itemView.findViewById(R.id.rl_audio_homework);

            // setBackground exists only from API 16; on older devices the layout's own background
            // stays.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                parent.setBackground(mContext.getResources().getDrawable(R.color.white));
            }
            final AudioItem audioItem = audios.get(i);
            // The delete icon is hidden, so its handler below can't be tapped on this screen.
            ivAudioDelete.setVisibility(View.GONE);
            ivAudioDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing by the captured position also removes the item from mAudioPaths,
                    // because both names refer to the same list.
                    audios.remove(i);
                    notifyDataSetChanged();
                }
            });
            ll_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token must be incremented and the old player released under the lock
                    // before the new player is prepared. A worker from an earlier tap then sees a
                    // changed token and discards its player.
                    synchronized (AlreadyCommentHomeworkFragment.this) {
                        playToken++;
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                ad.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                    // A fresh animation is loaded per tap, so showStopped can tell whether the
                    // icon still shows the animation it was given.
                    ad = (AnimationDrawable)getResources().getDrawable(R.drawable.l_voice);
                    ivAudio.setImageDrawable(ad);
                    ad.start();
                    startPlayAudio(ad,audioItem,ivAudio);
                }
            });

            // A length of 5 gives the title with 5 and a trailing double quote; items from this
            // screen have 0 and get the bare label.
            if (audioItem.getSeconds() != 0) {
                tvAudioTitle.setText("语音" + audioItem.getSeconds() + "\"");
            } else {
                tvAudioTitle.setText("语音");
            }
            return itemView;
        }

        /**
         * Builds a MediaPlayer for the item on a worker thread and, unless another row was tapped
         * meanwhile, stores it in the mediaPlayer field, where onStop and the next click can reach
         * it. The icon is reset when playback completes.
         */
        private void startPlayAudio(final AnimationDrawable ad, final AudioItem audioItem, final ImageView ivAudio) {
            // Captured after the click's increment, so it equals the value current at this tap.
            final int token;
            synchronized (AlreadyCommentHomeworkFragment.this) {
                token = playToken;
            }
            final Thread tPlay = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer player = null;
                    try {
                        // For an online item the path is a URL. prepare() blocks while the source
                        // loads, which is why this runs on the worker thread.
                        if (audioItem.isOnLine()) {
                            Log.i(TAG, "onClick: "+audioItem.getPath());
                            player = new MediaPlayer();
                            player.reset();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setDataSource(audioItem.getPath());
                            player.prepare();
                        } else {
                            player = AudioEngineer.createAudioPlayer(new File(audioItem.getPath()));
                        }
                        // Completion arrives off the UI thread, so the icon reset is posted to it;
                        // getActivity() is null once the fragment is detached, and then nothing is
                        // posted.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (getActivity()!=null) {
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
                        // The check and the store share the lock with the click and onDestroy
                        // increments. For example, if tap A captures 1 and tap B raises the token
                        // to 2 before A finishes preparing, A's worker releases its player and
                        // resets A's icon without a toast.
                        synchronized (AlreadyCommentHomeworkFragment.this) {
                            if (token != playToken) {
                                player.release();
                                showStopped(ad, ivAudio, false);
                                return;
                            }
                            mediaPlayer = player;
                            mediaPlayer.start();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (player != null) {
                            player.release();
                        }
                        showStopped(ad, ivAudio, true);
                    }
                }
            });
            tPlay.start();

        }

        /**
         * Posts to the UI thread. The icon is reset only if the row still shows this animation, so
         * an older worker never clears a newer tap's animation; failed adds a toast.
         */
        private void showStopped(final AnimationDrawable ad, final ImageView ivAudio, final boolean failed) {
            if (getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.stop();
                        if (ivAudio.getDrawable() == ad) {
                            ivAudio.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                        }
                        if (failed) {
                            Toast.makeText(mContext, "语音加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

}
