/*
 * Maps each SDK event to the integer sent to Lua as evtType; no constant uses 2.
 */
package org.cocos2dx.lua;

enum SDKEvtType
{
	LOGIN_SUCCESS(1),
    LOGIN_FAIL(3),
    LOGINOUT(4),
    PAY_SUCCESS(5),
    PAY_FAILURE(6),
    PAY_GG_SUCCESS(7),
    SHARE_SUCCESS(8),
    SHARE_FAILUE(9),
    INIT_COMPLETE(10);
    
    private int _value = 0;
    
    private SDKEvtType(int value)
    {
    	_value = value; 
    }
    
    public int getValue()
    {
    	return _value;
    }
}
