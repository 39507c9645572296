/*
 * Drives ChatRecorder's static start, stop, cancel and callback-removal calls against
 * Robolectric's MediaRecorder shadow, replaced here by ShadowBusyRecorder to fake a busy
 * microphone or a stop with no audio. Events to Lua are read back from the bridge's log after
 * idling the main looper, where runOnGLThread work runs. The recorder is reached by reflection
 * through the private static impl and its mMediaRecorder.
 */
package com.talviria.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import com.talviria.Warrior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Recording with events to a Lua handler through the engine's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatRecorderTest.ShadowBusyRecorder.class)
public class ChatRecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file;

	@Before
	public void start() {
		Robolectric.buildActivity(Warrior.class).setup();
		file = new File(tmp.getRoot(), "voice.amr");
		// Both flags are static, so without this reset one test's failure mode would leak into the
		// next.
		ShadowBusyRecorder.micBusy = ShadowBusyRecorder.noAudio = false;
	}

	/** What the Lua bridge received, in order: "call HANDLER JSON" or "release HANDLER". */
	private static List<String> lua() {
		// Idling first runs the events still queued for the GL thread, so they show up in the log.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private static JSONObject event(String call, int handler, String name) throws Exception {
		assertTrue(call, call.startsWith("call " + handler + " "));
		// Strips the "call N " prefix, e.g. "call 7 " followed by JSON leaves just the JSON, whose
		// eventName must match.
		JSONObject json = new JSONObject(call.substring(("call " + handler + " ").length()));
		assertEquals(name, json.getString("eventName"));
		return json;
	}

	@Test
	public void recordsAmrAndReportsStartUpdatesStop() throws Exception {
		ChatRecorder.startRecord(file.getPath(), 7);
		Object impl = ReflectionHelpers.getStaticField(ChatRecorder.class, "impl");
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(impl, "mMediaRecorder"));
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(file.getAbsolutePath(), recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertTrue(file.createNewFile()); // what a real recorder writes
		// Sleeping 350 ms lets updates accumulate and makes the stop event's dur at least 300.
		Thread.sleep(350);
		ChatRecorder.stopRecord();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(file.exists());

		List<String> calls = lua();
		event(calls.get(0), 7, "start");
		// At least four calls means start, two or more updates, then stop.
		assertTrue(calls.toString(), calls.size() >= 4);
		for (String update : calls.subList(1, calls.size() - 1)) {
			JSONObject json = event(update, 7, "update");
			assertEquals(0, json.getInt("db"));
			assertTrue(json.getLong("dur") >= 0);
		}
		assertTrue(event(calls.get(calls.size() - 1), 7, "stop").getLong("dur") >= 300);
	}

	@Test
	public void cancelStopsDeletesFileAndReportsCancel() throws Exception {
		ChatRecorder.startRecord(file.getPath(), 8);
		assertTrue(file.createNewFile());
		Thread.sleep(150);
		// After 150 ms, the cancel must delete the file created above and report a dur of at least
		// 100.
		ChatRecorder.cancelRecord();
		assertFalse(file.exists());
		List<String> calls = lua();
		assertTrue(event(calls.get(calls.size() - 1), 8, "cancel").getLong("dur") >= 100);
	}

	@Test
	public void removeLuaCallbackReleasesHandlerAndRecordingGoesOn() throws Exception {
		ChatRecorder.startRecord(file.getPath(), 9);
		lua();
		ChatRecorder.removeLuaCallback();
		// The release must come after the start event at index 0.
		int released = lua().indexOf("release 9");
		assertTrue(released > 0);
		Thread.sleep(250);
		ChatRecorder.stopRecord();
		List<String> calls = lua();
		// After the release no event may reach handler 9, yet the recording still stops and logs
		// under ACTION_LENGTH.
		for (String call : calls.subList(released, calls.size())) {
			assertFalse(call, call.startsWith("call 9 "));
		}
		assertFalse(ShadowLog.getLogsForTag("ACTION_LENGTH").isEmpty());
	}

	@Test
	public void stopCancelAndRemoveWithNothingRecordingDoNothing() throws Exception {
		ChatRecorder.stopRecord();
		ChatRecorder.cancelRecord();
		ChatRecorder.removeLuaCallback();
		// With no recording, none of these calls may throw or reach the bridge.
		assertTrue(lua().isEmpty());
	}

	@Test
	public void startingAgainReleasesOldHandlerAndStopsOldRecorder() throws Exception {
		ChatRecorder.startRecord(file.getPath(), 5);
		// Counting the calls so far makes the next entry the release of handler 5, caused by
		// starting again.
		int released = lua().size();
		ChatRecorder.startRecord(new File(tmp.getRoot(), "second.amr").getPath(), 6);
		ChatRecorder.stopRecord();
		List<String> calls = lua();
		assertEquals("release 5", calls.get(released));
		for (String call : calls.subList(released, calls.size())) {
			assertFalse(call, call.startsWith("call 5 "));
		}
		event(calls.get(calls.size() - 1), 6, "stop");
		// One ACTION_LENGTH log for the replaced recorder and one for the stopped one.
		assertEquals(2, ShadowLog.getLogsForTag("ACTION_LENGTH").size());
	}

	/** A device whose microphone is taken while micBusy, and whose stop throws while noAudio, as before any audio came. */
	@Implements(MediaRecorder.class)
	public static class ShadowBusyRecorder extends ShadowMediaRecorder {
		static boolean micBusy;
		static boolean noAudio;

		@Implementation
		protected void start() {
			if (micBusy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Stop also throws outside the recording state, so stopping a recorder that never
			// started fails here.
			if (getState() != STATE_RECORDING || noAudio) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	@Test
	public void failedStartOrStopReleasesRecorderAndTellsLua() throws Exception {
		ShadowBusyRecorder.micBusy = true;
		ChatRecorder.startRecord(file.getPath(), 4);
		// After a failed start the field is already null, so the recorder was released rather than
		// left set.
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ChatRecorder.class, "impl"), "mMediaRecorder"));
		ChatRecorder.stopRecord();
		List<String> calls = lua();
		// Only a single cancel with a small dur reaches Lua: there is no start event, and the
		// later stop adds nothing.
		assertEquals(calls.toString(), 1, calls.size());
		assertTrue(event(calls.get(0), 4, "cancel").getLong("dur") < 1000);

		ShadowBusyRecorder.micBusy = false;
		// Start now succeeds but stop throws, and Lua must still get stop as its last event.
		ShadowBusyRecorder.noAudio = true;
		ChatRecorder.startRecord(file.getPath(), 4);
		ChatRecorder.stopRecord();
		calls = lua();
		event(calls.get(calls.size() - 1), 4, "stop");
	}
}
