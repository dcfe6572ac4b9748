/*
 * Robolectric tests of the speed-test page and its history list in MainActivity, plus direct
 * checks of HttpUtil.getNetBytes, UtilJson, TimeUtil and SqlManager. openSpeedPage fakes an active
 * mobile network through the ConnectivityManager shadow and opens the page. A test then clicks
 * start_btn and polls until the button is enabled again. It checks the texts shown, the request
 * that reached TestEnv.server and the row written to tbl_test_net. openHistory lists those rows,
 * along with extra ones inserted straight through SqlManager. TestEnv's servers are started before
 * each test and its database closed after.
 */
package com.caltavia.tests.uifra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltavia.publics.http.HttpUtil;
import com.caltavia.tests.R;
import com.caltavia.tests.TestEnv;
import com.caltavia.tests.db.SqlManager;
import com.caltavia.tests.ui.MainActivity;
import com.caltavia.tests.util.TimeUtil;
import com.caltavia.tests.util.UtilJson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestAndHistoryTest {
    /**
     * Orders by id descending, so the most recently inserted row is at index 0.
     */
    private static final String ROWS = "select * from tbl_test_net order by id desc";

    @Before
    public void setUp() throws Exception {
        TestEnv.startServers();
    }

    @After
    public void tearDown() {
        TestEnv.closeDb();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MainActivity openSpeedPage() {
        // A connected mobile NetworkInfo; its type name is written by reflection, and the saved
        // row must later read MOBILE in its type column.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        // The extra info is what the saved row's net_name column must hold.
        shadowOf(mobile).setExtraInfo("cmnet");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking pdd_nv_his and idling the main looper shows the page holding start_btn before
        // the test looks up its views.
        activity.findViewById(R.id.pdd_nv_his).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LinearLayout openHistory(MainActivity activity) throws Exception {
        activity.findViewById(R.id.go_to_his).performClick();
        // The history list is added after the click, so the test polls first for its view and then
        // for its rows.
        TestEnv.idleUntil(() -> activity.findViewById(R.id.fra_his_list) != null, 5000);
        LinearLayout list = activity.findViewById(R.id.fra_his_list);
        TestEnv.idleUntil(() -> list.getChildCount() > 0, 5000);
        return list;
    }

    @Test
    public void speedTestMeasuresSavesOneRowAndHistoryShowsIt() throws Exception {
        MainActivity activity = openSpeedPage();
        View page = activity.getWindow().getDecorView();
        View start = activity.findViewById(R.id.start_btn);
        start.performClick();
        // The button stays disabled while a run is in progress; it is enabled again, with the
        // network delay text ending in ms, once the run completes.
        assertFalse(start.isEnabled());
        TestEnv.idleUntil(() -> start.isEnabled() && text(page, R.id.home_net_txt).endsWith("ms"), 30000);

        assertTrue(text(page, R.id.home_dns_txt).matches("DNS延迟:\\d+ms"));
        assertTrue(text(page, R.id.home_net_txt).matches("网络延迟:[\\d.]+ms"));
        // After the run the current speed reads 0KB/S, while the average keeps the measured value.
        assertEquals("当前速度:0KB/S", text(page, R.id.tv_now_speed));
        assertTrue(text(page, R.id.tv_ave_speed).matches("平均速度:\\d+KB/S"));
        assertTrue(text(page, R.id.home_msg_text).matches("您当前的网速为:\\d+M"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_msg_line).getVisibility());
        // At least one GET for the test file must have reached TestEnv.server.
        assertTrue(TestEnv.server.requests("GET").stream().anyMatch(r -> r.startsWith("GET http://203.0.113.14/test/1.gif")));

        // Exactly one row must be saved for the run; it is polled for rather than read at once.
        TestEnv.idleUntil(() -> SqlManager.get().query(ROWS).size() == 1, 5000);
        JSONObject row = SqlManager.get().query(ROWS).get(0);
        assertEquals("MOBILE", row.getString("type"));
        assertEquals("cmnet", row.getString("net_name"));
        assertTrue(row.getString("dnsyc").endsWith("ms"));
        assertTrue(row.getString("netyc").endsWith("ms"));
        // Stripping every non-digit from the average speed text, for example 123 from a text
        // ending in 123KB/S, must give the row's ws value.
        String speed = text(page, R.id.tv_ave_speed).replaceAll("\\D", "");
        assertEquals(speed, row.getString("ws"));

        // A second row inserted directly gets a higher id, so it appears first in the history.
        ContentValues wifi = new ContentValues();
        wifi.put("entime", 1700000000000L);
        wifi.put("type", "WIFI");
        wifi.put("net_name", "HomeNet");
        wifi.put("ws", "321");
        assertTrue(SqlManager.get().insertData("tbl_test_net", wifi));

        LinearLayout list = openHistory(activity);
        assertEquals(2, list.getChildCount());
        View wifiRow = list.getChildAt(0);
        assertEquals("HomeNet", text(wifiRow, R.id.fra_his_item_type_txt));
        String when = TimeUtil.convertTime(1700000000000L);
        // convertTime gives yyyy-MM-dd HH:mm:ss, so characters 5 to 10 are MM-dd and 11 to 16 are
        // HH:mm, which the row shows in two text views.
        assertEquals(when.substring(5, 10), text(wifiRow, R.id.fra_his_item_time_txt));
        assertEquals(when.substring(11, 16), text(wifiRow, R.id.fra_his_item_time1_txt));
        // Each row shows its ws value with KB appended.
        assertEquals("321KB", text(wifiRow, R.id.fra_his_item_sd_txt));

        View mobileRow = list.getChildAt(1);
        assertEquals("MOBILE", text(mobileRow, R.id.fra_his_item_type_txt));
        ImageView icon = mobileRow.findViewById(R.id.fra_his_item_type_img);
        // The mobile row's icon is the icon_5g drawable; getCreatedFromResId tells which resource
        // the drawable was built from.
        assertEquals(R.drawable.icon_5g, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(speed + "KB", text(mobileRow, R.id.fra_his_item_sd_txt));
        assertEquals(row.getString("dnsyc"), text(mobileRow, R.id.fra_his_item_dns_txt));
        // Rows with data hide the no-data line.
        assertEquals(View.GONE, mobileRow.findViewById(R.id.fra_his_item_line_no).getVisibility());

        // img_backs returns to the speed page, where start_btn is shown again.
        activity.findViewById(R.id.img_backs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.start_btn).isShown());
    }

    @Test
    public void aTestWithoutNetworkInfoOrLengthCompletesAndAFailedDownloadFreesTheButton() throws Exception {
        MainActivity activity = openSpeedPage();
        // With no active network info, a run must still complete and save one row.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View start = activity.findViewById(R.id.start_btn);
        try {
            // fileUnsized and fileStatus are flags on the shared TestEnv.server, so finally
            // restores both for later tests.
            TestEnv.server.fileUnsized = true;
            start.performClick();
            TestEnv.idleUntil(() -> SqlManager.get().query(ROWS).size() == 1 && start.isEnabled(), 30000);

            // With the test file answering 500, the button is disabled and then enabled again, and
            // no second row is saved.
            TestEnv.server.fileStatus = 500;
            start.performClick();
            assertFalse(start.isEnabled());
            TestEnv.idleUntil(start::isEnabled, 30000);
            assertEquals(1, SqlManager.get().query(ROWS).size());
        } finally {
            TestEnv.server.fileUnsized = false;
            TestEnv.server.fileStatus = 200;
        }
    }

    @Test
    public void needleAngleRisesSteadilyToItsMaximum() {
        Object page = openSpeedPage().getSupportFragmentManager().getFragments().get(0);
        // getDegree gives 60 for 512 and 90 for 1024, with 768 halfway at 75; 10240 and 20000 both
        // give 180.
        int[] expected = {0, 60, 75, 90, 180, 180};
        double[] speeds = {0, 512, 768, 1024, 10240, 20000};
        for (int i = 0; i < speeds.length; i++) {
            // getDegree is called by reflection on the first fragment, with its argument passed as
            // a double.
            int degree = ReflectionHelpers.callInstanceMethod(page, "getDegree",
                    ReflectionHelpers.ClassParameter.from(double.class, speeds[i]));
            assertEquals("at " + speeds[i] + " KB/s", expected[i], degree);
        }
    }

    @Test
    public void emptyHistoryShowsTheNoDataLine() throws Exception {
        LinearLayout list = openHistory(openSpeedPage());
        // With no rows the list still holds one item, which shows its no-data line and hides the
        // data line.
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fra_his_item_line_no).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fra_his_item_line_has).getVisibility());
    }

    @Test
    public void getNetBytesAppendsQueryAndYieldsEmptyBytesOnFailure() {
        HttpUtil http = HttpUtil.get();
        // Without a query in the URL the params are added after ?, and the body is the full
        // SPEED_FILE_SIZE bytes of the served file.
        byte[] file = http.getNetBytes("http://files.example/a.gif", "GET", "x=1", null, 5);
        assertEquals(stubserver.AppServer.SPEED_FILE_SIZE, file.length);
        // With a query already present the params are joined with &, and a URL that already ends
        // in & gets no second one; both requests end in ?v=2&x=1.
        http.getNetBytes("http://files.example/a.gif?v=2", "GET", "x=1", null, 5);
        http.getNetBytes("http://files.example/a.gif?v=2&", "GET", "x=1", null, 5);
        List<String> gets = TestEnv.server.requests("GET");
        int n = gets.size();
        // The trailing space in each prefix ends the match at the URL, so a longer URL would fail
        // it.
        assertTrue(gets.get(n - 3).startsWith("GET http://files.example/a.gif?x=1 "));
        assertTrue(gets.get(n - 2).startsWith("GET http://files.example/a.gif?v=2&x=1 "));
        assertTrue(gets.get(n - 1).startsWith("GET http://files.example/a.gif?v=2&x=1 "));

        // A URL that cannot be fetched yields an empty array rather than null or an exception.
        assertArrayEquals(new byte[0], http.getNetBytes("ftp:/nowhere", "GET", null, null, 1));
    }

    @Test
    public void historyRulesForJsonAndTime() {
        JSONObject row = UtilJson.parseJSONObject("{\"entime\":\"1700000000000\",\"ws\":\"12.5\"}");
        // getLong parses a numeric string, and falls back to the default for "12.5" or a null
        // object; getString defaults a missing key; parseJSONObject returns null for text that is
        // not JSON.
        assertEquals(1700000000000L, UtilJson.getLong(row, "entime", 0L));
        assertEquals(0L, UtilJson.getLong(row, "ws", 0L));
        assertEquals("", UtilJson.getString(row, "type", ""));
        assertEquals(0L, UtilJson.getLong(null, "entime", 0L));
        assertEquals(null, UtilJson.parseJSONObject("not json"));

        // convertTime formats millis as yyyy-MM-dd HH:mm:ss.
        assertTrue(TimeUtil.convertTime(0L).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -25);
        // getDateStr(n) is the date n days from today in yyyy-MM-dd, so -25 is 25 days back.
        assertEquals(day.format(calendar.getTime()), TimeUtil.getDateStr(-25));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // TimeUtil.main prints seven dates, one per line, from 25 days back on the first line
            // to 31 days back on the last.
            TimeUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().trim().split("\n");
        assertEquals(7, lines.length);
        assertEquals(TimeUtil.getDateStr(-25), lines[0]);
        assertEquals(TimeUtil.getDateStr(-31), lines[6]);
    }

    @Test
    public void sqlManagerInsertsQueriesUpdatesAndDeletes() {
        SqlManager db = SqlManager.get();
        // SqlManager is initialised directly here, since no activity is built in this test.
        db.init(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("type", "WIFI");
        values.put("ws", "100");
        assertTrue(db.insertData("tbl_test_net", values));
        // The new row's id is read back from the newest row and used as the key for the update and
        // delete below.
        String id = db.query(ROWS).get(0).optString("id");

        values.put("ws", "200");
        // updateData sets ws to 200 on the row whose id matches, and the bound query finds that
        // row with its type unchanged.
        assertTrue(db.updateData("tbl_test_net", values, "id", id));
        List<JSONObject> found = db.query("select * from tbl_test_net where ws = ?", "200");
        assertEquals(1, found.size());
        assertEquals("WIFI", found.get(0).optString("type"));

        // deleteData returns true when a row was removed and false when none matched, as on the
        // second call.
        assertTrue(db.deleteData("tbl_test_net", "id", id));
        assertFalse(db.deleteData("tbl_test_net", "id", id));
        assertEquals(0, db.query(ROWS).size());
        // Inserting into a table that does not exist gives false rather than throwing.
        assertFalse(db.insertData("no_such_table", values));
    }
}
