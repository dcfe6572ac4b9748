/*
 * Shows the about screen with the installed package's versionName formatted into the about_version
 * string; the back button finishes the activity.
 */
package com.caltavia.tests.acui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltavia.tests.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_ac_about);
        findViewById(R.id.ac_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays empty if the package lookup throws, so the label still shows its format with a
        // blank version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
