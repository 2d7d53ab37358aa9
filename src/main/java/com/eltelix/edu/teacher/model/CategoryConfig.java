/*
 * Holds a category list together with the code, message, paging and application fields delivered
 * with it, and offers three views of that list filtered by CategoryBean type.
 */
package com.eltelix.edu.teacher.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryConfig {

	private int code;
	private String msg;
	private int total;
	private int offset;
	private int limit;
	private int applicationCode;
	private List<CategoryBean> data;


	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setApplicationCode(int applicationCode) {
		this.applicationCode = applicationCode;
	}

	public void setData(List<CategoryBean> data) {
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getTotal() {
		return total;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getApplicationCode() {
		return applicationCode;
	}

	public List<CategoryBean> getData() {
		return data;
	}

	/**
	 * Builds a new list on each call: city entries are inserted at the front and school entries
	 * appended, so cities come before schools, and the cities end up in reverse of their order in
	 * data. Example: data S1, C1, S2, C2 gives C1, S1 after two steps and C2, C1, S1, S2 at the
	 * end.
	 */
	public List<CategoryBean> getSchoolAndCityModules() {
		List<CategoryBean> list;
		if(data == null || data.size() == 0) {
			// Null or empty data returns the shared immutable empty list, which rejects add; the
			// other two filters behave the same way.
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for(CategoryBean bean : data) {
				if(CategoryBean.Type.DTJYYC == bean.getmCategoryType()) {
					list.add(0, bean);
				}
				if(CategoryBean.Type.DTJYYS == bean.getmCategoryType()) {
					list.add(bean);
				}
			}
		}
		return list;
	}

	public List<CategoryBean> getEduWorkModules() {
		List<CategoryBean> list;
		if(data == null || data.size() == 0) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for(CategoryBean bean : data) {
				// Keeps only GZJYY entries, in their original order.
				if(CategoryBean.Type.GZJYY == bean.getmCategoryType()) {
					list.add(bean);
				}
			}
		}
		return list;
	}

	public List<CategoryBean> getEduResearchModules() {
		List<CategoryBean> list;
		if(data == null || data.size() == 0) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>();
			for(CategoryBean bean : data) {
				if(CategoryBean.Type.JYTSY == bean.getmCategoryType()) {
					list.add(bean);
				}
			}
		}
		return list;
	}

}
