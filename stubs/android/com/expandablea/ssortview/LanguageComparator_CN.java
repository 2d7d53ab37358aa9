// Stands in for the ssortview module's LanguageComparator_CN: orders strings A–Z by pinyin, "#" last.
package com.expandablea.ssortview;

import java.util.Comparator;

public class LanguageComparator_CN implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		boolean aHash = "#".equals(a);
		boolean bHash = "#".equals(b);
		if (aHash || bHash) { return aHash == bHash ? 0 : (aHash ? 1 : -1); }
		return Pinyin.of(a).compareTo(Pinyin.of(b));
	}
}
