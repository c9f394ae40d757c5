/*
 * Exercises LuaInterface against SFOnlineHelper, whose static fields account, paid and exitAnswer
 * choose each outcome. Every JSON string that Lua receives is read back from
 * Cocos2dxLuaJavaBridge.received, keyed by Lua function id. start resets those fields, launches
 * AppActivity, registers function LUA and clears received, so each test sees only its own events.
 * runLooper drains the main looper and then the GL thread, and tests call it after their calls and
 * before reading anything.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LuaInterfaceTest
{
	/**
	 * The Lua function id that start registers; lua(LUA) and onlyEvent read what that function
	 * received.
	 */
	private static final int LUA = 7;
	private AppActivity activity;

	@Before
	public void start() throws Exception
	{
		// These are static, so values set by one test would otherwise carry into the next test in
		// the same JVM.
		SFOnlineHelper.account = null;
		SFOnlineHelper.paid = false;
		SFOnlineHelper.exitAnswer = null;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		LuaInterface.set2luaCallback(LUA);
		// set2luaCallback itself sends an event to the new function, as the test below shows, so
		// start drains it and clears received.
		runLooper();
		Cocos2dxLuaJavaBridge.received.clear();
	}

	/** Runs the main looper's posts, then waits for what they handed to the GL thread. */
	private void runLooper() throws InterruptedException
	{
		// idleFor runs everything due within the next 100 ms, which includes posts made with a
		// short delay, not only immediate ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		CountDownLatch ran = new CountDownLatch(1);
		// The GL thread runs its posts in order, so once this countdown runs, everything handed
		// over earlier has run too; the five-second wait turns a stuck thread into a failed
		// assertion instead of a hang.
		activity.runOnGLThread(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	private static List<JSONObject> lua(int id) throws Exception
	{
		List<JSONObject> events = new ArrayList<JSONObject>();
		// Returns null for a function that never received a string, which lua turns into an empty
		// list.
		List<String> values = Cocos2dxLuaJavaBridge.received.get(id);
		if (values != null) {
			for (String value : values) {
				events.add(new JSONObject(value));
			}
		}
		return events;
	}

	private static JSONObject onlyEvent(int evtType) throws Exception
	{
		List<JSONObject> events = lua(LUA);
		assertEquals(1, events.size());
		assertEquals(evtType, events.get(0).getInt("evtType"));
		return events.get(0);
	}

	private static List<String> sdkLog()
	{
		List<String> messages = new ArrayList<String>();
		// SFOnlineHelper.setData and setRoleData only log under this tag, so the log is the record
		// of what reached them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFOnlineHelper")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startJoinsBothLuaInterfacesToTheActivity() throws Exception
	{
		// Both calls work only if onCreate initialised LuaInterface and
		// LuaInterface_LocalNotification with this activity.
		LuaInterface.loginout();
		LuaInterface_LocalNotification.push("{\"id\":1,\"content\":\"hi\",\"delaySec\":5}");
		runLooper();
		onlyEvent(4);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void set2luaCallbackSendsInitCompleteAndReplacesTheOldFunction() throws Exception
	{
		LuaInterface.set2luaCallback(8);
		runLooper();
		// The test expects the newly registered function 8 to receive its own evtType 10 event at
		// once.
		assertEquals("{\"data\":{\"channelId\":\"demo-channel\"},\"evtType\":10}",
				Cocos2dxLuaJavaBridge.received.get(8).get(0));

		LuaInterface.loginout();
		runLooper();
		// After the replacement, LUA gets nothing; function 8 holds two events, the init event and
		// the loginout event.
		assertTrue(lua(LUA).isEmpty());
		assertEquals(2, lua(8).size());

		// After id 0 is set, loginout is expected to reach no function, so function 8 still holds
		// two events.
		LuaInterface.set2luaCallback(0);
		LuaInterface.loginout();
		runLooper();
		assertEquals(2, lua(8).size());
	}

	@Test
	public void loginSendsTheUserWithAnEscapedTokenOrTheFailure() throws Exception
	{
		// account is null here, so SFOnlineHelper.login calls onLoginFailed with "no account
		// signed in".
		LuaInterface.login();
		runLooper();
		JSONObject failed = onlyEvent(3);
		assertEquals("no account signed in", failed.getString("data"));
		assertEquals("Login", failed.getString("other"));

		Cocos2dxLuaJavaBridge.received.clear();
		// The expected token follows EscapeUnescape.escape: space becomes %20, '=' becomes %3D,
		// U+00FC is below 256 and becomes %FC, and U+4E2D becomes %u4E2D.
		SFOnlineHelper.account = new SFOnlineUser("app1", "chan1", "u1", "Ann", "a b=\u00fc\u4e2d");
		LuaInterface.login();
		runLooper();
		JSONObject data = onlyEvent(1).getJSONObject("data");
		assertEquals("app1", data.getString("appId"));
		assertEquals("chan1", data.getString("channelId"));
		assertEquals("u1", data.getString("userId"));
		assertEquals("Ann", data.getString("userName"));
		assertEquals("a%20b%3D%FC%u4E2D", data.getString("token"));
	}

	@Test
	public void switchAccountLogsOutThenLogsIn() throws Exception
	{
		SFOnlineHelper.account = new SFOnlineUser("app1", "chan1", "u1", "Ann", "t");
		LuaInterface.switchAccount();
		runLooper();
		List<JSONObject> events = lua(LUA);
		assertEquals(2, events.size());
		// Order matters: the logout event must come before the login event.
		assertEquals(4, events.get(0).getInt("evtType"));
		assertEquals(1, events.get(1).getInt("evtType"));
	}

	private static final String PAY = "{\"itemName\":\"sword\",\"unitPrice\":100,\"count\":2,"
			+ "\"callBackInfo\":\"info\",\"callBackUrl\":\"url\"}";
	private static final String PAY_EXTEND = "{\"itemCode\":\"c9\",\"unitPrice\":100,\"unitName\":\"gem\","
			+ "\"remain\":\"r5\",\"count\":2,\"callBackInfo\":\"info\",\"callBackUrl\":\"url\"}";

	@Test
	public void payPayExtendAndChargeAnswerUnpaid() throws Exception
	{
		// paid is false after start, so bill answers "<kind> unpaid" through onFailed for all
		// three calls.
		LuaInterface.pay(PAY);
		LuaInterface.payExtend(PAY_EXTEND);
		LuaInterface.charge(PAY);
		runLooper();
		List<JSONObject> events = lua(LUA);
		assertEquals(3, events.size());
		for (JSONObject event : events) {
			assertEquals(6, event.getInt("evtType"));
			assertTrue(event.getString("other").contains("unpaid"));
		}
	}

	@Test
	public void paidRequestsReachTheSdkWithEachArgumentInItsPlace() throws Exception
	{
		SFOnlineHelper.paid = true;
		LuaInterface.pay(PAY);
		runLooper();
		// bill joins the kind and the arguments with '|' in SDK parameter order, so these strings
		// pin which JSON key lands in which parameter. For example, charge passes itemName before
		// unitPrice, while pay passes unitPrice first.
		assertEquals("pay|100|sword|2|info|url", onlyEvent(5).getString("other"));

		Cocos2dxLuaJavaBridge.received.clear();
		LuaInterface.payExtend(PAY_EXTEND);
		runLooper();
		assertEquals("payExtend|100|gem|c9|r5|2|info|url", onlyEvent(5).getString("other"));

		Cocos2dxLuaJavaBridge.received.clear();
		LuaInterface.charge(PAY);
		runLooper();
		assertEquals("charge|sword|100|2|info|url", onlyEvent(5).getString("other"));
	}

	@Test
	public void requestsWithAMissingKeyChargeNothing() throws Exception
	{
		SFOnlineHelper.paid = true;
		// Even though paid is true, each call lacks one key, and the test expects no event at all,
		// not even a failure.
		String noCount = PAY.replace("\"count\":2,", "");
		LuaInterface.pay(noCount);
		LuaInterface.payExtend(PAY_EXTEND.replace("\"remain\":\"r5\",", ""));
		LuaInterface.charge(noCount);
		runLooper();
		assertTrue(lua(LUA).isEmpty());
	}

	@Test
	public void doQuitExitsWithoutAnExitDialogAndStaysWhenItIsDeclined() throws Exception
	{
		SecurityManager old = System.getSecurityManager();
		// Permits everything except exit, which throws with the status, so System.exit becomes an
		// exception the test can catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) { }

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// With exitAnswer false, the exit dialog is declined, so runLooper must return
			// normally.
			SFOnlineHelper.exitAnswer = false;
			LuaInterface.doQuit();
			runLooper();

			// With exitAnswer null, SFOnlineHelper calls onNoExiterProvide, and the test expects
			// an exit with status 0 to surface from runLooper.
			SFOnlineHelper.exitAnswer = null;
			LuaInterface.doQuit();
			try {
				runLooper();
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
		} finally {
			// Restored even when an assertion fails, since the security manager is set for the
			// whole JVM.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void setDataAndSetRoleDataReachTheSdk() throws Exception
	{
		LuaInterface.setData("level", "{\"lv\":3}");
		LuaInterface.setRoleData("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLv\":\"9\","
				+ "\"zoneId\":\"z2\",\"zoneName\":\"North\"}");
		runLooper();
		// The log lines must appear in call order.
		assertEquals(Arrays.asList("setData level={\"lv\":3}",
				"setRoleData roleId=r1 roleName=Ann roleLv=9 zoneId=z2 zoneName=North"), sdkLog());
	}

	@Test
	public void roleDataWithAMissingKeyIsSkipped() throws Exception
	{
		// zoneName is missing, so nothing is expected to reach SFOnlineHelper.
		LuaInterface.setRoleData("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLv\":\"9\",\"zoneId\":\"z2\"}");
		runLooper();
		assertTrue(sdkLog().isEmpty());
	}
}
