/*
 * Runs the main stamp screen: it reacts to launch actions from notifications, spends stars to open
 * the gacha screen, hands out pending bonus stamps, and offers a rewarded video that refills
 * stars. Star count, last reward time and the free-pop flag are kept in AppPrefs, and each path
 * reads them when it runs instead of caching them here. Launch intents reach handleLaunchIntent
 * from onCreate (first creation only) and from onNewIntent. Each onResume works out whether the
 * gacha or reward-video layout is shown and then shows any pending reward message, while onPause
 * and onResume schedule and cancel the reminder notification when gacha notifications are on.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.kinnikustamp.AccessChecker;
import org.garvivo.android.kinnikustamp.AdManager;
import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampBonusStore;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.UpgradeNotifier;
import org.garvivo.android.kinnikustamp.i.Analytics;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.CustomDialog;
import org.garvivo.android.kinnikustamp.i.DelayedExecutor;
import org.garvivo.android.kinnikustamp.i.DialogHelper;
import org.garvivo.android.kinnikustamp.i.RewardedAdManager;

public class MainActivity extends BaseStampActivity {
    /**
     * Intent actions matched in handleLaunchIntent; the try-now and bonus actions are compared
     * against inline literals instead.
     */
    private static final String ACTION_LAUNCH_FROM_GACHA_NOTIFICATION = "action_launch_from_gacha_notification";
    private static final String ACTION_UPGRADE_NOTIFY = "action_upgrade_notify";
    /**
     * Wait between rewarded videos: 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    private static final long REWARD_AD_COOLDOWN_MS = 3 * 60 * 60 * 1000L;
    /**
     * Stars granted by one rewarded video; the stored count is set to this value, not added to the
     * current one.
     */
    private static final int REWARD_STAR_COUNT = 5;


    /**
     * Dispatches on the intent action, and an unknown or null action does nothing. The try-now
     * case waits 700 ms before calling tryGacha. The bonus case reads extra_key_is_single and
     * falls back to single mode when the extra is missing.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_LAUNCH_FROM_GACHA_NOTIFICATION)) {
            Analytics.getInstance().logEvent("notiication", "gacha_full");
        } else if (ACTION_UPGRADE_NOTIFY.equals(action)) {
            Analytics.getInstance().logEvent("notiication", "upgrade");
            UpgradeNotifier.show(this);
        } else if (TextUtils.equals(action, "action_launch_from_gacha_try_now")) {
            DelayedExecutor.executeDelayed(new DelayedExecutor.DelayedCallback() {
                @Override
                public void run() {
                    tryGacha();
                }
            }, 700);
        } else if("action_local_push_bouns".equals(action)) {
            boolean isSingleMode = intent.getBooleanExtra("extra_key_is_single", true);
            grantStampBonus(isSingleMode);
        }
    }

    /**
     * Switches the reward button from the disabled look set in showRewardVideoLayout to its active
     * selector and reveals its caption; it runs only from the ad-loaded callback.
     */
    private void showRewardVideoButton() {
        View textView = findViewById(R.id.TextRewardVideoText);
        textView.setVisibility(View.VISIBLE);
        ImageButton button =  findViewById(R.id.ButtonRewardVideo);
        button.setBackgroundResource(R.drawable.btn_video_reward_selector);
    }

    /**
     * Marks pending bonus stamps as collected and flags their creators as new. Only a list of
     * exactly four stamps is used: single mode stamps just the first, otherwise all four are
     * stamped. Any other size, or null, stamps nothing and shows no dialog, yet the free pop below
     * is still made visible and saved.
     */
    private void grantStampBonus(boolean isSingleMode) {
        List<StampManager.Stamp> stampList = StampBonusStore.getPendingBonus();

        if(isSingleMode) {
            // 1個だけ押す
            if(stampList != null && stampList.size() == 4) {
                StampManager.Stamp stamp = stampList.get(0);
                StampManager.getInstance().setStamped(stamp.creator, stamp.stamp, true);
                AppPrefs.getInstance().setNewStamp(stamp.creator, true);
                showBonusStampDialog(stampList, isSingleMode);
            }
        } else {
            // 4個まとめておす
            if(stampList != null && stampList.size() == 4) {
                for(int i = 0; i < 4; i++) {
                    StampManager.Stamp stamp = stampList.get(i);
                    StampManager.getInstance().setStamped(stamp.creator, stamp.stamp, true);
                    AppPrefs.getInstance().setNewStamp(stamp.creator, true);
                }
                showBonusStampDialog(stampList, isSingleMode);
            }
        }
        AppPrefs.getInstance().setFreePopVisible(true);
        findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 when stars remain, 1 when the count is zero and more than three hours have passed
     * since the last reward, and 2 when it is zero but still inside that wait. Example: a reward 2
     * hours ago gives 7,200,000 ms, which is not above 10,800,000, so the result is 2.
     */
    private int getRewardVideoState() {
        if(AppPrefs.getInstance().getStarCount() == 0) {
            // 1回押せる
            long elapsed = Math.abs(System.currentTimeMillis() - AppPrefs.getInstance().getLastRewardTime());
            if(elapsed > REWARD_AD_COOLDOWN_MS) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }

    }

    private void openGacha() {
        Intent intent = new Intent(getApplicationContext(), GachaActivity.class);
        startActivity(intent);
    }


    /**
     * Refreshes energy through the base class before reading stars, so the count is current. With
     * 3 stars the stored count becomes 2, the display shows 2, an ad plays if ads are enabled, and
     * GachaActivity opens. With 0 or fewer stars only the shortage dialog appears and nothing is
     * spent.
     */
    private void tryGacha() {
        updateEnergy();
        int stars = AppPrefs.getInstance().getStarCount();
        if(stars <= 0) {
            // 残念！
            showNotEnoughStarDialog();
        } else {
            // The star is saved as spent before the gacha screen is started.
            AppPrefs.getInstance().setStarCount(stars - 1);

            // ガチャ引こう
            showStars(stars - 1);

            if(AppPrefs.getInstance().isAdEnabled()) {
                AdManager.getInstance().showAd();
            }
            openGacha();
        }
    }

    /**
     * Builds the one- or four-stamp dialog to match grantStampBonus. The list must hold at least
     * one entry in single mode and four otherwise, which the caller's size check ensures. After
     * showing, the bonus for the current bonusDays is recorded as shown, so this is the point
     * where a bonus counts as handed out.
     */
    private void showBonusStampDialog(List<StampManager.Stamp> stampList, boolean isSingleMode) {
        int bonusDays = AppPrefs.getInstance().getBonusDays();
        LayoutInflater inflater = LayoutInflater.from(this);

        View view;
        ImageView imageView;
        if(isSingleMode) {
            view = inflater.inflate(R.layout.dialog_1bouns_stamp, null);
            imageView = view.findViewById(R.id.ImageStamp01);
            imageView.setImageResource(getStampResIdFor(stampList.get(0)));
        } else {
            view = inflater.inflate(R.layout.dialog_4bouns_stamp, null);
            imageView = view.findViewById(R.id.ImageStamp01);
            imageView.setImageResource(getStampResIdFor(stampList.get(0)));
            imageView = view.findViewById(R.id.ImageStamp02);
            imageView.setImageResource(getStampResIdFor(stampList.get(1)));
            imageView = view.findViewById(R.id.ImageStamp03);
            imageView.setImageResource(getStampResIdFor(stampList.get(2)));
            imageView = view.findViewById(R.id.ImageStamp04);
            imageView.setImageResource(getStampResIdFor(stampList.get(3)));
        }


        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);

        TextView title = view.findViewById(R.id.TextBonusTitle);
        // A bonus-day count of exactly 1 gets its own title string; any other count uses the
        // general one.
        title.setText(bonusDays == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Runs tryGacha first, so a star shortage opens its own dialog as this one closes.
        view.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGacha();
                dialog.cancel();
            }
        });
        // Taps outside do not close the dialog; only the close and gacha buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // ボーナス配布済み
        StampBonusStore.markBonusShown(bonusDays);

    }


    private void showGachaLayout() {
        findViewById(R.id.LayoutGacha).setVisibility(View.VISIBLE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.GONE);
    }

    /**
     * On API 23 (M) and later only a close button is offered, with its own message. Older versions
     * get a second button that opens SettingActivity.
     */
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        Button button;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1ボタンだけ
            View view = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setDialogView(view);

            TextView messageText = view.findViewById(R.id.TextMessage);
            messageText.setText(R.string.gacha_not_enough_star_for_m);

            button = view.findViewById(R.id.ButtonPositive);
            button.setText(R.string.close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else {
            // 2ボタン
            View view = inflater.inflate(R.layout.dialog_message_2button, null);
            dialog.setDialogView(view);

            TextView messageText = view.findViewById(R.id.TextMessage);
            messageText.setText(R.string.gacha_not_enough_star);

            button = view.findViewById(R.id.ButtonPositive);
            button.setText(R.string.gacha_notification_setting_on);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                }
            });

            button = view.findViewById(R.id.ButtonNegative);
            button.setText(R.string.gacha_notification_setting_off);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
    }


    /**
     * Shows a locked stamp with left and right buttons that step through the uncollected entries
     * of the same series. The current position is kept in the icon's view tag, so both click
     * handlers share it without a field.
     */
    private void showCannotUseStampDialog(final int selSeries, int selId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_cannot_use_stamp, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);

        TextView textView = view.findViewById(R.id.TextMessage);
        textView.setText(R.string.protect_stamp_message);

        Button button;
        button = view.findViewById(R.id.ButtonPositive);
        button.setText(R.string.try_gacha);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGacha();
                dialog.cancel();
            }
        });

        button = view.findViewById(R.id.ButtonNegative);
        button.setText(R.string.cancel);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        /*
         * スクロール処理
         * */
        final ImageView iconView = view.findViewById(R.id.ImageIcon);
        iconView.setImageBitmap(loadStampBitmap(selSeries, selId));

        StampManager stampManager = StampManager.getInstance();
        final List<Integer> unstampedList = stampManager.getUnstampedColumns(selSeries);
        final int count = unstampedList.size();
        // indexOf gives -1 when selId is not in the uncollected list, which hides the left button
        // at the start.
        int currentIndex = unstampedList.indexOf(selId);

        iconView.setTag(currentIndex);

        final Button leftButton = view.findViewById(R.id.ButtonScrollLeft);
        final Button rightButton = view.findViewById(R.id.ButtonScrollRight);

        // 初期状態
        if(currentIndex > 0) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.INVISIBLE);
        }
        if(currentIndex < count - 1) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared tag, moves one step, stores it back, then redraws the icon and
                // recomputes both arrows with the same rule as the initial state.
                int nextIndex = ((Integer)iconView.getTag()) - 1;
                iconView.setTag(nextIndex);
                iconView.setImageBitmap(loadStampBitmap(selSeries, unstampedList.get(nextIndex)));

                if(nextIndex > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                } else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if(nextIndex < count - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextIndex = ((Integer)iconView.getTag()) + 1;
                iconView.setTag(nextIndex);
                iconView.setImageBitmap(loadStampBitmap(selSeries, unstampedList.get(nextIndex)));

                if(nextIndex > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                } else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if(nextIndex < count - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // DialogHelper receives the same view before the dialog itself is shown.
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showView(view);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Analytics.getInstance().logDialogEvent("dialog", "can_not_use_stamp");
    }



    /**
     * Chooses the layout from getRewardVideoState: state 0 shows the gacha layout. Otherwise the
     * reward layout starts disabled and a rewarded ad is requested, with state 1 using
     * loadRewardedAd and state 2 using loadRewardedAdWithFallback. The callback enables the button
     * when the ad loads and returns to the gacha layout when the ad is dismissed.
     */
    private void updateRewardVideoState() {
        int state = getRewardVideoState();
        if(state == 0) {
            // 終了状態
            showGachaLayout();
        } else {
            showRewardVideoLayout();
            RewardedAdManager.RewardedAdCallback callback = new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onAdDismissed() {
                    showGachaLayout();
                }

                @Override
                public void onAdLoaded() {
                    showRewardVideoButton();
                }
            };

            if(state == 1) {
                RewardedAdManager.getInstance().loadRewardedAd(this, callback);
            } else {
                RewardedAdManager.getInstance().loadRewardedAdWithFallback(this, callback);
            }
        }
    }

    private void showRewardVideoLayout() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.VISIBLE);

        View textView = findViewById(R.id.TextRewardVideoText);
        textView.setVisibility(View.GONE);
        ImageButton button =  findViewById(R.id.ButtonRewardVideo);
        button.setBackgroundResource(R.drawable.btn_reward_disable);
    }

    /**
     * Does nothing unless RewardedAdManager reports a reward ready. Resetting that state before
     * the dialog is built makes the message appear once per reward, even across later resumes.
     */
    private void showRewardedMessage() {
        if(!RewardedAdManager.getInstance().isRewardReady()) {
            return;
        }

        RewardedAdManager.getInstance().resetRewardedState();
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        View view = inflater.inflate(R.layout.dialog_message_1button, null);
        dialog.setDialogView(view);

        TextView messageText = view.findViewById(R.id.TextMessage);
        messageText.setText(R.string.reward_rewarded_meesage);

        Button button = view.findViewById(R.id.ButtonPositive);
        button.setText(R.string.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Runs the base prompt first, then DialogHelper's feedback view.
     */
    @Override
    protected void showFeedbackPrompt() {
        super.showFeedbackPrompt();
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showFeedback();
    }

    /**
     * Opens the detail view only when a history entry exists at index, passing the whole history
     * so the view can page from that position.
     */
    @Override
    protected void onHistoryStampClicked(int index) {
        if(StampManager.getInstance().getHistoryAt(index) != null) {
            NotificationHelper.showStampDetail(this, StampManager.getInstance().getHistory(), index, false);
        }
    }



    /**
     * A collected stamp opens the detail view over the collected stamps of its series, positioned
     * at the tapped one; an uncollected stamp gets the locked-stamp dialog.
     */
    @Override
    protected void onStampClicked(int selSeries, int selId) {
        if(isStampCollected(selSeries, selId)) {
            List<StampManager.Stamp> stampedList = StampManager.getInstance().getStampedInRow(selSeries);
            int index = StampManager.indexOfStamp(stampedList, selSeries, selId);
            NotificationHelper.showStampDetail(this, stampedList, index, false);
        } else {
            showCannotUseStampDialog(selSeries, selId);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the window is built with it.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
        initViews();
        showAd();
        showAppPromo();
        showFeedbackPrompt();

        Intent intent = getIntent();
        // Launch actions run only on a fresh start, not when the activity is recreated from saved
        // state, so a bonus or draw is not repeated on recreation.
        if (savedInstanceState == null) {
            handleLaunchIntent(intent);
        }

        AccessChecker.check(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }


    @Override
    protected void onPause() {
        // When gacha notifications are on, a reminder is scheduled as the screen goes away and
        // cancelled in onResume, so it is pending only while this screen is not in front.
        if(AppPrefs.getInstance().isGachaNotificationEnabled()) {
            NotificationHelper.scheduleReminder(getApplicationContext());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(AppPrefs.getInstance().isGachaNotificationEnabled()) {
            NotificationHelper.cancelReminder(getApplicationContext());
        }
        // updateRewardVideoState runs before showRewardedMessage. After a reward the stars are
        // already 5, so state 0 brings back the gacha layout beneath the message.
        super.onResume();

        // リワードの状態を更新
        updateRewardVideoState();

        // リワードを表示
        showRewardedMessage();
    }


    @Override
    protected void initViews() {
        // setContentView comes before super.initViews so the base class finds its views in this
        // layout.
        setContentView(R.layout.activity_main);
        super.initViews();

        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryGacha();

                // The free pop is hidden and its saved flag cleared on the first tap after it
                // appears, whether or not a star was actually spent.
                View freePopView = findViewById(R.id.ImageFreePop);
                if (freePopView.getVisibility() == View.VISIBLE) {
                    freePopView.setVisibility(View.GONE);
                    AppPrefs.getInstance().setFreePopVisible(false);
                }
            }
        });

        findViewById(R.id.ButtonRewardVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // リワード広告へ
                RewardedAdManager.getInstance().showRewardedAd(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // 報酬を付与
                        RewardedAdManager.getInstance().markRewardClaimed();
                        // Claiming the reward sets the stars to REWARD_STAR_COUNT and starts the
                        // three-hour wait from now; showRewardedMessage reports the reward on the
                        // next resume.
                        AppPrefs.getInstance().setStarCount(REWARD_STAR_COUNT);
                        AppPrefs.getInstance().setLastRewardTime(System.currentTimeMillis());
                    }
                });
            }
        });

        // Restores the free pop that grantStampBonus saved, so it survives restarts.
        if (AppPrefs.getInstance().isFreePopVisible()) {
            findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
        }
    }
}
