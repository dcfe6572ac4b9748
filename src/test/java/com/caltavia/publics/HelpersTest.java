/*
 * Checks the shared helpers one by one against the local servers started in setUp. These are
 * HttpUtil requests, form encoding, base64-XOR decoding, JSON-to-object mapping, the JSON and map
 * accessors, and the resource, screen and animation helpers. Asynchronous calls are awaited with
 * TestEnv.idleUntil, which fails the test on timeout, so the condition passed to it is itself the
 * assertion.
 */
package com.caltavia.publics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.http.HttpUtil;
import com.caltavia.publics.util.BeanUtil;
import com.caltavia.publics.util.AnimUtil;
import com.caltavia.publics.util.JsonUtil;
import com.caltavia.publics.util.MyDrawable;
import com.caltavia.publics.util.UiUtil;
import com.caltavia.publics.util.Util;
import com.caltavia.tests.TestEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() throws Exception {
        // Creates the servers only on the first call; later calls just point the proxy and DNS
        // system properties at them again.
        TestEnv.startServers();
    }

    @Test
    public void postDeliversTheXoredReplyOnTheMainThread() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        HttpUtil.get().post(PddConst.getNetStr("/feedback"), data -> {
            // Recorded inside the callback, so it shows the reply is delivered on the main looper
            // rather than on the network thread.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            reply.set(new String((byte[]) data, StandardCharsets.UTF_8));
        }, "content", "hi");
        TestEnv.idleUntil(() -> reply.get() != null, 5000);
        assertEquals("{\"code\":0,\"msg\":\"received\"}", reply.get());
        assertTrue(onMain.get());
    }

    @Test
    public void downFileSavesTheServedBytes() throws Exception {
        File saved = File.createTempFile("speed", ".gif");
        HttpUtil.get().downFile("http://files.example/test/1.gif", saved.getPath());
        // The download completes in the background; the test passes once the file reaches the
        // served size within 5 seconds.
        TestEnv.idleUntil(() -> saved.length() == AppServer.SPEED_FILE_SIZE, 5000);
    }

    @Test
    public void getPostStrDropsEmptyValuesAndTheLastAmpersand() {
        HttpUtil http = HttpUtil.get();
        // Pairs with an empty or null value are left out, so "b", "" and "d", null vanish, and no
        // trailing ampersand remains.
        assertEquals("a=1&c=3", http.getPostStr("a", "1", "b", "", "c", "3", "d", null));
        // A final key with no value after it is dropped as well.
        assertEquals("a=1", http.getPostStr("a", "1", "b"));
        // When every pair is dropped, the result is an empty string.
        assertEquals("", http.getPostStr("a", ""));
        // Values are form-encoded: & becomes %26, = becomes %3D, a space +, + %2B and % %25.
        assertEquals("q=a%26b%3D1+%2B%25", http.getPostStr("q", "a&b=1 +%"));
    }

    @Test
    public void requestTextGivesTheBodyOrTheErrorMessage() {
        assertTrue(Util.requestText("http://files.example/test/1.gif", "GET").startsWith("abcdefghijklmnopqrstuvwxyzab"));
        // A malformed URL yields the exception's message instead of a body.
        assertEquals("no protocol: nowhere", Util.requestText("nowhere", "GET"));
        assertEquals(AppServer.SPEED_FILE_SIZE, Util.requestBytes("http://files.example/", "GET", "x=1", 5).length);
    }

    @Test
    public void decodeBase64XorReversesItsEncoding() {
        byte[] plain = "settings ok".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < plain.length; i++) {
            // The compound XOR narrows the result back to a byte, so only the low eight bits of
            // 300 act on each byte; decoding with the same key must undo it.
            plain[i] ^= 300;
        }
        assertEquals("settings ok", Util.decodeBase64Xor(Base64.getEncoder().encodeToString(plain), 300));
    }

    /**
     * Public fields only; BeanUtil fills them from JSON keys of the same name.
     */
    public static class Row {
        public String name;
        public Integer count;
        public long size;
        public int level;
    }

    @Test
    public void beanUtilFillsSameNamedFields() throws Exception {
        JSONArray rows = new JSONArray("[{\"name\":\"a\",\"count\":2,\"size\":5,\"level\":\"high\",\"other\":1},{\"name\":\"b\"}]");
        List<Row> list = BeanUtil.getList(rows, Row.class);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).name);
        assertEquals(Integer.valueOf(2), list.get(0).count);
        assertEquals(5L, list.get(0).size);
        // "high" cannot fill an int, so level keeps its default 0, and the unmatched "other" key
        // is ignored.
        assertEquals(0, list.get(0).level);
        assertEquals("b", list.get(1).name);
        // A key absent from the row leaves the boxed field null.
        assertEquals(null, list.get(1).count);
        // A null array gives an empty list rather than null.
        assertEquals(0, ((List<?>) BeanUtil.getList(null, Row.class)).size());
    }

    @Test
    public void jsonUtilSettingsRules() {
        JSONObject config = new JSONObject();
        JsonUtil.setObj(config, "zqt", "45");
        // An empty key and a null value are both ignored, leaving only zqt.
        JsonUtil.setObj(config, "", "x");
        JsonUtil.setObj(config, "gone", null);
        assertEquals(1, config.length());
        // The string "45" is read as the number 45; a missing key falls back to the default.
        assertEquals(45, JsonUtil.getInt(config, "zqt", 30));
        assertEquals(30, JsonUtil.getInt(config, "missing", 30));
        JsonUtil.setObj(config, "lreqt", 1700000000000L);
        assertEquals(1700000000000L, JsonUtil.getLong(config, "lreqt", 0L));
        // getLong reads both a stored long and a numeric string.
        JsonUtil.setObj(config, "lreqt", "1700000000001");
        assertEquals(1700000000001L, JsonUtil.getLong(config, "lreqt", 0L));
        assertEquals(7L, JsonUtil.getLong(config, "none", 7L));
        assertEquals("d", JsonUtil.getString(config, "none", "d"));
    }

    @Test
    public void utilJsonAccessorsReadMapsAndJsonObjects() throws Exception {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put("n", "12");
        map.put("b", "TRUE");
        JSONObject json = new JSONObject("{\"n\":\"x\",\"l\":9}");
        assertEquals("12", Util.getString("n", "d", map));
        assertEquals(12, Util.getInt("n", 0, map));
        // "x" cannot be parsed, so the default 5 comes back.
        assertEquals(5, Util.getInt("n", 5, json));
        assertEquals(9L, Util.getLong("l", 0L, json));
        assertEquals("d", Util.getString("missing", "d", json));
        // A source that is neither a map nor a JSONObject also gives the default.
        assertEquals("d", Util.getString("n", "d", "not a map"));
        // The string "TRUE" reads as true.
        assertTrue(Util.getBool("b", false, map));
        Util.setObj(json, "n", "y");
        assertEquals("y", Util.getObj("n", json));
    }

    @Test
    public void uiAnimAndDrawableHelpers() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Missing assets give an empty array and a null drawable rather than throwing.
        assertEquals(0, UiUtil.readFile(activity, "missing.txt").length);
        assertEquals(null, MyDrawable.getMyLoadDrawable(activity, "missing.xml"));
        assertEquals(com.caltavia.tests.R.drawable.icon_5g, MyDrawable.getResourceId(activity, "icon_5g"));
        assertEquals(com.caltavia.tests.R.layout.pdd_fra_noise, MyDrawable.getLayoutId(activity, "pdd_fra_noise"));
        assertEquals(com.caltavia.tests.R.id.needle, MyDrawable.getId(activity, "needle"));
        // The result is 0 because icon_5g exists as a drawable, not as a mipmap.
        assertEquals(0, MyDrawable.getMipmapId(activity, "icon_5g"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, UiUtil.getSwidth(activity));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, UiUtil.getSheight(activity));

        android.view.View view = new android.view.View(activity);
        android.widget.FrameLayout.LayoutParams away = new android.widget.FrameLayout.LayoutParams(10, 10);
        away.leftMargin = 200;
        away.topMargin = 300;
        activity.addContentView(view, away);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        AnimUtil.setIconTranslate(view, 10, 0);
        // -1 is Animation.INFINITE, so the icon animation repeats without end.
        assertEquals(-1, view.getAnimation().getRepeatCount());
        assertArrayEquals(new float[]{0, 0}, offsetAt(view.getAnimation(), 0), 0.01f);
        AnimUtil.move(view, 0, 10, null);
        // move runs for 1.5 s, from an offset of (0, 10) back to the view's own place at (0, 0).
        assertEquals(1500, view.getAnimation().getDuration());
        assertArrayEquals(new float[]{0, 10}, offsetAt(view.getAnimation(), 0), 0.01f);
        assertArrayEquals(new float[]{0, 0}, offsetAt(view.getAnimation(), 1500), 0.01f);
    }

    /** The offset that the animation gives the view, time ms after its start. */
    private static float[] offsetAt(android.view.animation.Animation animation, long time) {
        // The sizes must be set and the start pinned at 0 so that getTransformation at a given
        // time returns a fixed point of the animation.
        animation.initialize(10, 10, 100, 100);
        animation.setStartTime(0);
        android.view.animation.Transformation transformation = new android.view.animation.Transformation();
        animation.getTransformation(time, transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        // Reads only the X and Y translation from the 3x3 matrix.
        return new float[]{matrix[android.graphics.Matrix.MTRANS_X], matrix[android.graphics.Matrix.MTRANS_Y]};
    }
}
