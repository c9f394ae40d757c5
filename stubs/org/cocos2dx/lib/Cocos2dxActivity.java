/*
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here. The engine runs Lua on its
 * GL thread; this stand-in has no renderer, only a thread named GL_THREAD that runs what
 * runOnGLThread hands it, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity
{
	public static final String GL_THREAD = "GLThread";
	private HandlerThread glThread;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		glThread = new HandlerThread(GL_THREAD);
		glThread.start();
	}

	@Override
	protected void onDestroy()
	{
		glThread.quit();
		super.onDestroy();
	}

	public void runOnGLThread(Runnable runnable)
	{
		new Handler(glThread.getLooper()).post(runnable);
	}
}
