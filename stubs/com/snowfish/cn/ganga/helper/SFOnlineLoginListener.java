/* Stand-in for the channel SDK's login listener (the SDK can't be had here). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener
{
	void onLoginFailed(String msg, Object other);

	void onLoginSuccess(SFOnlineUser user, Object other);

	void onLogout(Object other);
}
