package com.caltavia.tests.davies;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caltavia.tests.R;

/**
 * Shows the microphone level as a decibel figure refreshed every half second.
 */
public class ServerActivity extends Activity {
    public final static int CODE_REQUEST = 100;

    private AudioRecord audioRecord;
    private TextView text;
    private int bufferSize;
    private static final int SAMPLE_RATE_IN_HZ = 44100;
    public final static int CODE_RECORD_AUDIO = 100;

    public volatile boolean isRun = false;
    /**
     * Created on the UI thread, so the label update in handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                text.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Returns true only if RECORD_AUDIO is already granted; otherwise it may ask and returns
     * false.
     */
    private boolean checkPermission() {
        boolean audioPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!audioPermission) {
            // Asked again after an earlier denial too; recording starts once the answer grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_RECORD_AUDIO);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdt_ac_davies_server);
        text = findViewById(R.id.test_text);
        if (checkPermission()) {
            new MainThread().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // CODE_REQUEST and CODE_RECORD_AUDIO are both 100, so this branch matches the request made
        // above.
        if (requestCode == CODE_REQUEST) {
            if (grantResults == null) {
                return;
            }

            // Any denied entry ends handling early, before the superclass call.
            for (int temp : grantResults) {
                if (temp != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // An empty answer means the request was cancelled.
            if (grantResults.length > 0) {
                text.setText("申请成功");
                new MainThread().start();
            }
        } else {
            text.setText("申请失败");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the flag lets the recording loop exit after its current sleep; the thread then
        // stops and releases the recorder.
        isRun = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by home, rotation or finish ends the recording too, not only back.
        isRun = false;
    }

    class MainThread extends Thread {

        @Override
        public void run() {
            // Looper.prepare lets this thread own a Looper; loop() below delivers what is queued,
            // then returns, because the looper is quit first, so the thread ends.
            Looper.prepare();
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A busy microphone leaves the recorder uninitialised, and startRecording would throw.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return;
            }

            audioRecord.startRecording();
            isRun = true;
            while (isRun) {
                // Sized in shorts from a byte count, so the buffer is twice as large as the
                // minimum.
                short[] buffer = new short[bufferSize];
                int audioRecordReadSize = audioRecord.read(buffer, 0, bufferSize);
                long readShort = 0;
                for (int i = 0; i < buffer.length; i++) {
                    // Summed as a long so loud input can't overflow.
                    readShort += (buffer[i] * buffer[i]);
                }
                // 按平均能量计算分贝值
                Message message = new Message();
                message.what = 1;
                // Divides the energy by samples read; a read of zero or an error code makes this
                // fail or give nonsense.
                message.obj = (int) Math.round(10 * Math.log10(readShort / audioRecordReadSize));
                handler.sendMessage(message);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs only after isRun turns false; this thread, the recorder's only reader, releases it.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }
}
