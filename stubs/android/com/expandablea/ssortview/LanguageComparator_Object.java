// Stands in for the ssortview module's LanguageComparator_Object: orders members by name pinyin.
package com.expandablea.ssortview;

import com.eltelix.edu.teacher.model.MemberBean;

import java.util.Comparator;

public class LanguageComparator_Object implements Comparator<MemberBean> {
	@Override
	public int compare(MemberBean a, MemberBean b) { return Pinyin.of(a.getuName()).compareTo(Pinyin.of(b.getuName())); }
}
