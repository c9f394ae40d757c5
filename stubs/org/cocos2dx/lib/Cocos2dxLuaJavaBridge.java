/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt here. It keeps a retain count
 * for each Lua function id and records every string a retained function is called with in
 * `received`, where tests and the start's example read what Lua got. As in the engine, Lua state
 * belongs to the GL thread, so a call from any other thread fails.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge
{
	private static final Map<Integer, Integer> retained = new HashMap<Integer, Integer>();
	public static final Map<Integer, List<String>> received = new HashMap<Integer, List<String>>();

	public static void retainLuaFunction(int luaFunctionId)
	{
		Integer count = retained.get(luaFunctionId);
		retained.put(luaFunctionId, count == null ? 1 : count + 1);
	}

	public static void releaseLuaFunction(int luaFunctionId)
	{
		Integer count = retained.get(luaFunctionId);
		if (count == null || count <= 1) {
			retained.remove(luaFunctionId);
		} else {
			retained.put(luaFunctionId, count - 1);
		}
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String value)
	{
		if (!Cocos2dxActivity.GL_THREAD.equals(Thread.currentThread().getName())) {
			throw new IllegalStateException("Lua called on " + Thread.currentThread().getName());
		}
		if (!retained.containsKey(luaFunctionId)) {
			return;
		}
		List<String> values = received.get(luaFunctionId);
		if (values == null) {
			values = new ArrayList<String>();
			received.put(luaFunctionId, values);
		}
		values.add(value);
	}
}
