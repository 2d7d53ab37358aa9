/*
 * Android test case whose only member is a Handler that prints each message's what value as upload
 * progress.
 */
package com.eltelix.edu.teacher.main.util;

import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;

public class UploadFileTest extends AndroidTestCase {
	
	/**
	 * 更新进度
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("上传进度："+msg.what);
		}
	};
}
