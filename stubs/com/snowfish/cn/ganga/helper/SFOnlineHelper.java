/*
 * Plain stand-in for the channel sign-in and billing SDK, which can't be had here and is not rebuilt.
 * Login signs in `account` when one is handed in (as a person would type it into the channel's
 * dialog), else fails. Billing answers unpaid unless a test sets `paid`. With `exitAnswer` unset the
 * channel has no exit dialog; otherwise it is the dialog's answer.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

public class SFOnlineHelper
{
	private static final String TAG = "SFOnlineHelper";

	public static SFOnlineUser account = null;
	public static boolean paid = false;
	public static Boolean exitAnswer = null;

	private static SFOnlineLoginListener loginListener = null;

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener)
	{
		loginListener = listener;
	}

	public static void login(Activity activity, Object custom)
	{
		if (account != null) {
			loginListener.onLoginSuccess(account, custom);
		} else {
			loginListener.onLoginFailed("no account signed in", custom);
		}
	}

	public static void logout(Activity activity, Object custom)
	{
		loginListener.onLogout(custom);
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		bill(listener, "pay", unitPrice, itemName, count, callBackInfo, callBackUrl);
	}

	public static void payExtend(Activity activity, int unitPrice, String unitName, String itemCode, String remain,
			int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		bill(listener, "payExtend", unitPrice, unitName, itemCode, remain, count, callBackInfo, callBackUrl);
	}

	public static void charge(Activity activity, String itemName, int unitPrice, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		bill(listener, "charge", itemName, unitPrice, count, callBackInfo, callBackUrl);
	}

	private static void bill(SFOnlinePayResultListener listener, String kind, Object... args)
	{
		if (!paid) {
			listener.onFailed(kind + " unpaid");
			return;
		}
		StringBuilder order = new StringBuilder(kind);
		for (Object arg : args) {
			order.append('|').append(arg);
		}
		listener.onSuccess(order.toString());
	}

	public static void exit(Activity activity, SFOnlineExitListener listener)
	{
		if (exitAnswer == null) {
			listener.onNoExiterProvide();
		} else {
			listener.onSDKExit(exitAnswer);
		}
	}

	public static void setData(Activity activity, String key, String value)
	{
		Log.i(TAG, "setData " + key + "=" + value);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLv,
			String zoneId, String zoneName)
	{
		Log.i(TAG, "setRoleData roleId=" + roleId + " roleName=" + roleName + " roleLv=" + roleLv
				+ " zoneId=" + zoneId + " zoneName=" + zoneName);
	}
}
