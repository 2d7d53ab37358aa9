/*
 * Fetches the service packages for the selected student and caches them per student id in
 * ServicePrefs. run returns early when there is no application or no selected class. Otherwise it
 * builds a GET URL from the user id and the selected object's uid and queues it on
 * EduVolleyManager. A response stores the data array's JSON text, or an empty string when there is
 * none. A network error leaves the cache unchanged.
 */
package com.eltelix.edu.teacher.task;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.teacher.common.ServicePrefs;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务包
 */
public class GetServiceTask implements Runnable{
	@Override
	public void run() {
		final EleduApplication application = EleduApplication.getInstance();
		if ((null == application) || (null == application.getSelectClassJsonObject())) {
			return;
		}
		final String studentId = application.getSelectClassJsonObject().optString("uid");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(EduURLConstant.SERVICE_BUY).append("?")
		            .append("userId=").append(application.getUserBean().getId()).append("&")
		            .append("studentId=").append(studentId);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, stringBuffer.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (null != application.getUserBean()) {
							Log.e("---bbb", response.toString() + "," + application.getUserBean().getId() + "," + studentId);
						}
						boolean isUpdate = false;
						JSONArray array = null;
						// Only code 200 counts as success; a missing code reads as 0.
						boolean isSucess = response.optInt("code") == 200;
						if (isSucess) {
							try {
								array = response.getJSONArray("data");
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs after the catch as well, so a missing or non-array data
								// field still overwrites the cache with an empty string.
								isUpdate = null != array && !TextUtils.isEmpty(array.toString());
								if (isUpdate) {
									ServicePrefs.setServiceBag(studentId, array.toString());
								} else {
									ServicePrefs.setServiceBag(studentId, "");
								}
							}
						} else {
							ServicePrefs.setServiceBag(studentId, "");
						}
					}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("aaa", error.toString());
				}
		});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest); 
	}
}
