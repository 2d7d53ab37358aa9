/*
 * Loads a course's comments from the resource server into a list. When the request fails or
 * returns nothing, it shows a no-data view with a matching message. Three buttons start
 * VideoCommentActivity with the course id, the chosen content type and the lecturer arguments. The
 * fragment listens on the default EventBus from onCreate to onDestroy, and a VIDEO_COMMENT command
 * reloads the list.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.VideoCommentActivity;
import com.eltelix.edu.teacher.main.adapter.CommentAdapter;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscriber;

/**
 * Comments tab of a course video: the course's comments, and buttons that open VideoCommentActivity
 * for a picture, voice or video comment. The list reloads when a comment has been saved.
 */
public class VedioCommentMainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for VideoCommentActivity; the list refresh comes through the EventBus command.
	 */
	private static final int POST_COMMENT = 1;
	private CommentAdapter<JSONObject> mAdapter;
	private View noDataView;
	private String courseId;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so an event can arrive before the first view exists;
		// onEventMainThread skips it while mAdapter is null.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vedio_comment_main, container, false);
		// courseId is set here, so loadComments and onClick need the first onCreateView to have
		// run.
		courseId = getArguments().getString("courseId");
		ListView listView = (ListView) view.findViewById(R.id.comment_list);
		mAdapter = new CommentAdapter<>(getActivity());
		noDataView = ViewUtil.setNoData(getActivity(), listView);
		listView.setAdapter(mAdapter);
		view.findViewById(R.id.comment_image).setOnClickListener(this);
		view.findViewById(R.id.comment_audio).setOnClickListener(this);
		view.findViewById(R.id.comment_video).setOnClickListener(this);
		loadComments();
		return view;
	}

	private void loadComments() {
		EduApi.instance().getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v2/coursecommentsvc/comments?courseId=" + courseId)
				.subscribe(new Subscriber<JsonObject>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// A callback that arrives after the fragment has left its activity does
						// nothing, because getString and the helpers need one.
						if (getActivity() == null) {
							return;
						}
						// If the network is reported up, the server is taken to have failed and
						// the failed-to-load message shows; otherwise the network-error one shows.
						if (NetworkHelper.isNetworkAvailable(getActivity()) && NetworkHelper.checkNetState(getActivity())) {
							ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.failed_to_load), R.drawable.failed_to_load);
						} else {
							ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.network_error), R.drawable.network_error);
						}
					}

					@Override
					public void onNext(JsonObject jsonObject) {
						if (getActivity() == null) {
							return;
						}
						List<JSONObject> comments = new ArrayList<>();
						try {
							JSONObject response = new JSONObject(jsonObject.toString());
							// code must be the number 200, which org.json parses to an Integer, so
							// a string "200" does not match; a missing code throws into the catch,
							// and null data leaves the list empty.
							if (response.get("code").equals(200) && !response.isNull("data")) {
								JSONArray data = response.getJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									comments.add(data.getJSONObject(i));
								}
							}
						} catch (JSONException e) {
							// A parse error keeps the comments collected before it, and the list
							// is still updated below.
							e.printStackTrace();
						}
						mAdapter.setList(comments);
						mAdapter.notifyDataSetChanged();
						// An empty result shows the no-information message, whether it came from
						// an error code, null data or a parse failure.
						if (comments.isEmpty()) {
							ViewUtil.setNoDataTextAndResId(noDataView, getString(R.string.no_infos_response), R.drawable.no_infos_response);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		String contentType;
		switch (v.getId()) {
			case R.id.comment_image:
				contentType = VideoCommentActivity.ContentType.IMAGE;
				break;
			case R.id.comment_audio:
				contentType = VideoCommentActivity.ContentType.AUDIO;
				break;
			// Any other view, which here is comment_video, opens the video type.
			default:
				contentType = VideoCommentActivity.ContentType.VIDEO;
				break;
		}
		Intent intent = new Intent(getActivity(), VideoCommentActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("contentType", contentType);
		intent.putExtra("lecturerUid", getArguments().getString("lecturerUid"));
		intent.putExtra("lecturerName", getArguments().getString("lecturerName"));
		startActivityForResult(intent, POST_COMMENT);
	}

	public void onEventMainThread(EduURLConstant.COMMANDS command) {
		if (command == EduURLConstant.COMMANDS.VIDEO_COMMENT && mAdapter != null) {
			loadComments();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super stops events from reaching a fragment that is being
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
