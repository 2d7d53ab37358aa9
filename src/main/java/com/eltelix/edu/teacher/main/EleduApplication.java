/*
 * Sets up the app process and holds state that the rest of the app reads through getInstance().
 * onCreate sets up chat, push and hot patching in every process, opens the "loginCache"
 * preferences and, only in the main process, starts InitService. init() does the heavier setup in
 * a fixed order: it resolves the storage root first, because the H5 image cache and the download
 * folder are built under it. The getters for the user, the class selection and the school/class
 * list fill their cached fields lazily from "loginCache" JSON or serialized strings. The school
 * helpers then search that cached list.
 */
package com.eltelix.edu.teacher.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.stetho.Stetho;
import com.golshadi.majid.core.DownloadManagerPro;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.chat.DemoHelper;
import com.eltelix.edu.teacher.common.H5ImageCacheMgr;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.download.DownloadManagerProxy;
import com.eltelix.edu.teacher.download.FileUtils;
import com.eltelix.edu.teacher.im.cache.ImageCacheManager;
import com.eltelix.edu.teacher.im.manager.CzingChatManager;
import com.eltelix.edu.teacher.im.service.CzingMessageCenterService;
import com.eltelix.edu.teacher.main.service.InitService;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.main.util.StringUtils;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.util.NetUtil;
import com.eltelix.edu.teacher.util.SerializeUtil;
import com.weavey.loading.lib.LoadingLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EleduApplication extends MultiDexApplication {
    /**
     * Public static flag shared across the app; it is never read or written in this class.
     */
    public static boolean isRealName = false;
    /**
     * Set at the very start of onCreate, so getInstance() returns null before the framework has
     * created the application.
     */
    private static EleduApplication instance;
    /**
     * Network state snapshot; initNet fills it and a receiver updates it.
     */
    public static int mNetWorkState;
    private static String provinceCode = "320000";

    /**
     * Starts as an empty UserBean, so the lazy restore in getUserBean only runs after
     * setUserBean(null).
     */
    private UserBean userBean = new UserBean();
    public static Map<String, DownloadManagerPro> dmMap = new HashMap<>();
    private DownloadManagerProxy downloadManagerProxy;
    private JSONObject userJsonObject;
    private JSONObject selectClassJsonObject;
    private JSONArray schoolAndClassJsonObject;
    private String rootPath;
    public static int VERSIONCODE = 100;
    private DownloadManager downloadManager;
    /**
     * Preferences named "loginCache" that back the lazy getters. It is assigned in onCreate, so
     * every getter that reads it needs onCreate to have run first.
     */
    private SharedPreferences mLoginCache;
    private RequestQueue mRequestQueue;
    public static Map<String, Integer> schoolCountMap = new HashMap<String, Integer>();
    public static Map<String, Integer> classCountMap = new HashMap<String, Integer>();

    /**
     * Returns the cached list if present. Otherwise it parses the "schoolAndClassJsonObject"
     * string and caches the result. Never returns null: when nothing is stored or parsing fails,
     * it returns a new empty array that is not cached, so the next call tries the preferences
     * again.
     */
    public JSONArray getSchoolAndClassJsonObject() {
        if (schoolAndClassJsonObject != null) {
            return schoolAndClassJsonObject;
        }

        String schoolAndClassJsonObjectStr = mLoginCache.getString("schoolAndClassJsonObject", null);
        if (schoolAndClassJsonObjectStr != null) {
            try {
                JSONArray schoolAndClassJsonObject = new JSONArray(schoolAndClassJsonObjectStr);
                setSchoolAndClassJsonObject(schoolAndClassJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return schoolAndClassJsonObject != null ? schoolAndClassJsonObject : new JSONArray();
    }

    public void setSchoolAndClassJsonObject(JSONArray schoolAndClassJsonObject) {
        this.schoolAndClassJsonObject = schoolAndClassJsonObject;
    }

    public static String getProvinceCode() {
        return provinceCode;
    }

    public static void setProvinceCode(String province) {
        EleduApplication.provinceCode = province;
    }

    /**
     * Restores the user from the serialized "userbean" string only when the field is null. It
     * returns a throwaway empty UserBean rather than null if nothing could be restored.
     * Deserialization errors are printed and swallowed.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            String userBeanString = mLoginCache.getString("userbean", null);
            if (userBeanString != null) {
                try {
                    userBean = (UserBean) SerializeUtil.deSerialization(userBeanString);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return userBean == null ? new UserBean() : userBean;
    }

    public void setUserBean(UserBean userBeanSaved) {
        userBean = userBeanSaved;
    }

    public static EleduApplication getInstance() {
        return instance;
    }

    /**
     * The proxy stays null until the main-thread callback in initDownloadManger has run. Each call
     * pushes the current account into the proxy, so downloads follow whichever user is set at the
     * time.
     */
    public DownloadManagerProxy getDownloadManager() {
        if (downloadManagerProxy != null && userBean != null) {
            downloadManagerProxy.setAccount(userBean.getAccount());
        }
        return downloadManagerProxy;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        EaseUI.getInstance().init(this, options);
        DemoHelper.getInstance().init(this);
        initTinker();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        Log.i("time", "onCreate: EleduApplication");
        mLoginCache = getSharedPreferences("loginCache", MODE_PRIVATE);


        // onCreate runs once per process. This check keeps InitService, and with it the one-time
        // setup, confined to the main process.
        if (isInMainProcess(this)) {
            //只在主进程启动时初始化
            Intent intent = new Intent(this, InitService.class);
            startService(intent);
        }
    }

    /**
     * The main process is the one whose name equals the package name. The loop matches on both the
     * current pid and that name, so a secondary process such as "pkg:remote" gives false.
     */
    public static boolean isInMainProcess(Context context) {
        boolean isInMainProcess = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isInMainProcess = true;
                break;
            }
        }
        return isInMainProcess;
    }

    /**
     * Patches are fetched every 3 hours. They are applied, or rolled back, with a restart when the
     * screen turns off, so a running session is not interrupted. The callback only logs each patch
     * result.
     */
    private void initTinker() {
        //自动热修复初始化 start
        ApplicationLike tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setFetchPatchIntervalByHours(3)
                .setPatchResultCallback(new ResultCallBack() {
                    @Override
                    public void onPatchResult(PatchResult patchResult) {
                        Log.d("EleduApp", "patchResult is " + patchResult.toString());
                    }
                });
        Log.d("EleduApp", "current patch version is " + TinkerPatch.with().getPatchVersion());
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
        //自动热修复初始化 end
    }

    /**
     * Not called from onCreate in this class. initRootPath must run before initH5ImageCache and
     * initDownloadManger, because both build paths from rootPath and would otherwise get a path
     * starting with "null". The LoadingLayout config sets the shared texts, images and sizes used
     * by loading, empty, error and no-network pages.
     */
    public void init() {
        initRootPath();
        initImageLoader(getApplicationContext());
        EduVolleyManager.getInstance().initConfig(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), CzingMessageCenterService.class);
        startService(intent);
        CzingChatManager.getInstance().setmContext(getApplicationContext());
        ImageCacheManager.setContext(getApplicationContext());
        initNet();

        initEngineManager(getApplicationContext());
        initOkHttpUtils();

        initDownloadManger(getApplicationContext());
        initH5ImageCache();
        LoadingLayout.getConfig()
                .setErrorText("出错啦~请稍后重试！")
                .setEmptyText("抱歉，暂无数据")
                .setNoNetworkText("无网络连接，请检查您的网络···")
                .setErrorImage(R.drawable.failed_to_load)
                .setEmptyImage(R.drawable.no_infos_response)
                .setNoNetworkImage(R.drawable.network_error)
                .setAllTipTextColor(R.color.gray)
                .setAllTipTextSize(14)
                .setReloadButtonText("点我重试哦")
                .setReloadButtonTextSize(14)
                .setReloadButtonTextColor(R.color.gray)
                .setLoadingPageLayout(R.layout.loading)
                .setReloadButtonWidthAndHeight(150, 40);

        Stetho.initializeWithDefaults(this);
    }

    /**
     * Limits the H5 image cache under rootPath to 500 × 1024 × 1024 = 524,288,000 bytes. An
     * IOException from init is printed, and the cache is left uninitialised.
     */
    private void initH5ImageCache() {
        File dir = new File(rootPath + "/h5imagecache/");
        try {
            H5ImageCacheMgr.getInstance().init(dir, 500 * 1024 * 1024L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the connect, read and write timeouts to 60000 ms (60 s) for all OkHttpUtils requests.
     * Cookies go to a persistent store so sessions survive restarts.
     */
    private void initOkHttpUtils() {
        OkHttpUtils.init(EleduApplication.getInstance());

        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")                                              //是否打开调试
                .setConnectTimeout(60000)               //全局的连接超时时间
                .setReadTimeOut(60000)                  //全局的读取超时时间
                .setWriteTimeOut(60000)
                .setCookieStore(new PersistentCookieStore());        //持久化保存cookie
    }

    /**
     * Observable.just(1) with observeOn(mainThread) posts this setup to the main thread instead of
     * running it inline. That is why downloadManagerProxy can still be null right after init()
     * returns. The target folder is created first, then handed to the download manager, which can
     * run up to 5 downloads at once through its core thread count.
     */
    private void initDownloadManger(Context context) {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        String targetFolder = rootPath + DownloadManager.DM_TARGET_FOLDER;
                        if (!new File(targetFolder).exists()) {
                            new File(targetFolder).mkdirs();
                        }
                        downloadManager = DownloadService.getDownloadManager();
                        downloadManagerProxy = new DownloadManagerProxy(downloadManager);
                        downloadManager.setTargetFolder(targetFolder);
                        downloadManager.getThreadPool().setCorePoolSize(5);
                    }
                });
    }


    public void initEngineManager(Context context) {
        if ("my".equals("eledu")) {
            try {
                Class<?> claz = Class.forName("com.baidu.mapapi.SDKInitializer");
                Method method = claz.getMethod("initialize", Context.class);
                method.invoke(null, context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LIFO order loads the most recently requested image first, which suits fast scrolling.
     * Caching one size per image in memory saves RAM. The disk cache is cleared every time this
     * runs, so cached files never survive an init.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Lazily parses the "userInfo" string and caches the result. Unlike the school list getter, it
     * returns null when nothing is stored or the JSON is invalid.
     */
    public JSONObject getUserJsonObject() {
        if (userJsonObject == null) {
            String userInfoString = mLoginCache.getString("userInfo", null);
            if (userInfoString != null) {
                try {
                    JSONObject userJsonObject = new JSONObject(userInfoString);
                    setUserJsonObject(userJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return userJsonObject;
    }

    public void setUserJsonObject(JSONObject userJsonObject) {
        this.userJsonObject = userJsonObject;
    }

    /**
     * Same lazy pattern over the "selectSchoolAndClassJsonObject" key. Returns null when nothing
     * is stored or parsing fails.
     */
    public JSONObject getSelectClassJsonObject() {
        if (selectClassJsonObject == null) {
            String selectSchoolAndClassJsonObjectString = mLoginCache.getString("selectSchoolAndClassJsonObject", null);
            if (selectSchoolAndClassJsonObjectString != null) {
                try {
                    JSONObject selectSchoolAndClassJsonObject = new JSONObject(selectSchoolAndClassJsonObjectString);

                    setSelectClassJsonObject(selectSchoolAndClassJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selectClassJsonObject;
    }

    public void setSelectClassJsonObject(JSONObject selectClassJsonObject) {
        this.selectClassJsonObject = selectClassJsonObject;
    }

    /**
     * Reads the userBean field directly, without getUserBean's restore. With rootPath
     * "/sdcard/tyky_eledu/" and account "t01" it gives "/sdcard/tyky_eledu/t01/". With an empty
     * account it gives the shared root.
     */
    public String getUserRootPath() {
        return StringUtils.isEmpty(userBean.getAccount()) ? rootPath : rootPath + userBean.getAccount() + "/";
    }

    /**
     * Prefers external storage when FileUtils reports an SD card. Otherwise it uses the app's
     * private files directory. Either way the path ends in "/tyky_eledu/" and the directory is
     * created if missing.
     */
    public void initRootPath() {
        String rootPath = "";
        if (FileUtils.checkSDCard()) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tyky_eledu/";
        } else {
            rootPath = getFilesDir().getAbsolutePath() + "/tyky_eledu/";
        }
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.rootPath = rootPath;
    }

    /**
     * Creates the Volley queue on first use with the application context, so it is not tied to an
     * Activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The shared tag lets every request added here be cancelled together through Volley's
        // cancelAll with this tag.
        req.setTag("EleduApplication");
        getRequestQueue().add(req);
    }

    public void initNet() {
        // A snapshot taken at call time; NetBroadcastReceiver updates it on each change (Android 7+
        // delivers connectivity changes only to receivers registered at run time).
        mNetWorkState = NetUtil.getNetworkState(this);
        registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    //获取当前选中班级所属学校的id，未找到时取第一所学校
    public String getCurrentSelectSchoolId() {
        // Uses the field directly, so it returns null until the school list has been loaded, by
        // getSchoolAndClassJsonObject or by the setter.
        String schoolId = null;
        if (schoolAndClassJsonObject == null) {
            return null;
        }
        String lastSelectedClassId = null;
        if (userBean != null) {
            String account = userBean.getAccount();
            lastSelectedClassId = UserLastSelectedClassPrefs.getSelectedClass(account);
        }
        try {
            if (lastSelectedClassId != null) {
                // The loop has no break, so if several entries share the class id, the last one
                // wins. optString gives "" for a missing "school_id", and "" is not null, so it
                // does not trigger the fallback.
                for (int m = 0; m < schoolAndClassJsonObject.length(); m++) {
                    JSONObject jsonObject = schoolAndClassJsonObject.getJSONObject(m);
                    if (lastSelectedClassId.equals(jsonObject.optString("class_id"))) {
                        schoolId = jsonObject.optString("school_id");
                    }
                }
            }

            // Example: with no saved class, or a class id matching nothing, it takes entry 0's
            // school_id. An empty array makes getJSONObject(0) throw; the JSONException is caught
            // and the method returns null.
            if (schoolId == null) {
                schoolId = schoolAndClassJsonObject.getJSONObject(0).getString("school_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schoolId;
    }

    //获取当前选中班级所属学校的名称，未找到时取第一所学校
    public String getCurrentSelectSchoolName() {
        // Same lookup as getCurrentSelectSchoolId but reads "school_name". It returns null if the
        // list is not loaded or is empty.
        String schoolName = null;
        if (schoolAndClassJsonObject == null) {
            return null;
        }
        String lastSelectedClassId = null;
        if (userBean != null) {
            String account = userBean.getAccount();
            lastSelectedClassId = UserLastSelectedClassPrefs.getSelectedClass(account);
        }
        try {
            if (lastSelectedClassId != null) {
                // The last entry whose class_id matches decides the name. A match without
                // "school_name" yields "" rather than falling back to the first entry.
                for (int m = 0; m < schoolAndClassJsonObject.length(); m++) {
                    JSONObject jsonObject = schoolAndClassJsonObject.getJSONObject(m);
                    if (lastSelectedClassId.equals(jsonObject.optString("class_id"))) {
                        schoolName = jsonObject.optString("school_name");
                    }
                }
            }

            if (schoolName == null) {
                schoolName = schoolAndClassJsonObject.getJSONObject(0).getString("school_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return schoolName;
    }


}
