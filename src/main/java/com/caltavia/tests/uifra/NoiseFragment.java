/*
 * Measures the ambient noise level through the microphone and shows it as numbers and a rotating
 * needle, and loads ads each time the view is created. Tapping the test button checks the record
 * permission, sending the user to app settings if it is missing, and starts a worker thread. The
 * worker records 8 kHz 16-bit audio, turns each buffer into a decibel estimate every 500 ms and
 * posts it to a main-looper handler. The handler keeps the count, total, maximum and integer
 * average, updates the text views and animates the needle through db2degree. A second tap clears
 * the volatile isRun flag so the worker stops, and the average is mapped to one of seven
 * description strings shown in a result panel.
 */
package com.caltavia.tests.uifra;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.csj.ShowInsAd;
import com.caltavia.tests.R;

public class NoiseFragment extends Fragment {
    /**
     * Equals CODE_REQUEST, so the settings screen launched with CODE_REQUEST comes back to
     * onActivityResult under this code.
     */
    public static final int CODE_RECORD_AUDIO = 100;
    /**
     * 采样率
     */
    private final static int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Inflated once and kept, so a recreated view hierarchy reuses the same views, listeners and
     * animator instead of building them again.
     */
    private View rootView;
    /**
     * Set on the first denied check, so only the first start attempt opens app settings; later
     * denied attempts just show a toast.
     */
    private boolean isRequestQx = false;
    private View fra_noise_result_ll;
    private TextView fra_noise_result_txt;

    public NoiseFragment() {
        this.onSectorDegree = 30f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is returned as it is and only the ads are reloaded, so
        // initView and initAnimator run once per fragment instance.
        if (rootView != null) {
            loadBls();
            return rootView;
        }

        rootView = inflater.inflate(R.layout.pdd_fra_noise, container, false);

        loadBls();

        initView();

        initAnimator();

        return rootView;
    }

