/*
 * Runs one gacha draw each time the screen is created. During setup the animation view starts
 * playing, and when it ends the next stamp is picked: no stamp shows a miss message, while a stamp
 * is shown, marked stamped and flagged as new for its creator. With ads enabled, AdManager is
 * prepared during setup and told about the end of the draw and then about its hit or miss, and a
 * banner is loaded into the ad container. A hint bar asks for notification or alarm permission and
 * is checked again on every resume.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.kinnikustamp.AccessChecker;
import org.garvivo.android.kinnikustamp.AdManager;
import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.i.Analytics;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.BannerAdLoader;
import org.garvivo.android.kinnikustamp.ui.view.GachaAnimImageView;

public class GachaActivity extends Activity {

    /**
     * Loads the banner and attaches it to the ad container in the layout set by initViews, so this
     * must run after initViews.
     */
    private void loadAd() {
        LinearLayout layout = findViewById(R.id.ad_container);
        BannerAdLoader adLoader = new BannerAdLoader(this);
        adLoader.load();
        adLoader.attach(layout);
    }


    /**
     * Both outcomes swap the animation layout for the result layout; a miss also hides the stamp
     * image, which showStamp fills instead.
     */
    private void showMiss() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_miss);
        findViewById(R.id.ImageGetStamp).setVisibility(View.GONE);
    }

    private void showStamp(StampManager.Stamp stamp) {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TextMsg)).setText(R.string.gacha_success);
        ((ImageView) findViewById(R.id.ImageGetStamp)).setImageResource(StampManager.stampImages[stamp.creator][stamp.stamp]);
    }

    private void initViews() {
        setContentView(R.layout.activity_gacha);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(AppPrefs.getInstance().isAdEnabled()) {
            // Prepared before the animation starts, ahead of the onGachaEnd call made when it
            // finishes.
            AdManager.getInstance().prepare();
        }

        GachaAnimImageView animView = findViewById(R.id.GachaAnimView);
        animView.setOnAnimationEndListener(new GachaAnimImageView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {

                // Read once, so the end call and the hit or miss call for this draw all follow the
                // same setting.
                boolean enableAd = AppPrefs.getInstance().isAdEnabled();
                if(enableAd) {
                    AdManager.getInstance().onGachaEnd(getApplicationContext());
                }

                // A null result means nothing was drawn and is handled as a miss.
                StampManager.Stamp stamp = StampManager.getInstance().pickNextStamp();
                if(stamp == null) {
                    if(enableAd) {
                        AdManager.getInstance().onGachaMiss(getApplicationContext());
                    }
                    showMiss();

                } else {
                    if(enableAd) {
                        AdManager.getInstance().onGachaHit(getApplicationContext());
                    }
                    showStamp(stamp);
                    // The stamp and its creator's new-stamp flag are stored only on a hit, after
                    // the result is on screen.
                    StampManager.getInstance().setStamped(stamp.creator, stamp.stamp, true);
                    AppPrefs.getInstance().setNewStamp(stamp.creator, true);
                }
            }
        });

        animView.startAnimation();

        findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same order as onResume: notification permission is asked first, and
                // alarm scheduling only once notifications are granted, so the request matches the
                // hint text shown.
                if( ! AccessChecker.hasNotificationPermission(getApplicationContext())) {
                    AccessChecker.requestNotificationPermission(getApplicationContext());
                    Analytics.getInstance().logClick("permission", "notification");
                } else if( ! AccessChecker.canScheduleAlarms(GachaActivity.this)) {
                    AccessChecker.requestAlarmPermission(getApplicationContext());
                    Analytics.getInstance().logClick("permission", "alarm");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the banner are set up before super.onCreate runs, and the status bar color is
        // set after it.
        initViews();
        loadAd();
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume, so a permission granted while the screen was in the
        // background changes or hides the hint on return; when both checks pass the bar is hidden.
        if( ! AccessChecker.hasNotificationPermission(getApplicationContext())) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_hint)).setText(R.string.hint_notification);
            Analytics.getInstance().logImpression("permission_message", "notification");
        } else if( ! AccessChecker.canScheduleAlarms(this)) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_hint)).setText(R.string.hint_alarm_schedule);
            Analytics.getInstance().logImpression("permission_message", "alarm");
        } else {
            findViewById(R.id.LayoutHint).setVisibility(View.GONE);
        }
    }
}
