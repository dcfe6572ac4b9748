/*
 * Exercises the ad layer under Robolectric: each test rewrites one key of the settings the app
 * would fetch and reloads them into PddStar. It then checks banners, interstitials, full-screen
 * and reward videos and the analytics start against the views these add. Shown ads are found as
 * children of a container or of the window's decor view, and each test closes an ad by clicking
 * that child. Videos report back off the main thread, so those tests poll with TestEnv.idleUntil.
 */
package com.caltavia.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.csj.BlsBean;
import com.caltavia.publics.ap.csj.FullVideoBean;
import com.caltavia.publics.ap.csj.ShowInsAd;
import com.caltavia.publics.ap.csj.ShowVideoAd;
import com.caltavia.publics.ap.inter.AdVideoInter;
import com.caltavia.publics.ap.inter.InterBlans;
import com.caltavia.publics.ap.inter.InterFullVideo;
import com.caltavia.tests.R;
import com.caltavia.tests.TestEnv;
import com.caltavia.tests.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        TestEnv.closeDb();
    }

    /** Loads the stand-in server's settings, with the given keys changed, as the launcher does. */
    private static void settings(String key, String value) throws Exception {
        // Starts from the default settings file, changes just one key, and clears the saved and
        // loaded settings so that initLoadCache fetches this JSON.
        TestEnv.freshSettings(new JSONObject(TestEnv.settingsFile()).put(key, value).toString());
        PddStar.get().initLoadCache(RuntimeEnvironment.getApplication());
    }

    private static Activity activity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Runs the tasks posted to the main looper so far; the checks after each call depend on work
     * the code posts rather than doing inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannersRenderIntoTheNoiseAndSpeedPages() throws Exception {
        settings("is_ad", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup noiseBanner = activity.findViewById(R.id.fra_home_bls_line);
        assertEquals(1, noiseBanner.getChildCount());
        assertEquals(View.VISIBLE, noiseBanner.getVisibility());
        activity.findViewById(R.id.pdd_nv_his).performClick();
        idle();
        ViewGroup speedBanner = activity.findViewById(R.id.fra_dcjk_bls_line);
        assertEquals(1, speedBanner.getChildCount());
    }

    @Test
    public void bannerReloadsReshowsClosesOnDislikeAndIsDestroyed() throws Exception {
        settings("is_ad", "1");
        Activity activity = activity();
        LinearLayout container = new LinearLayout(activity);
        InterBlans banner = PddStar.get().getCsjBls();
        // 600 by 120 is the requested banner size; the ad code comes from the loaded settings.
        banner.loadAd(activity, container, PddStar.get().gother("bann_code"), 600, 120);
        idle();
        assertTrue(banner.isShowAd());
        View ad = container.getChildAt(0);

        // reload hides the container at once and shows it again, holding a single ad, after the
        // next idle.
        banner.reload();
        assertEquals(View.GONE, container.getVisibility());
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        container.removeAllViews();
        // reShowView puts the ad view back into a container that was emptied from outside.
        banner.reShowView();
        assertEquals(1, container.getChildCount());

        // A click on the ad view ends the banner: isEnds turns true, an end time is recorded, and
        // the container is emptied and hidden.
        container.getChildAt(0).performClick();
        assertTrue(banner.isEnds());
        assertTrue(banner.getEndTime() > 0);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        banner.loadAd(activity, container, PddStar.get().gother("bann_code"), 600, 120);
        assertTrue(((BlsBean) banner).getInitTime() > 0);
        // destroyed resets the init time to 0 and empties the container once posted work has run.
        banner.destroyed();
        idle();
        assertEquals(0, ((BlsBean) banner).getInitTime());
        assertEquals(0, container.getChildCount());
        assertTrue(ad != null);
    }

    @Test
    public void adsOffGivesNoBannerAndThePagesStillOpen() throws Exception {
        // With ads off, PddStar hands out no banner or video object, yet the pages still open with
        // an empty banner line.
        settings("is_ad", "0");
        assertNull(PddStar.get().getCsjBls());
        assertNull(PddStar.get().getVideo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pdd_nv_his).performClick();
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fra_dcjk_bls_line)).getChildCount());
        assertTrue(activity.findViewById(R.id.start_btn).isShown());

        // A FullVideoBean made directly and given no task ends in video status 1 after loadAd.
        FullVideoBean video = new FullVideoBean();
        video.setActivity(activity, null, new Object[1]);
        video.loadAd();
        assertEquals(1, video.getVideoStatus());
    }

    @Test
    public void interstitialCoversThePageOnlyWithACode() throws Exception {
        settings("is_ad", "1");
        Activity activity = activity();
        // Counting the decor view's children before the call shows exactly how many views the ad
        // added.
        int before = decor(activity).getChildCount();
        // An empty code adds no view at all.
        new ShowInsAd().star(activity, "", 300, 300);
        idle();
        assertEquals(before, decor(activity).getChildCount());
        new ShowInsAd().star(activity, PddStar.get().gother("ins_code"), 300, 300);
        idle();
        assertEquals(before + 1, decor(activity).getChildCount());
        // The new view sits at index before, and clicking it removes it again.
        decor(activity).getChildAt(before).performClick();
        assertEquals(before, decor(activity).getChildCount());
    }

    /**
     * Records the first argument it is run with; the AtomicReference makes a value set on the
     * background thread visible to the test thread.
     */
    static class ResultTask extends AsyncTask<Object, Void, Void> {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        protected Void doInBackground(Object... params) {
            result.set(params[0]);
            return null;
        }
    }

    @Test
    public void fullScreenVideoRunsTheCallersTaskWithItsResult() throws Exception {
        settings("is_ad", "1");
        Activity activity = activity();
        int before = decor(activity).getChildCount();
        ResultTask closed = new ResultTask();
        InterFullVideo video = PddStar.get().getVideo();
        // The video runs this task when it finishes, and the test reads the value the task
        // received.
        video.setActivity(activity, closed, new Object[1]);
        video.loadAd();
        idle();
        decor(activity).getChildAt(before).performClick();
        // Polling is needed because the task's background work completes on another thread after
        // the click.
        TestEnv.idleUntil(() -> closed.result.get() != null, 5000);
        assertEquals(Boolean.TRUE, closed.result.get());

        // An unknown full-video code makes the same kind of task receive false instead of true.
        settings("fvideo_code", "not-a-code");
        ResultTask failed = new ResultTask();
        InterFullVideo broken = PddStar.get().getVideo();
        broken.setActivity(activity, failed, new Object[1]);
        broken.loadAd();
        TestEnv.idleUntil(() -> failed.result.get() != null, 5000);
        assertEquals(Boolean.FALSE, failed.result.get());
    }

    @Test
    public void rewardVideoReportsCompletionThenClose() throws Exception {
        settings("is_ad", "1");
        Activity activity = activity();
        int before = decor(activity).getChildCount();
        final List<String> calls = new ArrayList<>();
        AdVideoInter back = new AdVideoInter() {
            @Override
            public void adOk() {
                calls.add("adOk");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        };
        ShowVideoAd video = new ShowVideoAd();
        video.loadStar(activity, back, "945000009", "coin", 10, 0);
        idle();
        // Nothing is reported before the user acts on the ad.
        assertEquals("[]", calls.toString());
        assertFalse(video.checkVideoShowEnd());
        decor(activity).getChildAt(before).performClick();
        // The click reports completion before close, in that order, and marks the video as shown
        // to the end.
        assertEquals("[adOk, close]", calls.toString());
        assertTrue(video.checkVideoShowEnd());
        assertFalse(video.isLoadError());

        ShowVideoAd refused = new ShowVideoAd();
        // An unknown code sets isLoadError once posted work has run.
        refused.loadStar(activity, back, "not-a-code", "coin", 10, 0);
        idle();
        assertTrue(refused.isLoadError());
    }

    @Test
    public void analyticsStartsTheUmengSdk() throws Exception {
        settings("is_ad", "0");
        // Starting analytics records "t" under umstatus, while isad stays false because is_ad was
        // set to 0 above.
        PddStar.get().initUm(RuntimeEnvironment.getApplication(), "local");
        assertEquals("t", PddStar.get().gother("umstatus"));
        assertFalse(PddStar.get().isad());
    }
}
