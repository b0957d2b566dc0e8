package com.dalrovel.plugin;

import android.app.Activity;

import com.dalrovel.sdk.XlUtil;

/**
 * Resource lookup for the plug-in, the same as the SDK's.
 */
public class Util {

	/**
	 * Returns 0 when the resource does not exist.
	 */
	public static int GetResourseIdByName(Activity ac, String className, String name) {
		return XlUtil.GetResourseIdByName(ac, className, name);
	}
}
