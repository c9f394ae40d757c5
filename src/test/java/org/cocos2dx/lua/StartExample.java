/*
 * Drives one scripted session: register Lua function 1, sign in a preset account, pay, and push a
 * notification due in 3600 seconds. It then drains the main looper and the GL thread and prints
 * the alarm count and every string Lua received. paid is left false, so the pay call reaches its
 * listener as "pay unpaid".
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's start example, not a test: launches AppActivity as Android would, then calls what the
 * game's Lua script calls and prints each string Lua receives. Run with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	/**
	 * The Lua function id whose received strings are printed at the end.
	 */
	private static final int LUA_FUNCTION = 1;

	@Test
	public void run() throws InterruptedException
	{
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		LuaInterface.set2luaCallback(LUA_FUNCTION);
		// The token contains a space and a slash; EscapeUnescape would turn the space into %20 and
		// keep the '/'.
		SFOnlineHelper.account = new SFOnlineUser("app-1", "demo-channel", "user-42", "Player One", "tok en/1");
		LuaInterface.login();
		LuaInterface.pay("{\"itemName\":\"gold\",\"unitPrice\":600,\"count\":1,"
				+ "\"callBackInfo\":\"order-1\",\"callBackUrl\":\"http://localhost/pay\"}");
		LuaInterface_LocalNotification.push("{\"id\":1,\"content\":\"Your energy is full\",\"delaySec\":3600}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CountDownLatch luaRan = new CountDownLatch(1);
		activity.runOnGLThread(luaRan::countDown);
		// await's result is not checked, so a stuck GL thread only delays the printing by up to
		// five seconds.
		luaRan.await(5, TimeUnit.SECONDS);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		System.out.println("alarms scheduled: " + shadowOf(alarmManager).getScheduledAlarms().size());
		for (String received : Cocos2dxLuaJavaBridge.received.get(LUA_FUNCTION)) {
			System.out.println("Lua received: " + received);
		}
	}
}
