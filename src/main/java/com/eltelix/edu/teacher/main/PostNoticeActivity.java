/*
 * Lets a teacher compose a class notice with a title, up to 140 characters of text, pictures and
 * one recorded voice clip, then publishes it to the chosen classes. onCreate attaches the picture
 * fragment and its presenter, and initView builds the class list from cached school and class
 * JSON, pre-checking the class last selected for this account. A finished recording is uploaded
 * through the thread pool, and the upload callbacks register the file with transferFileId, adding
 * the returned resource id to mResIds. On publish, checkParams validates the input and merges
 * picture ids into mResIds, then setNotice posts the notice and finishes the activity on code 200.
 */
package com.eltelix.edu.teacher.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.common.UserLastSelectedClassPrefs;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.homework.ClassItem;
import com.eltelix.edu.teacher.homework.SelectClassActivity;
import com.eltelix.edu.teacher.homework.addpicture.AddPictureFragment;
import com.eltelix.edu.teacher.homework.addpicture.AddPicturePresenter;
import com.eltelix.edu.teacher.homework.addpicture.ImageItem;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordDialog;
import com.eltelix.edu.teacher.homework.audiorecord.AudioRecordImageView;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.permissions.PermissionsMgr;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

/**
 * The activity itself serves as the click handler, the upload progress listener, the recorder
 * finish listener and the permission callback target, so every callback lands on the shared fields
 * below.
 */
