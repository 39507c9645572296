/*
 * Static entry points that hand asset counting and copying to XDFile and the embedded web view to
 * UIWebViewHelper. It uses the shared Warrior.context to open a URL in an external viewer and to
 * read the android_id setting.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.talviria.Warrior;

public class CPPFunction{
	public static int GetFileCount(){		
		// Counts only the "UI" asset folder.
		return XDFile.GetFileCount("UI");
	}
	public static void CopyAssetsFromTo(String from, String to){
		Log.i("CPPFunction",from+"=>"+to);
		XDFile.CopyAssets(from,to);
	}	
	public static void CopyAssetFromTo(String from, String to){
		Log.i("CPPFunction",from+"=>"+to);
		XDFile.CopyAsset(from,to);
	}
	
	public static void showWebView(String openUrl,int offsetX , int offsetY, int width , int height ){
		Log.i("CPPFunction","openURL:"+openUrl);
		UIWebViewHelper.openAndroidView(openUrl,offsetX,offsetY,width,height);
	}
	
	public static void deleteWebView(){
		Log.i("CPPFunction","deleteWebView");
		UIWebViewHelper.removeWebView();
	}
	
	public static void openUrl(String inURL){
		Log.i("CPPFunction","openUrl:"+inURL);
		// ACTION_VIEW lets the system choose the app that handles the URI's scheme.
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
		Warrior.context.startActivity( browse );	
	}
	
	public static String getDeviceID(){
		String deviceId = Settings.System.getString(Warrior.context.getContentResolver(), "android_id");
		// A missing setting gives an empty string, so callers always get a non-null value.
		if(deviceId == null){
			deviceId = "";
		}
		Log.i("CPPFunction","getDeviceID:"+deviceId);
		return deviceId;
	}
}
