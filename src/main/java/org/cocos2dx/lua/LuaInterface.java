/*
 * Receives calls from Lua and forwards them to SFOnlineHelper for login, logout, account switch,
 * three kinds of payment, role and property data, and quitting. SDK outcomes come back through the
 * handle* methods, which wrap them in a JSONObject and pass it to evt2luaHandler. init must run
 * first: it stores the activity and registers the login listener, and while _activity is null each
 * request method only logs. set2luaCallback binds the Lua function that receives events and at
 * once reports INIT_COMPLETE with the channel id. All state is static and shared across the
 * process.
 */
package org.cocos2dx.lua;

import android.os.Handler;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.utils.EscapeUnescape;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Lua calls to SFOnlineHelper and reports SDK results back to Lua as a JSON string that
 * carries an evtType code. Each SDK call is posted to the main looper with a 10 ms delay, so it
 * runs on the main thread whatever thread Lua calls from; results go back to Lua on the GL thread.
 */
public class LuaInterface
{	
    /**
     * Set only by init. It supplies the main looper for every posted request, the context for
     * SFOnlineHelper and runOnGLThread for results.
     */
    static AppActivity _activity = null;
    private static final String TAG = "LuaInterface";		// log tag
    /**
     * Lua function handle from set2luaCallback. 0 means no function is bound, and evt2luaHandler
     * then drops events after a log line.
     */
    private static int _callbackFuncId = 0;	// lua callback function
	
	/**
	 * The listener routes login success, failure and logout into the handle* methods. The SDK's
	 * "other" object reaches Lua only as its toString().
	 */
	public static void init(AppActivity act)
	{
		_activity = act;
				
		SFOnlineHelper.setLoginListener(_activity, 
				new SFOnlineLoginListener() {
					@Override
					public void onLoginFailed(String msg, Object other) {
						handleLoginFail(msg, other);
					}
					
					@Override
					public void onLoginSuccess(SFOnlineUser user, Object other) {
						handleLoginSucc(user, other);
					}

					@Override
					public void onLogout(Object other) {
						handleLoginout(other);
					}

				});
	}
	
