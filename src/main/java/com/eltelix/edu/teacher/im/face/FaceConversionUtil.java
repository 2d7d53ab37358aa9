package com.eltelix.edu.teacher.im.face;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns emoji codes of a chat text into image spans. The app defines no emoji set, so the text is
 * returned as it is.
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * @param size  emoji size in px
	 * @param limit most emoji to convert
	 */
	public SpannableString getExpressionString(Context context, String text, int size, int limit) {
		return new SpannableString(text == null ? "" : text);
	}
}
