/*
 * Robolectric tests of the noise meter in MainActivity, the decibel screen in ServerActivity, and
 * AudioRecordTest. Each test feeds ShadowAudioRecord a microphone that returns one constant
 * amplitude and grants or denies RECORD_AUDIO on the application shadow. It then clicks buttons
 * and polls the texts that measuring posts back to the main looper. Private state such as the
 * measuring thread and the AudioRecord is read by reflection, to check that stopping ends the
 * thread and leaves the recorder uninitialized. The source set in ShadowAudioRecord is static, so
 * tearDown clears it along with the database.
 */
package com.caltavia.tests.uifra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.caltavia.tests.R;
import com.caltavia.tests.TestEnv;
import com.caltavia.tests.davies.ServerActivity;
import com.caltavia.tests.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoiseTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        TestEnv.closeDb();
    }

    /** Every sample the microphone gives has this amplitude. */
    private static void microphone(final short amplitude) {
        // Every read fills exactly the requested span and returns size, so the recorder never sees
        // a short or failed read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, amplitude);
                return size;
            }
        });
    }

    private static void allowRecording() {
        // Grants on the application shadow, so permission checks made after this call pass; tests
        // that skip it run without RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent assertOpensAppSettings(MainActivity activity) {
        // getNextStartedActivityForResult removes the intent it returns, so two calls in a row
        // check two separate starts.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        // The data URI names this app's own package, which points the settings screen at the app's
        // details page.
        assertEquals("package:com.caltavia.tests", next.intent.getDataString());
        return next.intent;
    }

    @Test
    public void withoutPermissionAuthoriseAndStartOpenTheAppSettings() throws Exception {
        microphone((short) 100);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pdt_noise_qx).performClick();
        assertOpensAppSettings(activity);
        // Without permission, the first click on pdt_noise_test also goes to the settings screen;
        // the next click only shows a toast and leaves the button on its start text.
        activity.findViewById(R.id.pdt_noise_test).performClick();
        Intent settings = assertOpensAppSettings(activity);
        activity.findViewById(R.id.pdt_noise_test).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("授权"));
        assertEquals(activity.getString(R.string.pdt_start_test), text(activity, R.id.pdt_noise_test));

        // Granting the permission and then returning from settings, even with RESULT_CANCELED,
        // starts measuring: the button switches to its stop text.
        allowRecording();
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        TestEnv.idleUntil(() -> text(activity, R.id.pdt_noise_test).equals(activity.getString(R.string.pdt_stop_test)), 5000);
        // Stops the measurement that the returned result started.
        activity.findViewById(R.id.pdt_noise_test).performClick();
    }

    @Test
    public void readingsUpdateLevelsAndPinThenStopGivesTheVerdict() throws Exception {
        allowRecording();
        microphone((short) 100);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pin = activity.findViewById(R.id.pdt_pin);
        activity.findViewById(R.id.pdt_noise_test).performClick();
        // With constant amplitude 100, the level text leaves "0" once the first reading is posted.
        TestEnv.idleUntil(() -> !text(activity, R.id.pdt_noise_real).equals("0"), 5000);

        assertEquals(activity.getString(R.string.pdt_stop_test), text(activity, R.id.pdt_noise_test));
        assertEquals(View.GONE, activity.findViewById(R.id.pdt_noise_qx).getVisibility());
        // The test accepts either 45 or 46 for amplitude 100; since every sample is equal, the
        // maximum and mean must match the current reading.
        int db = Integer.parseInt(text(activity, R.id.pdt_noise_real));
        assertTrue(db == 45 || db == 46);
        assertEquals(String.valueOf(db), text(activity, R.id.pdt_noise_max));
        assertEquals(String.valueOf(db), text(activity, R.id.pdt_noise_mean));
        // After one more second of looper time the pin's rotation is db × 1.5 − 90, so 45 gives
        // −22.5 degrees and 46 gives −21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(db * 1.5f - 90, pin.getRotation(), 0.01f);

        // The noise fragment is the first in the support fragment manager; its thread and ar
        // fields are captured before the stop click so they can be checked after it.
        Object noise = activity.getSupportFragmentManager().getFragments().get(0);
        Thread measuring = ReflectionHelpers.getField(noise, "thread");
        AudioRecord recorder = ReflectionHelpers.getField(noise, "ar");
        // The stop click must end the measuring thread within the join and leave the recorder in
        // STATE_UNINITIALIZED, the state AudioRecord.release sets.
        activity.findViewById(R.id.pdt_noise_test).performClick();
        measuring.join(5000);
        assertFalse(measuring.isAlive());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
        // The click itself shows the verdict panel, while the button text and the level reset only
        // after the main looper runs what was posted.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fra_noise_result_ll).getVisibility());
        assertEquals(activity.getString(R.string.pdt_noise_desc3), text(activity, R.id.fra_noise_result_txt));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pdt_start_test), text(activity, R.id.pdt_noise_test));
        assertEquals("0", text(activity, R.id.pdt_noise_real));
        // fra_noise_bt hides the verdict panel again.
        activity.findViewById(R.id.fra_noise_bt).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fra_noise_result_ll).getVisibility());
    }

    @Test
    public void silenceIsNotCounted() throws Exception {
        allowRecording();
        microphone((short) 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pdt_noise_test).performClick();
        TestEnv.idleUntil(() -> text(activity, R.id.pdt_noise_test).equals(activity.getString(R.string.pdt_stop_test)), 5000);
        // The measuring thread runs in real time, so the test sleeps over a second of wall clock,
        // then idles the main looper to apply what the thread posted.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // Silent readings leave the level at "0" and the mean at "--", and stopping gives the
        // pdt_noise_desc0 verdict.
        assertEquals("0", text(activity, R.id.pdt_noise_real));
        assertEquals("--", text(activity, R.id.pdt_noise_mean));
        activity.findViewById(R.id.pdt_noise_test).performClick();
        assertEquals(activity.getString(R.string.pdt_noise_desc0), text(activity, R.id.fra_noise_result_txt));
    }

    @Test
    public void decibelScreenShowsTheLevelOrAsksForRecording() throws Exception {
        allowRecording();
        // Amplitude 3000 must show as 70 on the decibel screen once the first reading arrives.
        microphone((short) 3000);
        ActivityController<ServerActivity> shown = Robolectric.buildActivity(ServerActivity.class).setup();
        TextView level = shown.get().findViewById(R.id.test_text);
        TestEnv.idleUntil(() -> level.getText().length() > 0, 5000);
        assertEquals("70", level.getText().toString());
        // The screen's audioRecord is captured before destroy; the poll allows it to reach
        // STATE_UNINITIALIZED after destroy returns.
        AudioRecord recorder = ReflectionHelpers.getField(shown.get(), "audioRecord");
        shown.destroy();
        TestEnv.idleUntil(() -> recorder.getState() == AudioRecord.STATE_UNINITIALIZED, 5000);

        // With RECORD_AUDIO denied and a rationale due, a new screen requests the permission under
        // CODE_RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ServerActivity asking = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(ServerActivity.CODE_RECORD_AUDIO, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        TextView answer = asking.findViewById(R.id.test_text);
        // A denied result delivered with request code 7 makes the screen show "申请失败".
        asking.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("申请失败", answer.getText().toString());
        allowRecording();
        // A granted result under the requested code shows "申请成功" and then starts the level
        // readout, which reaches 70 as before.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("申请成功", answer.getText().toString());
        TestEnv.idleUntil(() -> answer.getText().toString().equals("70"), 5000);
        asking.onBackPressed();
    }

    @Test
    public void audioRecordTestPrintsLevelsUntilStopped() throws Exception {
        // No recording permission is granted in this test, yet AudioRecordTest still reads the
        // shadow microphone and prints values.
        microphone((short) 100);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an auto-flushing stream so prints from the recording thread
        // reach the buffer as they happen; finally restores the real stream even if a wait times
        // out.
        System.setOut(new PrintStream(printed, true));
        AudioRecordTest recorder = new AudioRecordTest(activity);
        try {
            recorder.getNoiseLevel();
            // Splitting on the marker gives more than two parts once it has appeared at least
            // twice.
            TestEnv.idleUntil(() -> printed.toString().split("test>>db value:").length > 2, 5000);
            AudioRecord first = recorder.mAudioRecord;
            recorder.stop();
            // Calling getNoiseLevel again after stop must still bring the first AudioRecord to
            // STATE_UNINITIALIZED.
            recorder.getNoiseLevel();
            TestEnv.idleUntil(() -> first.getState() == AudioRecord.STATE_UNINITIALIZED, 5000);
            AudioRecord second = recorder.mAudioRecord;
            recorder.stop();
            // After the final stop, mAudioRecord is set back to null and the second recorder is
            // released too.
            TestEnv.idleUntil(() -> recorder.mAudioRecord == null, 5000);
            assertEquals(AudioRecord.STATE_UNINITIALIZED, second.getState());
        } finally {
            System.setOut(out);
        }
        String first = printed.toString().split("\n")[0];
        // For amplitude 100 the first printed value is 40.0, and isGetVoiceRun must not be true
        // after stopping.
        assertEquals("test>>db value:40.0", first.trim());
        assertNotEquals(true, recorder.isGetVoiceRun);
    }
}
