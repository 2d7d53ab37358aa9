/*
 * Shows a paged grid of on-demand courses with pull-to-refresh and load-more through
 * BGARefreshLayout, and opens VideoDisplayActivity for a tapped course. The query without its page
 * is held in sb; initView sets it to the bare course URL and filterData rebuilds it with phase,
 * subject, grade, term and book version. Each request appends "&offset=" and the page number, then
 * hands the URL, the shared mdibbleSeedings list, the adapter, the refresh layout and the loading
 * and no-data views to EduVolleyUtils.getDataAndFlag. EduVolleyUtils reports back through
 * updateInstance, whose flag decides whether a load-more sends a request or ends and shows the
 * footer.
 */
package com.eltelix.edu.teacher.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.main.VideoDisplayActivity;
import com.eltelix.edu.teacher.main.interfaces.OpenClassVideoFilter;
import com.eltelix.edu.teacher.main.util.EduVolleyUtils;
import com.eltelix.edu.teacher.main.util.JsonUtil;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.main.util.ViewUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DibbleSeedingFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate,OpenClassVideoFilter,EduVolleyUtils.UpdateData{
	private final static String TAG = DibbleSeedingFragment.class.getSimpleName();
	
	private EduVolleyUtils mEduVolleyUtils;
	
	/**
	 * Course objects shared between EduVolleyUtils, which receives the list in every request, and
	 * the adapter and click handler, which read it by position.
	 */
	private List<JSONObject> mdibbleSeedings;
	
	private BGARefreshLayout mRefreshLayout;
	private GridViewWithHeaderAndFooter mGridView;
	private LinearLayout mLoading;
	private DibbleSeedingAdapter mAdapter;															//适配器实现类
	private DisplayImageOptions options;	
	
	/**
	 * One-based page counter sent as the offset value: the first request sends offset=1, and two
	 * load-mores later the request carries offset=3.
	 */
	private int PAGENO = 1;
	private int PAGESIZE = 10;
	
	
	/**
	 * Query prefix without the offset, reused by refresh and load-more so the current filters
	 * carry over to later pages.
	 */
	private StringBuilder sb =new StringBuilder();

	private static final int RESOURCES_VIDEO = 6;
	private static final int RESOURCES_AUDIO = 3;
	private static final int STREAM_VIDEO = 5;												//流媒体视频
	private static final int STREAM_AUDIO = 2;												//流媒体音频
	private static final int LOCAL_VIDEO = 4;												//本地媒体视频
	private static final int LOCAL_AUDIO = 1;												//本地媒体音频
	private static final int LOCAL_VIDEO_SURFACE = 7;
	/**
	 * Once updateInstance sets this to true, load-more stops requesting and shows the footer
	 * instead; refresh and filterData set it back to false.
	 */
	private boolean mIsMoreData;
	private ImageView noData;
	
	private static final String MEDIA = "media";											//媒体文件
	private View footerView;
	
	private View noDataView;
	
	/**
	 * Built in the constructor so the options exist before any getView; the same default_video
	 * drawable stands in while loading, on failure and for an empty cover URI, with memory and
	 * disk caching on.
	 */
	public DibbleSeedingFragment() {
		options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.showImageOnLoading(R.drawable.default_video)
									.showImageOnFail(R.drawable.default_video)
									.showImageForEmptyUri(R.drawable.default_video)
									.cacheOnDisc(true)
									.build();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mdibbleSeedings = new ArrayList<JSONObject>();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		if(noData!=null){
			((ViewGroup)mGridView.getParent()).removeView(noData);
		}
		// A refresh starts over from page 1 with load-more enabled and hides the end-of-list
		// footer.
		mIsMoreData = false;
		PAGENO = 1;
		StringBuilder url = new StringBuilder();
		url.append(sb.toString()).append("&offset=").append(PAGENO);
		// Passes 0 as the second-to-last argument, where filterData passes 1.
		mEduVolleyUtils.getDataAndFlag(url.toString(), getActivity(), mdibbleSeedings, PAGENO, mRefreshLayout, mAdapter, mLoading, "OpenClassActivity", 0,noDataView);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
		// Returns true when a next-page request was sent and false once there is no more to load,
		// after closing the load-more state.
		boolean isMoreData = true;
		if(!mIsMoreData){
			PAGENO++;
			StringBuilder url = new StringBuilder();
			url.append(sb.toString()).append("&offset=").append(PAGENO);
			mEduVolleyUtils.getDataAndFlag(url.toString(), getActivity(), mdibbleSeedings, PAGENO, mRefreshLayout, mAdapter, mLoading, "OpenClassActivity", 0,noDataView);
		}else{
			mRefreshLayout.endLoadingMore();
			footerView.setVisibility(View.VISIBLE);
			isMoreData = false;
		}
		return isMoreData;
	}

	/**
	 * 更新筛选数据（调用接口）
	 */
	@Override
	public void filterData(String phaseId,String gradeId,String termId,String subjectId,String versionId) {
		footerView.setVisibility(View.GONE);
		
		System.out.println("---------------DibbleSeedingFragment---------------updateData----------"+phaseId+", gradeId="+gradeId);
		mIsMoreData = false;
		PAGENO = 1;
		// Clears the old query so filters from an earlier call are not appended twice.
		sb.setLength(0);
		sb.append(EduURLConstant.OPENCLASS_UNICASTCOURSES_URL).append("?limit=").append(PAGESIZE);
		sb.append("&phase=").append(phaseId).append("&subjectCode=").append(subjectId).append("&grade=").append(gradeId).append("&term=").append(termId).append("&bookVersion=").append(versionId);
		StringBuilder url = new StringBuilder();
		url.append(sb.toString()).append("&offset=").append(PAGENO);
		mEduVolleyUtils.getDataAndFlag(url.toString(), getActivity(), mdibbleSeedings, PAGENO, mRefreshLayout, mAdapter, mLoading, "OpenClassActivity", 1,noDataView);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("------------------DibbleSeedingFragment------------------");
		View view = inflater.inflate(R.layout.openclass_dibbleseeding, container,false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mEduVolleyUtils = new EduVolleyUtils();
		mEduVolleyUtils.setmUpdateData(this);
		mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.openclass_dibbleseeding_refresh);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(EleduApplication.getInstance(), true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mLoading = (LinearLayout) view.findViewById(R.id.openclass_ll_loading);
		mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.openclass_dibbleseeding_list);
		setNoData();
		// The footer is created once and kept across view recreation; a View can have only one
		// parent, so it is detached from any old grid before being added to the new one.
		if(footerView == null){
			footerView = View.inflate(getActivity(), R.layout.view_footer, null);
			footerView.setBackgroundColor(Color.TRANSPARENT);
			footerView.setClickable(false);
			footerView.setFocusable(false);
		}
		if(footerView.getParent() != null){
			((ViewGroup)footerView.getParent()).removeView(footerView);
		}
		mGridView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		mAdapter = new DibbleSeedingAdapter(getActivity());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position mdibbleSeedings.size(), so with 10 courses a tap on
				// position 10 is ignored and only positions 0 to 9 open a video.
				if(position<=mdibbleSeedings.size()-1){
					Intent intent = new Intent(getActivity(), VideoDisplayActivity.class);
				
					// Every course opens as STREAM_VIDEO under the "media" key.
					intent.putExtra(MEDIA,STREAM_VIDEO);
					try {
						intent.putExtra("id", mdibbleSeedings.get(position).getString("id"));
						intent.putExtra("courseId", mdibbleSeedings.get(position).getString("courseId"));
						
						intent.putExtra("flag", 2);															//标记：课程播放
						intent.putExtra("broadcastType", 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		
		StringBuilder url = new StringBuilder();
		// Resets the query to the unfiltered course URL before the first load.
		sb.setLength(0);
		sb.append(EduURLConstant.OPENCLASS_UNICASTCOURSES_URL).append("?limit=").append(PAGESIZE);
		url.append(sb.toString()).append("&offset=").append(PAGENO);
		
		// Starting the refresh calls onBGARefreshLayoutBeginRefreshing on the delegate set above,
		// which sends the request for page 1.
		mRefreshLayout.beginRefreshing();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private class DibbleSeedingAdapter extends BaseAdapter{
		private Context mContext;
		
		public DibbleSeedingAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The adapter has no data of its own; count and items always come from
			// mdibbleSeedings.
			return mdibbleSeedings.size();
		}

		@Override
		public Object getItem(int position) {
			return mdibbleSeedings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if(convertView == null){
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.openclass_gridview_item, parent, false);
				viewHodler.img = (ImageView) convertView.findViewById(R.id.openclass_img);
				viewHodler.name = (TextView) convertView.findViewById(R.id.openclass_name);
				viewHodler.date = (TextView) convertView.findViewById(R.id.openclass_dibbleseeding_date);
				viewHodler.teacher = (TextView) convertView.findViewById(R.id.openclass_teacher);
				convertView.setTag(viewHodler);
			}else{
				// A recycled row reuses the holder stored in its tag, which saves the findViewById
				// lookups.
				viewHodler = (ViewHodler) convertView.getTag();
			}
			
			JSONObject obj = mdibbleSeedings.get(position);
			/**
			 * 开课日期，从后台获取到的时间戳格式为字符串，转换失败返回-1
			 */
			Long applyTime = JsonUtil.getLongValue(obj,"startTime",String.valueOf(-1));
			// startTime is in seconds and is multiplied by 1000 for TimeUtils, which takes
			// milliseconds; -1 is the fallback passed to JsonUtil and leaves the date blank.
			if (applyTime!=-1) {
                String dateTiem =TimeUtils.getTime(applyTime*1000);
                // Shows TimeUtils' text minus its last three characters.
                viewHodler.date.setText(dateTiem.substring(0, dateTiem.length()-3));
			}else{
                viewHodler.date.setText("");
			}
			
			viewHodler.name.setText(JsonUtil.getStringValue(obj, "courseName",""));
			viewHodler.teacher.setText(JsonUtil.getStringValue(obj, "courseLecturer",""));
            // An empty cover string falls to showImageForEmptyUri, so the default_video image
            // appears instead of a blank cell.
            ImageLoader.getInstance().displayImage(JsonUtil.getStringValue(obj, "cover",""),viewHodler.img,options);
			
			return convertView;
		}
		
		private class ViewHodler{
			private ImageView img;																				//图片
			private TextView name;																					//课程名
			private TextView date;																						//日期
			private TextView teacher;																								//教员
		}
		
	}
	
	@Override
	public void updateInstance(boolean isMore) {
		// Called by EduVolleyUtils, which gets this fragment through setmUpdateData in initView;
		// the value is stored as is in mIsMoreData.
		mIsMoreData = isMore;
	}

	@Override
	public void setNoData() {
		// Stores the no-data view that ViewUtil builds for the grid; every getDataAndFlag call
		// receives it, so this must run before the first request.
		noDataView = ViewUtil.setNoData(getActivity(), mGridView);
	}

	@SuppressWarnings("unused")
	private void setNoDataHintAndResId(String hintText, int resId) {
		ViewUtil.setNoDataTextAndResId(noDataView, hintText, resId);
	}
}
