/*
 * Builds the settings screen. It has a gacha notification toggle and a sound effect toggle, plus
 * rows that open a companion app's quick launch setting, the store page for a review, a share
 * sheet, a profile page and a privacy policy page. All wiring happens in setupViews, which
 * onCreate calls. Each listener reads or writes AppPrefs, and some report an event through
 * Analytics. The notification toggle changes the stored preference and the reminder schedule only
 * when notifications are both enabled and permitted; otherwise it shows a dialog and goes back to
 * unchecked.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import org.garvivo.android.kinnikustamp.AccessChecker;
import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.Analytics;

public class SettingActivity extends Activity {
    private void setupViews() {
        this.setContentView(R.layout.activity_setting);

        {
            final CheckBox checkGacha = findViewById(R.id.CheckGachaNotification);
            // The box shows the stored preference only while both checks pass; otherwise it starts
            // unchecked, and the stored value is left as it was.
            if (AccessChecker.hasNotificationPermission(this) && AccessChecker.areNotificationsEnabled(getApplicationContext())) {
                checkGacha.setChecked(AppPrefs.getInstance().isGachaNotificationEnabled());
            } else {
                checkGacha.setChecked(false);
            }
            checkGacha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The dialog reason tells which precondition failed
                    if (!AccessChecker.areNotificationsEnabled(getApplicationContext())) {
                        AccessChecker.showPermissionDialog(SettingActivity.this, 1);
                        // The box is reverted without touching AppPrefs, so the stored preference
                        // and any reminder already scheduled keep their previous state.
                        checkGacha.setChecked(false);
                        return;
                    }
                    if (!AccessChecker.hasNotificationPermission(SettingActivity.this)) {
                        AccessChecker.showPermissionDialog(SettingActivity.this, 2);
                        checkGacha.setChecked(false);
                        return;
                    }

                    // Reached only when both checks pass; the stored flag is saved before the
                    // reminder is scheduled or cancelled.
                    AppPrefs.getInstance().setGachaNotificationEnabled(isChecked);
                    if (isChecked) {
                        NotificationHelper.scheduleGachaNotification(getApplicationContext());
                        Analytics.getInstance().trackEvent("button", "gacha_notification_on");
                    } else {
                        NotificationHelper.cancelReminder(getApplicationContext());
                        Analytics.getInstance().trackEvent("button", "gacha_notification_off");
                    }
                }
            });
        }
        findViewById(R.id.LayoutQuickLaunch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the companion app through its custom URI scheme when that package is
                // installed; otherwise the user is prompted to install it.
                if(AppUtils.isAppInstalled(getApplicationContext(), "org.garvivo.android.linestampcreators")){
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("garvivo://quick_launch_setting"));
                    startActivity(intent);
                }else{
                    NotificationHelper.promptInstallLineStampCreators(SettingActivity.this);
                }
            }
        });
        {
            final CheckBox checkSe = findViewById(R.id.CheckSe);
            // Plain mirror of the preference with no permission checks; each toggle is written
            // straight back.
            checkSe.setChecked(AppPrefs.getInstance().isSoundEffectEnabled());
            checkSe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefs.getInstance().setSoundEffectEnabled(isChecked);
                }
            });
        }
        // The attention badge is shown only until the review row is first tapped.
        if (!AppPrefs.getInstance().isReviewed()) {
            findViewById(R.id.ImageReviewAttention).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.LayoutReview).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openMarket(SettingActivity.this, SettingActivity.this.getApplicationContext().getPackageName());
                final ImageView imageReviewAttention = findViewById(R.id.ImageReviewAttention);
                // Checking visibility means the reviewed flag is written once, on the first tap
                // after the badge was shown; later taps still open the store and report the event.
                if(imageReviewAttention.getVisibility()==View.VISIBLE){
                    imageReviewAttention.setVisibility(View.GONE);
                    AppPrefs.getInstance().setReviewed(true);
                }
                Analytics.getInstance().trackEvent("setting", "review");
            }
        });
        findViewById(R.id.LayoutShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The message joins the share string, a store listing address carrying this app's
                // package name and a share referrer parameter, and the tag string, separated by
                // spaces.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share) + " https://play.google.com/store/apps/details?id=" + SettingActivity.this.getPackageName() + "&referrer=share " + getString(R.string.app_share_tag));
                try {
                    startActivity(share);
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                Analytics.getInstance().trackEvent("setting", "share");
            }
        });
        findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(SettingActivity.this, "https://social.example/profile/");
            }
        });
        findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can open the page, the error is only logged and the screen stays open.
                try {
                    final Uri privacyPolicyUri = Uri.parse("https://company.example/privacy/policy.html");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, privacyPolicyUri);
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views and listeners are set up here, once per activity instance.
        setupViews();
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
    }

    @Override
    protected void onStart() {
        // Logs a screen view named after the class on every start, including each return from the
        // store, the share sheet or the browser.
        Analytics.getInstance().trackScreen("activity", getClass().getSimpleName());
        super.onStart();
    }
}
