/*
 * Loads the detail record for one video or course and fills the title, publisher, date and
 * description views, then posts the playable address as a String on the default EventBus. initView
 * binds the views, shows the loading layout and calls initDate, which picks one of three endpoints
 * from the host activity's "broadcastType" and "id" intent extras and subscribes to the JSON
 * request. Only the first element of the response's "data" array is used. Every failure path ends
 * in setNoData with a numeric type that picks the hint image and text. Tapping that image hides
 * the hint and runs initDate again, and onDestroyView cancels the stored subscription.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class VedioDetailFragment extends Fragment implements View.OnClickListener{
	private TextView tvReleaseDate;
	private TextView tvReleasePerson;
	private TextView tvVideoTitle;
	private TextView tvVideoContent;
	private ImageView nothingImg;
	private RelativeLayout rlVideoDetailHint;
	private TextView tvNoDataHint;
	private LinearLayout llLoading;
	/**
	 * Built in initDate from displayType; if the type is not 1, 2 or 3 it keeps its earlier value,
	 * which is null on the first load.
	 */
	private String url;
	/**
	 * Read from the "broadcastType" extra, defaulting to 0: 1 selects the course path, 2 the
	 * unicastcourses path, 3 the reses path that also carries userId.
	 */
	private int displayType;
	private String userId;
	/**
	 * Holds the request from the latest initDate call; each retry overwrites it.
	 */
	private Subscription subscription;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vedio_detail, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancelled before the view is torn down so onNext and onError stop touching the inflated
		// views.
		if(subscription != null){
			subscription.unsubscribe();
		}
		super.onDestroyView();
	}

	private void initView(View view) {
		tvVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);
		tvReleasePerson = (TextView) view.findViewById(R.id.tv_release_person);
		tvReleaseDate = (TextView) view.findViewById(R.id.tv_release_date);
		tvVideoContent = (TextView) view.findViewById(R.id.tv_video_content);
		rlVideoDetailHint = (RelativeLayout) view.findViewById(R.id.rl_video_detail_hint);
		llLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
		nothingImg = (ImageView) view.findViewById(R.id.nothing_img);
		nothingImg.setOnClickListener(this);
		tvNoDataHint = (TextView) view.findViewById(R.id.tv_nodata_hint);
		// The loading layout is shown first so that onNext and setNoData can hide it when the
		// request ends.
		showLoadingLayout();
		initDate();
	}

	private void initDate() {
		userId = EleduApplication.getInstance().getUserBean().getId();
		displayType = getActivity().getIntent().getIntExtra("broadcastType",0);
		String courseId = getActivity().getIntent().getStringExtra("id");
		if(displayType == 1){
			url = EduURLConstant.RES_HOST+"reslib/api/v1/course/course/"+courseId;
		}
		if(displayType == 2){
			url = EduURLConstant.RES_HOST+"reslib/api/v1/course/unicastcourses/"+courseId;
		}
		if(displayType == 3){
			url = EduURLConstant.RES_HOST+"reslib/api/v1/ressvc/reses/"+courseId+"/"+userId;
		}
		subscription = EduApi.instance().getJsonObjectObservable(url).subscribe(new Subscriber<JsonObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				setNoData(1);
			}

			@Override
			public void onNext(JsonObject jsonObject) {
				try {
					JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
					// get returns an Object, and equals(200) compares against a boxed Integer, so
					// only an integer code of 200 passes; a string "200" would go to setNoData(3).
					if(jsonObject1.get("code").equals(200)){
						JSONArray jsonArray = jsonObject1.getJSONArray("data");
						// An empty "data" array shows the no-information hint through type 2.
						if(jsonArray.length() != 0 ){
							List<Map<String, Object>> courseList = JsonUtil.getListFromJSONArray(jsonArray);
							Map<String, Object> stringObjectMap = courseList.get(0);
							//拿到视频的url
							if(displayType==3){
								String myUrl="";
									try {
										Log.d("---aaa","convertedResDTO--->"+stringObjectMap.get("convertedResDTO").toString());
										myUrl="http://media.example/"+ JsonUtil.getJSONObjectFromJsonStr(stringObjectMap.get("convertedResDTO").toString()).get("convertedFilePath").toString();
										Log.d("---aaa","myUrl--->"+myUrl);
									} catch (Exception e) {
										e.printStackTrace();
									}
							EventBus.getDefault().post(myUrl);}else{
								// For types 1 and 2 the "url" field is posted as it is; string
								// concatenation turns a missing value into the text "null".
								EventBus.getDefault().post(""+stringObjectMap.get("url"));
							}
							if (displayType==3){
								// Values whose text is "null" count as absent; the title has no
								// fallback, so the view keeps its layout text.
								if(!"null".equals(stringObjectMap.get("title").toString().trim())){
									tvVideoTitle.setText(stringObjectMap.get("title")+"");
								}
								if(!"null".equals(stringObjectMap.get("createUserName").toString().trim())){
									tvReleasePerson.setText("发布人："+stringObjectMap.get("createUserName"));
								}else{
									tvReleasePerson.setText(R.string.unknown_release_person);
								}
								if(!"null".equals(stringObjectMap.get("ctime").toString().trim())){
									String time = String.valueOf(stringObjectMap.get("ctime"));
									// ctime is taken as seconds and scaled to milliseconds, e.g.
									// 1500000000 becomes 1500000000000 before formatting.
									String createDate = TimeUtils.getTime(Long.parseLong(time)*1000);
									//截掉秒的显示
									tvReleaseDate.setText("发布时间："+createDate.substring(0, createDate.length()-3));
								}else {
									tvReleaseDate.setText(R.string.unknown_release_time);
								}
								// Only an empty or whitespace-only description falls back to
								// none_contents.
								if(!TextUtils.isEmpty(stringObjectMap.get("description").toString().trim())){
									tvVideoContent.setText("简介："+stringObjectMap.get("description"));
								}else {
									tvVideoContent.setText(R.string.none_contents);
								}
							}else {
								// Types 1 and 2 read name and lecturer in place of title and
								// createUserName; the date and description handling is the same.
								if(!"null".equals(stringObjectMap.get("name").toString().trim())){
									tvVideoTitle.setText(stringObjectMap.get("name")+"");
								}
								if(!"null".equals(stringObjectMap.get("lecturer").toString().trim())){
									tvReleasePerson.setText("发布人："+stringObjectMap.get("lecturer"));
								}else{
									tvReleasePerson.setText(R.string.unknown_release_person);
								}
								if(!"null".equals(stringObjectMap.get("ctime").toString().trim())){
									String time = String.valueOf(stringObjectMap.get("ctime"));
									String createDate = TimeUtils.getTime(Long.parseLong(time)*1000);
									//截掉秒的显示
									tvReleaseDate.setText("发布时间："+createDate.substring(0, createDate.length()-3));
								}else {
									tvReleaseDate.setText(R.string.unknown_release_time);
								}
								if(!TextUtils.isEmpty(stringObjectMap.get("description").toString().trim())){
									tvVideoContent.setText("简介："+stringObjectMap.get("description"));
								}else {
									tvVideoContent.setText(R.string.none_contents);
								}

							}
							if(llLoading.getVisibility() == View.VISIBLE){
								hideLoadingLayout();
							}
							// Hiding the hint here clears a failure hint left over from an earlier
							// attempt.
							rlVideoDetailHint.setVisibility(View.GONE);
						}else{
							setNoData(2);
						}
					}else{
						setNoData(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures use type 4, which shows the same image and text as type 3.
					setNoData(4);
				}

			}

		});
	}

	/**
	 * Types: 1 request error, 2 empty data, 3 non-200 code, 4 JSON parse error. Only type 1 checks
	 * connectivity, to choose between the load-failed and network-error hints. Any other value
	 * shows the hint layout with whatever image and text it already had.
	 */
	private void setNoData(int errorType) {
		if(llLoading.getVisibility() == View.VISIBLE){
			hideLoadingLayout();
		}
		rlVideoDetailHint.setVisibility(View.VISIBLE);
		switch (errorType) {
			case 1:
				if(NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())){
					nothingImg.setImageResource(R.drawable.failed_to_load);
					tvNoDataHint.setText(R.string.failed_to_load);
				}else{
					nothingImg.setImageResource(R.drawable.network_error);
					tvNoDataHint.setText(R.string.network_error);
				}
				break;
			case 2:
				nothingImg.setImageResource(R.drawable.no_infos_response);
				tvNoDataHint.setText(R.string.no_infos_response);
				break;
			case 3:
				nothingImg.setImageResource(R.drawable.failed_to_load);
				tvNoDataHint.setText(R.string.failed_to_load);
				break;
			case 4:
				nothingImg.setImageResource(R.drawable.failed_to_load);
				tvNoDataHint.setText(R.string.failed_to_load);
				break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nothing_img:
				// The hint is hidden before the retry; initDate reads the intent again and
				// replaces the subscription.
				if(rlVideoDetailHint.getVisibility() == View.VISIBLE){
					rlVideoDetailHint.setVisibility(View.GONE);
				}
				showLoadingLayout();
				initDate();
				break;
			default:
				break;
		}
	}
	/**
	 * 显示加载布局
	 */
	private void showLoadingLayout(){
		llLoading.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏加载布局
	 */
	private void hideLoadingLayout(){
		llLoading.setVisibility(View.GONE);
	}

}
