/* Stand-in for the channel SDK's billing listener (the SDK can't be had here). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener
{
	void onFailed(String msg);

	void onOderNo(String msg);

	void onSuccess(String msg);
}
