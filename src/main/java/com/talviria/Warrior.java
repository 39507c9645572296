/*
 * Publishes the running activity in a static field before initializing the web view helper, so
 * static engine calls can reach it.
 */
package com.talviria;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import com.UIWebViewHelper;

/**
 * The game's activity: the engine's static calls into com and com.talviria.recorder find it
 * through context.
 */
public class Warrior extends Cocos2dxActivity {
	public static Warrior context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		UIWebViewHelper.init();
	}
}
