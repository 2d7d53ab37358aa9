/*
 * Shows the signed-in teacher's profile tab: name, account, round avatar, daily check-in state
 * with wealth and experience counters, plus entries that open web pages, change the avatar, check
 * in or log out. EventBus events re-read the user bean, reload the avatar and query check-in info
 * again. Check-in responses from Volley fill the isCheck and counter fields, which then drive the
 * text views and, through updateBtnSignIn, the button style. Changing the avatar is a chain of
 * results: picker (CHANGE_AVATAR), then system crop (SAVEPHOTO), then a PNG saved under the user
 * root path, uploaded on the thread pool, with its URL stored through EduApi and the local path
 * posted as an EventUtil.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.chat.DemoHelper;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.manager.CzingConnectionManager;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.LoginActivity;
import com.eltelix.edu.teacher.main.MainActivity;
import com.eltelix.edu.teacher.main.MainWebActivity;
import com.eltelix.edu.teacher.main.OpenCameraActivity;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.main.ui.MineItemView;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.push.PushTagMgr;
import com.eltelix.edu.teacher.push.UnitPushPlatform;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

import rx.Subscriber;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the image picker. 0X0f1 is 241 and SAVEPHOTO is 242, so onActivityResult
     * can tell the two steps of the avatar flow apart.
     */
    public static final int CHANGE_AVATAR = 0X0f1;          //更换头像
    /**
     * Request code for the crop step; its result carries the cropped bitmap in the "data" extra.
     */
    public static final int SAVEPHOTO = 0x0f2;              //保存头像

    private MineItemView czing;
    private MineItemView mychildren;
    private MineItemView reset;
    private MineItemView settings;
    private Button logout;
    private TextView name;
    private TextView account;

    /**
     * Account copied from the user bean. It is appended to the avatar URL and to both check-in
     * query strings, so a null value becomes the text "null" in them.
     */
    private String myAccout;                            //保存账号

    private CircleImageView headImage;
    private ImageLoadingListener listener;

    /**
     * Every avatar load shares these options: the image is stretched to the exact view size and
     * kept in the memory cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).build();

    /**
     * Registered in onCreate and unregistered in onDestroy, so the onEventMainThread handlers run
     * only between those two callbacks.
     */
    private EventBus eventBus ;

    //============================签到===========================
    private Button btnSignIn;            //签到按钮
    /**
     * Only the value 1 counts as signed in. onClick uses it to block a second check-in, and
     * updateBtnSignIn picks the button style from it.
     */
    private int isCheck;                 //是否签到过了[1:签到过了；0:没有签到过无]
    /**
     * Both counts are filled from con_num and total_num in either response; this class does not
     * display them.
     */
    private int continueDays;            //连续签到的天数
    private int totalDays;               //总共签到的天数

    /**
     * Shown in tvScores followed by ")", while tvSocresTitle holds "(" + title + ":". With alias
     * 财富 and value 12, the two views together read "(财富:12)".
     */
    private int socres;                  //财富
    private String scoresTitle;          //财富值描述
    private TextView tvSocresTitle;      //财富值的冒号左边的描述
    private TextView tvScores;           //显示财富值的TextView

    private int experience;             //经验值
    private String experienceTitle;     //经验值的描述
    private TextView tvExperience;      //经验值文本域
    private TextView tvExperienceTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen before any post for the handlers below to receive it;
        // onDestroy undoes it.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * EventBus delivers this on the main thread. Only the exact string "MineFragment" triggers a
     * refresh; any other string posted on the bus is ignored.
     */
    public void onEventMainThread(String s) {
        if (s.equals("MineFragment")) {
            updateUI();
        }
    }


    /**
     * Uses views bound in onCreateView. The real name replaces the header only when it is
     * non-null. The avatar and check-in views then update later, when their asynchronous loads
     * finish.
     */
    private void updateUI() {
        myAccout = EleduApplication.getInstance().getUserBean().getAccount();
        account.setText("账户:" + myAccout);
        String myName = EleduApplication.getInstance().getUserBean().getRealName();
        if (myName != null ) {
            name.setText(myName);
        }

        getHeadImg(myAccout);

        getCheckInfo();
    }

    /**
     * Only UPDATE_MY_INFO leads to a refresh; other commands match no case and do nothing.
     */
    public void onEventMainThread(ImCommonConstants.IM_COMMANDS event) {
        switch (event) {
            case UPDATE_MY_INFO:
                updateUI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        czing = (MineItemView) view.findViewById(R.id.czing);
        reset = (MineItemView) view.findViewById(R.id.reset);
        // The reset row is hidden but still gets a click listener below, so its branch in onClick
        // is reachable only if it is made visible.
        reset.setVisibility(View.GONE);
        settings = (MineItemView) view.findViewById(R.id.settings);
        mychildren = (MineItemView) view.findViewById(R.id.mychildren);
        logout = (Button) view.findViewById(R.id.logout);
        name = (TextView) view.findViewById(R.id.mine_name);
        headImage = (CircleImageView) view.findViewById(R.id.mine_head);

        EleduApplication.getInstance().getUserBean();
        name.setText(EleduApplication.getInstance().getUserBean().getRealName());
        // A non-null user name replaces the real name set just above. updateUI, by contrast,
        // writes the real name, so the header can change after a refresh.
        String nickname = EleduApplication.getInstance().getUserBean().getUserName();
        if(nickname != null){
            name.setText(nickname);
        }
        account = (TextView) view.findViewById(R.id.accout);
        myAccout = EleduApplication.getInstance().getUserBean().getAccount();
        // The label is left at its layout text when the account is null.
        if(myAccout != null){
            account.setText("账户:" + myAccout);
        }
        czing.setOnClickListener(this);
        reset.setOnClickListener(this);
        headImage.setOnClickListener(this);
        settings.setOnClickListener(this);
        mychildren.setOnClickListener(this);
        logout.setOnClickListener(this);



        //==================================签到====================
        tvScores = (TextView) view.findViewById(R.id.tvScores);
        tvSocresTitle = (TextView) view.findViewById(R.id.tvScoresTitle);
        tvExperienceTitle = (TextView) view.findViewById(R.id.tvExperienceTitle);
        tvExperience = (TextView) view.findViewById(R.id.tvExperience);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        view.findViewById(R.id.rlMyInfo).setOnClickListener(this);  //进入我的信息
        // First check-in query; the counters and button change only when Volley returns the
        // response on the main thread.
        getCheckInfo();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dispatches by view id. Web entries all open MainWebActivity and differ only in the
     * "selecter" int: 9, 10, 11 and 13 here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.czing:
                Intent mIntent = new Intent(getActivity(),MainWebActivity.class);
                mIntent.putExtra("selecter",9);
                startActivity(mIntent);
                break;
            //重置密码
            case R.id.reset:
                mIntent = new Intent(getActivity(),MainWebActivity.class);
                mIntent.putExtra("selecter",10);
                startActivity(mIntent);
                break;
            // Logout clears AUTOLOGIN first, so the next launch will not sign in automatically
            // even if a later step fails. Push registration and tags are then dropped and the
            // connection is closed, all before the chat logout request is sent.
            case R.id.logout:
                SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("AUTOLOGIN", false);
                editor.apply();

                UnitPushPlatform.unregister(getContext());
                PushTagMgr.notifyClearTags(getContext());

                CzingConnectionManager.getInstance().closeConnection();
                DemoHelper.getInstance().logout(true,new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // The callback can arrive after the fragment has been detached, so
                        // getActivity() is checked. Finishing and starting the login screen are
                        // posted to the UI thread.
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    ((MainActivity)getActivity()).finish();
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    // On failure only a toast is shown. AUTOLOGIN is already false and push and
                    // the connection are already torn down, so the user stays on this screen in
                    // that state.
                    @Override
                    public void onError(int code, String message) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

                break;
            //更换头像
            case R.id.mine_head:
                    Toast.makeText(getActivity(),"头像推荐使用分辨率不小于300*300图片！",Toast.LENGTH_SHORT).show();
                    // Asks for one image under CHANGE_AVATAR. onActivityResult reads only the
                    // first returned path and passes it to cropPhoto.
                    MultiImageSelectorActivity.startSelect(getActivity(),CHANGE_AVATAR, 1, 0, true);
                break;
            case R.id.settings:
                mIntent = new Intent(getActivity(),MainWebActivity.class);
                mIntent.putExtra("selecter",11);
                startActivity(mIntent);
                break;
            //签到
            case R.id.btnSignIn:
                // Any value other than 1, including the default 0 before getCheckInfo answers,
                // lets signIn run.
                if(isCheck == 1){
                    Toast.makeText(getActivity(),"签过到了，请明天继续",Toast.LENGTH_SHORT).show();
                } else{
                    signIn();
                }
                break;
            //我的信息
            case R.id.rlMyInfo:
                mIntent = new Intent(getActivity(),OpenCameraActivity.class);
                mIntent.putExtra("action",2);
                startActivity(mIntent);
                break;

            //我的孩子
            case R.id.mychildren:
                mIntent = new Intent(getActivity(),MainWebActivity.class);
                mIntent.putExtra("selecter",13);
                startActivity(mIntent);
                break;
        }
    }


    /**
     * 签到，签到成功后会重新刷新一下数据，用服务器中的数据！
     */
    private void signIn() {
        String url = EduURLConstant.SNS_HOST + "api/CheckIn/setCheckInfo?oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET&format=json&account=" + myAccout;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.i("SignIn",response);
                    JSONObject jsonObject = JsonUtil.getJSONObjectFromJsonStr(response);
                    int code = JsonUtil.getIntValue(jsonObject, "code", "0");
                    String msg = JsonUtil.getStringValue(jsonObject,"msg","签到失败!");
                    if(code != 1){
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    } else{
                        // org.json's getJSONObject throws JSONException when the key is missing.
                        // The catch below then takes over, and nothing after this line is applied,
                        // including the button update.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data != null){
                            isCheck = 1;
                            continueDays = JsonUtil.getIntValue(data,"con_num","0");
                            totalDays = JsonUtil.getIntValue(data,"total_num","0");
                            //签到后的财富、经验值
                            JSONObject credit = data.getJSONObject("credit");
                            if(credit != null){
                                JSONObject score = credit.getJSONObject("score");
                                socres = JsonUtil.getIntValue(score,"value","0)");
                                scoresTitle = JsonUtil.getStringValue(score,"alias","财富");

                                // The ")" here and the "(" in the title view together wrap the
                                // pair as "(title:value)".
                                tvScores.setText(String.valueOf(socres) + ")");
                                tvSocresTitle.setText("(" + scoresTitle + ":");

                                JSONObject experienceObj = credit.getJSONObject("experience");
                                experience = JsonUtil.getIntValue(experienceObj,"value","0");
                                experienceTitle = JsonUtil.getStringValue(experienceObj,"alias","经验");
                                tvExperience.setText(String.valueOf(experience));
                                tvExperienceTitle.setText("" + experienceTitle);
                            }

                            updateBtnSignIn(isCheck);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error can arrive after the fragment has been detached, so the toast is shown
                // only when an activity is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"签到失败!",Toast.LENGTH_SHORT).show();
                }
                error.printStackTrace();
                Log.i("SignIn",String.valueOf(error.getMessage()));
            }
        });

        // With caching off, every call reaches the server, so a stale "not checked" reply cannot
        // be replayed after a check-in.
        stringRequest.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 获取签到的信息
     */
    private void getCheckInfo() {
        String url = EduURLConstant.SNS_HOST + "api/CheckIn/getCheckInfo?oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET&format=json&account=" + myAccout;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.i("SignIn",response);
                    JSONObject jsonObject = JsonUtil.getJSONObjectFromJsonStr(response);
                    int code = JsonUtil.getIntValue(jsonObject, "code", "0");
                    JsonUtil.getStringValue(jsonObject,"msg","获取签到信息失败!");
                    if(code == 1){
                        JSONObject data = jsonObject.getJSONObject("data");
                        if(data != null){
                            isCheck = JsonUtil.getIntValue(data,"ischeck","0");
                            continueDays = JsonUtil.getIntValue(data,"con_num","0");
                            totalDays = JsonUtil.getIntValue(data,"total_num","0");

                            JSONObject credit = data.getJSONObject("credit");
                            if(credit != null){
                                JSONObject score = credit.getJSONObject("score");
                                socres = JsonUtil.getIntValue(score,"value","0");
                                scoresTitle = JsonUtil.getStringValue(score,"alias","财富");

                                tvScores.setText(String.valueOf(socres) + ")");
                                tvSocresTitle.setText("(" + scoresTitle + ":");

                                JSONObject experienceObj = credit.getJSONObject("experience");
                                experience = JsonUtil.getIntValue(experienceObj,"value","0");
                                experienceTitle = JsonUtil.getStringValue(experienceObj,"alias","经验");
                                tvExperience.setText(String.valueOf(experience));
                                tvExperienceTitle.setText("" + experienceTitle);
                            }
                            // Called only after the credit block succeeds; a missing key throws
                            // before this line is reached.
                            updateBtnSignIn(isCheck);

                        }
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getActivity(),"获取签到信息失败!",Toast.LENGTH_SHORT).show();
                error.printStackTrace();
                Log.i("SignIn",String.valueOf(error.getMessage()));
            }
        });

        stringRequest.setShouldCache(false);
        EleduApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * 更新签到按钮的样式
     * @param isCheck   是否签过到
     */
    private void updateBtnSignIn(int isCheck) {
        if(isCheck == 1){
            btnSignIn.setBackgroundResource(R.drawable.btn_signin_green);
            btnSignIn.setText("已签到");
        } else{
            btnSignIn.setBackgroundResource(R.drawable.btn_signin_yellow);
            btnSignIn.setText("签到");
        }

    }


    private void getHeadImg(String account) {
        // The account is appended directly after AVATAR_IMG_URL and followed by fixed size and
        // show parameters. For account t01 the tail is "t01&size=middle&show=1", so the constant
        // has to end where the account value belongs.
        String url = EduURLConstant.AVATAR_IMG_URL + account + "&size=middle&show=1";
        Log.d("mineFrg", "getHeadImg: "+url);
        BitmapUtils.displayImage2Circle(headImage,url,listener,options);
    }


    /**
     * 剪切图片,调用系统剪切程序。图片的大小尽量为 300*300 像素。
     *
     * @param uri 选择的图片Uri
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, SAVEPHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //从相册中取到照片，调用系统剪切功能
            case CHANGE_AVATAR:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker was asked for one image, so only index 0 is used.
                    List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    cropPhoto(Uri.fromFile(new File(mSelectPath.get(0))));
                }
                break;
            case SAVEPHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(),"正在更新头像...",Toast.LENGTH_SHORT).show();
                    // Without extras, nothing is saved or uploaded, although the "正在更新头像..." toast
                    // has already been shown.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        //判断SD卡是否已挂载
                        String storage = Environment.getExternalStorageState();
                        // When external storage is not mounted, the avatar is neither written nor
                        // uploaded, and no message explains why.
                        if (storage.equals(Environment.MEDIA_MOUNTED)) {
                            FileOutputStream FOutputStream = null;
                            //创建文件夹
                            File file = new File( EleduApplication.getInstance().getUserRootPath());
                            file.mkdirs();// 创建文件夹

                            // The root path is joined to the name with no separator, so
                            // getUserRootPath has to end with one. The millisecond timestamp gives
                            // each save a distinct file name.
                            String fileNameLocation = EleduApplication.getInstance().getUserRootPath() + (new Date().getTime()) + "head" + ".png";
                            try {
                                FOutputStream = new FileOutputStream(fileNameLocation);
                                photo.compress(Bitmap.CompressFormat.PNG, 100, FOutputStream);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (FOutputStream != null) {
                                    try {
                                        FOutputStream.flush();
                                        FOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //上传保存的头像到服务器
                            ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(new File(fileNameLocation),true,new ProgressActionCallbackListener() {
                                @Override
                                public void onProgress(double Progress) {
                                }

                                @Override
                                public void onSuccess(String fileName, String Md5, String url) {
                                    // Stores the uploaded URL against the user id on the server.
                                    // Its result only decides which toast appears.
                                    EduApi.instance().saveAvatarFileId(EleduApplication.getInstance().getUserBean().getId(),url)
                                            .subscribe(new Subscriber<JsonObject>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onNext(JsonObject jsonObject) {
                                                    if(jsonObject!=null) {
                                                        // Only code 200 shows the success toast; any other
                                                        // code shows nothing.
                                                        int code = jsonObject.get("code").getAsInt();
                                                        if (code == 200) {
                                                            Toast.makeText(getActivity(),"换头像成功！",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else{
                                                        Toast.makeText(getActivity(),"请重试",Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                    // The local bitmap is shown at once, without waiting for
                                    // saveAvatarFileId to answer.
                                    headImage.setImageBitmap(photo);
                                    // Subscribers receive the saved local PNG path as the event's
                                    // msg.
                                    EventBus.getDefault().post(new EventUtil(fileNameLocation));
                                }

                                @Override
                                public void onSaved(String fileName, String Md5, String url) {

                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    Toast.makeText(getActivity(),"上传失败！",Toast.LENGTH_SHORT).show();
                                }
                            }));
                        }
                    }
                }
                break;
        }
    }

    /**
     * 自定义事件类型
     */
    public class EventUtil {
        private String msg;

        public EventUtil(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
