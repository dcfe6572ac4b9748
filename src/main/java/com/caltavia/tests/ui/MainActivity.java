/*
 * Hosts the app's pages as fragments in one container and switches them from three sources: the
 * bottom navigation bar, a "page" extra on a new intent, or a fragment calling back through
 * MainClick. The four fragments are created once in initView and kept in fragmentList, so each
 * switch puts the same instance back into the container, and list positions serve as page indexes.
 * onCreate initialises the SqlManager singleton with the application context before the first page
 * is committed. Back presses close the activity only when two of them come within two seconds.
 */
package com.caltavia.tests.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.caltavia.publics.util.PdtLog;
import com.caltavia.tests.R;
import com.caltavia.tests.db.SqlManager;
import com.caltavia.tests.uifra.HisFragment;
import com.caltavia.tests.uifra.MineFragment;
import com.caltavia.tests.uifra.NoiseFragment;
import com.caltavia.tests.uifra.TestNetFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, MainClick {

    private BottomNavigationView navigationView;
    private FrameLayout fragment_holder;
    private List<Fragment> fragmentList;
    /**
     * Time of the last back press that showed the exit toast. Zero means there has been none yet,
     * so the first press always falls outside the two-second window.
     */
    private long mPressedTime = 0;
    private boolean lowAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_ac_main);
        // Runs before initView commits the first page, so database setup comes ahead of any
        // fragment transaction.
        SqlManager.get().init(getApplicationContext());
        initView();
    }

    private void initView() {
        navigationView = findViewById(R.id.pdd_nv);
        navigationView.setItemTextAppearanceInactive(R.style.nv_normal_text);
        navigationView.setItemTextAppearanceActive(R.style.nv_selected_text);
        // A null tint list makes the bar draw each icon in its own drawable colours instead of
        // tinting them by selection state.
        navigationView.setItemIconTintList(null);
        navigationView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        navigationView.setOnNavigationItemSelectedListener(this);
        // The null check keeps the existing instances if initView runs again. Every switch below
        // relies on this order: 0 noise, 1 test net, 2 mine, 3 history.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.add(new NoiseFragment());
            fragmentList.add(new TestNetFragment());
            fragmentList.add(new MineFragment());
            fragmentList.add(new HisFragment());
        }
        // Page 0 is shown at start. commit schedules the transaction rather than running it at
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.pdd_ac_fra_holder, fragmentList.get(0)).commit();

        // Draw behind a transparent status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is set before it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
	public boolean onNavigationItemSelected(MenuItem item) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Menu items map to list positions: home to 0, his to 1 and mine to 2. Any other item id
		// commits an empty transaction, and returning true still marks the item as selected.
		if (item.getItemId() == R.id.pdd_nv_home) {
			ft.replace(R.id.pdd_ac_fra_holder, fragmentList.get(0));
		} else if (item.getItemId() == R.id.pdd_nv_his) {
			ft.replace(R.id.pdd_ac_fra_holder, fragmentList.get(1));
		} else if (item.getItemId() == R.id.pdd_nv_mine) {
			ft.replace(R.id.pdd_ac_fra_holder, fragmentList.get(2));
		}
		ft.commit();
		return true;
	}

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never pops the back stack or closes the
        // activity directly.
        doubleClickQuit();
    }

    /**
     * 双击退出程序
     */
    private void doubleClickQuit() {
        long mNowTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms gives
        // 1500, which is not above 2000, so the activity finishes. A press at 12500 ms would
        // instead show the toast again and restart the window.
        if ((mNowTime - mPressedTime) > 2000) {//比较两次按键时间差
            Toast.makeText(this, getString(R.string.pdd_exit_str), Toast.LENGTH_SHORT).show();
            mPressedTime = mNowTime;
        } else {//退出程序
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // -1 is returned when the extra is missing, so an intent without "page" leaves the
            // current page unchanged. Other negative values pass both checks, make get throw, and
            // are only logged by the catch.
            int pageInt = intent.getIntExtra("page", -1);
            if (pageInt == -1) {
                return;
            }
            if (pageInt >= fragmentList.size()) {
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.pdd_ac_fra_holder, fragmentList.get(pageInt));
            ft.commit();
            // Selecting the bar item at the same position keeps the highlighted tab in step with
            // the page. In the Material component this also runs onNavigationItemSelected for that
            // item.
            navigationView.setSelectedItemId(navigationView.getMenu().getItem(pageInt).getItemId());
        } catch (Exception e) {
            PdtLog.d("跳转页面出错 " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both receivers are unregistered inside one try, so if the first call throws, the
            // second is skipped and the exception is only printed.
            unregisterReceiver(insertionBroadcast);
            unregisterReceiver(extractionBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InsertionBroadcast insertionBroadcast;
    private ExtractionBroadcast extractionBroadcast;

    /**
     * Registers one receiver for the charger-connected event and one for the charger-disconnected
     * event. The fields keep these instances so that onDestroy can pass the same objects to
     * unregisterReceiver.
     */
    private void initBroadcast() {
        insertionBroadcast = new InsertionBroadcast();
        extractionBroadcast = new ExtractionBroadcast();
        registerReceiver(insertionBroadcast, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(extractionBroadcast, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    class InsertionBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    class ExtractionBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Called by hosted fragments through MainClick. An index outside the list throws inside the
     * try and is ignored, and unlike onNewIntent the bottom bar selection is left unchanged.
     */
    @Override
    public void gotoIndex(int indexInt) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.pdd_ac_fra_holder, fragmentList.get(indexInt));
            ft.commit();
        } catch (Exception e) {
        }
    }

}
