/*
 * Displays a raw text resource chosen by name through the "tostr" intent extra, read in full with
 * RawTextHelper into privacy_text.
 */
package com.caltavia.tests.acui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltavia.tests.R;
import com.caltavia.tests.util.RawTextHelper;

import java.io.InputStream;

/**
 * Shows the res/raw text named by the "tostr" extra (ysxy: 隐私政策).
 */
public class PrivacyTipsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_ac_privacy);
        findViewById(R.id.ac_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String tostr = getIntent().getStringExtra("tostr");
        // getIdentifier returns 0 for an unknown name, and opening resource 0 throws. The catch
        // absorbs that, so the text view keeps its layout text.
        int rawId = getResources().getIdentifier(tostr, "raw", getPackageName());
        try (InputStream in = getResources().openRawResource(rawId)) {
            ((TextView) findViewById(R.id.privacy_text)).setText(RawTextHelper.getString(in));
        } catch (Exception e) {
        }
    }
}