public class PostNoticeActivity extends BaseFragmentActivity implements
												View.OnClickListener, 
												ProgressActionCallbackListener,
												AudioRecordImageView.AudioFinishRecorderListener,
												EasyPermissions.PermissionCallbacks {

	private final static String TAG = PostNoticeActivity.class.getSimpleName().toString();

	/**
	 * Request code for SelectClassActivity; onActivityResult handles this code itself and forwards
	 * any other code to the fragments.
	 */
	private static final int SELECT_CLASS = 30;

	/**
	 * Holds the pre-selected class id from initView until checkParams overwrites it with the
	 * comma-joined ids of all checked classes, which are then sent as classId.
	 */
	private String mClassId = null;
	/**
	 * The checked flags on these items decide the target classes; the list is replaced wholesale
	 * when SelectClassActivity returns.
	 */
	private List<ClassItem> mClasses;
	
	private String mAccount;
	
	/**
	 * Attachment resource ids sent as attachmentMongoids; the voice id is added after a successful
	 * transfer and picture ids are merged in at publish time.
	 */
	private List<String> mResIds;
	private int mFileCount = 0;
	/**
	 * Path of the current recording, or null when the notice has no audio; onSuccess uses it to
	 * ignore uploads of other files.
	 */
	private String mAudioPath;

	private Context mContext;
	private EditText mEtContent;
	private EditText mEtTitle;
	private TextView mTvTextCount;

	private StringBuilder mAttachIds;
	
	private TextView tvCLassName;
	private RelativeLayout mRlAudioClassNotice;
	
	/**
	 * Upload percentage label; while it is visible, the audio upload is treated as unfinished and
	 * publishing is refused.
	 */
	private TextView voicePro;
	private ProgressDialog progressDialog;
	
	private AddPicturePresenter mPresenter;
	private int mNeedUploadPictures;
	private String uid;
	private String uName;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_notice);
		uid = EleduApplication.getInstance().getUserBean().getId();
		uName = EleduApplication.getInstance().getUserBean().getRealName();
		
		TextView tvTitleName = (TextView) findViewById(R.id.txt_title_name);
		tvTitleName.setText("发通知");
		mContext = this;

		// A fragment already restored by the fragment manager is reused rather than added again;
		// only a newly created one gets the "type" argument.
		AddPictureFragment addPictureFragment = (AddPictureFragment) getSupportFragmentManager().findFragmentById(R.id.add_picture_container);
		if (addPictureFragment == null) {
			addPictureFragment = new AddPictureFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			addPictureFragment.setArguments(bundle);

			ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), addPictureFragment, R.id.add_picture_container);
		}
		// The presenter wraps whichever fragment instance is in use and supplies the pictures and
		// their uploaded ids to checkParams.
		mPresenter = new AddPicturePresenter(addPictureFragment);
		initView();
	}

	private void initView() {
		EleduApplication instance = EleduApplication.getInstance();
		// Each element is expected to carry "class_id" and "name"; optString turns a missing key
		// into an empty string instead of throwing.
		JSONArray array = instance.getSchoolAndClassJsonObject();
		findViewById(R.id.txt_title_back).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.btn_right);
		right.setText("发布");
		findViewById(R.id.ivSelectClass).setOnClickListener(this);
		findViewById(R.id.ll_audio_class_notice).setOnClickListener(this);
		findViewById(R.id.ivAudioDelete).setOnClickListener(this);
		findViewById(R.id.ll_audio).setOnClickListener(this);
		voicePro = (TextView) findViewById(R.id.voice_up_progress);

		mRlAudioClassNotice = (RelativeLayout) findViewById(R.id.rl_audio_class_notice);

		mEtContent = (EditText) findViewById(R.id.etContent);
		mEtTitle = (EditText) findViewById(R.id.etTitle);
		mTvTextCount = (TextView) findViewById(R.id.tvTextCount);
		mEtContent.addTextChangedListener(new contentTextWatcher());
		mAccount = instance.getUserBean().getAccount();
		tvCLassName = (TextView) findViewById(R.id.tvCLassName);
		mClasses = new ArrayList<>();

		Log.i(TAG, "initView: array=" + array.toString() + "," + mClassId);
		for (int i = 0; i < array.length(); i++) {
			try {
				ClassItem classItem = new ClassItem();
				JSONObject object = array.getJSONObject(i);
				String classId = object.optString("class_id");
				String name = object.optString("name");
				// The class matching the last selection saved for this account starts checked and
				// its name is shown; if none matches, nothing is checked and publishing asks for a
				// class.
				if(classId.equals(UserLastSelectedClassPrefs.getSelectedClass(mAccount))){
					this.mClassId = classId;
					tvCLassName.setText(name);
					classItem.setChecked(true);
				}
				classItem.setClassId(classId);
				classItem.setClassName(name);
				mClasses.add(classItem);
			} catch (JSONException e) {
				// A malformed entry is skipped and the loop carries on with the next one.
				e.printStackTrace();
			}
		}

		// Created here, so onFinished and onSuccess depend on initView having run from onCreate.
		mResIds = new ArrayList<String>();
	}

	@Override
	protected void onDestroy() {
		mPresenter.clear();
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_title_back:
				this.finish();
				break;
			case R.id.btn_right:
				checkParams();
				break;
			case R.id.ivSelectClass:
				showSelectClassUI();
				break;
			case R.id.ll_audio_class_notice:
				if (PermissionsMgr.checkAudioExtra(mContext, 500)) {
					AudioRecordDialog audioRecordDialog = new AudioRecordDialog(this);
					audioRecordDialog.setAudioFinishRecorderListener(PostNoticeActivity.this);
					audioRecordDialog.show();
				}
				break;
			case R.id.ll_audio:
				// The animated icon plays while the clip plays; the completion listener stops it,
				// restores the static icon and releases the player.
				final AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.l_voice);
				final ImageView ivAudio = (ImageView) findViewById(R.id.ivAudio);
				ivAudio.setImageDrawable(ad);
				ad.start();

				try {
					MediaPlayer mediaPlayer = AudioEngineer.createAudioPlayer(new File(mAudioPath));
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
				// Deleting the clip restores the record button, deletes the file and drops voiceid
				// from mResIds so the clip is not attached; a null mAudioPath also makes onSuccess
				// ignore any upload still under way.
				mRlAudioClassNotice.setVisibility(View.GONE);
				findViewById(R.id.ll_audio_class_notice).setVisibility(View.VISIBLE);
				try {
					File file = new File(mAudioPath);
					file.delete();
					mResIds.remove(voiceid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAudioPath = null;

				break;
		}
	}
	/**
	 * 点击选择班级显示页面
	 */
	private void showSelectClassUI() {
		// The selection screen opens only once classes are loaded; the list travels as a
		// Serializable extra.
		if(mClasses != null && mClasses.size() > 0){
			Intent intent = new Intent(mContext, SelectClassActivity.class);
			intent.putExtra("mClasses", (Serializable) mClasses);
			startActivityForResult(intent, SELECT_CLASS);
		}else {
			Toast.makeText(mContext, "请稍等，正在获取班级！", Toast.LENGTH_SHORT).show();
		}

	}
	
	private void checkParams() {
		final StringBuilder classIdBuilder = new StringBuilder();
		// Walking backwards joins ids in reverse list order: with classes a, b, c and a and c
		// checked, the builder holds "c,a," and the trailing comma is removed below.
		for (int index = mClasses.size() - 1; index >= 0; index--) {
			ClassItem item = mClasses.get(index);
			if (item.isChecked()) {
				classIdBuilder.append(item.getClassId()).append(",");
			}
		}
		if (classIdBuilder.length() > 0) {
			classIdBuilder.deleteCharAt(classIdBuilder.length() - 1);
		}
		// 如果所选择班级为空
		mClassId = classIdBuilder.toString();
		if (TextUtils.isEmpty(mClassId)){
			Toast.makeText(mContext, "请选择班级", Toast.LENGTH_SHORT).show();
		} else {
			// 图片
			List<ImageItem> pictures = mPresenter.getPictures();
			// Each map's values are flattened into one id list; fewer ids than pictures means some
			// pictures are still uploading.
			List<Map<String, String>> pictureIdsMap = mPresenter.getPictureIds();

			final List<String> pictureIds = new ArrayList<>();
			for (Map<String, String> idMap : pictureIdsMap) {
				pictureIds.addAll(idMap.values());
			}
			mNeedUploadPictures = pictures.size();
			final boolean isHasPicture = !pictures.isEmpty(), isHasTitle = mEtTitle.getText()
																				   .toString()
																				   .trim()
																				   .length() > 0, isHasText = mEtContent.getText()
																														.toString()
																														.trim()
																														.length() > 0, isHasAudio = mAudioPath != null;

			// Title is checked first, then text, so both are required regardless of attachments.
			if (!isHasTitle) {
				Toast.makeText(mContext, "请输入标题！", Toast.LENGTH_SHORT).show();
			} else if (!isHasText) {
				Toast.makeText(mContext, "请输入文字！", Toast.LENGTH_SHORT).show();
			} else if (!isHasPicture && !isHasText && !isHasAudio){
				Toast.makeText(mContext, "请添加通知内容", Toast.LENGTH_SHORT).show();
			} else {
				if (isHasPicture) {
					// Publishing stops here until every picture has an id.
					if(pictures.size() != pictureIds.size()){
						Toast.makeText(mContext, "图片上传中", Toast.LENGTH_SHORT).show();
						return;
					}
					// Removing before adding keeps each picture id once when publish is pressed
					// again after a failed attempt.
					mResIds.removeAll(pictureIds);
					mResIds.addAll(pictureIds);
				}
				// A visible progress label means the voice transfer has not yet succeeded, so the
				// notice is held back.
				if (isHasAudio && voicePro.getVisibility() == View.VISIBLE){
					Toast.makeText(mContext, "语音上传中", Toast.LENGTH_SHORT).show();
				}else {
					setNotice();
				}
			}
		}

	}

	/**
	 * 发布班级通知
	 */
	private void setNotice() {
		// The dialog cannot be cancelled, which stops a second publish until the request answers
		// and dismissDialog closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发布班级通知...");
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Log.d(TAG, "mResIds==" + mResIds.toString());
		// Copies the ids in list order, voice id and picture ids alike.
		JsonArray mResIdArrays = new JsonArray();

		for (int i = 0; i < mResIds.size(); i++) {
			mResIdArrays.add(mResIds.get(i));
		}
		String title = mEtTitle.getText().toString().trim();
		String content = mEtContent.getText().toString().trim();

		final JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("uid", uid);
		jsonObject.addProperty("classId", mClassId);
		jsonObject.addProperty("title", title);
		jsonObject.addProperty("content", content);
		jsonObject.add("attachmentMongoids", mResIdArrays);
		// Feedback, timing and channel flags are constant here; only isApp is set to 1.
		jsonObject.addProperty("isFeedback", 0);
		jsonObject.addProperty("finishTime", 0);

		jsonObject.addProperty("isSms", 0);
		jsonObject.addProperty("isWeixin", 0);
		jsonObject.addProperty("isApp", 1);
		jsonObject.addProperty("isSendTiming", 0);
		jsonObject.addProperty("timeAlarm", 0);
		Log.d(TAG, "jsonObject====" + jsonObject.toString());
		// On code 200 an UPDATE_CLASS_NOTICE event is posted and the activity finishes; any other
		// code leaves the screen open for another try, and onError shows the exception message.
		EduApi.instance().setClassNotice(jsonObject).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				dismissDialog();
				Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNext(JsonObject jsonObject) {
				dismissDialog();
				// The response is read as carrying a numeric "code" field.
				if (jsonObject.get("code").getAsInt() == 200) {
					// 成功
					EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATE_CLASS_NOTICE);
					finish();
					Toast.makeText(mContext, "班级通知发布成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "班级通知发布失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提交文件
	 *
	 * @param filePath
	 */
	private void uploadFile(String filePath) {
		final File file = new File(filePath);


		// The upload runs as a single async task with this activity as listener, so progress,
		// success and failure come back to onProgress, onSuccess and onFailure.
		ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(file, true, this));
	}

	/**
	 * 选择班级,从SelectClassActivity回调的
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// ####选择班级,从SelectClassActivity回调的
		if (requestCode == SELECT_CLASS) {
			if (resultCode == RESULT_OK) {
				// The returned list arrives under a different key from the one sent and replaces
				// mClasses entirely.
				mClasses = (List<ClassItem>) data.getSerializableExtra("mHomeworkClasses");
				if (mClasses != null) {
					Log.i(TAG, "mHomeworkClasses: " + mClasses.get(0).getClassName());
					StringBuilder classStr = new StringBuilder();
					// The label shows checked names joined by commas unless every class is
					// checked: with A and C checked and B unchecked it reads "A,C", and with all
					// checked it reads "全部".
					boolean isSelectAll = true;
					for (int i = 0; i < mClasses.size(); i++) {
						if (mClasses.get(i).isChecked()) {
							classStr.append(mClasses.get(i).getClassName()).append(",");
						}else {
							isSelectAll = false;
						}
					}
					if (classStr.length() > 0)
						classStr.deleteCharAt(classStr.length() - 1);

					if (!isSelectAll) {
						tvCLassName.setText(classStr.toString());
					}
					else {
						tvCLassName.setText("全部");
					}
				}
			}
			// The class selection result returns here without reaching the fragments or super.
			return;
		} else {
			// Other results, such as picture picking started by the fragment, are passed on to
			// each non-null fragment before super.
			List<Fragment> frags = getSupportFragmentManager().getFragments();
			for (Fragment f : frags) {
				if (f != null)
					f.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the character counter under the content field current and cuts input beyond
	 * charMaxNum.
	 */
	private class contentTextWatcher implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 140;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			temp = charSequence;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			String tmp = "%1$s/" + charMaxNum;
			// Fills the count into the pattern, so 37 characters shows "37/140".
			String tt = String.format(tmp, charSequence.length());
			mTvTextCount.setText(tt);
		}

		@Override
		public void afterTextChanged(Editable editable) {
			editStart = mEtContent.getSelectionStart();
			editEnd = mEtContent.getSelectionEnd();
			// Past the limit, the character just before the cursor is deleted, for a cursor at 141
			// that is the range 140 to 141, then the text is set again and the cursor moved back
			// to the saved start.
			if (temp.length() > charMaxNum) {
				Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
				editable.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mEtContent.setText(editable);
				mEtContent.setSelection(tempSelection);
			}
		}
	}

	/**
	 * Resource id of the latest voice transfer; empty until one succeeds, and removed from mResIds
	 * when the clip is deleted or re-recorded.
	 */
	private String voiceid = "";

	@Override
	public void onSuccess(String fileName, String Md5, String fileId) {
		// Only the result for the current recording is handled; uploads of a deleted or replaced
		// clip end here.
		if (mAudioPath == null) {
			return;
		}
		File file = new File(mAudioPath);
		if (!(file.exists() && fileName.equals(file.getName()) && file.isFile())) {
			return;
		}
		Log.d(TAG, "上传文件成功，返回的id：" + fileId);
		final JsonObject jsonObject = new JsonObject();
		// filePath is today's date as yyyy-MM-dd.
		SimpleDateFormat sdfYmd = new SimpleDateFormat("yyyy-MM-dd");
		String now;
		now = sdfYmd.format(new Date());

		//获取文件后缀名
		int index = fileName.lastIndexOf(".");
		// The suffix keeps its dot: for "clip.amr" it is ".amr", and filePathName becomes the MD5
		// followed by ".amr".
		String fileSuffix = fileName.substring(index);
		fileName.substring(0, index);

		jsonObject.addProperty("srcFileId", fileId);
		jsonObject.addProperty("srcFileMd5", Md5);
		jsonObject.addProperty("filePath", now);
		jsonObject.addProperty("fileSuffix", fileSuffix);
		jsonObject.addProperty("filePathName", Md5 + fileSuffix);
		jsonObject.addProperty("srcFileName", fileName);
		jsonObject.addProperty("createUserId", uid);
		jsonObject.addProperty("resFrom", "phone");
		// On code 200 the progress label is hidden, which unblocks publishing, and the first
		// element of "data" becomes the voice resource id, added only if mResIds lacks it so a
		// repeated callback adds nothing.
		EduApi.instance().transferFileId(jsonObject).subscribe(new Subscriber<JsonObject>() {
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
					String code = jsonObject.get("code").getAsInt() + "";
					if (code.equals("200")) {
						voicePro.setVisibility(View.GONE);
						JsonArray array = jsonObject.getAsJsonArray("data");
						String resId = array.get(0).getAsString();
						if (!mResIds.contains(resId)) {
							voiceid = resId;
							mResIds.add(voiceid);
						}
					} else {
						onAudioSaveFailed();
					}
				} else {
					Toast.makeText(mContext, "请重试", Toast.LENGTH_SHORT).show();
					dismissDialog();
				}

			}
		});


	}

	/**
	 * Returns the audio area to the record button and clears mAudioPath, so the notice then counts
	 * as having no audio.
	 */
	private void onAudioSaveFailed() {
		voicePro.setVisibility(View.GONE);
		mRlAudioClassNotice.setVisibility(View.GONE);
		findViewById(R.id.ll_audio_class_notice).setVisibility(View.VISIBLE);
		mAudioPath = null;
		Toast.makeText(mContext, "文件转存出错~", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSaved(String fileName, String Md5, String fileId) {

	}

	@Override
	public void onFailure(String str) {
		// Closes the publish dialog if one is showing, then reports the failed upload.
		dismissDialog();
		Toast.makeText(this, "文件上传失败~", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProgress(double progress) {
		// The percentage is truncated, so 42.7 shows "42%".
		voicePro.setText((int) progress + "%");

	}

	private void dismissDialog() {
		// the dialog only exists once publishing has started
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
	}

	@Override
	public void onFinished(float seconds, String path) {
		// A new recording replaces the old one: the previous voice id is dropped first and the
		// label shows whole seconds, so 7.8 seconds reads 语音7".
		mResIds.remove(voiceid);
		TextView textView = (TextView) findViewById(R.id.tvAudioTitle);
		String text = "语音" + (int) seconds + "\"";
		textView.setText(text);
		mAudioPath = path;
		Log.i(TAG, "mAudioPath: " + mAudioPath + "," + text);
		mRlAudioClassNotice.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_audio_class_notice).setVisibility(View.GONE);
		// Showing the progress label blocks publishing until onSuccess completes the transfer for
		// this path.
		voicePro.setVisibility(View.VISIBLE);
		uploadFile(mAudioPath);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to EasyPermissions, which reports back through onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
		// Denial handling is left to PermissionsMgr with this activity and the request details.
		PermissionsMgr.onPermissionsDenied(this, requestCode, perms, "");
	}
}
