/*
 * Drives app start: onCreate asks PddStar to start with this activity as its InitCallBack.
 * initBack then chooses between the main screen and the splash ad, and the splash ad loader
 * reports back through goToMainActivity. The isGone flag makes that navigation happen at most
 * once, whichever path calls it first.
 */
package com.caltavia.tests.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.ap.inter.InitCallBack;
import com.caltavia.publics.ap.inter.InterKpNext;
import com.caltavia.tests.R;

/**
 * Launcher: loads the remote settings, shows the splash ad when ads are on, then opens MainActivity.
 */
public class SplashActivity extends Activity implements InitCallBack, InterKpNext {

    private ViewGroup container;
    private boolean isGone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_ac_splash);
        container = findViewById(R.id.pdd_splash_container);
        PddStar.get().start(getApplicationContext(), this);
    }

    //配置加载完成，回调在子线程
    @Override
    public void initBack(final boolean isAd) {
        // Runs on the calling thread; only the view work below is moved to the UI thread.
        PddStar.get().initUm(getApplicationContext(), PddStar.get().gother(PddConst.PDD_CHANNEL));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAd) {
                    goToMainActivity(0);
                    return;
                }
                try {
                    PddStar.get().getKp().loadKp(SplashActivity.this, container, SplashActivity.this);
                } catch (Exception e) {
                    // A throwing ad loader still lets the user reach the main screen.
                    goToMainActivity(0);
                }
            }
        });
    }

    //开屏广告展示中，等待广告结束
    @Override
    public void setShowAd() {
    }

    @Override
    public void goToMainActivity(int kpEvents) {
        // The kpEvents value is not used; a repeated call and a call made after finishing are both
        // ignored.
        if (isGone || isFinishing()) {
            return;
        }
        isGone = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
