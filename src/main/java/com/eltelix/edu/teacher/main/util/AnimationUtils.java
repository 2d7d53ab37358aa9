/*
 * Plays activity transition animations by calling Activity.overridePendingTransition through
 * reflection with a pair of anim resource ids, enter first and exit second. The two named helpers
 * each pass a fixed pair to startActivityAnimation, which packs the ints and their int.class types
 * for invokeMethod. getInstance lazily creates a shared instance, though every other member is
 * static.
 */
package com.eltelix.edu.teacher.main.util;

import android.app.Activity;

import com.eltelix.edu.teacher.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AnimationUtils {
	
	private static AnimationUtils animationUtils;
	
	public static AnimationUtils getInstance(){
		
		return null == animationUtils ? (animationUtils = new AnimationUtils()) : animationUtils;
		
	}
	
	public static void moveEnterAnimation(final Activity activity){
		startActivityAnimation(activity, R.anim.enter_left, R.anim.enter_right);
	}
	
	public static void activityOpenAnimation(final Activity activity){
		startActivityAnimation(activity, R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public static void startActivityAnimation(Activity activity, int arg1, int arg2) {
		Class[] parameterTypes = { int.class, int.class };
		Object[] args = { arg1, arg2 };
		invokeMethod(activity, "overridePendingTransition", parameterTypes, args);
	}
	
	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		Object object = null;
		try {
			// getMethod finds only public methods, inherited ones included, on the runtime class;
			// any caught reflective failure is printed and null is returned, as it also is for a
			// void method.
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			object = method.invoke(target, args);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return object;
	}

}
