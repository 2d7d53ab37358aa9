package com.eltelix.edu.teacher.main.util;

/**
 * 字符串 工具类
 */
public class StringUtils {

	/**
	 * 是否空字符串
	 * @param paramString
	 * @return
	 */
	public static boolean isEmpty(String paramString)
	{
		return (paramString == null) || (paramString.equals(""));
	}
	
	/**
	 * 判断字符串是不是空或者null
	 * @param paramString
	 * @return
	 */
	public static boolean isEmptyOrNull(String paramString) {
		// Also treats the literal "null", in any case, as empty. A string of only whitespace is
		// not empty.
		return (paramString == null) || (paramString.equals("")) || (paramString.equalsIgnoreCase("null"));
    }
	
	/**
	 * 获取不为null的字符串值 如传过来的为null，则返回空
	 * @param paramString
	 * @return
	 */
	public static String getNotNullStr(String paramString) {
	   // Maps "null", in any case, to "" as well.
	   return (paramString == null || paramString.equalsIgnoreCase("null")) ? "" : paramString;
    }
}
