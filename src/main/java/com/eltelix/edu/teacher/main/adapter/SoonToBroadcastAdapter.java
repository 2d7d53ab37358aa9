/*
 * Shows upcoming broadcast courses. Each row has a cover, title, organizer, lecturer and start
 * time. When a course's accessType is 0, the row also lets the user apply for it or withdraw the
 * application. A tap on the apply or withdraw control shows a shared progress dialog and posts
 * through EduApi. The subscriber dismisses the dialog, then either toasts the failure or hands the
 * JSON reply to a CallBack built in getView. That callback writes the new applyCourseId, or the
 * text "null", back into the row's map and calls notifyDataSetChanged. The next bind then switches
 * the row between its apply and applied layouts.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SoonToBroadcastAdapter extends BaseAdapter {
	private List<Map<String, Object>> mList;
	private Context mContext;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_soontobroadcast)
			.showImageForEmptyUri(R.drawable.default_soontobroadcast)
			.showImageOnFail(R.drawable.default_soontobroadcast)
			.cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * One dialog serves both requests for every row. It is built from the adapter's context, so
	 * that context has to be one that can show a dialog.
	 */
	private ProgressDialog dialog;
	private String serverUrl = EduURLConstant.RES_HOST;

	public SoonToBroadcastAdapter(Context context, List<Map<String, Object>> mList) {
		mContext = context;
		this.mList = mList;
		dialog = new ProgressDialog(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.soonto_broadcast_item, null);
			holder = new ViewHolder();
			holder.ivVideoThumbnail = (ImageView) convertView
					.findViewById(R.id.iv_video_thumbnail);
			holder.tvVideoTitle = (TextView) convertView
					.findViewById(R.id.tv_video_title);
			holder.tvSchoolName = (TextView) convertView
					.findViewById(R.id.tv_school_name);
			holder.tvVideoDate = (TextView) convertView
					.findViewById(R.id.tv_video_date);
			holder.tvAppliedTabel = (TextView) convertView
					.findViewById(R.id.tv_applied_tabel);
			holder.tvApplyBtn = (TextView) convertView
					.findViewById(R.id.tv_apply_btn);
			holder.tvLecture = (TextView) convertView.findViewById(R.id.tv_lecturer);
			holder.rlHasApply = (RelativeLayout) convertView
                    .findViewById(R.id.rl_has_apply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 仅当accessType为0时才显示申请/撤销操作
		if (Integer.parseInt(mList.get(position).get("accessType").toString()) == 0) {
			// The row counts as not applied when applyCourseId is the text "null", the same marker
			// a successful withdrawal stores. A missing entry here would make toString throw.
			if ("null".equals(mList.get(position).get("applyCourseId").toString())) {
				holder.tvAppliedTabel.setVisibility(View.INVISIBLE);
				holder.tvApplyBtn.setVisibility(View.VISIBLE);
				holder.rlHasApply.setVisibility(View.INVISIBLE);
				// Listeners are set again on each bind because the closure captures position, and
				// a recycled view may now show a different row.
				holder.tvApplyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.setMessage(mContext.getString(R.string.on_applying_broadcast));
						dialog.show();
						applyCourse(mList.get(position).get("id") + "", new CallBack() {
							@Override
							public void success(JsonObject jsonObject) {
								try {
									JSONObject response = new JSONObject(jsonObject.toString());
									JSONArray jsonArray = response.optJSONArray("data");
									// Success needs both code 200 and a data array. The applied id
									// is taken from the first element of that array.
									if (jsonObject.get("code").getAsInt() == 200
											&& jsonArray != null) {
										Toast.makeText(mContext.getApplicationContext(),
												R.string.apply_broadcast_success,
												Toast.LENGTH_SHORT).show();

										// Storing the id switches this row to the applied layout
										// on the redraw that follows.
										mList.get(position).put("applyCourseId",
												JsonUtil.getListFromJSONArray(jsonArray).get(0).get("id"));
										notifyDataSetChanged();
									} else {
										// Any other reply uses the server's msg field as the toast
										// text.
										Toast.makeText(mContext.getApplicationContext(),
												response.get("msg") + "",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			} else {
				holder.tvAppliedTabel.setVisibility(View.VISIBLE);
				holder.tvApplyBtn.setVisibility(View.INVISIBLE);
				holder.rlHasApply.setVisibility(View.VISIBLE);

				holder.tvAppliedTabel
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialog.setMessage(mContext.getString(R.string.on_caceling_broadcast));
								dialog.show();
								cancelApply(mList.get(position)
										.get("applyCourseId") + "", new CallBack() {
									@Override
									public void success(JsonObject jsonObject) {
										try {
											JSONObject response = new JSONObject(jsonObject.toString());
											Log.d("---AAA", "chexiaocode---->" +
													Integer.parseInt(response.get("code").toString()));
											// Only code 200 counts as a withdrawal. On success the
											// marker goes back to the text "null", so the row
											// shows the apply button again.
											if (Integer.parseInt(response.get("code").toString()) == 200){
												Toast.makeText(mContext.getApplicationContext(), R.string.cancel_broadcast_success, Toast.LENGTH_SHORT).show();
												mList.get(position).put("applyCourseId","null");
												notifyDataSetChanged();
											} else {
												Toast.makeText(mContext.getApplicationContext(),response.get("msg") + "", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
			}
		} else {
			// Rows whose course cannot be applied for get no apply or withdraw controls.
			holder.tvAppliedTabel.setVisibility(View.INVISIBLE);
			holder.tvApplyBtn.setVisibility(View.INVISIBLE);
			holder.rlHasApply.setVisibility(View.INVISIBLE);
		}
		// String.valueOf shows a missing name or organizer as "null" instead of throwing. The
		// lecturer lookup below calls toString and so needs a non-null value.
		holder.tvVideoTitle.setText(String.valueOf(mList.get(position).get("name")));
		holder.tvSchoolName.setText(String.valueOf(mList.get(position).get("organizers")));
		// The stored startTime is multiplied by 1000 before TimeUtils.getTime formats it; for
		// example, 1500000000 becomes 1500000000000. The last three characters of the formatted
		// text are then cut off, so that text must be at least three characters long.
		String startTime = TimeUtils.getTime(Long.parseLong(String.valueOf(mList.get(position).get("startTime"))) * 1000);
		holder.tvVideoDate.setText(startTime.substring(0, startTime.length() - 3));
		holder.tvLecture.setText(mList.get(position).get("lecturer").toString());
		ImageLoader.getInstance().displayImage(
				mList.get(position).get("cover") + "", holder.ivVideoThumbnail,
				options);
		return convertView;
	}

	/**
	 * desc: 课程申请接口
	 * @param courseId
	 * @param listener
	 */
	private void applyCourse(String courseId, final CallBack listener) {
		// Posts a JSON body to the resource host's apply endpoint. The body holds the course id,
		// the signed-in user's id as applyUid, and an empty applyDesc.
		String url = serverUrl + "reslib/api/v1/course/applycourse";
		String uid = EleduApplication.getInstance().getUserBean().getId();
		String applyDesc = "";
		String cId = courseId;
		Log.d("----aaaa","url=="+url+",uid="+uid+",applyDesc=="+applyDesc+",courseId=="+cId);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("courseId",cId);
		jsonObject.addProperty("applyUid", uid);
		jsonObject.addProperty("applyDesc",applyDesc);

		EduApi.instance().postJsonObjectObservable(url,jsonObject)
				.subscribe(new Subscriber<JsonObject>() {
					@Override
					public void onCompleted() {

					}

					// A failure shows a fixed toast and dismisses the dialog. The CallBack is not
					// called, so the row keeps its not-applied state.
					@Override
					public void onError(Throwable e) {
						Toast.makeText(mContext.getApplicationContext(), R.string.failed_apply_broadcast,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					// Dismisses the dialog first, then passes the raw reply on. Deciding whether
					// the server accepted the request is left to the callback.
					@Override
					public void onNext(JsonObject jsonObject) {
						dialog.dismiss();
						listener.success(jsonObject);
					}
				});
	}

	/**
	 * desc: 撤销课程申请 reslib/api/v1/course/revokecourse/{applyCourseId}
	 * @param applyCourseId
	 * @param listener
	 */
	private void cancelApply(String applyCourseId, final CallBack listener) {
		// The apply record's id goes into the URL path, and the posted body is an empty JSON
		// object.
		String url = serverUrl + "reslib/api/v1/course/revokecourse/" + applyCourseId;
		JsonObject jsonObject = new JsonObject();
		EduApi.instance().postJsonObjectObservable(url,jsonObject)
				.subscribe(new Subscriber<JsonObject>() {
					@Override
					public void onCompleted() {

					}

					// As with applying, a failure only toasts and dismisses the dialog. The row's
					// map is left untouched.
					@Override
					public void onError(Throwable e) {
						Toast.makeText(mContext.getApplicationContext(),
								R.string.failed_to_cancel_broadcast, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onNext(JsonObject jsonObject) {
						dialog.dismiss();
						listener.success(jsonObject);
					}
				});
	}

	/**
	 * Exposes only a success path. Transport errors are handled inside applyCourse and cancelApply
	 * and never reach it.
	 */
	public interface CallBack {
		void success(JsonObject jsonObject);
	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView ivVideoThumbnail;
		TextView tvVideoTitle;
		TextView tvSchoolName;
		TextView tvVideoDate;
		TextView tvAppliedTabel;
		TextView tvApplyBtn;
		TextView tvLecture;
		RelativeLayout rlHasApply;
	}
}
