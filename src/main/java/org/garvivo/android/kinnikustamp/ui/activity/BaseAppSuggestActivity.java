/*
 * Shows a single prompt screen whose OK button logs a click and opens the store listing of another
 * package, tagged with a referrer built from this app's referrer id, then closes the screen.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.i.Analytics;
import org.garvivo.android.kinnikustamp.i.AppUtils;

public class BaseAppSuggestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setupViews() {
        setContentView(R.layout.activity_base_app_suggest);
        findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logClick("button", "base_app_b");
                // Joins the target package name and a referrer query part; with a referrer id of
                // 12 the parameter ends in "baseapp_suggest_12_B".
                String param = "org.garvivo.android.linestampcreators&referrer=baseapp_suggest_" + AppUtils.getReferrerId(getApplicationContext()) + "_B";
                AppUtils.openMarket(BaseAppSuggestActivity.this, param);
                // Closing after opening the store means going back does not return to this prompt.
                finish();
            }
        });
    }
}
