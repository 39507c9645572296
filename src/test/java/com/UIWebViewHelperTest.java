/*
 * Checks with Robolectric that CPPFunction.showWebView puts a WebView over the activity's content,
 * keeps link clicks inside it behind a loading dialog, and that deleteWebView tears it all down.
 * The view changes arrive through the main looper, so checks idle it first.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talviria.Warrior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web view over the activity. */
@RunWith(RobolectricTestRunner.class)
public class UIWebViewHelperTest {
	private Warrior warrior;

	@Before
	public void start() {
		warrior = Robolectric.buildActivity(Warrior.class).setup().get();
	}

	private WebView shownWebView() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = warrior.findViewById(android.R.id.content);
		// Takes the content frame's last child as the helper's layout, with the WebView as its
		// first child; this holds only if nothing was added afterward.
		ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return (WebView) layout.getChildAt(0);
	}

	@Test
	public void showWebViewAddsLoadsAndKeepsLinksInside() {
		CPPFunction.showWebView("http://localhost/page", 10, 20, 300, 200);
		WebView web = shownWebView();
		assertEquals("http://localhost/page", shadowOf(web).getLastLoadedUrl());
		// Margins and size match showWebView's x=10, y=20, w=300, h=200 arguments, in that order.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the client loads the link in this same view instead of handing it
		// to the system.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/link"));
		assertEquals("http://localhost/link", shadowOf(web).getLastLoadedUrl());
		Dialog second = ShadowDialog.getLatestDialog();
		// Each load shows a new dialog and dismisses the previous one, so only the latest is
		// showing.
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		// Finishing the page dismisses the current loading dialog.
		client.onPageFinished(web, "http://localhost/link");
		assertFalse(second.isShowing());
	}

	@Test
	public void deleteWebViewRemovesDestroysAndDismisses() {
		CPPFunction.showWebView("http://localhost/page", 0, 0, 100, 100);
		WebView web = shownWebView();
		CPPFunction.deleteWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(web.getParent());
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
