/*
 * Searches users by keyword against a remote search endpoint and shows the results in a list that
 * loads further pages as the user scrolls. A search click resets paging, clears the list and
 * requests page 1, while onLoadMore requests the next page for as long as the server-reported page
 * count allows. getData sends the request and drops responses that belong to an older search. It
 * appends the parsed members to the adapter's list and posts to the handler, which refreshes the
 * list and resets the load-more footer. The keyword, paging counters, search sequence and isFirst
 * flag are state shared by these calls.
 */
package com.eltelix.edu.teacher.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.im.adapter.SearchFriendsAdapter;
import com.eltelix.edu.teacher.im.ui.LoadMoreListView;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.EduVolleyManager;
import com.eltelix.edu.teacher.model.MemberBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseFragmentActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener {

	private Context context;
	private View searchBtn;
	private EditText searchEt;
	private View cancelBtn;
	private ViewSwitcher switcher;

	private String keyword;

	private View progressView;
	private LoadMoreListView loadMoreListView;

	/**
	 * Page size sent as the limit parameter; totalPages and currentPage are overwritten from each
	 * successful response.
	 */
	private int limit = 20;
	private int totalPages = 1;
	private int currentPage = 1;

	private SearchFriendsAdapter searchFriendsAdapter;
	/**
	 * Rows handed to the adapter in onCreate; a new search clears it and each response appends to
	 * it, followed by notifyDataSetChanged.
	 */
	private List<MemberBean> list = new ArrayList<MemberBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_search_activity);
		context = this.getApplicationContext();

		searchBtn = (View) findViewById(R.id.search_btn);
		cancelBtn = (View) findViewById(R.id.cancel_btn);
		switcher = (ViewSwitcher) findViewById(R.id.switcher_btn);
		// Child 1 is shown at start, matching what the text watcher selects while the field is
		// empty.
		switcher.setDisplayedChild(1);

		searchEt = (EditText) findViewById(R.id.search_panel_search_et);

		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Switches to child 0 as soon as any text is present and back to child 1 once the
				// field is cleared.
				if (!StringUtils.isEmpty(s)) {
					switcher.setDisplayedChild(0);
				} else {
					switcher.setDisplayedChild(1);
				}
			}
		});

		progressView = findViewById(R.id.progress_wheel);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.scroll_view);
		loadMoreListView.setOnLoadMoreListener(this);

		searchFriendsAdapter = new SearchFriendsAdapter(context, list);
		loadMoreListView.setAdapter(searchFriendsAdapter);
	}

	/**
	 * True while the pending request is page 1 of a new search; it decides whether the progress
	 * view is hidden and whether a failure rolls currentPage back.
	 */
	private boolean isFirst;
	/**
	 * Raised on each new search; responses carrying an older value are ignored.
	 */
	private int searchSeq;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 is posted after a response has been parsed; on a first page the progress
			// wheel is swapped for the list, then the adapter is refreshed and the load-more
			// footer reset.
			switch (msg.what) {
				case 0:
					if (isFirst) {
						progressView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
					}
					searchFriendsAdapter.notifyDataSetChanged();
					loadMoreListView.onLoadMoreComplete();
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_btn:
				String input = searchEt.getText().toString();
				if (StringUtils.isEmpty(input)) {
					Toast.makeText(context, "输入信息不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Paging restarts at page 1 and searchSeq is raised before any request, so
					// replies still in flight for the previous keyword are dropped in getData.
					totalPages = 1;
					currentPage = 1;
					keyword = input;
					searchSeq++;

					list.clear();
					searchFriendsAdapter.notifyDataSetChanged();
					loadMoreListView.onLoadMoreComplete();
					// Re-enables load-more, which onLoadMore turns off once the last page has been
					// reached.
					loadMoreListView.setIsEnable(true);

					StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
					sbUrl.append("api/search/user?");
					sbUrl.append("oauth_token=" + EduURLConstant.oauthName);
					sbUrl.append("&oauth_token_secret=" + EduURLConstant.oauthPassword);
					try {
						// Encodes the keyword as UTF-8 form data, e.g. "a b" becomes "a+b"; the
						// catch only logs, so on failure the keyword parameter would be left out.
						sbUrl.append("&keyword=" + URLEncoder.encode(keyword, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sbUrl.append("&page=" + currentPage);
					sbUrl.append("&limit=" + limit);
					sbUrl.append("&format=json");

					isFirst = true;
					progressView.setVisibility(View.VISIBLE);

					getData(sbUrl.toString());
				}
				break;

			case R.id.cancel_btn:
				SearchFriendActivity.this.finish();
				break;
		}
	}

	public void getData(String url) {
		// Only the path is logged; the query carries the OAuth credentials
		Log.v("url====", url.substring(0, url.indexOf('?') + 1));
		// Captures the search sequence at send time; both callbacks compare it with the current
		// value.
		final int seq = searchSeq;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (seq != searchSeq) {
								return;
							}
							Log.v("response====", response.toString());

							// getJSONObject throws if "data" is absent, so the JSONException
							// branch is taken and nothing is posted to the handler.
							JSONObject json = response.getJSONObject("data");
							if (json != null) {
								totalPages = json.getInt("totalPages");
								// currentPage takes the server's nowPage, so later paging follows
								// the page the server reports rather than the number that was
								// requested.
								currentPage = json.getInt("nowPage");
								genListBeans(list, json);
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.e("error====", error.toString());
						if (seq != searchSeq) {
							return;
						}
						// A failed first page only hides the progress wheel; a failed later page
						// undoes the increment made in onLoadMore, e.g. currentPage goes from 2 to
						// 3 on scroll and back to 2 on error, so the next scroll asks for page 3
						// again.
						if (isFirst) {
							progressView.setVisibility(View.GONE);
						} else {
							currentPage--;
						}
						loadMoreListView.onLoadMoreComplete();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Charset", "utf-8");
				headers.put("Content-Type", "application/json");

				return headers;
			}

		};
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Reads the "data" array inside the given object and appends one member per element; each
	 * element needs all six string keys, and a missing one throws out of the loop, leaving the
	 * earlier elements already added.
	 */
	private void genListBeans(List<MemberBean> list, JSONObject obj) throws JSONException {
		JSONArray array = obj.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemObject = (JSONObject) array.get(i);
			MemberBean bean = new MemberBean();
			String uid = itemObject.getString("uid");
			String uName = itemObject.getString("uname");
			String accountStr = itemObject.getString("account");
			String avatar = itemObject.getString("avatar_small");
			String realName = itemObject.getString("realname");
			String sex = itemObject.getString("sex");

			bean.setUid(uid);
			bean.setuName(uName);
			bean.setAccount(accountStr);
			// The chat id joins the account and the XMPP domain constant, e.g. account "t01" gives
			// "t01@" followed by that domain.
			bean.setXid(accountStr + "@" + ImCommonConstants.XMPP_DOMAIN);
			bean.setAvatar(avatar);
			bean.setSex(sex);
			bean.setRealName(realName);
			list.add(bean);
			Log.v("getZoneVisitorList====", accountStr);
		}
	}

	@Override
	public void onLoadMore() {
		Toast.makeText(context, "数据加载中...", Toast.LENGTH_SHORT).show();

		// Asks for another page only while pages remain; with totalPages 3 and currentPage 3 it
		// completes the footer and disables load-more until the next search.
		if (totalPages > currentPage) {
			currentPage++;

			StringBuffer sbUrl = new StringBuffer(EduURLConstant.SNS_HOST);
			sbUrl.append("api/search/user?");
			sbUrl.append("oauth_token=" + EduURLConstant.oauthName);
			sbUrl.append("&oauth_token_secret=" + EduURLConstant.oauthPassword);
			try {
				sbUrl.append("&keyword=" + URLEncoder.encode(keyword, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sbUrl.append("&page=" + currentPage);
			sbUrl.append("&limit=" + limit);
			sbUrl.append("&format=json");

			// Marks this as a follow-up page, so the handler leaves the progress view alone and an
			// error rolls currentPage back.
			isFirst = false;

			getData(sbUrl.toString());

		} else {
			loadMoreListView.onLoadMoreComplete();
			loadMoreListView.setIsEnable(false);
		}
	}
}
