package com.lorlaza.aeris.logging;

import android.util.Log;

/**
 * In development, and prior to distribution, prefer to use this Logger class in 
 * place of standard logging calls that match the method signature ie. e, w, i, v
 */
public class Logger {

	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 */
	public static void d(String tag, String msg) {
		// System-out mode prints the message without its tag and takes priority over the DEBUG
		// level check.
		if (LogLevel.isSystemOut()) {
			System.out.println(msg);
		} else if (LogLevel.DEBUG.shouldBeLogged()) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 */
	public static void e(String tag, String msg) {
		// Each method writes only when its level passes LogLevel's filter; otherwise the call does
		// nothing.
		if (LogLevel.ERROR.shouldBeLogged()) {
			Log.e(tag, msg);
		}
	}
	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 * @param t throwable exception
	 */
	public static void e(String tag, String msg, Throwable t) {
		if (LogLevel.ERROR.shouldBeLogged()) {
			Log.e(tag, msg, t);
		}
	}
	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 */
	public static void i(String tag, String msg) {
		if (LogLevel.INFO.shouldBeLogged()) {
			Log.i(tag, msg);
		}
	}
	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 */
	public static void v(String tag, String msg) {
		if (LogLevel.VERBOSE.shouldBeLogged()) {
			Log.v(tag, msg);
		}
	}

	/**
	 * 
	 * @param tag tag for the log statement
	 * @param msg message for the log
	 */
	public static void w(String tag, String msg) {
		if (LogLevel.WARN.shouldBeLogged()) {
			Log.w(tag, msg);
		}
	}
}
