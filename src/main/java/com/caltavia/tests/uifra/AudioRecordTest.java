package com.caltavia.tests.uifra;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.caltavia.tests.ui.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Reads the microphone on a background thread and prints a level in dB about every 100 ms until
 * stop() is called.
 */
public class AudioRecordTest {
	private static final String TAG = "AudioRecord";
	static final int SAMPLE_RATE_IN_HZ = 8000;
	/**
	 * A negative error code here would make the buffer allocation in the thread fail.
	 */
	static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	volatile AudioRecord mAudioRecord;
	volatile boolean isGetVoiceRun;
	Object mLock = new Object();
	/**
	 * Held weakly so the recording thread does not keep the activity alive.
	 */
	private WeakReference<MainActivity> mActivity;
	public  AudioRecordTest(MainActivity activity){
		mActivity = new WeakReference<MainActivity>(activity);
	}
	public void stop(){
		isGetVoiceRun = false;
	}
	public void getNoiseLevel() {
		// A second call while running is ignored, so only one recorder exists at a time.
		if (isGetVoiceRun) {
			return ;
		}
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
		// A busy microphone leaves the recorder uninitialised, and startRecording would throw.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.release();
			mAudioRecord = null;
			return;
		}
		// Each thread reads and releases its own recorder, and ends once a newer run has replaced it.
		final AudioRecord record = mAudioRecord;
		isGetVoiceRun = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				record.startRecording();
				short[] buffer = new short[BUFFER_SIZE];
				MainActivity activity = mActivity.get();
				while (isGetVoiceRun && mAudioRecord == record) {
					int r = record.read(buffer, 0, BUFFER_SIZE);
					long v = 0;
					for (int i = 0; i < buffer.length; i++) {
						// Squares are summed into a long, because an int sum over many 16-bit
						// samples could overflow.
						v += buffer[i] * buffer[i];
					}
					// Mean power per sample read; for example, all samples at 100 give 10000,
					// which is 40 dB.
					double mean = v / (double) r;
					double volume = 10 * Math.log10(mean);  //volume DB value

					System.out.println("test>>db value:"+volume);
					if(activity != null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					synchronized (mLock) {
						try {
							// The timed wait gives the roughly 100 ms pacing, and stop() ends the
							// loop at the next check.
							mLock.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				record.stop();
				record.release();
				if (mAudioRecord == record) {
					mAudioRecord = null;
				}
				if(activity != null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}).start();

	}
}
