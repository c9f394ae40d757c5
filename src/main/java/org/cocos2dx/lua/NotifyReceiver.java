/*
 * Turns a broadcast carrying "info" text and an "id" into a status-bar notification. It does so
 * only when this app's package is not at the top of the running task list, so nothing appears
 * while the game is in front. Tapping the notification opens AppActivity.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mellelia.we.onesdk.R;

import java.util.List;

public class NotifyReceiver extends BroadcastReceiver
{
	/**
	 * Looks only at the first running task. An empty list gives false, so the notification is
	 * shown.
	 */
	protected static boolean isTopActivity(Context context)
	{
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		return taskInfo.size() > 0 && packageName.equals(taskInfo.get(0).topActivity.getPackageName());
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(!isTopActivity(context))
		{
			Bundle extra = intent.getExtras();
			String info = extra.getString("info");
			// The id serves as both the notification id and the PendingIntent request code, so a
			// repeat id replaces the earlier notification. A missing id gives 0.
			int notifyId = extra.getInt("id",0);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// This object only gathers icon, ticker and defaults, and the Builder result below
			// replaces it.
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 设置显示图标
			notification.icon = R.drawable.icon;

			notification.tickerText =  info;

			// 声音和振动
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			Intent intentToShow = new Intent(context, AppActivity.class);
			intentToShow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent it = PendingIntent.getActivity(context, notifyId, intentToShow, 0);

			notification = new Notification.Builder(context).setSmallIcon(notification.icon)
					.setTicker(notification.tickerText).setDefaults(notification.defaults).setAutoCancel(true)
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText(info).setContentIntent(it).build();
			notificationManager.notify(notifyId, notification);
		}
	}
}
