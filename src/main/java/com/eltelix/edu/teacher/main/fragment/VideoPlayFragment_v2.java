/*
 * Builds the parent player's view and then, when the arguments carry an "id", asks the resource
 * service for that resource and shows the title of the first returned item above the video. The
 * request runs with the current user's id. The returned view does not wait for the answer. The
 * title view is filled in later from onNext, and only when the reply passes its checks.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.EleduApplication;

import rx.Subscriber;

/**
 * Player of a micro-lesson: plays the "url" argument and shows the title of the resource "id".
 */
public class VideoPlayFragment_v2 extends VideoPlayFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the layout, so the lookup of R.id.video_title just below depends on
		// that layout containing it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		final TextView title = (TextView) view.findViewById(R.id.video_title);
		// Without arguments or without an "id", no request is made and the title keeps its state
		// from the layout.
		String id = getArguments() != null ? getArguments().getString("id") : null;
		if (id != null) {
			String uid = EleduApplication.getInstance().getUserBean().getId();
			// The path ends in the resource id followed by the user's id.
			EduApi.instance().getJsonObjectObservable(EduURLConstant.RES_HOST + "reslib/api/v1/ressvc/reses/" + id + "/" + uid)
					.subscribe(new Subscriber<JsonObject>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// A failed request is only printed, so the title stays as it was.
							e.printStackTrace();
						}

						@Override
						public void onNext(JsonObject jsonObject) {
							JsonArray data = jsonObject.getAsJsonArray("data");
							// All three checks must pass: a code of 200, a non-empty "data" array,
							// and a "title" in its first item. Otherwise the view is left
							// untouched.
							if (jsonObject.get("code").getAsInt() == 200 && data != null && data.size() > 0
									&& data.get(0).getAsJsonObject().has("title")) {
								title.setText(data.get(0).getAsJsonObject().get("title").getAsString());
								title.setVisibility(View.VISIBLE);
							}
						}
					});
		}
		return view;
	}
}
