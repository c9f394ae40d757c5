/*
 * Checks local notifications end to end under Robolectric. Each test pushes or cancels JSON
 * requests through LuaInterface_LocalNotification and reads back what the shadowed AlarmManager
 * scheduled. To fire an alarm, a test sends the alarm's PendingIntent and drains the main looper
 * so NotifyReceiver can post to the shadowed NotificationManager. start builds a fresh AppActivity
 * before each test, and its onCreate is what joins the notification bridge to an activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private AppActivity activity;
	private AlarmManager alarmManager;
	private NotificationManager notificationManager;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	/**
	 * send only queues the broadcast, and idling the main looper lets it reach its receiver before
	 * the caller asserts anything.
	 */
	private void fire(ScheduledAlarm alarm) throws Exception
	{
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedNotificationIsShownWhenItsAlarmFires() throws Exception
	{
		long now = System.currentTimeMillis();
		// Both pushes use id 3, which is also the PendingIntent request code, so
		// FLAG_UPDATE_CURRENT makes the second push replace the first: one alarm remains and it
		// carries "Come back".
		LuaInterface_LocalNotification.push("{\"id\":3,\"content\":\"old\",\"delaySec\":60}");
		LuaInterface_LocalNotification.push("{\"id\":3,\"content\":\"Come back\",\"delaySec\":60}");
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A delaySec of 60 becomes now plus 60000 ms, and the 5000 ms slack covers the time
		// between reading now and scheduling.
		assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);

		fire(alarm);
		List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification is looked up by the pushed id, 3, so the test expects that id to become
		// the notification id.
		Notification notification = shadowOf(notificationManager).getNotification(3);
		assertEquals("OneSDK", shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		assertEquals(AppActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noNotificationWhileTheAppIsOnTop() throws Exception
	{
		// Makes ActivityManager report AppActivity as the top task, which is the case where a
		// fired alarm is expected to show nothing.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, AppActivity.class);
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(task));

		LuaInterface_LocalNotification.push("{\"id\":4,\"content\":\"hi\",\"delaySec\":1}");
		fire(alarms().get(0));
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}

	@Test
	public void cancelRemovesTheAlarmAndBadRequestsScheduleNothing()
	{
		LuaInterface_LocalNotification.push("{\"id\":5,\"content\":\"hi\",\"delaySec\":30}");
		LuaInterface_LocalNotification.cancel("{\"id\":5}");
		// This request lacks delaySec, and id 5 was cancelled, so neither request is expected to
		// leave an alarm.
		LuaInterface_LocalNotification.push("{\"id\":6,\"content\":\"hi\"}");
		assertTrue(alarms().isEmpty());
	}
}
