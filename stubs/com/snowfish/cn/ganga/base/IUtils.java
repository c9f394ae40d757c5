/*
 * Stand-in for the channel SDK's utilities (the SDK can't be had here): reads the application's
 * manifest meta-data.
 */
package com.snowfish.cn.ganga.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IUtils
{
	public static String getMetaDataString(Activity activity, String name)
	{
		try {
			Bundle metaData = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
