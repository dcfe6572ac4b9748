/*
 * Robolectric tests of SplashActivity's start-up: each launch drives the activity through setup,
 * then polls until it starts MainActivity and finishes. The tests vary the settings passed to
 * TestEnv.freshSettings. They then check what PddStar reports, whether a view appears in
 * pdd_splash_container, and what is written to the cached file pdt.zd. tearDown closes the TestEnv
 * database after every test, including failed ones.
 */
package com.caltavia.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.PddUtil;
import com.caltavia.tests.R;
import com.caltavia.tests.TestEnv;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        TestEnv.closeDb();
    }

    private static SplashActivity launch() {
        // setup() runs create, start and resume and makes the activity visible, so whatever the
        // splash begins on creation is already running when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Intent started(SplashActivity activity) {
        // peekNextStartedActivity does not remove the intent, so assertOpensMain can poll it
        // repeatedly and then read the same intent again.
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static void assertOpensMain(SplashActivity activity) throws Exception {
        TestEnv.idleUntil(() -> started(activity) != null, 10000);
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsOffOpensMainAndKeepsFetchedSettingsForZqtMinutes() throws Exception {
        TestEnv.freshSettings("{\"zqt\":\"30\",\"fid\":\"7\",\"entime\":\"2026-12-31\"}");
        // Counts the POSTs made so far, so the launch below can be shown to add exactly one.
        int fetches = TestEnv.server.requests("POST").size();
        SplashActivity activity = launch();
        assertOpensMain(activity);
        assertEquals(fetches + 1, TestEnv.server.requests("POST").size());
        assertFalse(PddStar.get().isad());
        assertEquals(7, PddStar.get().fid());
        // The entime given in the settings does not come back through gother; it reads as an empty
        // string, while umstatus reads "t".
        assertEquals("", PddStar.get().gother("entime"));
        assertEquals("t", PddStar.get().gother("umstatus"));

        Context context = RuntimeEnvironment.getApplication();
        // The fetched settings are cached in pdt.zd as UTF-8 JSON, together with pdd_key and a
        // positive lreqt.
        JSONObject saved = new JSONObject(new String(PddUtil.read(context, "pdt.zd"), StandardCharsets.UTF_8));
        assertEquals("7", saved.getString("fid"));
        assertEquals("app-key-placeholder", saved.getString("pdd_key"));
        assertTrue(saved.getLong("lreqt") > 0);

        // After forgetSettings, the second launch makes no new POST yet still reports fid 7, so
        // the earlier settings are reused rather than fetched again.
        TestEnv.forgetSettings();
        assertOpensMain(launch());
        assertEquals(fetches + 1, TestEnv.server.requests("POST").size());
        assertEquals(7, PddStar.get().fid());
    }

    @Test
    public void splashAdShowsUntilTimeOverOrSkip() throws Exception {
        TestEnv.freshSettings(TestEnv.settingsFile());
        SplashActivity activity = launch();
        ViewGroup container = activity.findViewById(R.id.pdd_splash_container);
        // The ad appears as a single child added to the container, and nothing has been started
        // while it is up.
        TestEnv.idleUntil(() -> container.getChildCount() == 1, 10000);
        assertTrue(PddStar.get().isad());
        assertNull(started(activity));
        // The main looper is paused under Robolectric, so idleFor advances its clock by three
        // seconds and runs what falls due; the splash must then move on to MainActivity by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpensMain(activity);

        SplashActivity skipped = launch();
        ViewGroup skippedContainer = skipped.findViewById(R.id.pdd_splash_container);
        TestEnv.idleUntil(() -> skippedContainer.getChildCount() == 1, 10000);
        // Clicking the ad view ends the splash at once, without advancing the clock.
        skippedContainer.getChildAt(0).performClick();
        assertOpensMain(skipped);
    }

    @Test
    public void emptySplashCodeGoesStraightToMain() throws Exception {
        // Same settings as the ad test but with kp_code blanked: MainActivity opens and the
        // container stays empty.
        TestEnv.freshSettings(new JSONObject(TestEnv.settingsFile()).put("kp_code", "").toString());
        SplashActivity activity = launch();
        assertOpensMain(activity);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.pdd_splash_container)).getChildCount());
    }

    @Test
    public void cachedDebugSettingsAreDroppedAtLoad() throws Exception {
        TestEnv.freshSettings("{\"zqt\":\"30\"}");
        Context context = RuntimeEnvironment.getApplication();
        // lreqt is the current time, so the cached entry is as recent as a fresh fetch; even so,
        // after loading, fid reads 0 and isDebug false, so the entry with is_debug set to "1" is
        // not taken.
        String cached = "{\"is_debug\":\"1\",\"fid\":\"5\",\"lreqt\":" + System.currentTimeMillis() + "}";
        assertTrue(PddUtil.save(context, "pdt.zd", cached.getBytes(StandardCharsets.UTF_8)));
        PddStar.get().initLoadCache(context);
        assertEquals(0, PddStar.get().fid());
        assertFalse(PddStar.get().isDebug());
        // zqt still reads 30 from the settings given to freshSettings, so those settings load
        // while the cached fid does not.
        assertEquals("30", PddStar.get().gother("zqt"));
    }
}
