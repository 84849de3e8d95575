/*
 * Holds a shared log tag, the simple name of this class.
 */
package com.ralvitra.sdk.util;

public class LogTag {
	
	public final static 	String TAG = LogTag.class.getSimpleName();

}
