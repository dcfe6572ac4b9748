/*
 * Drives MainActivity under Robolectric through its bottom bar, the page extra, the back key and
 * the screens opened from the more page. It also checks the feedback screen against the requests
 * recorded by the local server. Each page check reads the fragment in pdd_ac_fra_holder after
 * idling the main looper, because fragment transactions run asynchronously.
 */
package com.caltavia.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavia.tests.R;
import com.caltavia.tests.TestEnv;
import com.caltavia.tests.acui.AboutActivity;
import com.caltavia.tests.acui.FeedBackActivity;
import com.caltavia.tests.acui.PrivacyTipsActivity;
import com.caltavia.tests.uifra.HisFragment;
import com.caltavia.tests.uifra.MineFragment;
import com.caltavia.tests.uifra.NoiseFragment;
import com.caltavia.tests.uifra.TestNetFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestEnv.closeDb();
    }

    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.pdd_ac_fra_holder);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void bottomBarSwitchesPagesAndSpeedPageLinksToHistory() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NoiseFragment is the starting page.
        assertTrue(shown(activity) instanceof NoiseFragment);

        tap(activity, R.id.pdd_nv_his);
        assertTrue(shown(activity) instanceof TestNetFragment);
        // The speed page's go_to_his link opens history, and img_backs returns to the speed page
        // rather than to home.
        tap(activity, R.id.go_to_his);
        assertTrue(shown(activity) instanceof HisFragment);
        tap(activity, R.id.img_backs);
        assertTrue(shown(activity) instanceof TestNetFragment);

        tap(activity, R.id.pdd_nv_mine);
        assertTrue(shown(activity) instanceof MineFragment);
        tap(activity, R.id.pdd_nv_home);
        assertTrue(shown(activity) instanceof NoiseFragment);
    }

    @Test
    public void pageExtraSwitchesThePageAndBackTwiceQuits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // newIntent delivers the extra to the running activity; 2 selects the mine page.
        controller.newIntent(new Intent().putExtra("page", 2));
        assertTrue(shown(activity) instanceof MineFragment);
        // An out-of-range page such as 9 leaves the current page in place.
        controller.newIntent(new Intent().putExtra("page", 9));
        assertTrue(shown(activity) instanceof MineFragment);

        // The first back press only shows the exit toast; a second press finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pdd_exit_str), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Intent openedFromMore(int id) {
        // Each call builds a fresh MainActivity, so the three links are checked independently.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class)
                .newIntent(new Intent()).setup().get();
        tap(activity, R.id.pdd_nv_mine);
        shown(activity);
        tap(activity, id);
        // Only the intent is captured; the target activity is built from it separately.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void morePageOpensAboutPrivacyAndFeedback() {
        Intent about = openedFromMore(R.id.more_user_xy_ret);
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about label includes the installed version name, which contains 1.0 here.
        assertTrue(((TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString().contains("1.0"));
        aboutActivity.findViewById(R.id.ac_back).performClick();
        assertTrue(aboutActivity.isFinishing());

        Intent privacy = openedFromMore(R.id.more_private_xy_ret);
        // The privacy link names the raw resource through the tostr extra.
        assertEquals("ysxy", privacy.getStringExtra("tostr"));
        PrivacyTipsActivity privacyActivity = Robolectric.buildActivity(PrivacyTipsActivity.class, privacy).setup().get();
        assertTrue(((TextView) privacyActivity.findViewById(R.id.privacy_text)).getText().toString().startsWith("隐私政策\n"));

        Intent feedback = openedFromMore(R.id.more_feed_back_ret);
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void feedbackSendsTextAndThanksOnlyWhenFilled() throws Exception {
        // The server's POST count before the test, so that later requests can be found by index.
        int before = TestEnv.startServers().requests("POST").size();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // Waits long enough for a stray post to reach the server, then confirms that none arrived.
        Thread.sleep(200);
        assertEquals(before, TestEnv.server.requests("POST").size());

        ((EditText) activity.findViewById(R.id.feedback_text)).setText("needle sticks");
        activity.findViewById(R.id.feedback_send).performClick();
        // The screen finishes only after the reply arrives, so waiting for isFinishing waits for
        // the whole round trip.
        TestEnv.idleUntil(activity::isFinishing, 5000);
        assertEquals(activity.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        String sent = TestEnv.server.requests("POST").get(before);
        // The recorded request holds the path and the form body, with the space encoded as +.
        assertTrue(sent, sent.contains("/feedback content=needle+sticks&pgname=com.caltavia.tests"));
        // Finishing closes the screen without opening any other.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