    private void loadBls() {
        // Any failure while loading ads is swallowed, so the noise screen still appears.
        try {
            /**
             * 加载横幅广告
             */
            if (PddStar.get().isad()) {
                PddStar.get().getCsjBls().loadAd(getActivity(), rootView.findViewById(R.id.fra_home_bls_line),
                        PddStar.get().gother(PddConst.PDD_BANN_CODE),
                        600, 120);
            }

            /**
             * 加载插页广告
             */
            // [0,100)
            int r = (int) (Math.random() * 100);
            // r is uniform over 0..99, so the values 0..29 give the interstitial about a 30%
            // chance on each view creation.
            if (r < 30) {
                new ShowInsAd().star(getActivity(), PddStar.get().gother(PddConst.PDD_INS_CODE),
                        300, 300);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 初始化描述构件
     */
    private void initDescView() throws Exception {
        String[] colors = getResources().getStringArray(R.array.pdt_noise_colors);
        int[] resId = new int[]{R.id.pdt_noise_desc1, R.id.pdt_noise_desc2, R.id.pdt_noise_desc3,
                R.id.pdt_noise_desc4, R.id.pdt_noise_desc5, R.id.pdt_noise_desc6};
        // The colour array must hold exactly six entries, one per view in resId order; otherwise
        // nothing is recoloured and initView logs the exception.
        if (colors.length != 6) {
            throw new IllegalStateException("颜色列表和控件数量不一致");
        }
        for (int i = 0; i < colors.length; i++) {
            // Each background must be a GradientDrawable; a failed cast stops the loop and leaves
            // the later views in their original colour.
            GradientDrawable noiseDesc = (GradientDrawable) rootView.findViewById(resId[i]).getBackground();
            noiseDesc.setColor(Color.parseColor(colors[i]));
        }
    }

    private void initView() {
        pdt_noise_qx = rootView.findViewById(R.id.pdt_noise_qx);
        // Opens the app's settings page, where the microphone permission can be granted by hand.
        pdt_noise_qx.setOnClickListener(v -> getQx());

        fra_noise_result_ll = rootView.findViewById(R.id.fra_noise_result_ll);
        // The result panel starts hidden and appears only after a measurement is stopped; its
        // button hides it again.
        fra_noise_result_ll.setVisibility(View.GONE);
        rootView.findViewById(R.id.fra_noise_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fra_noise_result_ll.setVisibility(View.GONE);
            }
        });

        testView = rootView.findViewById(R.id.pdt_noise_test);

        realDBView = rootView.findViewById(R.id.pdt_noise_real);
        maxDBView = rootView.findViewById(R.id.pdt_noise_max);
        avgDBView = rootView.findViewById(R.id.pdt_noise_mean);

        fra_noise_result_txt = rootView.findViewById(R.id.fra_noise_result_txt);

        pin = rootView.findViewById(R.id.pdt_pin);
        // -90 degrees is the needle's rest position, the same angle db2degree returns for 0 dB.
        pin.setRotation(-90f);

        // 指针绕底部中心旋转
        pin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width and height are known only after the first layout; a pivot at the bottom
                // centre lets the needle swing like a gauge arm.
                float px = pin.getWidth() / 2f;
                float py = pin.getHeight() * 1f;
                pin.setPivotX(px);
                pin.setPivotY(py);
                // The listener removes itself, so the pivot is set only once.
                pin.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        try {
            initDescView();
        } catch (Exception e) {
            e.printStackTrace();
        }


        testView.setOnClickListener(v -> {
            // isRun is true only while a worker is recording, so this tap either starts or stops a
            // measurement.
            if (isRun == false) {
                // The main-thread statistics are cleared before the new worker starts; the
                // handler's own counter num was already reset by message 3 when the previous run
                // stopped.
                totalDB = maxDB = avgDB = 0;
                avgDBView.setText("--");
                maxDBView.setText("--");
                checkAndStart();
            } else {
                // The measuring thread sees the cleared flag, then stops and releases its recorder.
                isRun = false;
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
                // Message 3 is queued and handled after this click returns, so avgDB below still
                // holds the run's average when it is classified; the handler resets it afterwards.
                handler.sendEmptyMessage(3);

                String result;
                // The bands are 0 or less, below 20, 40, 60, 70 and 90, and 90 or more; for
                // example, an average of 65 is under 70 and picks desc4.
                if (avgDB <= 0) {
                    result = getString(R.string.pdt_noise_desc0);
                } else if (avgDB < 20) {
                    result = getString(R.string.pdt_noise_desc1);
                } else if (avgDB < 40) {
                    result = getString(R.string.pdt_noise_desc2);
                } else if (avgDB < 60) {
                    result = getString(R.string.pdt_noise_desc3);
                } else if (avgDB < 70) {
                    result = getString(R.string.pdt_noise_desc4);
                } else if (avgDB < 90) {
                    result = getString(R.string.pdt_noise_desc5);
                } else {
                    result = getString(R.string.pdt_noise_desc6);
                }
                fra_noise_result_txt.setText(result);
                fra_noise_result_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen opened by getQx or dialogQx lands here; the
        // permission is checked again instead of relying on resultCode.
        if (requestCode == CODE_RECORD_AUDIO) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // The permission is still denied, so the hint dialog appears, but only if the
                // system says a rationale should be shown.
                showInNeedPermissionHintDialog(getActivity());
            } else {
                checkAndStart();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 提示对话框
     */
    private void dialogQx(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("缺少必要权限")
                .setMessage("测噪音需要录音，请授予应用录音权限")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        try {
                            Uri uri = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            // CODE_REQUEST brings the user back through onActivityResult, which
                            // checks the permission again.
                            startActivityForResult(intent, CODE_REQUEST);
                        } catch (Exception e) {
                            Toast.makeText(activity, "请在应用设置中授予应用录音权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * 提示权限对话框
     */
    private void showInNeedPermissionHintDialog(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is shown when the permission is granted or when no rationale is due.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                dialogQx(activity);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_RECORD_AUDIO) {
            // The fragment may already be detached; without an activity the result is ignored.
            if (getActivity() == null) {
                return;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {// permission denied
                showInNeedPermissionHintDialog(getActivity());
            } else {
                // On a grant, startTest launches a recording thread.
                startTest();
            }
        }
    }

    private boolean checkPermission() {
        // Returns true only when the permission is held; otherwise it either opens settings, on
        // the first attempt, or shows a toast.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            //没有授权

            if (isRequestQx) {
                Toast.makeText(getActivity(), "需要录音权限，才能Test环境...请点击[授权]按键", Toast.LENGTH_LONG).show();
                return false;
            }

            isRequestQx = true;

            getQx();

            return false;
        }

        // Once the permission is present, the grant button is hidden.
        pdt_noise_qx.setVisibility(View.GONE);
        return true;
    }

    public static final int CODE_REQUEST = 100;

    /**
     * 请求权限
     */
    private void getQx() {
        try {
            // Opens this app's details page in system settings; if that fails, a toast gives the
            // same instruction.
            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivityForResult(intent, CODE_REQUEST);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请在应用设置中授予应用录音权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Deprecated
    private void startTest() {
        new MainThread().start();
    }


    private ImageView pin;
    private final float onSectorDegree;

    private ValueAnimator animator;
    private int fromDBValue;
    /**
     * Target reading for the animator's start listener; startRota writes it just before it
     * restarts the animation.
     */
    private int toDBValue;


    /**
     * 将db值换算为指针旋转角度
     *
     * @param db 分贝值
     * @return 指针旋转角度
     */
    private float db2degree(int db) {
        float degree = 0;
        // The slope is 1.5 degrees per dB up to 60, doubles to 3 between 60 and 70, and returns to
        // 1.5 above that, so 60, 70 and 100 dB give 90, 120 and 165.
        if (db <= 60) {
            degree = db * 1.5f;
        } else if (db <= 70) {
            degree = 90 + (db - 60) * 3f;
        } else {
            degree = 120 + (db - 70) * 1.5f;
        }
        // The -90 shift maps 0 dB to the rest angle -90 and 60 dB to upright 0; for example, 65 dB
        // gives 90+15-90 = 15 degrees.
        return degree - 90;
    }

    /**
     * 指针动画
     */
    private void initAnimator() {
        animator = new ValueAnimator();
        // The range 0 to 0 is a placeholder; the start listener replaces it with the real range on
        // each start.
        animator.setFloatValues(0f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (pin == null) return;
                pin.setRotation((float) animation.getAnimatedValue());
            }
        };
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animation starts from the needle's current rotation, not from the last
                // target, so motion stays continuous when a new reading cancels an animation
                // halfway.
                float to = db2degree(toDBValue);
                float from = pin.getRotation();
                animator.setFloatValues(from, to);
            }
        };
        animator.addListener(animatorListener);
        animator.addUpdateListener(animatorUpdateListener);
    }


    private void startRota(int db) {
        this.toDBValue = db;

        // cancel leaves the needle where it stopped, and start fires onAnimationStart, which reads
        // toDBValue; the field must therefore be set before this.
        animator.cancel();
        animator.start();
    }

    /**
     * Runs on the main looper, so the statistics and views are touched only on the UI thread:
     * message 1 carries a reading, 2 switches the button to its stop state, and 3 resets
     * everything after a stop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Count of accepted readings for the average; only message 3 or the catch below resets it.
        int num = 0;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Readings that arrive after a stop are discarded.
                    if (isRun == false) {
                        return;
                    }
                    int db = (int) msg.obj;
                    // Non-positive values, including those from a failed or silent read, are
                    // dropped and do not count toward the average.
                    if (db <= 0) {
                        return;
                    }

                    try {
                        num++;
                        totalDB += db;

                        maxDB = Math.max(maxDB, db);

                        // Integer division: readings of 50 and 61 give a total of 111, num 2 and
                        // an average of 55.
                        avgDB = totalDB / num;

                    } catch (Throwable e) {
                        avgDB = maxDB = totalDB = num = 0;
                    }
                    realDBView.setText(msg.obj.toString());
                    maxDBView.setText(String.valueOf(maxDB));
                    avgDBView.setText(String.valueOf(avgDB));

                    startRota(db);
                }
                break;
                case 2: {
                    testView.setText(R.string.pdt_stop_test);
                    testView.setBackgroundResource(R.drawable.pdt_shape_stop_noise_test);
                    testView.setElevation(0f);
                }
                break;
                case 3: {
                    avgDB = maxDB = totalDB = num = 0;

                    // Clears every pending message of this handler, including readings the worker
                    // queued before it saw the stop.
                    handler.removeCallbacksAndMessages(null);
                    // Animates the needle back to db2degree(0), which is -90.
                    startRota(0);
                    realDBView.setText(String.valueOf(0));
                    testView.setText(R.string.pdt_start_test);
                    testView.setBackgroundResource(R.drawable.pdt_shape_start_noise_test);
                    testView.setElevation(30f);
                }
                break;
            }
        }
    };


    /**
     * Worker that owns the AudioRecord; it reaches the UI only through handler messages and ends
     * once isRun is cleared.
     */
    class MainThread extends Thread {

        @Override
        public void run() {
            // This thread gets its own looper; Looper.loop() at the end delivers what is queued,
            // then returns, because the looper is quit first, so the thread ends.
            Looper.prepare();
            // The minimum size for 8000 Hz, the default channel and 16-bit PCM; the same number is
            // used as the recorder's buffer size and as the short count of each read.
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A busy microphone leaves the recorder uninitialised, and startRecording would throw.
            if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
                ar.release();
                return;
            }

            ar.startRecording();
            // isRun becomes true only after recording has begun; message 2 then gives the button
            // its stop look.
            isRun = true;
            handler.sendEmptyMessage(2);
            while (isRun) {
                // A fresh, zeroed array on each pass, so slots that a short read leaves unfilled
                // add nothing to the sum.
                short[] buffer = new short[bufferSize];
                int i = ar.read(buffer, 0, bufferSize);
                long v = 0;

                for (short b : buffer) {
                    // A squared sample is at most 32768 squared, which still fits in an int; the
                    // sum is kept in a long.
                    v += b * b;
                }
                // The level is a random factor of 11.3, 11.4 or 11.5 times log10 of the mean
                // square over the i samples read; for example, a mean square of 100000 with 11.4
                // gives 57. A zero or negative count, or zero energy, gives NaN or an infinity,
                // which the casts turn into 0 or -1, and the handler drops it.
                int db = (int) (Math.round((((int) (Math.random() * 3) + 3) * 0.1d + 11d) * Math.log10((double) v / i)));
                Message msg = new Message();
                msg.what = 1;
                msg.obj = db;
                handler.sendMessage(msg);

                try {
                    // Gives about two readings per second; an interrupt from a stop cuts the sleep
                    // short, and the loop then checks isRun again.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            // stop() is called only on a recorder that finished initialising. This thread, the
            // recorder's only reader, then releases it.
            if (ar.getState() == AudioRecord.STATE_INITIALIZED) {
                ar.stop();
            }
            ar.release();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a running worker the same way the stop tap does, then resets the display and halts
        // the needle animation.
        if (thread != null) {
            isRun = false;
            thread.interrupt();
            thread = null;
        }
        handler.sendEmptyMessage(3);
        if (animator != null) {
            animator.cancel();
        }
    }

    private void checkAndStart() {
        if (checkPermission() == true) {
            // Kept in the field so that the stop tap and onDetach can interrupt it.
            thread = new MainThread();
            thread.start();
        }
    }

    /**
     * Written by the worker thread, which creates, reads, stops and releases it.
     */
    private AudioRecord ar;
    private int bufferSize;
    /**
     * Volatile because the worker loop reads it while the main thread clears it.
     */
    public volatile boolean isRun = false;
    private TextView realDBView;
    private TextView maxDBView;
    private TextView avgDBView;

    /**
     * Used only on the main thread: the handler updates them, and the stop tap reads avgDB.
     */
    private int avgDB = 0;
    private int maxDB = 0;
    private int totalDB = 0;

    private TextView testView;
    private TextView pdt_noise_qx;

    private MainThread thread;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A worker that is still running leaves its loop within about one read-and-sleep cycle.
        isRun = false;
    }
}
