/*
 * Base class for the app's AppCompat screens. When the activity is destroyed, it copies the user
 * and school/class data held by the application singleton into the saved-instance Bundle, and it
 * writes that data back when the activity is recreated. It also reports each resume and pause to
 * the Umeng analytics agent. The JSON values travel as strings: saving serialises them, and
 * restoring parses them and pushes them back into the application.
 */
package com.eltelix.edu.teacher.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.eltelix.edu.teacher.model.UserBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragmentActivity extends AppCompatActivity {
	/**
	 * Shared application singleton. It is assigned in onCreate, so the save and restore callbacks
	 * below depend on onCreate having run first.
	 */
	EleduApplication application;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=EleduApplication.getInstance();
		// The Bundle is non-null only on recreation. The user bean is restored outside the try, so
		// a JSON parse failure does not lose it.
		if(savedInstanceState!=null)
		{
			application.setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
			try {
				JSONArray schoolAndClassJsonObject=new JSONArray(savedInstanceState.getString("schoolAndClassJsonObject"));			
				JSONObject userJsonObject=new JSONObject(savedInstanceState.getString("userJsonObject"));				
				JSONObject selectClassJsonObject=new JSONObject(savedInstanceState.getString("selectClassJsonObject"));
				// The three setters run only after all three strings have parsed. If any key is
				// absent or holds invalid JSON, the exception skips all three and the application
				// keeps its current JSON values.
				application.setSchoolAndClassJsonObject(schoolAndClassJsonObject);
				application.setUserJsonObject(userJsonObject);
				application.setSelectClassJsonObject(selectClassJsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (Build.VERSION.SDK_INT>18){
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the agent sees a matching start and end
        // for every visible period.
        MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("userBean", application.getUserBean());
		JSONArray jsonArray=application.getSchoolAndClassJsonObject();
		// A null value is not written at all. Its key is then missing on restore, which makes the
		// whole JSON block there fail.
		if(jsonArray!=null)
			outState.putString("schoolAndClassJsonObject", jsonArray.toString());
		JSONObject jsonObject=application.getUserJsonObject();
		if(jsonObject!=null)
			outState.putString("userJsonObject", jsonObject.toString());
		jsonObject=application.getSelectClassJsonObject();
		if(jsonObject!=null)
			outState.putString("selectClassJsonObject", jsonObject.toString());
		super.onSaveInstanceState(outState);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same restore as in onCreate. This callback runs again after onStart and writes the same
		// saved values back into the application.
		if(savedInstanceState!=null)
		{
			application.setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
			try {
				JSONArray schoolAndClassJsonObject=new JSONArray(savedInstanceState.getString("schoolAndClassJsonObject"));			
				JSONObject userJsonObject=new JSONObject(savedInstanceState.getString("userJsonObject"));				
				JSONObject selectClassJsonObject=new JSONObject(savedInstanceState.getString("selectClassJsonObject"));
				application.setSchoolAndClassJsonObject(schoolAndClassJsonObject);
				application.setUserJsonObject(userJsonObject);
				application.setSelectClassJsonObject(selectClassJsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
