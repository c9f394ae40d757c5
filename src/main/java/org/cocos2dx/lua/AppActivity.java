package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity Android launches. It hands itself to the Lua bridges and schedules the local
 * notifications that NotifyReceiver shows.
 */
public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LuaInterface.init(this);
		LuaInterface_LocalNotification.init(this);
	}

	/**
	 * id is the PendingIntent request code, so pushing the same id again replaces the earlier alarm
	 * and its content.
	 */
	private PendingIntent notifyIntent(int id, String content)
	{
		Intent intent = new Intent(this, NotifyReceiver.class);
		intent.putExtra("info", content);
		intent.putExtra("id", id);
		return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void registerNotify(int id, String content, int delaySec)
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySec * 1000L,
				notifyIntent(id, content));
	}

	public void unregisterNotify(int id)
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(notifyIntent(id, null));
	}
}
