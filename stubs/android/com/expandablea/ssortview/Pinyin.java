// Part of the stand-in for the ssortview module: pinyin of names through pinyin4j.
package com.expandablea.ssortview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

class Pinyin {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** "张三a" gives "zhangsana"; characters without pinyin stay as they are, lower-cased. */
	static String of(String text) {
		if (text == null) { return ""; }
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
			} catch (Exception ignored) { }
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toLowerCase(ch)));
		}
		return sb.toString();
	}
}
