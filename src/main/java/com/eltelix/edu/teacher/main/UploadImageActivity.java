/*
 * Lets the user add pictures for an album through an AddPictureFragment driven by an
 * AddPicturePresenter, then publishes them to the album named by the "albumId" intent extra. The
 * fragment is created only if the container holds none yet, and the presenter wraps whichever
 * instance exists. The right title button runs checkParams, which proceeds only when the presenter
 * reports as many ids as pictures, and addPhotos then sends one {albumId, mongodbId} object per id
 * through EduApi and finishes with RESULT_OK on a code 200 reply. Activity results are forwarded
 * to each attached fragment, and permission results are passed to EasyPermissions.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

public class UploadImageActivity extends BaseFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = UploadImageActivity.class.getSimpleName();
    private TextView tvAlbumName;

    private AddPicturePresenter mPresenter;
    private Context mContext;
    private ProgressDialog progressDialog;
    private String albumId, albumName;
    /**
     * Ids sent to the server by addPhotos, refilled from the presenter on each successful
     * checkParams.
     */
    private List<String> mResIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_img);
        TextView title = (TextView)findViewById(R.id.txt_title_name);
        assert title != null;
        title.setText("上传图片");
        mContext = this;
        albumId = getIntent().getStringExtra("albumId");
        albumName = getIntent().getStringExtra("albumName");
        AddPictureFragment addPictureFragment =
                (AddPictureFragment) getSupportFragmentManager().findFragmentById(R.id.add_picture_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found; this avoids stacking two fragments in the container.
        if (addPictureFragment == null) {
            addPictureFragment = new AddPictureFragment();
            Bundle bundle = new Bundle();
            addPictureFragment.setArguments(bundle);
            ActivityUtils
                    .addFragmentToActivity(getSupportFragmentManager(), addPictureFragment,
                            R.id.add_picture_container);
        }
        // Wraps whichever fragment is in the container, the restored one or the new one.
        mPresenter = new AddPicturePresenter(addPictureFragment);
        initView();
    }

    private void initView() {
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        tvAlbumName = (TextView)findViewById(R.id.tv_album_name);
        // A missing "albumName" extra shows an empty label instead of the text "null".
        tvAlbumName.setText(albumName != null ? albumName : "");
        mResIds = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
            case R.id.ll_photo_homework:
                findViewById(R.id.add_picture_container).setVisibility(View.VISIBLE);
                // Allows up to six pictures in total, so with two already added the remaining
                // count is 4.
                int size = 6 - mPresenter.getPictures().size();
                // The selector is opened only once the camera and storage check passes; otherwise
                // the request with code 400 is answered through onRequestPermissionsResult.
                if (PermissionsMgr.checkCameraExtra(this, 400)) {
                    MultiImageSelectorActivity.startSelect(this, 10, size, 1, true);
                }
                break;
        }
    }

    private void checkParams() {
        List<ImageItem> pictures = mPresenter.getPictures();
        List<Map<String, String>> idsMap = mPresenter.getPictureIds();
        List<String> ids = new ArrayList<>();
        // Flattens the values of every map into one list. With three pictures and one id each this
        // gives three ids, which must equal the picture count.
        for (Map<String, String> map: idsMap) {
            ids.addAll(map.values());
        }
        int size = pictures.size();
        boolean isHasPicture = !pictures.isEmpty();

        if (isHasPicture) {
            // Fewer ids than pictures means some are still uploading, so a toast is shown and
            // nothing is published.
            if (size != ids.size()) {
                Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared first so repeated taps do not send the same ids twice.
            mResIds.clear();
            mResIds.addAll(ids);
        }
        // Also reached with no pictures. mResIds is then left as it is, which is an empty list
        // until a first successful check.
        addPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("SetHomeworkActivity", "onActivityResult: requestCode/" + requestCode + ",resultCode/" + resultCode);
        // Forwards every result to each non-null fragment so AddPictureFragment receives results
        // from activities started by this activity.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dismissDialog() {
        // Guarded so it can be called from any outcome, even when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    private void addPhotos() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发布相册...");
        progressDialog.show();
        // The dialog cannot be cancelled by back or by an outside tap, so the user stays on this
        // screen until the request succeeds or fails.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        JsonArray mResIdArrays = new JsonArray();

        // Builds one object per id, each pairing it with the same album id.
        for (int i = 0; i < mResIds.size(); i++) {
            JsonObject object = new JsonObject();
            object.addProperty("albumId", albumId);
            object.addProperty("mongodbId", mResIds.get(i));
            mResIdArrays.add(object);
        }


        EduApi.instance().addPhotos(mResIdArrays)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "" +e.getMessage());

                        dismissDialog();
                        Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject != null) {
                            String msg = jsonObject.get("msg").getAsString();
                            Log.i(TAG, "onResponse: " + jsonObject.toString());
                            // Only code 200 counts as success: the screen closes with RESULT_OK.
                            // Any other code shows the server message and keeps the screen open so
                            // the user can retry.
                            if (jsonObject.get("code").getAsInt() == 200) {
                                dismissDialog();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }
                        } else {
                            // A null reply is treated as a failure and asks the user to retry.
                            dismissDialog();
                            Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Clears the presenter before the fragment and views are torn down by super.onDestroy.
        mPresenter.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes denied requests to PermissionsMgr with an empty message.
        PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
    }
}
