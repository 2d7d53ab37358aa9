/*
 * Source-retained annotation whose String constants are the phase codes used by the filter lists
 * and the subject lookup.
 */
package com.eltelix.edu.teacher.main.ui.filter.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 学段过滤器
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Phase {
    String ALL = "";
    String PRIMARY = "2";  //小学
    String JUNIOR = "3";   //初中
    String SENIOR = "4";   //高中
}
