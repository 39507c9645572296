/*
 * Launches the activity once and checks that onCreate published it both as Warrior.context and as
 * UIWebViewHelper's activity.
 */
package com;

import static org.junit.Assert.assertSame;

import com.talviria.Warrior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarriorTest {
	@Test
	public void launchSetsContextAndInitsWebViewHelper() {
		Warrior warrior = Robolectric.buildActivity(Warrior.class).setup().get();
		assertSame(warrior, Warrior.context);
		assertSame(warrior, UIWebViewHelper.mActivity);
	}
}
