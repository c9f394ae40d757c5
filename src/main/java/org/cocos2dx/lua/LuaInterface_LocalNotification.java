/*
 * Lets Lua schedule and cancel local notifications through the activity stored by init. Each call
 * parses its JSON on the UI thread and hands the fields to registerNotify or unregisterNotify.
 * Before init runs, calls only log.
 */
package org.cocos2dx.lua;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaInterface_LocalNotification
{	
	private static final String TAG = "LuaInterface_LocalNotification";		// log tag
	
	private static AppActivity _activity = null;
	
	public static void init(AppActivity act)
	{
		_activity = act;
	}
	
	/**
	 * Needs integer id and delaySec and string content, e.g. {"id":3,"content":"Come
	 * back","delaySec":3600}. A parse error is logged and nothing is scheduled.
	 */
	public static void push(final String notificationJsonStr)
    {
        Log.i(TAG, "push=>" + notificationJsonStr);        
    	if(_activity != null)
    	{
    		_activity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		int id;
	        		String content;
	        		int delaySec;
	    			try {
	    				JSONObject json = new JSONObject(notificationJsonStr);
	    				id = json.getInt("id");
	    				content = json.getString("content");
	    				delaySec = json.getInt("delaySec");
	    			} catch (JSONException e) {
	    				Log.e(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}
	            	_activity.registerNotify(id, content, delaySec);	
	        	}
	    	});    		
    	}
    }
	
	/**
	 * Reads only the id key, the same key push uses; any other keys are ignored.
	 */
	public static void cancel(final String notificationJsonStr)
    {
        Log.i(TAG, "canel=>" + notificationJsonStr);        
    	if(_activity != null)
    	{
    		_activity.runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		int id;
	    			try {
	    				JSONObject json = new JSONObject(notificationJsonStr);
	    				id = json.getInt("id");
	    			} catch (JSONException e) {
	    				Log.e(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}
	            	_activity.unregisterNotify(id);	
	        	}
	    	});    		
    	}
    }
	
}
