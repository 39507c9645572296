/*
 * Unlike the engine's activity, sets up no GL surface or renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here. Only what the project
 * calls: runOnGLThread queues each runnable to run later, in order, as the engine's GL thread does;
 * here the main looper plays that thread.
 */
public class Cocos2dxActivity extends Activity {
	private final Handler glThread = new Handler(Looper.getMainLooper());

	public void runOnGLThread(final Runnable runnable) {
		glThread.post(runnable);
	}
}
