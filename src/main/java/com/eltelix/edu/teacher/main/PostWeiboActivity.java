/*
 * Lets the user write a short text post, optionally with pictures, and sends it through
 * EduApi.postWeibo. onCreate reuses or adds a picture fragment in add_picture_container and wraps
 * it in AddPicturePresenter. The send button then asks that presenter for the chosen pictures and
 * their uploaded ids. A text watcher keeps a count label and trims input past 140 characters. A
 * second path runs when a file upload reports success: it registers the file with saveAttach and
 * counts down mNeedUploadPictures before posting. mAttachIds, mNeedUploadPictures and
 * progressDialog are shared by both paths.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;
import com.eltelix.edu.teacher.util.ActivityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 发微博
 */
public class PostWeiboActivity extends BaseFragmentActivity implements View.OnClickListener, ProgressActionCallbackListener {
    private static final int SELECT_CLASS = 30;
    private static final String TAG = PostWeiboActivity.class.getSimpleName().toString();
    private Context mContext;
    private ProgressDialog progressDialog;
    private EditText mEtWeibo;
    private TextView mTvTextCount;
    private AddPicturePresenter mPresenter;
    private String mAccount;
    /**
     * Attachment ids joined with "|" and passed as attachId to postWeibo. Both checkParams and
     * sendWeiboWithPictures write to it.
     */
    private StringBuilder mAttachIds;
    /**
     * Pictures still waiting for an attach id. checkParams sets it from the picture count, and
     * sendWeiboWithPictures lowers it by one per id, posting at zero.
     */
    private int mNeedUploadPictures;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_weibo);
        final TextView title = (TextView) findViewById(R.id.txt_title_name);
        title.setText("发微博");
        mContext = this;
        AddPictureFragment addPictureFragment = (AddPictureFragment) getSupportFragmentManager().
                findFragmentById(R.id.add_picture_container);
        // After the activity is recreated, the fragment manager may already hold the fragment, so
        // a second one is not added. Only a newly created fragment gets the "type" argument of 2.
        if (addPictureFragment == null) {
            addPictureFragment = new AddPictureFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            addPictureFragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), addPictureFragment, R.id.add_picture_container);
        }
        // The presenter is rebuilt on every create, around whichever fragment is in the container.
        mPresenter = new AddPicturePresenter(addPictureFragment);
        initView();
    }

    private void initView() {
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setText("发送");
        btnRight.setOnClickListener(this);
        mEtWeibo = (EditText) findViewById(R.id.etWeibo);
        mTvTextCount = (TextView) findViewById(R.id.tvTextCount);
        mEtWeibo.addTextChangedListener(new WeiboTextWatcher());
        // The account is read once and used by both postWeibo and saveAttach.
        mAccount = EleduApplication.getInstance().getUserBean().getAccount();
    }

    @Override
    protected void onDestroy() {
        mPresenter.clear();
        // Dismissing here keeps a showing dialog from outliving the activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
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
        }
    }

    /**
     * Validates and sends. Text must be non-blank even when pictures are chosen. With pictures,
     * every picture must already have an id. Each id map may contribute several values, and all of
     * them are flattened into ids. For example, 2 pictures with ids "a" and "b" send "a|b". If
     * only one id exists yet, a toast shows and nothing is sent. With no pictures, the post goes
     * out with an empty attach id.
     */
    private void checkParams() {
        List<ImageItem> strings = mPresenter.getPictures();
        List<Map<String, String>> idsMap = mPresenter.getPictureIds();
        List<String> ids = new ArrayList<>();
        for (Map<String, String> map : idsMap) {
            ids.addAll(map.values());
        }
        mNeedUploadPictures = strings.size();
        boolean isHasPicture = !strings.isEmpty();
        boolean isHasText = mEtWeibo.getText().toString().trim().length() > 0;
        if (!isHasText) {
            Toast.makeText(mContext, "请输入文字！", Toast.LENGTH_SHORT).show();
        } else if (isHasPicture) {
            if (strings.size() == ids.size()) {
                if (mAttachIds == null)
                    mAttachIds = new StringBuilder();
                // drop ids left over from an earlier send attempt
                mAttachIds.setLength(0);
                for (String id : ids) {
                    mAttachIds.append(id).append("|");
                }
                // Removes the trailing "|". ids is not empty here, because its size equals the
                // non-zero picture count.
                mAttachIds.deleteCharAt(mAttachIds.length() - 1);
                sendWeibo(true, mAttachIds.toString());
            } else {
                Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
            }
        } else {
            sendWeibo(false, "");
        }
    }

    /**
     * Enforces the 140-character limit and updates the counter label on every edit.
     */
    private class WeiboTextWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 140;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Formats the current length against the limit, so 12 characters show "12/140".
            String countText = String.format("%1$s/" + charMaxNum, charSequence.length());
            mTvTextCount.setText(countText);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            editStart = mEtWeibo.getSelectionStart();
            editEnd = mEtWeibo.getSelectionEnd();
            // temp is the sequence handed to beforeTextChanged, and its length is compared with
            // the limit.
            if (temp.length() > charMaxNum) {
                Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                // Removes from one character before the cursor (or selection start) through the
                // selection end. This drops the character just typed.
                editable.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText fires this watcher again, but the text is then back within the limit, so
                // the check does not repeat.
                mEtWeibo.setText(editable);
                mEtWeibo.setSelection(tempSelection);
            }
        }
    }

    private void uploadFile(String filePath) {
        File file = new File(filePath);
        ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(file, true, this));
    }

    /**
     * Shows a blocking progress dialog, then posts the trimmed text. Reply code 1 closes this
     * screen. Any other code shows a retry toast. An error only closes the dialog.
     */
    private void sendWeibo(boolean isHasPicture, String attachId) {
        // The dialog cannot be cancelled by the user. It closes on error, on any reply, or when
        // the screen is destroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("发布中...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String content = null;
        try {
            // The text is URL-encoded as UTF-8. UTF-8 is always supported in Java, so the catch
            // should not run in practice.
            content = URLEncoder.encode(mEtWeibo.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        EduApi.instance().postWeibo(content, mAccount, isHasPicture, attachId)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // postWeibo signals success with code 1, while saveAttach in onSuccess
                        // uses 200.
                        if (jsonObject.get("code").getAsInt() == 1) {
                            dismissDialog();
                            finish();
                        } else {
                            dismissDialog();
                            Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results to every attached fragment so the picture fragment sees them.
        // The list can contain null entries, which are skipped.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaved(String fileName, String Md5, String fileId) {

    }

    /**
     * Upload callback. It registers the uploaded fileId with saveAttach, takes attach_id from the
     * first element of the reply's data array, and feeds it into the countdown in
     * sendWeiboWithPictures. A null reply or an error closes the dialog and shows a toast.
     */
    @Override
    public void onSuccess(String fileName, String Md5, String fileId) {
        EduApi.instance().saveAttach(mAccount, fileId).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, e.getMessage() + "");
                dismissDialog();
                Toast.makeText(mContext, e.getMessage() + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (jsonObject != null) {
                    String msg = jsonObject.get("msg").getAsString();
                    int code = jsonObject.get("code").getAsInt();
                    if (code == 200) {
                        JsonArray array = jsonObject.get("data").getAsJsonArray();
                        String attachId = array.get(0).getAsJsonObject().get("attach_id").getAsString();
                        sendWeiboWithPictures(attachId);
                    }
                } else {
                    Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Collects one attach id per finished upload. With 2 pictures, the first call leaves "x|" and
     * a count of 1. The second leaves "x|y|" and a count of 0, which trims to "x|y" and posts.
     */
    private void sendWeiboWithPictures(String attachId) {
        if (mAttachIds == null)
            mAttachIds = new StringBuilder();
        mAttachIds.append(attachId).append("|");
        mNeedUploadPictures--;
        if (mNeedUploadPictures == 0) {
            mAttachIds.deleteCharAt(mAttachIds.length() - 1);
            sendWeibo(true, mAttachIds.toString());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
    }

    @Override
    public void onProgress(double progress) {

    }

    /**
     * Closes the dialog created by the latest sendWeibo. cancel and dismiss both run while it is
     * showing.
     */
    private void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }
}
