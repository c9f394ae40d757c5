/* Stand-in for the channel SDK's exit listener (the SDK can't be had here). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener
{
	void onNoExiterProvide();

	void onSDKExit(boolean bool);
}