	public static void login()
    {    	
        Log.i(TAG, "SDK login");    	
    	if(_activity != null)
    	{
    		// A new Handler on the main looper is made for each call. The login result is not
    		// returned here; it comes later through the listener registered in init.
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {	            	
	            	SFOnlineHelper.login(_activity,"Login");	
	        	}
	    	}, 10);
    	}
    }
	
	public static void loginout()
    {    	
        Log.i(TAG, "SDK login");    	
    	if(_activity != null)
    	{
    		// Nothing is returned to Lua from this call; the only path shown that reports a logout
    		// is onLogout of the listener set in init.
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {	            	
	            	SFOnlineHelper.logout(_activity,"LoginOut");	
	        	}
	    	}, 10);
    	}
    }
	
	public static void switchAccount()
	{
		Log.i(TAG, "SDK switchAccount");
    	if(_activity != null)
    	{
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {	            	
	            	// Login is issued right after logout in the same main-thread task, without
	            	// waiting for any logout callback.
	            	SFOnlineHelper.logout(_activity,"LoginOut");
	            	SFOnlineHelper.login(_activity,"Login");
	        	}
	    	}, 10);
    	}
	}
	
	/**
	 * Expects itemName, callBackInfo and callBackUrl as strings and unitPrice and count as
	 * integers, e.g.
	 * {"itemName":"gem","unitPrice":100,"count":2,"callBackInfo":"x","callBackUrl":"y"}.
	 */
	public static void pay(final String payJsonStr)
    {
        Log.i(TAG, "SDK pay=>" + payJsonStr);        
    	if(_activity != null){
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		String itemName;
	        		int unitPrice;
	        		int count;
	        		String callBackInfo;
	        		String callBackUrl;
	    			// A missing key or wrong type aborts the payment after a log line, and no
	    			// PAY_FAILURE event is sent for it.
	    			try {
	    				JSONObject json = new JSONObject(payJsonStr);
	    				itemName = json.getString("itemName");
	    				unitPrice = json.getInt("unitPrice");
	    				count = json.getInt("count");
	    				callBackInfo = json.getString("callBackInfo");
	    				callBackUrl = json.getString("callBackUrl");
	    			} catch (JSONException e) {
	    				Log.i(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}  	            	
	            	// unitPrice comes before itemName in this call, while charge passes itemName
	            	// first.
	            	SFOnlineHelper.pay(_activity, 
	            			unitPrice, 
	            			itemName, 
	            			count,
	            			callBackInfo,
	            			callBackUrl,
	    		            new SFOnlinePayResultListener()
	    		            {
								@Override
								public void onFailed(String msg) {									
									handlePayFailure(msg);
								}
	
								@Override
								public void onOderNo(String msg) { }
	
								@Override
								public void onSuccess(String msg) {	
									handlePaySuccess(msg);
								}
	    		            });
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * Works like pay, but itemName is not read; itemCode, unitName and remain are needed as
	 * strings as well. All seven keys must be present or the request is dropped.
	 */
	public static void payExtend(final String payJsonStr)
    {
        Log.i(TAG, "SDK payExtend=>" + payJsonStr);        
    	if(_activity != null){
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		String itemCode;
	        		int unitPrice;
	        		String unitName;
	        		String remain;
	        		int count;
	        		String callBackInfo;
	        		String callBackUrl;
	    			try {
	    				JSONObject json = new JSONObject(payJsonStr);
	    				itemCode = json.getString("itemCode");
	    				unitPrice = json.getInt("unitPrice");
	    				unitName = json.getString("unitName");
	    				remain = json.getString("remain");
	    				count = json.getInt("count");
	    				callBackInfo = json.getString("callBackInfo");
	    				callBackUrl = json.getString("callBackUrl");
	    			} catch (JSONException e) {
	    				Log.i(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}  	            	
	    			
	            	// The argument order is price, unitName, itemCode, remain, count, which
	            	// differs from the order in which the keys are read.
	            	SFOnlineHelper.payExtend(_activity, 
	            			unitPrice, 
	            			unitName, 
	            			itemCode, 
	            			remain,
	            			count,
	            			callBackInfo,
	            			callBackUrl,
	    		            new SFOnlinePayResultListener()
	    		            {
								@Override
								public void onFailed(String msg) {									
									handlePayFailure(msg);
								}
	
								@Override
								public void onOderNo(String msg) { }
	
								@Override
								public void onSuccess(String msg) {	
									handlePaySuccess(msg);
								}
	    		            });
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * Reads the same five keys as pay and reports through the same two handlers, so Lua cannot
	 * tell a charge result from a pay result.
	 */
	public static void charge(final String chargeJsonStr)
    {
        Log.i(TAG, "SDK charge=>" + chargeJsonStr);
        
    	if(_activity != null)
    	{
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		String itemName;
	        		int unitPrice;
	        		int count;
	        		String callBackInfo;
	        		String callBackUrl;
	    			try {
	    				JSONObject json = new JSONObject(chargeJsonStr);
	    				itemName = json.getString("itemName");
	    				unitPrice = json.getInt("unitPrice");
	    				count = json.getInt("count");
	    				callBackInfo = json.getString("callBackInfo");
	    				callBackUrl = json.getString("callBackUrl");
	    			} catch (JSONException e) {
	    				Log.i(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}  	            	
	    			
	    			SFOnlineHelper.charge(_activity, 
		            			itemName, 
		            			unitPrice, 
		            			count,
		            			callBackInfo,
		            			callBackUrl,
		            			new SFOnlinePayResultListener() {
		            				
									@Override
									public void onSuccess(String msg) {
										handlePaySuccess(msg);										
									}
									
									@Override
									public void onOderNo(String msg) {
									}
									
									@Override
									public void onFailed(String msg) {
										handlePayFailure(msg);										
									}
								});
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * Nothing is sent to Lua on either path. The process ends with System.exit(0) when the SDK
	 * calls onSDKExit(true) or onNoExiterProvide.
	 */
	public static void doQuit()
    {    	
        Log.i(TAG, "SDK quit game");    	
    	if(_activity != null)
    	{
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {	            	
	            	SFOnlineHelper.exit(_activity, new SFOnlineExitListener()
	            	{
						@Override
						public void onNoExiterProvide() {
							// Calls this listener's own onSDKExit(true), so with no exiter
							// provided the process exits at once.
							onSDKExit(true);	
						}

						@Override
						public void onSDKExit(boolean bool) {
							if (bool) {
								System.exit(0);
							}
						}
	            	});
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * Unlike the other requests, propertyName and the JSON string are passed through unparsed.
	 */
	public static void setData(final String propertyName, final String dataJsonStr)
    {    	
        Log.i(TAG, "SDK set data=>" + propertyName + ":" + dataJsonStr);
    	if(_activity != null)
    	{
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {		            	
	            	SFOnlineHelper.setData(_activity, propertyName, dataJsonStr);	
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * All five role fields, roleLv and zoneId included, are read with getString, e.g.
	 * {"roleId":"1001","roleName":"a","roleLv":"12","zoneId":"1","zoneName":"s1"}. Any missing key
	 * drops the call.
	 */
	public static void setRoleData(final String roleJsonStr)
    {    	
        Log.i(TAG, "SDK set role data=>" + roleJsonStr);
    	if(_activity != null)
    	{
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		// 解析json 数据
	        		String roleId;
	        		String roleName;
	        		String roleLv;
	        		String zoneId;
	        		String zoneName;
	    			try {
	    				JSONObject json = new JSONObject(roleJsonStr);
	    				roleId = json.getString("roleId");
	    				roleName = json.getString("roleName");
	    				roleLv = json.getString("roleLv");
	    				zoneId = json.getString("zoneId");
	    				zoneName = json.getString("zoneName");
	    			} catch (JSONException e) {
	    				Log.i(TAG, "decode json string error!\n" + e.getMessage());
	    				return;
	    			}  	        		
	            	SFOnlineHelper.setRoleData(_activity, roleId, roleName, roleLv, zoneId, zoneName);	
	        	}
	    	}, 10);
    	}
    }
	
	/**
	 * Adds "evtType" into jsonData itself, so the object Lua receives is
	 * {"data":...,"other":...,"evtType":n} with optional keys. Lua is called on the GL thread, where
	 * the engine runs Lua. The callback id is read again when that call runs, so an id replaced in
	 * the meantime receives the event.
	 */
	public static void evt2luaHandler(final SDKEvtType evtType, final JSONObject jsonData)
	{
		// Events are not queued: anything reported before set2luaCallback binds a function is
		// lost.
		if(_callbackFuncId == 0)
    	{
    		Log.i(TAG, "callback to lua function is not exsit");
    	}
    	else
    	{
    		Log.i(TAG, "callbackFuncId:" + _callbackFuncId + ", evtType:" + evtType.getValue());
    		
    		new Handler(_activity.getMainLooper()).postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		try
	        		{
	        			// jsonData is modified in place, so an object passed here must not be
	        			// reused for another event.
	        			jsonData.put("evtType", evtType.getValue());
	        		}
	        	    catch (JSONException e)
	        	    {
						Log.i(TAG, "josn wrap error!");
						return;
					}
	        		
	        		// Serialised before the GL-thread hop, so Lua receives a fixed string.
	        		final String strValue = jsonData.toString();
	        		Log.i(TAG, "callbackFuncId:" + _callbackFuncId + ", evtType:" + evtType.getValue());
	        		_activity.runOnGLThread(new Runnable() {
	        			@Override
	        			public void run() {
	        				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callbackFuncId, strValue);
	        			}
	        		});
	        	}
	    	}, 10);
    	
    	}
    }
    
	/**
	 * Returns {"channelId":...} using IUtils.getMetaDataString with the key shown. A null id
	 * leaves the key out, because JSONObject.put with a null value removes the name.
	 */
	private static JSONObject getInitCompleteData()
	{		
		String channelId = IUtils.getMetaDataString(_activity, "com.snowfish.channelid");			
		
		JSONObject json = new JSONObject();
		Log.i(TAG, "init complete => channelId:" + channelId);
		try
		{			
			json.put("channelId", channelId);		
		}
	    catch (JSONException e)
	    {
			Log.i(TAG, "josn wrap error!");
		}		
		
		return json;
	}
	
    /**
     * Maps the product code to appId and the channel user id to userId. Only the token goes
     * through EscapeUnescape.escape. A JSON error returns a partly filled object instead of
     * throwing.
     */
    private static JSONObject userInfo2json(SFOnlineUser userInfo)
    {    	
    	JSONObject json = new JSONObject();
    	
    	Log.i(TAG, "userInfo=>appId:" + userInfo.getProductCode() + ", channelId:" + userInfo.getChannelId() + ", userId:" + userInfo.getChannelUserId() + ", userName:" + userInfo.getUserName());
    	
    	try
    	{
    		json.put("appId", userInfo.getProductCode());
			json.put("channelId", userInfo.getChannelId());
    		json.put("userId", userInfo.getChannelUserId());
    		json.put("userName", userInfo.getUserName());
    		json.put("token", EscapeUnescape.escape(userInfo.getToken()));
    	}
    	catch (JSONException e)
    	{
			Log.i(TAG, "josn wrap error!");
		}
    	
    	return json;
    }

    /*
     * 设置lua回调函数
     */
    public static void set2luaCallback(int callBack)
    {
      // The old handle is released before the new one is stored and retained, so one function is
      // held at a time and 0 unbinds. INIT_COMPLETE fires afterwards even for 0, and
      // evt2luaHandler then drops it.
      Log.i(TAG, "设置lua回调函数:" + callBack);
      //停止旧回调函数
      if( _callbackFuncId != 0 )
      {
           Cocos2dxLuaJavaBridge.releaseLuaFunction(_callbackFuncId);
      }
      //设置回调函数
      _callbackFuncId = callBack;
      //重新绑定回调函数
      if( _callbackFuncId != 0 )
      {
           Cocos2dxLuaJavaBridge.retainLuaFunction(_callbackFuncId);
      }
      //初始化完成回调
      handleInitComplete();
    }

    /*
     *  处理初始化完成事件
     */
    public static void handleInitComplete()
    {
      // 消息
      Log.i(TAG, "handle login reslut => failure");
      // Lua receives {"data":{"channelId":...},"evtType":10}.
      SDKEvtType evtType = SDKEvtType.INIT_COMPLETE;
      JSONObject json = new JSONObject();
      try
      {
        json.put("data", getInitCompleteData());
      }
      catch (JSONException e)
      {
        Log.i(TAG, "josn wrap error!");
        return;
      }

      // 调用回调函数
      evt2luaHandler(evtType, json);
    }

	/**
	 * Lua receives {"data":{appId,channelId,userId,userName,token},"evtType":1}, plus "other" when
	 * the SDK passes a non-null object.
	 */
	public static void handleLoginSucc(SFOnlineUser userInfo, Object other)
	{
		// 消息
		Log.i(TAG, "handle login reslut => success");		
		SDKEvtType evtType = SDKEvtType.LOGIN_SUCCESS;
		JSONObject json = new JSONObject();
		try
		{
			json.put("data", userInfo2json(userInfo));	
			if(other != null)
			{
				json.put("other", other.toString());
			}
		}
	    catch (JSONException e)
	    {
			Log.i(TAG, "josn wrap error!");
			return;
		}		
				
		// 调用回调函数
		evt2luaHandler(evtType, json);
	}

    /*
     *  处理登陆失败事件
     */
    public static void handleLoginFail(String msg, Object other)
    {
      // 消息
      Log.i(TAG, "handle login reslut => failure");
      SDKEvtType evtType = SDKEvtType.LOGIN_FAIL;
      JSONObject json = new JSONObject();
      try
      {
    	// Here "data" is the plain message string, not an object as on success. A null msg leaves
    	// "data" out, and the event has evtType 3.
    	json.put("data", msg);
        if(other != null)
        {
          json.put("other", other.toString());
        }    
      }
      catch (JSONException e)
      {
        Log.i(TAG, "josn wrap error!");
        return;
      }
      // 调用回调函数
      evt2luaHandler(evtType, json);
    }
    /**
     * Both pay handlers put the SDK message under "other" and never set "data", e.g.
     * {"other":"msg","evtType":6}, or only {"evtType":6} for a null message.
     */
    public static void handlePayFailure(String msg)
    {
      // 消息
      Log.i(TAG, "handle pay failure=>" + msg);
      SDKEvtType evtType = SDKEvtType.PAY_FAILURE;
      JSONObject json = new JSONObject();
      try
      {
        if (msg != null) {
          json.put("other", msg);
        }
      } catch (JSONException e)
      {
        Log.i(TAG, "josn wrap error!");
        return;
      }
      // 调用回调函数
      evt2luaHandler(evtType, json);
    }
	
	/**
	 * Same shape as handlePayFailure, with evtType 5.
	 */
	public static void handlePaySuccess(String msg)
	{
		// 消息
		Log.i(TAG, "handle pay success=>" + msg);		
		SDKEvtType evtType = SDKEvtType.PAY_SUCCESS;
		JSONObject json = new JSONObject();
		try
		{
			if(msg != null)
			{
				json.put("other", msg);
			}	    
		}
	    catch (JSONException e)
	    {
			Log.i(TAG, "josn wrap error!");
			return;
		}
		
				
		// 调用回调函数
		evt2luaHandler(evtType, json);
	}
	
	/**
	 * Carries no "data", only evtType 4 and, when given, other.toString().
	 */
	public static void handleLoginout(Object other)
	{
		// 消息
		Log.i(TAG, "handle loginout");
		SDKEvtType evtType = SDKEvtType.LOGINOUT;
		JSONObject json = new JSONObject();
		try
		{	    
			if(other != null)
			{
				json.put("other", other.toString());
			}
		}
	    catch (JSONException e)
	    {
			Log.i(TAG, "josn wrap error!");
			return;
		}				
				
		// 调用回调函数
		evt2luaHandler(evtType, json);
	}
}
