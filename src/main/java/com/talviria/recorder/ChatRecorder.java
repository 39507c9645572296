/*
 * Keeps at most one ChatRecorderImpl in a static field; a new start replaces the running one, and
 * stop or cancel discards it.
 */
package com.talviria.recorder;

public class ChatRecorder {
	private static ChatRecorderImpl impl = null;

	public static void startRecord(String path, int callback) {
		if (impl != null) {
			// With the handler removed first, the replaced recording's stop event never reaches
			// Lua.
			impl.removeLuaHandler();
			impl.stopRecord();
			impl = null;
		}
		impl = new ChatRecorderImpl(path);
		impl.addLuaHandler(callback);
		impl.startRecord();
	}

	public static void stopRecord() {
		if (impl != null) {
			impl.stopRecord();
			impl = null;
		}
	}

	public static void cancelRecord() {
		if (impl != null) {
			impl.cancelRecord();
			impl = null;
		}
	}

	public static void  removeLuaCallback() {
		if (impl != null) {
			impl.removeLuaHandler();
		}	
	}
	
}
