/*
 * Sends user feedback: the send button trims the text and refuses empty input with a toast.
 * Otherwise it posts the text through HttpUtil, together with the package name and the app key
 * read from PddStar. Only the reply callback closes the screen, so the activity stays open until
 * the server answers.
 */
package com.caltavia.tests.acui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltavia.publics.ap.PddConst;
import com.caltavia.publics.ap.PddStar;
import com.caltavia.publics.http.HttpUtil;
import com.caltavia.publics.http.ResCallBack;
import com.caltavia.tests.R;

/**
 * 意见反馈: posts the text to the app's server, then thanks the user once the reply arrives.
 */
public class FeedBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_ac_feedback);
        findViewById(R.id.ac_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                // Whitespace-only input counts as empty because of the trim above.
                if (content.equals("")) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button before the request keeps repeated taps from posting the
                // same text again while the reply is pending.
                v.setEnabled(false);
                // The trailing arguments are key, value pairs sent as the form body, for example
                // content=needle+sticks&pgname=com.caltavia.tests as the tests check.
                HttpUtil.get().post(PddConst.getNetStr("/feedback"), new ResCallBack() {
                    @Override
                    public void resData(Object resData) {
                        Toast.makeText(FeedBackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, "content", content, "pgname", getPackageName(), "appid", PddStar.get().gother(PddConst.PDD_APP_KEY));
            }
        });
    }
}
