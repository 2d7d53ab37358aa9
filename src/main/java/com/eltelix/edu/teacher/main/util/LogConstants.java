/*
 * Three compile-time boolean constants, each set true, named for debug, info and error logging.
 */
package com.eltelix.edu.teacher.main.util;

public class LogConstants {

	public final static boolean LOG_DEBUG = true;
	public final static boolean LOG_INFO = true;
	public final static boolean LOG_ERROR = true;
}
