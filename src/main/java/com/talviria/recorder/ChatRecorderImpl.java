/*
 * Records microphone audio to an AMR-NB file with Android's MediaRecorder and reports start,
 * update, stop and cancel events to a registered Lua function as JSON strings on the GL thread.
 * startRecord configures and starts the recorder, then launches a thread that samples loudness
 * roughly every SPACE ms while isRecording is true. stopRecord and cancelRecord release the
 * recorder, clear that flag so the thread ends, and report the elapsed milliseconds as dur; cancel
 * also deletes the file. Stop, cancel and the sampling method are synchronized, so a sample never
 * reads a recorder that is being released. addLuaHandler must be called before startRecord for the
 * start event to be delivered.
 */
package com.talviria.recorder;

import android.media.MediaRecorder;
import android.util.Log;

import com.talviria.Warrior;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecorderImpl {

    private final String TAG = "MediaRecord";
    // 最大录制时间:60s
    public static final int MAX_LENGTH = 1000 * 60;

    private MediaRecorder mMediaRecorder;
    private long startTime;
    private long endTime;
    private int nHandler = -1;
    /**
     * volatile because the polling thread reads it in a loop while stop and cancel clear it from
     * another thread.
     */
    private volatile boolean isRecording = false;
    private long lastUpdateTime;

    private String filePath;

    /**
     * Reference amplitude for the decibel formula; with 1, db is simply 20 * log10(peak
     * amplitude).
     */
    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间 

	/**
	 * Without a path, the recording is written to /dev/null.
	 */
	public ChatRecorderImpl(){
		filePath = "/dev/null";
	}
	
	/**
	 * Any existing file at the path is deleted so recording starts fresh; the absolute path is
	 * kept so cancel can delete it again.
	 */
	public ChatRecorderImpl(String path){
		File f = new File(path);
		if(f.isFile() && f.exists()){
			f.delete();
		}
		filePath = f.getAbsolutePath();
	}
	
	public void startRecord(){
		// The recorder is set to null whenever it is released, so each later start builds a new
		// one.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
        }
        try {
			// MediaRecorder requires this order: source, format, encoder, output file, then
			// prepare and start; any other order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.setMaxDuration(MAX_LENGTH);   
           
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // startTime is taken only after start() returns, so dur counts from actual recording.
            startTime = System.currentTimeMillis();
            isRecording = true;
           
            Log.i("ACTION_START", "startTime" + startTime);
            
            // The start event is sent only after start() succeeds; a failure releases the recorder
            // and reports cancel with a dur of about 0.
            try {  
                JSONObject val = new JSONObject();                   
				val.put("eventName", "start");
				invokeLuaCallback(val);
			} catch (JSONException e) {
                Log.i(TAG, "startRecord json error!" + e.getMessage());
			}

            // Each start gets its own polling thread, which exits once isRecording turns false.
            new Thread(mUpdateMicStatusTimer).start();
            
        } catch (RuntimeException e) {
            Log.i(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
            startTime = System.currentTimeMillis();
            // cancelRecord also deletes any partial output file and sends the cancel event.
            cancelRecord();
        } catch (IOException e) {
            Log.i(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
            startTime = System.currentTimeMillis();
            cancelRecord();
        }
	}
	
	public synchronized void cancelRecord(){
		if (mMediaRecorder != null) {
            try {
                // stop throws if nothing was captured yet; the exception is caught so that reset
                // and release still run.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.i(TAG, "cancelRecord stop failed!" + e.getMessage());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
		
		isRecording = false;
		
		// The cancel event is sent and the file deleted even when no recorder was active.
		File f = new File(filePath);
		if(f.isFile() && f.exists()){
			f.delete();
		}
		
		endTime = System.currentTimeMillis();
		 try {  
			 JSONObject val = new JSONObject();                   
			 val.put("eventName", "cancel");
			 val.put("dur", endTime - startTime);
			 invokeLuaCallback(val);
		 } catch (JSONException e) {
			 Log.i(TAG, "stopRecord json error!" + e.getMessage());
		 }
	}
	
    public synchronized long stopRecord() {
    	long duration;
        // Returns 0 with no event when there is no active recorder, e.g. after an earlier stop or
        // cancel; otherwise it returns elapsed milliseconds, e.g. startTime 1000 and endTime 4500
        // give 3500.
        if (mMediaRecorder == null) {
            duration = 0;
        } else {
        	endTime = System.currentTimeMillis();
            Log.i("ACTION_END", "endTime" + endTime);
            // stop() throws when no audio has come yet, as right after start; the recorder is still
            // released.
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.i(TAG, "stopRecord stop failed!" + e.getMessage());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            
            isRecording = false;
            
            Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));
            
            

            try {  
                JSONObject val = new JSONObject();                   
				val.put("eventName", "stop");
				val.put("dur", endTime - startTime);
				invokeLuaCallback(val);
			} catch (JSONException e) {
                Log.i(TAG, "stopRecord json error!" + e.getMessage());
			}
            
            duration = endTime - startTime;
        }
        return duration;
    }
    
	private void invokeLuaCallback(final JSONObject args) {
		final String jsonStr = args.toString();
		// Handlers of 0 or below mean none is registered; calls are posted to the GL thread with
		// the JSON string fixed beforehand, and dropped there if the handler was removed meanwhile.
		if (nHandler > 0) {
			Warrior.context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (nHandler > 0) Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, jsonStr); 
				}
			});
		}
	}
	
	public void addLuaHandler(int handler){
		nHandler = handler;
	}
	
	public void removeLuaHandler(){
		// Releases the function reference held by the Lua bridge, then marks that no handler is
		// set, so later events are not posted.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
		nHandler = -1;
	}
	
	// 定时更新声音振幅
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            // lastUpdateTime starts at 0, so the first pass samples at once; after that, a sample
            // is taken once more than SPACE = 100 ms have passed.
            while (isRecording) {
            	// 定时更新时间，防止过于频繁的测量分贝，导致cpu负载过强
            	if(System.currentTimeMillis() - lastUpdateTime > SPACE){  
            		updateMicStatus(); 
            		lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    };
    
    private synchronized void updateMicStatus() {
        if (mMediaRecorder == null)
            return;
        // getMaxAmplitude returns the peak since its previous call, so each sample covers the time
        // since the last update; e.g. a peak of 1000 gives 20 * log10(1000) = 60 dB, and a peak of
        // 0 or 1 leaves db at 0.
        double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
        double db = 0;// 分贝
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + db);

        try {  
        	long updateTime = System.currentTimeMillis();
            JSONObject val = new JSONObject();                   
			val.put("eventName", "update");
			val.put("db", db);
			// dur is the milliseconds since startTime, the same measure that the stop event
			// reports.
			val.put("dur", updateTime - startTime);
			invokeLuaCallback(val);
		} catch (JSONException e) {
            Log.i(TAG, "update json error!" + e.getMessage());
		}
    }
    
    
}
