/*
 * Records microphone audio to an AMR file for a client that binds through LocalBinder and calls
 * the service directly. The call order is prepareRecording, then startRecording, then
 * stopRecording. stopRecording releases and nulls the recorder, so each new recording needs
 * another prepare. onDestroy stops and releases any recorder still held.
 */
package com.calterix.ringtonemanagerbyrvsharedv.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import app.storage.StorageHelper;

public class MediaRecorderService extends Service {

	public final LocalBinder binder = new LocalBinder();

	public MediaRecorder recorder;

	public String outputPath = "";

	/**
	 * With prefix 42 the file is 42.amr in the .temp folder under externalRootPath. outputPath is
	 * set before the recorder is built, so it holds that path even if prepare throws.
	 */
	public void prepareRecording(long fileNamePrefix) {
		File mediaFile = new File(StorageHelper.externalRootPath + "/Ringtone Manager By Acme/.temp/", fileNamePrefix + ".amr");
		try {
			outputPath = mediaFile.getAbsolutePath();
			recorder = new MediaRecorder();
			// MediaRecorder requires the source, then the output format, then the file and
			// encoder, all before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setOutputFile(mediaFile.getAbsolutePath());
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.prepare();
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
		}
	}

	public void startRecording() {
		try {
			if (recorder != null) recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	public String getOutputPath() {
		return outputPath;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	public class LocalBinder extends Binder {
		public MediaRecorderService getService() {
			return MediaRecorderService.this;
		}
	}

}
