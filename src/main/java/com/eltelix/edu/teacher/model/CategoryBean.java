/*
 * Holds one category module record and classifies it into one of four Type values.
 * getmCategoryType derives the type from the categoryType string, using city and schoolId to split
 * the DTJYY kind into a city or a school variant, and CategoryConfig filters its lists by that
 * result. Two factories build placeholder modules that carry only an id: either the fixed empty id
 * or the local prefix followed by an AppAction value.
 */
package com.eltelix.edu.teacher.model;

import android.text.TextUtils;

public class CategoryBean {

	public static final String EMPTY_ID = "empty_id";
	public static final String NOTICE_ID = "notice_id";
	/**
	 * Prefix for local module ids; HOMEWORK, with value 9, gives local9.
	 */
	public static final String LOCAL_MODULE_PREFIX = "local";

	public static enum Type {

		/**
		 * 地市级教育云
		 */
		DTJYYC,
		/**
		 * 地市级单独学校教育云
		 */
		DTJYYS,
		/**
		 * 教育科研系统教育云
		 */
		JYTSY,
		/**
		 * 工作教育云
		 */
		GZJYY

	}

	private String id;
	private String categoryName;
	private String categoryIcon;
	private int categoryLocation;
	private int categoryMode;
	private String categoryId;
	private String categoryType;
	private String schoolId;
	private String city;

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public void setCategoryLocation(int categoryLocation) {
		this.categoryLocation = categoryLocation;
	}

	public void setCategoryMode(int categoryMode) {
		this.categoryMode = categoryMode;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public int getCategoryLocation() {
		return categoryLocation;
	}

	public int getCategoryMode() {
		return categoryMode;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * DTJYY becomes DTJYYC when city is non-empty, otherwise DTJYYS when schoolId is non-empty;
	 * when both are set, city wins. With neither of them set, or with any unmatched categoryType
	 * including null, the result is null. Because the comparison calls equals on the constant
	 * first, a null categoryType does not throw.
	 */
	public Type getmCategoryType() {
		if("DTJYY".equals(categoryType)) {
			if(!TextUtils.isEmpty(city)) {
				return Type.DTJYYC;
			}
			if(!TextUtils.isEmpty(schoolId)) {
				return Type.DTJYYS;
			}
		} else if("JYTSY".equals(categoryType)) {
			return Type.JYTSY;
		} else if("GZJYY".equals(categoryType)) {
			return Type.GZJYY;
		}
		return null;
	}

	public static CategoryBean getEmptyModule() {
		CategoryBean bean = new CategoryBean();
		bean.setId(EMPTY_ID);
		return bean;
	}

	public static CategoryBean getLocalModule(AppAction action) {
		CategoryBean bean = new CategoryBean();
		bean.setId(LOCAL_MODULE_PREFIX + action.getValue());
		return bean;
	}

}
