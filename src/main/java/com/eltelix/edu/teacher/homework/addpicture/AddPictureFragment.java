/*
 * Hosts the picture grid, sends taps to the image selector or the preview screen, and uploads
 * newly picked images. Picked paths become ImageItems handed to the presenter, then the files are
 * compressed with Luban and the first compressed file of each result is uploaded through
 * ThreadPoolManager, with progress drawn on the grid cell tagged with its original path. After an
 * upload, the type argument chooses a follow-up: transferFileId, saveres, saveAttach, a Volley
 * POST, or none; success stores a map from original path to id in the presenter. setPresenter must
 * run before onCreateView, because the adapter keeps the presenter it is built with.
 */
package com.eltelix.edu.teacher.homework.addpicture;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.homework.PreviewPicturesActivity;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.im.ui.NoScrollGridView;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;
import com.eltelix.edu.teacher.util.Luban;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.Serializable;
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

import rx.Subscriber;

/**
 * 添加图片界面
 */

public class AddPictureFragment extends Fragment implements AddPictureContract.View {

    private NoScrollGridView mGridView;
    private AddPictureAdapter mPictureAdapter;
    private AddPictureContract.Presenter mPresenter;
    /**
     * Request code for the preview screen; its result reaches onActivityResult and is passed on to
     * the presenter like every other result.
     */
    private static final int REQUEST_PREVIEW = 20;
    //选择照片
    public static final int SELECT_PICTURE_CODE = 10;
    /**
     * Caps the grid cells, the add-tile check and the count passed to the selector.
     */
    public static final int PICTURE_MAXSIZE = 6;

    //布置作业
    public static final int SETHOMEWORK = 1;

