/*
 * Lists the choices for one open-class filter condition in the right drawer of OpenClassActivity,
 * picked by the "flag" argument: 0 schools, 1 grades, 2 phases, 3 subjects. Schools come from a
 * server request made through the activity's getConditions. Grades and phases are fixed labels,
 * and grades depend on the activity's current phaseId. Subjects are read from an asset JSON file
 * on a worker thread. Tapping a choice writes its label and id into the activity's public fields
 * and swaps the drawer back to OpenclassFilterFragment; the back button swaps back without
 * changing anything.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.OpenClassActivity;
import com.eltelix.edu.teacher.main.util.AppJsonFileReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ConditionFilterFragment extends Fragment{
	
	private OpenClassActivity mOpenClassActivity;
	
	private TextView mTitle;
	
	/**
	 * Backs mAdapter, so every change must be followed by notifyDataSetChanged; item positions
	 * index into grade, mCourcesId or the activity's mCondition, depending on mFlag.
	 */
	private List<String> list;												//列表数据集合
	private LinearLayout mFilter;
	private ImageView mLine;
	private TextView mAreaText;													//所在区域
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Grade ids read by position in the grade branch: tapping the fourth label (position 3) stores
	 * "5" as mGradeId.
	 */
	private String[] grade = new String[]{"1","2","3","5","7","9"};											//年级编号
	/**
	 * Subject codes filled in step with list, so position i in both refers to the same subject.
	 */
	private ArrayList<String> mCourcesId = new ArrayList<String>();
	private int mFlag;														//标记
	private final static String primary = "www_v2/js/primary_class_phase.json";				//小学学段
	private final static String junior = "www_v2/js/junior_class_phase.json";					//初中学段					
	private final static String senior = "www_v2/js/senior_class_phase.json";                   //高中学段
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must carry an int "flag"; without it getInt returns 0 and the school list
		// is shown.
		mFlag = getArguments().getInt("flag");
		// The host must be an OpenClassActivity; any other activity makes this cast throw
		// ClassCastException.
		mOpenClassActivity = (OpenClassActivity) getActivity();
		list = new ArrayList<String>();
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.openclass_condition_filter, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ImageButton back = (ImageButton) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOpenClassActivity.replaceFragment(R.id.right_drawer, new OpenclassFilterFragment(), -1);
			}
		});
		mTitle = (TextView) view.findViewById(R.id.openclass_condition_title);
		mTitle.setText(mOpenClassActivity.mConditionTitle);
		
		mFilter = (LinearLayout) view.findViewById(R.id.openclass_condition_filter_ll);
		mAreaText = (TextView) view.findViewById(R.id.openclass_condition_areatext);
		mLine = (ImageView) view.findViewById(R.id.openclass_condition_area_line);
		mAreaText.setVisibility(view.GONE);
		mLine.setVisibility(view.GONE);

		mListView = (ListView) view.findViewById(R.id.openclass_condition_list);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
		mListView.setAdapter(mAdapter);
		StringBuilder url = new StringBuilder();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mFlag == 0){		//学校
					mOpenClassActivity.mSchool = list.get(position);
					try {
						// Reads the school id from the activity's mCondition at the tapped index;
						// a missing "schoolId" key throws JSONException, which is only printed, so
						// mSchool changes while mSchoolId keeps its old value.
						mOpenClassActivity.mSchoolId = mOpenClassActivity.mCondition.get(position).getString("schoolId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(mFlag == 1){	//年级
					mOpenClassActivity.mGrade = list.get(position);
					mOpenClassActivity.mGradeId = grade[position];
				}else if(mFlag == 2){ //学段
					mOpenClassActivity.phase = list.get(position);
					// Phase ids run from 2 upward in label order: the first label gives "2", the
					// second "3", the third "4", the same values the grade and subject branches
					// test.
					mOpenClassActivity.phaseId = String.valueOf(position+2);
				}else if(mFlag == 3){   //学科
					mOpenClassActivity.subject = list.get(position);
					mOpenClassActivity.subjectId = mCourcesId.get(position);
				}
				mOpenClassActivity.replaceFragment(R.id.right_drawer, new OpenclassFilterFragment(), -1);
			}
		});
		// Consuming every touch on the filter panel keeps it from going any further to views
		// behind the drawer.
		mFilter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		if(mFlag == 0){//学校筛选
			// 获取筛选条件（学校）请求接口
			url.append(EduURLConstant.OPENCLASS_GET_SCHOOLS_URL).append("?province=").append(mOpenClassActivity.mProvinceCode).append("&city=").append(mOpenClassActivity.mCityCode).append("&area=").append(mOpenClassActivity.mAreaCode);
			// 加载动画
			mOpenClassActivity.progressDialog = new ProgressDialog(getActivity());
			// The dialog is kept in the activity's progressDialog field and is not dismissed
			// anywhere in this fragment.
			mOpenClassActivity.progressDialog.setMessage(getString(R.string.openclass_loaddata));
			mOpenClassActivity.progressDialog.show();
			
			// Hands the URL, the list and the adapter behind this ListView to the activity;
			// nothing in this branch adds to the list itself.
			mOpenClassActivity.getConditions(url.toString(), mAdapter, list, mFlag);
		}else if(mFlag == 1){//年级筛选
			// A phaseId other than "2", "3" or "4" leaves the grade list empty.
			if("2".equals(mOpenClassActivity.phaseId)){
				list.add("一年级");
				list.add("二年级");
				list.add("三年级");
				list.add("四年级");
				list.add("五年级");
				list.add("六年级");
				mAdapter.notifyDataSetChanged();
			}else if("3".equals(mOpenClassActivity.phaseId)){
				list.add("初一");
				list.add("初二");
				list.add("初三");
			}else if("4".equals(mOpenClassActivity.phaseId)){
				list.add("高一");
				list.add("高二");
				list.add("高三");
			}
			mAdapter.notifyDataSetChanged();
		}else if(mFlag == 2){//学段
			list.add("小学");
			list.add("初中");
			list.add("高中");
			mAdapter.notifyDataSetChanged();
		}else if(mFlag == 3){//学科
			// The asset JSON is read on a worker thread; filling the list and the adapter refresh
			// are posted back to the UI thread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					// If phaseId matches none of the three phases, the empty string is what
					// reaches setListData.
					String json = "";
					if("2".equals(mOpenClassActivity.phaseId)){
						json = AppJsonFileReader.getJson(getActivity(),primary);
					}else if("3".equals(mOpenClassActivity.phaseId)){
						json = AppJsonFileReader.getJson(getActivity(),junior);
					}else if("4".equals(mOpenClassActivity.phaseId)){
						json = AppJsonFileReader.getJson(getActivity(),senior);
					}
					final List<Map<String,String>> courcesList = AppJsonFileReader.setListData(json);
					mOpenClassActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Each map's "Name" becomes a visible label and its "Code" goes into
							// mCourcesId at the same index, which the click handler reads back as
							// subjectId.
							for(int i =0;i<courcesList.size();i++){
								list.add(courcesList.get(i).get("Name"));
								mCourcesId.add(courcesList.get(i).get("Code"));
							}
							mAdapter.notifyDataSetChanged();
						}
					});
					
				}
			}).start();
		}
	}
}
