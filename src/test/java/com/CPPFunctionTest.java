/*
 * Robolectric tests that drive CPPFunction's static engine-facing calls against a freshly set-up
 * Warrior activity, comparing copied files byte for byte with the packaged assets. Each test
 * starts its own activity, so Warrior.context points at it, and copy targets live under a per-test
 * temporary folder that JUnit deletes afterward.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talviria.Warrior;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Assets, the browser and the device id, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class CPPFunctionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Warrior warrior;

	@Before
	public void start() {
		warrior = Robolectric.buildActivity(Warrior.class).setup().get();
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Reads straight from the activity's AssetManager, so names here carry no assets/ prefix,
	 * unlike the paths handed to CPPFunction.
	 */
	private byte[] asset(String name) throws Exception {
		return warrior.getAssets().open(name).readAllBytes();
	}

	@Test
	public void countsFilesAndWalksDotlessNamesAsFolders() {
		assertEquals(1, CPPFunction.GetFileCount());
		// flat/ holds a.txt, b.dat and the dotless "readme", which is walked as a folder.
		assertEquals(2, XDFile.GetFileCount("flat"));
	}

	@Test
	public void copiesAssetFolderTrimmingPrefixAndSlashes() throws Exception {
		File to = new File(tmp.getRoot(), "out");
		// The source keeps the assets/ prefix and a trailing slash, and the target has a trailing
		// slash, yet the files must land directly in out, e.g. out/a.txt.
		CPPFunction.CopyAssetsFromTo("assets/flat/", to.getPath() + "/");
		assertArrayEquals(asset("flat/a.txt"), read(new File(to, "a.txt")));
		assertArrayEquals(asset("flat/b.dat"), read(new File(to, "b.dat")));
	}

	@Test
	public void copiesOneAssetAndOnlyPrintsAMissingOne() throws Exception {
		File to = new File(tmp.getRoot(), "a.txt");
		CPPFunction.CopyAssetFromTo("assets/flat/a.txt", to.getPath());
		assertArrayEquals(asset("flat/a.txt"), read(to));

		File missing = new File(tmp.getRoot(), "none.txt");
		// This source lacks the assets/ prefix and names no asset; the call must create no file
		// rather than throw.
		CPPFunction.CopyAssetFromTo("flat/none.txt", missing.getPath());
		assertFalse(missing.exists());
	}

	@Test
	public void openUrlStartsViewIntent() {
		CPPFunction.openUrl("http://localhost/one");
		assertViewIntent("http://localhost/one");
		UIWebViewHelper.openUrl("http://localhost/two");
		assertViewIntent("http://localhost/two");
	}

	private void assertViewIntent(String url) {
		// getNextStartedActivity takes the oldest recorded intent, so each check consumes one
		// start, in order.
		Intent intent = shadowOf(warrior).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void deviceIdIsAndroidIdOrEmpty() {
		// Before any android_id is stored, the id must come back empty, not null.
		assertEquals("", CPPFunction.getDeviceID());
		// Once a value is written through Settings.System, that exact value is returned.
		Settings.System.putString(warrior.getContentResolver(), "android_id", "0123abcd");
		assertEquals("0123abcd", CPPFunction.getDeviceID());
	}
}
