/*
 * Shows one web view at a given position and size on top of the activity's content, and later
 * removes it. The requested geometry, the view, its container layout and the progress dialog live
 * in static fields that both calls share. init must run first so that mActivity is set.
 * openAndroidView records its arguments and then builds the views on the UI thread; removeWebView
 * tears them down there too. A progress dialog is shown while a page loads and dismissed when the
 * page finishes or the view is removed.
 */
package com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talviria.Warrior;

public class UIWebViewHelper {
	static int x;
	static int y;
	static int width;
	static int height;
	static String webUrl = "";
	
	static Activity mActivity = null;
	static LinearLayout layout = null;
	static WebView m_webView = null;
	static ProgressDialog dialog;
	public UIWebViewHelper() {

	}
	
	public static void init() {
		mActivity = Warrior.context;
	}

	/**
	 * The arguments are copied into static fields because the posted Runnable reads them later on
	 * the UI thread, so a second call before it runs overwrites them.
	 */
	public static void openAndroidView( String openUrl , int _x , int _y , int _width , int _height ) {
		x = _x;
		y = _y;
		width = _width;
		height = _height;
		webUrl = openUrl;
		
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				dialog = ProgressDialog.show( mActivity , null , "NULL.." );
				layout = new LinearLayout( mActivity );
				// The full-screen LinearLayout is laid over the existing content, and the web
				// view's margins inside it produce the requested offset.
				mActivity.addContentView( layout , new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT ) );
				m_webView = new WebView( mActivity );
				m_webView.getSettings().setJavaScriptEnabled( true );
				m_webView.getSettings().setSupportZoom( true );
				m_webView.getSettings().setBuiltInZoomControls( true );
				m_webView.loadUrl( webUrl );

				m_webView.requestFocus();
				m_webView.setWebViewClient( new WebViewClient() {
					// Clicked links load in this same view instead of leaving the app. Any open
					// dialog is replaced with a fresh one, and returning true marks the URL as
					// handled here.
					public boolean shouldOverrideUrlLoading( WebView view , String url ) {
						view.loadUrl( url );
						if ( dialog != null ) {
							dialog.dismiss();
							dialog = null;
						}
						dialog = ProgressDialog.show( mActivity , null , "NULL2.." );
						return true;
					}
					
					public void onPageFinished( WebView view , String url ) {
						if ( dialog != null ) {
							dialog.dismiss();
							dialog = null;
						}
					}
				} );

				layout.addView( m_webView );
				// The cast holds because addView gave the view default LinearLayout params, which
				// is why margins and size are set only after adding it.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams(); // 取得控件当前的布局参数
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams( linearParams );
				// Transparent, so whatever lies beneath shows until the page paints.
				m_webView.setBackgroundColor( Color.TRANSPARENT );
				m_webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
				m_webView.getSettings().setAppCacheEnabled( false );
			}
		} );
	}
	
	/**
	 * Expects openAndroidView's Runnable to have run already, since layout and m_webView are used
	 * without null checks.
	 */
	public static void removeWebView() {
		mActivity.runOnUiThread( new Runnable() {
			public void run() {
				( (ViewGroup)layout.getParent() ).removeView( layout );
				// The layout is detached from its parent first, then the web view is taken out and
				// destroyed.
				layout.destroyDrawingCache();// 先关闭再释放
				layout.removeView( m_webView );
				layout = null;

				m_webView.destroy();
				m_webView = null;
				if ( dialog != null ) {	
					dialog.dismiss();
					dialog = null;
				}
			}
		} );
	}
	
	public static void openUrl( String url ) {
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setData( Uri.parse( url ) );
		mActivity.startActivity( intent );
	}
}
