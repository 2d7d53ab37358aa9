// Stands in for the ssortview module's AssortPinyinList: members grouped by the first letter of
// their name's pinyin ("#" for names not starting with a letter).
package com.expandablea.ssortview;

import com.eltelix.edu.teacher.model.MemberBean;

public class AssortPinyinList {
	private final HashList<String, MemberBean> hashList =
			new HashList<String, MemberBean>(new HashList.KeySort<String, MemberBean>() {
				@Override
				public String getKey(MemberBean member) { return getFirstChar(member.getuName()); }
			});

	public HashList<String, MemberBean> getHashList() { return hashList; }

	/** "张三" gives "Z", "anna" gives "A", "3班" and "" give "#". */
	public String getFirstChar(String name) {
		String py = Pinyin.of(name);
		if (py.length() > 0) {
			char c = Character.toUpperCase(py.charAt(0));
			if (c >= 'A' && c <= 'Z') { return String.valueOf(c); }
		}
		return "#";
	}
}