    /**
     * Values of the type argument; uploadPicture picks its follow-up call by them, and any other
     * value, including the default -1, takes the default branch.
     */
    public static final int POSTNOTICE = 0;
    public static final int POSTWEIBO = 2;
    public static final int HOMEWORKFEEDBACK = 3;
    /**
     * Static, so it outlives any one fragment: uploadPicture records each path it starts and skips
     * a path already here, and the adapter removes a path when its picture is deleted.
     */
    public static List<String> urlkey=new ArrayList<>();
    //列表项类型
    public static final String TYPE = "type";
    private int type = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_picture, container, false);
        // getArguments() must be non-null, so the fragment needs an arguments Bundle; a missing
        // TYPE key leaves -1.
        type = getArguments().getInt(TYPE, -1);
        mGridView=(NoScrollGridView)view.findViewById(R.id.pictureGridView);
       // The adapter keeps the presenter passed here, and it sees the presenter's list only once
       // showPictures runs; until then it shows just the add tile.
       mPictureAdapter = new AddPictureAdapter(AddPictureFragment.PICTURE_MAXSIZE, getActivity(), mPresenter, type);
       mGridView.setAdapter(mPictureAdapter);
       mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
               // Tap routing uses this fragment's check against the presenter's list, not the
               // adapter's.
               if (isAddbtn(position)) {
                   showAddPictureUI();
               } else {
                   showPreviewUI(position);
               }
           }
       });
       return view;
    }

    private boolean isAddbtn(int position) {
        // The add tile sits at the index equal to the picture count and exists only below the cap:
        // with three pictures position 3 is the tile; with six no position is.
        return mPresenter.getPictures().size() == position && mPresenter.getPictures().size() < PICTURE_MAXSIZE;
    }


    @Override
    public void showAddPictureUI() {
        if (PermissionsMgr.checkCameraExtra(getActivity(), 400)) {
            // Asks the selector for only the free slots, e.g. 6 - 2 = 4 with two pictures held.
            int selectabled = PICTURE_MAXSIZE - mPresenter.getPictures().size();
            MultiImageSelectorActivity.startSelect(getActivity(), SELECT_PICTURE_CODE, selectabled, MultiImageSelectorActivity.MODE_MULTI, true);
        }
    }

    @Override
    public void showPreviewUI(int position) {
        // The cast throws ClassCastException if the presenter's list type is not Serializable; the
        // tapped position goes along as an extra.
        if (mPresenter.getPictures().size() > 0) {
            Intent intent = new Intent(getActivity(), PreviewPicturesActivity.class);
            intent.putExtra("pics", (Serializable) mPresenter.getPictures());
            intent.putExtra("position", position);
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    @Override
    public void showPictures() {
        List<ImageItem> picturePaths = mPresenter.getPictures();
        mPictureAdapter.setPicturePaths(picturePaths);
    }

    @Override
    public void setPresenter(AddPictureContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("AddPictureFragment", "onActivityResult: requestCode/" + requestCode + ",resultCode/" + resultCode);
        // Only an OK result from the selector builds items; data must then be non-null and carry
        // the result list.
        if (requestCode == SELECT_PICTURE_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                List<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                List<ImageItem> items = new ArrayList<>();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    // The id set here is not updated in this class; server ids are kept in the
                    // presenter's maps keyed by original path.
                    String id="";
                    ImageItem imageItem=new ImageItem();
                    imageItem.setId(id);
                    imageItem.setPath(path);
                    items.add(imageItem);
                }

                // The presenter gets the items before compression starts, and compression and
                // upload work only from the file paths.
                mPresenter.addPictures(items);

                List<File> files = new ArrayList<File>();
                for (int i=0 ;i<items.size();i++){
                    File originFile=new File(items.get(i).getPath());
                    files.add(originFile);
                }
                compress(files);
            }
        }
        // Runs for every result, including cancelled selections and preview results.
        mPresenter.result(requestCode, resultCode);
    }

    @DebugLog
    private void compress(List<File> srcPaths) {

        // Compresses the original files; the listener below decides what happens with the output.
        Luban.get(getContext())
                .load(srcPaths)                     // 原始文件
                .putGear(3)      // 设定压缩档次
                .setCompressListener(new Luban.OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    // An empty map would make next() throw NoSuchElementException, and entries
                    // past the first are not uploaded by this call.
                    @Override
                    public void onSuccess(HashMap<String,File> fileMap) {
                        // 压缩成功后调用，上传第一项压缩后的图片文件，key为原图路径
                        uploadPicture(fileMap.values().iterator().next().getPath(), fileMap.keySet().iterator().next());
                    }

                    // A compression error starts no upload.
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                    }
                }).launchs();

    }

    /**
     * Returns the grid cell tagged with this original path, or null when no bound cell carries it;
     * the adapter builds new cells on each bind, so callers look it up again each time rather than
     * caching it.
     */
    private View getTagView(String path) {
        return mGridView.findViewWithTag(path);
    }

     @DebugLog
    private void uploadPicture(final String path,final String orgpath) {

        // Skips a compressed path already handed to upload; the path stays in the list after
        // success and failure alike, so it is not uploaded again until it is removed from the
        // list.
        if (!urlkey.contains(path)) {
            urlkey.add(path);
            File file = new File(path);

            ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(file, true, new ProgressActionCallbackListener() {
                @Override
                public void onSuccess(String basePath, String fileMd5, final String id) {

                    Log.d("2222222", "上传文件成功，返回的id：" + id);

                    // When no cell carries the tag, rl is a new unattached layout, so each branch
                    // can set its visibility without a null check and nothing on screen changes.
                    View itemView = getTagView(orgpath);
                    RelativeLayout rl;
                    TextView tv;
                    if (itemView != null) {
                        rl = (RelativeLayout) itemView.findViewById(R.id.chat_item_pic_pro_rl);
                        tv = (TextView) rl.findViewById(R.id.chat_item_pic_pro_tv);
                        rl.setVisibility(View.VISIBLE);
                    } else {
                        rl = new RelativeLayout(getContext());
                    }




                    // Chooses the call that follows the upload; each success path stores one map
                    // from original path to the returned id.
                    switch (type) {
                        case POSTNOTICE:

                            //发布通知的流程不同
                            JsonObject jsonObject = new JsonObject();
                            // filePath is the current date in yyyy-MM-dd form.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String filePath = dateFormat.format(new Date());
                            // Splits at the last dot, so suffix keeps the dot: img/a.b.jpg gives
                            // .jpg and name img/a.b. A base path without a dot gives index -1, and
                            // substring throws StringIndexOutOfBoundsException.
                            int index = basePath.lastIndexOf(".");
                            String suffix = basePath.substring(index);
                            String name = basePath.substring(0, index);
                            jsonObject.addProperty("srcFileId", id);
                            jsonObject.addProperty("srcFileMd5", fileMd5);
                            jsonObject.addProperty("filePath", filePath);
                            jsonObject.addProperty("fileSuffix", suffix);
                            // e.g. MD5 abc with suffix .jpg gives abc.jpg.
                            jsonObject.addProperty("filePathName", fileMd5 + suffix);
                            jsonObject.addProperty("srcFileName", basePath);
                            jsonObject.addProperty("createUserId", EleduApplication.getInstance().getUserBean().getId());
                            jsonObject.addProperty("resFrom", "phone");
                            final RelativeLayout finalRl = rl;
                            EduApi.instance().transferFileId(jsonObject).subscribe(new Subscriber<JsonObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(JsonObject data) {
                                    if (data != null) {
                                        // Only code 200 hides the overlay and records data[0];
                                        // other codes leave the overlay shown and show no message.
                                        if (data.get("code").getAsInt() == 200) {
                                            finalRl.setVisibility(View.GONE);
                                            JsonArray array = data.getAsJsonArray("data");
                                            String val = array.get(0).getAsString();
                                            Map<String, String> url = new HashMap<>();
                                            // Keyed by original path so the adapter can match each
                                            // item's path and hide its overlay.
                                            url.put(orgpath, val);
                                            mPresenter.addPictureIds(url);
                                        }
                                    } else {
                                        // A null response only shows a retry message; nothing is
                                        // recorded.
                                        Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            break;

                        case SETHOMEWORK:
                           RelativeLayout finalRl1 = rl;
                           // Sends the same fields as a notice plus title, audit flag, creator
                           // name, source and a one-entry category array.
                           JsonObject obj = new JsonObject();
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                            String filePath1 = dateFormat1.format(new Date());
                            int index1 = basePath.lastIndexOf(".");
                            String suffix1 = basePath.substring(index1);
                            String name1 = basePath.substring(0, index1);
                            obj.addProperty("srcFileId", id);
                            obj.addProperty("srcFileMd5", fileMd5);
                            obj.addProperty("filePath", filePath1);
                            obj.addProperty("fileSuffix", suffix1);
                            obj.addProperty("filePathName", fileMd5 + suffix1);
                            obj.addProperty("srcFileName", basePath);
                            // title is the base path without its extension, directories included:
                            // img/a.jpg gives img/a.
                            obj.addProperty("title", name1);
                            obj.addProperty("isAudit", 0);
                            obj.addProperty("createUserId", EleduApplication.getInstance().getUserBean().getId());
                            obj.addProperty("createUserName", EleduApplication.getInstance().getUserBean().getRealName());
                            obj.addProperty("resSource", "contentRes");

                            obj.addProperty("resFrom", "phone");


                            JsonArray objarray = new JsonArray();
                            JsonObject subs = new JsonObject();
                            subs.addProperty("category", "HOMEWORK_ATTACHEMENT");
                            objarray.add(subs);

                            obj.add("resCategorys", objarray);
                            EduApi.instance().saveres(obj).subscribe(new Subscriber<JsonObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(JsonObject data) {
                                    if (data != null) {

                                        String msg = data.get("msg").getAsString();
                                        if (data.get("code").getAsInt() == 200) {
                                            finalRl1.setVisibility(View.GONE);
                                            JsonArray array = data.getAsJsonArray("data");
                                            String val = array.get(0).getAsString();
                                            Map<String, String> url = new HashMap<>();
                                            url.put(orgpath, val);
                                            mPresenter.addPictureIds(url);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                        // Sends only the user's account and the upload id; the stored id is the
                        // first object's attach_id, e.g. data [{attach_id: 7}] gives "7".
                        case POSTWEIBO:
                            RelativeLayout finalRl2 = rl;
                            EduApi.instance().saveAttach(EleduApplication.getInstance().getUserBean().getAccount(), id).subscribe(new Subscriber<JsonObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(JsonObject data) {
                                    if (data != null) {

                                        String msg = data.get("msg").getAsString();
                                        if (data.get("code").getAsInt() == 200) {
                                            finalRl2.setVisibility(View.GONE);
                                            JsonArray array = data.get("data").getAsJsonArray();
                                            String val = array.get(0).getAsJsonObject().get("attach_id").getAsString();
                                            Map<String, String> url = new HashMap<>();
                                            url.put(orgpath, val);
                                            mPresenter.addPictureIds(url);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                        case HOMEWORKFEEDBACK:
                            // Posts through Volley with org.json objects instead of EduApi; the
                            // url is built from RES_HOST.
                            String requestUrl = EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/savefeedbackres";
                            //通过id获取ids
                            JSONObject params = new JSONObject();
                            // Switch cases share one scope, so this assigns the dateFormat
                            // declared in the notice case instead of declaring a new one.
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // A JSONException here is only logged, and the request is still sent
                            // with the fields set before it.
                            try {
                                final String filePath2 = dateFormat.format(new Date());
                                int index2 = basePath.lastIndexOf(".");
                                String suffix2 = basePath.substring(index2);
                                params.put("srcFileName", basePath);
                                params.put("srcFileId", id);
                                params.put("srcFileMd5", fileMd5);
                                params.put("createUserId", EleduApplication.getInstance().getUserBean().getId());
                                params.put("filePath", filePath2);
                                params.put("fileSuffix", suffix2);
                                params.put("filePathName", fileMd5 + suffix2);
                                params.put("resFrom", "phone");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RelativeLayout finalRl3 = rl;
                            // 1 = POST
                            JsonObjectRequest request = new JsonObjectRequest(1, requestUrl, params,

                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject json) {
                                            try {
                                                if (json != null) {

                                                    String msg = json.getString("msg");
                                                    // A missing code or data field throws JSONException,
                                                    // which is caught below and logged, leaving the
                                                    // overlay shown.
                                                    if (json.getInt("code") == 200) {
                                                        finalRl3.setVisibility(View.GONE);
                                                        JSONArray array = json.getJSONArray("data");
                                                        String val = array.getString(0);
                                                        Map<String, String> url = new HashMap<>();
                                                        url.put(orgpath, val);
                                                        mPresenter.addPictureIds(url);
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(getActivity(), "文件转存出错~", Toast.LENGTH_SHORT).show();

                                }
                            });
                            // Volley will not serve this response from its cache, so each save
                            // reaches the server.
                            request.setShouldCache(false);
                            EduVolleyManager.getInstance().addToRequestQueue(request);
                            break;

                        // No follow-up call: the overlay hides at once and the upload id itself is
                        // recorded.
                        default:
                            rl.setVisibility(View.GONE);
                            Map<String, String> url = new HashMap<>();
                            url.put(orgpath, id);
                            mPresenter.addPictureIds(url);
                            break;
                    }

                }

                @Override
                public void onSaved(String basePath, String fileMd5, String fileId) {

                }

                @Override
                public void onFailure(String errorMsg) {
                  // Shows a message only; the overlay and the urlkey entry stay as they were.
                  Toast.makeText(getActivity(), "上传失败，网络错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(double percent) {
                    // Looks the cell up on each tick since bound cells are replaced; percent is
                    // truncated, e.g. 42.7 gives 42%.
                    View itemView = getTagView(orgpath);
                    if (itemView != null) {
                        RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.chat_item_pic_pro_rl);
                        TextView tv = (TextView) rl.findViewById(R.id.chat_item_pic_pro_tv);
                        rl.setVisibility(View.VISIBLE);
                        tv.setText((int) percent + "%");
                    }
                }
            }));
        }
}

}
