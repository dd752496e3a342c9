/*
 * Base activity for a stamp-collection screen with a row of 30 header tabs and a 12-slot content
 * grid. Tab 0 is the history tab, and tabs 1 to 29 map to creators 0 to 28. initViews must bind
 * views and listeners before onResume runs. onResume then redraws the headers, shows a dialog if
 * stamps became ready, and refreshes the NEW badges, the grid, the star energy meter and the
 * completion-rate bar. The saved tab, NEW flags, star count and recharge timing live in AppPrefs;
 * ownership, history, image tables and links come from StampManager. Grid taps go either to the
 * two abstract click hooks or to openStampLink, which asks for confirmation before leaving the
 * app.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.i.AdBanner;
import org.garvivo.android.kinnikustamp.i.Analytics;
import org.garvivo.android.kinnikustamp.i.AppPromo;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.CustomDialog;
import org.garvivo.android.kinnikustamp.i.FeedbackPrompt;

/**
 * Subclasses supply what happens when a history slot or a creator stamp is tapped; everything else
 * about the screen is driven from here.
 */
public abstract class BaseStampActivity extends Activity {

    /**
     * NEW badge per header tab, indexed by tab rather than creator, so creator c uses entry c + 1;
     * the shown code never touches entry 0.
     */
    private static final int[] newHeaderImageIds = {
        R.id.ImageHeaderNewHistory,
        R.id.ImageHeaderNew01,
        R.id.ImageHeaderNew02,
        R.id.ImageHeaderNew03,
        R.id.ImageHeaderNew04,
        R.id.ImageHeaderNew05,
        R.id.ImageHeaderNew06,
        R.id.ImageHeaderNew07,
        R.id.ImageHeaderNew08,
        R.id.ImageHeaderNew09,
        R.id.ImageHeaderNew10,
        R.id.ImageHeaderNew11,
        R.id.ImageHeaderNew12,
        R.id.ImageHeaderNew13,
        R.id.ImageHeaderNew14,
        R.id.ImageHeaderNew15,
        R.id.ImageHeaderNew16,
        R.id.ImageHeaderNew17,
        R.id.ImageHeaderNew18,
        R.id.ImageHeaderNew19,
        R.id.ImageHeaderNew20,
        R.id.ImageHeaderNew21,
        R.id.ImageHeaderNew22,
        R.id.ImageHeaderNew23,
        R.id.ImageHeaderNew24,
        R.id.ImageHeaderNew25,
        R.id.ImageHeaderNew26,
        R.id.ImageHeaderNew27,
        R.id.ImageHeaderNew28,
        R.id.ImageHeaderNew29,
    };

    /**
     * The header arrays below are parallel tables of 30 entries indexed by tab number, so a tab
     * added or removed must be added or removed at the same position in every one of them.
     */
    protected static final int[] headerLayoutIds = {
            R.id.LayoutHeaderHistory,
            R.id.LayoutHeader01,
            R.id.LayoutHeader02,
            R.id.LayoutHeader03,
            R.id.LayoutHeader04,
            R.id.LayoutHeader05,
            R.id.LayoutHeader06,
            R.id.LayoutHeader07,
            R.id.LayoutHeader08,
            R.id.LayoutHeader09,
            R.id.LayoutHeader10,
            R.id.LayoutHeader11,
            R.id.LayoutHeader12,
            R.id.LayoutHeader13,
            R.id.LayoutHeader14,
            R.id.LayoutHeader15,
            R.id.LayoutHeader16,
            R.id.LayoutHeader17,
            R.id.LayoutHeader18,
            R.id.LayoutHeader19,
            R.id.LayoutHeader20,
            R.id.LayoutHeader21,
            R.id.LayoutHeader22,
            R.id.LayoutHeader23,
            R.id.LayoutHeader24,
            R.id.LayoutHeader25,
            R.id.LayoutHeader26,
            R.id.LayoutHeader27,
            R.id.LayoutHeader28,
            R.id.LayoutHeader29,
    };

    /**
     * Header icons, drawn grayscale while deselected and in full color while selected.
     */
    protected static final int[] headerImageIds = {
            R.id.ImageHeaderHistory,
            R.id.ImageHeader01,
            R.id.ImageHeader02,
            R.id.ImageHeader03,
            R.id.ImageHeader04,
            R.id.ImageHeader05,
            R.id.ImageHeader06,
            R.id.ImageHeader07,
            R.id.ImageHeader08,
            R.id.ImageHeader09,
            R.id.ImageHeader10,
            R.id.ImageHeader11,
            R.id.ImageHeader12,
            R.id.ImageHeader13,
            R.id.ImageHeader14,
            R.id.ImageHeader15,
            R.id.ImageHeader16,
            R.id.ImageHeader17,
            R.id.ImageHeader18,
            R.id.ImageHeader19,
            R.id.ImageHeader20,
            R.id.ImageHeader21,
            R.id.ImageHeader22,
            R.id.ImageHeader23,
            R.id.ImageHeader24,
            R.id.ImageHeader25,
            R.id.ImageHeader26,
            R.id.ImageHeader27,
            R.id.ImageHeader28,
            R.id.ImageHeader29,
    };

    /**
     * Underline views under each header; resetHeaders takes its loop bound from this array's
     * length.
     */
    protected static final int[] headerUnderViewIds = {
            R.id.ViewHeaderUnderHistory,
            R.id.ViewHeaderUnder01,
            R.id.ViewHeaderUnder02,
            R.id.ViewHeaderUnder03,
            R.id.ViewHeaderUnder04,
            R.id.ViewHeaderUnder05,
            R.id.ViewHeaderUnder06,
            R.id.ViewHeaderUnder07,
            R.id.ViewHeaderUnder08,
            R.id.ViewHeaderUnder09,
            R.id.ViewHeaderUnder10,
            R.id.ViewHeaderUnder11,
            R.id.ViewHeaderUnder12,
            R.id.ViewHeaderUnder13,
            R.id.ViewHeaderUnder14,
            R.id.ViewHeaderUnder15,
            R.id.ViewHeaderUnder16,
            R.id.ViewHeaderUnder17,
            R.id.ViewHeaderUnder18,
            R.id.ViewHeaderUnder19,
            R.id.ViewHeaderUnder20,
            R.id.ViewHeaderUnder21,
            R.id.ViewHeaderUnder22,
            R.id.ViewHeaderUnder23,
            R.id.ViewHeaderUnder24,
            R.id.ViewHeaderUnder25,
            R.id.ViewHeaderUnder26,
            R.id.ViewHeaderUnder27,
            R.id.ViewHeaderUnder28,
            R.id.ViewHeaderUnder29,
    };

    /**
     * Title shown in titleTextView for the selected tab, read by selectHeader.
     */
    protected static final int[] headerTitleIds = {
            R.string.history_stamp,
            R.string.creators_stamp_name_01,
            R.string.creators_stamp_name_02,
            R.string.creators_stamp_name_03,
            R.string.creators_stamp_name_04,
            R.string.creators_stamp_name_05,
            R.string.creators_stamp_name_06,
            R.string.creators_stamp_name_07,
            R.string.creators_stamp_name_08,
            R.string.creators_stamp_name_09,
            R.string.creators_stamp_name_10,
            R.string.creators_stamp_name_11,
            R.string.creators_stamp_name_12,
            R.string.creators_stamp_name_13,
            R.string.creators_stamp_name_14,
            R.string.creators_stamp_name_15,
            R.string.creators_stamp_name_16,
            R.string.creators_stamp_name_17,
            R.string.creators_stamp_name_18,
            R.string.creators_stamp_name_19,
            R.string.creators_stamp_name_20,
            R.string.creators_stamp_name_21,
            R.string.creators_stamp_name_22,
            R.string.creators_stamp_name_23,
            R.string.creators_stamp_name_24,
            R.string.creators_stamp_name_25,
            R.string.creators_stamp_name_26,
            R.string.creators_stamp_name_27,
            R.string.creators_stamp_name_28,
            R.string.creators_stamp_name_29,
    };

    /**
     * Image used both for the header button itself and for the big icon of the selected tab.
     */
    protected static final int[] headerDrawableIds = {
            R.drawable.img_header_history,
            R.drawable.img_header_01,
            R.drawable.img_header_02,
            R.drawable.img_header_03,
            R.drawable.img_header_04,
            R.drawable.img_header_05,
            R.drawable.img_header_06,
            R.drawable.img_header_07,
            R.drawable.img_header_08,
            R.drawable.img_header_09,
            R.drawable.img_header_10,
            R.drawable.img_header_11,
            R.drawable.img_header_12,
            R.drawable.img_header_13,
            R.drawable.img_header_14,
            R.drawable.img_header_15,
            R.drawable.img_header_16,
            R.drawable.img_header_17,
            R.drawable.img_header_18,
            R.drawable.img_header_19,
            R.drawable.img_header_20,
            R.drawable.img_header_21,
            R.drawable.img_header_22,
            R.drawable.img_header_23,
            R.drawable.img_header_24,
            R.drawable.img_header_25,
            R.drawable.img_header_26,
            R.drawable.img_header_27,
            R.drawable.img_header_28,
            R.drawable.img_header_29,
    };

    /**
     * Twelve grid slots: on a creator tab slots 0 to 9 are stamps, slot 10 is the app link and
     * slot 11 is the store link; on the history tab all twelve show history entries. The image and
     * cover arrays below must align with this one slot by slot.
     */
    protected static final int[] contentLayoutIds = {
            R.id.LayoutContent01,
            R.id.LayoutContent02,
            R.id.LayoutContent03,
            R.id.LayoutContent04,
            R.id.LayoutContent05,
            R.id.LayoutContent06,
            R.id.LayoutContent07,
            R.id.LayoutContent08,
            R.id.LayoutContent09,
            R.id.LayoutContent10,
            R.id.LayoutContent11,
            R.id.LayoutContent12
    };

    protected static final int[] contentImageIds = {
            R.id.ImageContent01,
            R.id.ImageContent02,
            R.id.ImageContent03,
            R.id.ImageContent04,
            R.id.ImageContent05,
            R.id.ImageContent06,
            R.id.ImageContent07,
            R.id.ImageContent08,
            R.id.ImageContent09,
            R.id.ImageContent10,
            R.id.ImageContent11,
            R.id.ImageContent12
    };

    /**
     * Cover overlay per slot, shown over stamps the user has not collected yet.
     */
    protected static final int[] coverViewIds = {
            R.id.ViewCover01,
            R.id.ViewCover02,
            R.id.ViewCover03,
            R.id.ViewCover04,
            R.id.ViewCover05,
            R.id.ViewCover06,
            R.id.ViewCover07,
            R.id.ViewCover08,
            R.id.ViewCover09,
            R.id.ViewCover10,
            R.id.ViewCover11,
            R.id.ViewCover12
    };

    private static final int[] characterThumbIds = {
            R.drawable.img_character_001_thumb,
            R.drawable.img_character_002_thumb,
            R.drawable.img_character_003_thumb,
            R.drawable.img_character_004_thumb,
            R.drawable.img_character_005_thumb,
            R.drawable.img_character_006_thumb,
            R.drawable.img_character_007_thumb,
            R.drawable.img_character_008_thumb,
            R.drawable.img_character_009_thumb,
            R.drawable.img_character_010_thumb,
    };

    /**
     * Zero-saturation filter built in initHeaderViews; until then it is null and deselectHeader
     * would clear the filter instead of graying.
     */
    private ColorMatrixColorFilter grayscaleFilter;

    /**
     * Assigned in initHeaderViews; selectHeader dereferences them, so they must be set before the
     * first onResume.
     */
    private TextView titleTextView;
    private ImageView iconImageView;

    /**
     * Sized from contentLayoutIds and filled by initContentViews; slot i holds the views found for
     * contentImageIds[i] and coverViewIds[i].
     */
    private ImageView[] contentImages = new ImageView[contentLayoutIds.length];
    private ImageView[] coverViews = new ImageView[contentLayoutIds.length];

    /**
     * Confirmation dialog for a link that starts with the Twitter prefix; the dialog is shown
     * first and the button listeners are attached to its view afterwards.
     */
    private void showTwitterAgreeDialog(final String link) {
        LayoutInflater inflater = LayoutInflater.from(BaseStampActivity.this);
        final View rootView = inflater.inflate(R.layout.dialog_twitter_agree, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(rootView);
        dialog.setCancelable(true);
        dialog.show();

        rootView.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rootView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // A malformed link is only printed and the dialog still closes, so nothing is
                    // opened.
                    URL url = new URL(link);
                    // The URL is opened in both branches; only the analytics label depends on
                    // whether the host is exactly twitter.com.
                    if (TextUtils.equals("twitter.com", url.getHost())) {
                        AppUtils.openUrl(BaseStampActivity.this, url.toString());
                        Analytics.getInstance().trackEvent("native_stamp", "twitter_ad_creator");
                    } else {
                        AppUtils.openUrl(BaseStampActivity.this, url.toString());
                        Analytics.getInstance().trackEvent("native_stamp", "googleplus_ad_creator");
                    }

                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Sets up the completion-rate bar; the NEW badge appears when StampManager's current progress
     * exceeds the percentage stored in AppPrefs, and any lower or equal value hides it.
     */
    private void updateCompleteRate() {
        LinearLayout layout = findViewById(R.id.LayoutCompleteRate);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCompleteRate();
            }
        });

        TextView textCompleteRate = findViewById(R.id.TextCompleteRate);
        textCompleteRate.setText(R.string.complete_rate_confirm);
        layout.setForeground(getDrawable(R.drawable.boder));
        // Example: current progress 40 against a stored 35 gives the highlighted background and a
        // visible badge; 35 against 35 gives the plain background and hides the badge.
        if (StampManager.getInstance().getProgressPercent() > AppPrefs.getInstance().getProgressPercent()) {
            layout.setBackgroundResource(R.drawable.bg_stamp_statusbar_flat_selector);
            findViewById(R.id.ImageCompleteNew).setVisibility(View.VISIBLE);
        } else {
            layout.setBackgroundResource(R.drawable.bg_stamp_flat_selector);
            findViewById(R.id.ImageCompleteNew).setVisibility(View.GONE);
        }
    }

    /**
     * Fills all 12 slots from the history list; a null entry, as for a position past the end,
     * blanks the slot.
     */
    private void showHistoryStamps() {
        for (int i = 0; i < 12; i++) {
            StampManager.Stamp stamp = StampManager.getInstance().getHistoryAt(i);
            if (stamp == null) {
                contentImages[i].setImageBitmap(null);
            } else {
                contentImages[i].setImageResource(getStampResId(stamp.creator, stamp.stamp));
            }
            // History entries are always shown uncovered, whether collected or not.
            coverViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws a creator's ten stamps with covers over uncollected ones, then the two link images
     * from StampManager.adImages; the covers of slots 10 and 11 are not changed here.
     */
    private void showCharacterStamps(final int creator) {
        for (int i = 0; i < 10; i++) {
            contentImages[i].setImageResource(getStampResId(creator, i));
            if (isStampCollected(creator, i)) {
                coverViews[i].setVisibility(View.INVISIBLE);
            }
            else {
                coverViews[i].setVisibility(View.VISIBLE);
            }
        }
        contentImages[10].setImageResource(StampManager.adImages[creator][0]);
        contentImages[11].setImageResource(StampManager.adImages[creator][1]);
    }


    /**
     * Lists stamps that became ready since last time and flags their creators as NEW in AppPrefs;
     * returns without a dialog when none are ready.
     */
    private void showEnableStampDialog() {
        final ArrayList<StampManager.Stamp> readyStamps = StampManager.getInstance().getReadyStamps();
        final int count = readyStamps.size();

        if (count <= 0) {
            return;
        }

        // ダイアログ表示
        final int[] imageIds = {
                R.id.ImageContent01,
                R.id.ImageContent02,
                R.id.ImageContent03,
                R.id.ImageContent04,
                R.id.ImageContent05,
                R.id.ImageContent06
        };
        final int[] layoutIds = {
                R.id.LayoutContent01,
                R.id.LayoutContent02,
                R.id.LayoutContent03,
                R.id.LayoutContent04,
                R.id.LayoutContent05,
                R.id.LayoutContent06
        };

        LayoutInflater inflater = LayoutInflater.from(BaseStampActivity.this);
        final View rootView = inflater.inflate(R.layout.dialog_enable_stamp, null);
        final CustomDialog dialog = new CustomDialog(this);
        // currentCreator skips setNewStamp for consecutive stamps of the same creator; a creator
        // that reappears after another is simply flagged again.
        int currentCreator = -1;
        for (int i = 0; i < count; i++) {
            StampManager.Stamp stamp = readyStamps.get(i);
            int creator = stamp.creator;
            // The flag is set before the bound check below, so with seven or more ready stamps the
            // seventh stamp's creator is flagged too before the loop stops.
            if (currentCreator != creator) {
                AppPrefs.getInstance().setNewStamp(creator, true);
                currentCreator = creator;
            }
            // Only six slots exist in the dialog, so stamps after the sixth are not shown.
            if (i >= imageIds.length) {
                break;
            }

            ImageView imageView = rootView.findViewById(imageIds[i]);
            imageView.setImageResource(getStampResId(stamp.creator, stamp.stamp));
            // Slots start hidden in the dialog layout and are revealed one by one, so with two
            // ready stamps only the first two appear.
            rootView.findViewById(layoutIds[i]).setVisibility(View.VISIBLE);
        }
        // The lower part of the dialog is revealed only when more than three stamps are ready, for
        // example at four.
        if (count > 3) {
            rootView.findViewById(R.id.LayoutUnder).setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Not cancelable by back press or outside taps, so the close button is the only way out.
        dialog.setCancelable(false);
        dialog.setDialogView(rootView);
        dialog.show();
    }

    /**
     * Confirmation dialog before sending the user to the app market for a package that is not
     * installed.
     */
    private void showInstallAppDialog(final String packageName) {
        LayoutInflater inflater = LayoutInflater.from(BaseStampActivity.this);
        final View rootView = inflater.inflate(R.layout.dialog_install_app_agree, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(rootView);
        dialog.setCancelable(true);
        dialog.show();

        rootView.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        rootView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The referrer suffix is appended to the package name, for example a package p
                // becomes p&referrer=stamp_ followed by the id from AppUtils.getReferrerId.
                AppUtils.openMarket(BaseStampActivity.this, packageName + "&referrer=stamp_" + AppUtils.getReferrerId(getApplicationContext()));
                Analytics.getInstance().trackEvent("native_stamp", "google_play");
                dialog.cancel();
            }
        });
    }

    /**
     * Confirmation dialog for any link that is neither an app package nor a Twitter URL.
     */
    private void showStampStoreDialog(final String link) {
        LayoutInflater inflater = LayoutInflater.from(BaseStampActivity.this);
        final View rootView = inflater.inflate(R.layout.dialog_stampstore_agree, null);
        final CustomDialog dialog = new CustomDialog(this);

        dialog.setDialogView(rootView);
        dialog.setCancelable(true);
        dialog.show();

        rootView.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rootView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A link of exactly 7 or 8 characters is passed to openLineStamp as an id; any
                // other length is opened as a URL.
                if ((link.length() != 7) && (link.length() != 8)) {
                    AppUtils.openUrl(BaseStampActivity.this, link);
                }
                else {
                    AppUtils.openLineStamp(BaseStampActivity.this, link);
                }
                Analytics.getInstance().trackEvent("native_stamp", "line_ad_" + link);
                dialog.cancel();
            }
        });
    }

    /**
     * Tab 0 shows history; tab t shows creator t - 1, so tab 1 shows creator 0.
     */
    protected void showHeaderContent(final int tab) {
        if (tab == 0) {
            showHistoryStamps();
        } else {
            showCharacterStamps(tab - 1);
        }
    }

    /**
     * Recharges stars while away: time since the last visit plus the leftover from earlier partial
     * intervals is turned into whole stars, and the star count is capped at 5.
     */
    protected void updateEnergy() {
        long now = System.currentTimeMillis();

        int energy = AppPrefs.getInstance().getStarCount();
        // At a full count the leftover is discarded, so the next charge interval starts only after
        // a star is spent and this runs again.
        if (energy == 5) {
            AppPrefs.getInstance().setRechargeStart(0);
        }
        else {
            long lastEnergyTime = AppPrefs.getInstance().getLastEnergyTime();
            // Math.abs counts a clock that moved backwards as elapsed time instead of producing a
            // negative charge.
            long duration = Math.abs(now - lastEnergyTime);
            duration += AppPrefs.getInstance().getRechargeStart();
            // Example with interval T: 2 stars, 2.5T elapsed and 0 carried gives charge 2, so 4
            // stars and 0.5T carried; with 4.5T elapsed it would reach 6 and be capped at 5.
            int charge = (int)(duration / NotificationHelper.STAR_CHARGE_MS);
            if (energy + charge >= 5) {
                energy = 5;
                AppPrefs.getInstance().setRechargeStart(0);
            }
            else {
                energy += charge;
                AppPrefs.getInstance().setRechargeStart(duration % NotificationHelper.STAR_CHARGE_MS);
            }
            AppPrefs.getInstance().setStarCount(energy);
        }

        // Stored in every case, so the next call measures elapsed time only from this moment.
        AppPrefs.getInstance().setLastEnergyTime(now);

        showStars(energy);
    }

    /**
     * Syncs all 29 creator NEW badges with the flags kept in AppPrefs.
     */
    protected void updateHeaderNewVisibility() {
        for (int i=0; i<29; i++) {
            if (AppPrefs.getInstance().isNewStamp(i)) {
                setHeaderNewVisibility(i, View.VISIBLE);
            }
            else {
                setHeaderNewVisibility(i, View.GONE);
            }
        }
    }

    protected boolean isStampCollected(final int creator, final int stamp) {
        return StampManager.getInstance().isStamped(creator, stamp);
    }

    protected int getCurrentTab() {
        return AppPrefs.getInstance().getSavedTab();
    }

    /**
     * Decodes the stamp drawable at full size into a new Bitmap.
     */
    protected Bitmap loadStampBitmap(final int creator, final int stamp) {
        return BitmapFactory.decodeResource(getResources(), getStampResId(creator, stamp));
    }

    /**
     * creator and stamp index directly into StampManager.stampImages; values outside its bounds
     * throw ArrayIndexOutOfBoundsException.
     */
    protected int getStampResId(final int creator, final int stamp) {
        return StampManager.stampImages[creator][stamp];
    }

    protected int getStampResIdFor(final StampManager.Stamp stamp) {
        return StampManager.stampImages[stamp.creator][stamp.stamp];
    }

    protected void showFeedbackPrompt() {
        FeedbackPrompt prompt = new FeedbackPrompt();
        prompt.show(this);
    }

    /**
     * Routes a creator link: a package name under either of the two prefixes launches an installed
     * app or offers installation, a Twitter URL gets its own dialog, and anything else goes to the
     * store dialog.
     */
    protected void openStampLink(final String appLink) {

        if (appLink == null) {
            return;
        }

        if ((appLink.startsWith("org.garvivo")) || (appLink.startsWith("com.ninebonz"))) {
            // アプリならインストールする
            if (AppUtils.isAppInstalled(getApplicationContext(), appLink)) {
                // getLaunchIntentForPackage may return null for a package without a launcher
                // activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(appLink);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                Analytics.getInstance().trackEvent("native_stamp", "launch_app");
            } else {
                showInstallAppDialog(appLink);
            }
        }
        else if (appLink.startsWith("https://twitter.com")) {
            showTwitterAgreeDialog(appLink);
        }
        else {
            // 各スタンプ詳細へ飛ばす
            showStampStoreDialog(appLink);
        }
    }

    protected void openCompleteRate() {
        Intent intent = new Intent(BaseStampActivity.this, CompleteRateActivity.class);
        startActivity(intent);
    }

    /**
     * Redraws only when the tab changes: the old header is dimmed, the new one highlighted, the
     * grid refilled and the tab saved, in that order because getCurrentTab reads the saved value.
     */
    protected void selectTab(int tab) {
        if (tab != getCurrentTab()) {
            deselectHeader(getCurrentTab());
            selectHeader(tab);
            showHeaderContent(tab);
            saveCurrentTab(tab);
        }

        // Runs even when the tab did not change, so tapping a creator tab that shows NEW clears
        // both the badge and its stored flag (creator tab - 1).
        if (tab != 0) {
            View newImage = findViewById(newHeaderImageIds[tab]);
            if (newImage.getVisibility() == View.VISIBLE) {
                newImage.setVisibility(View.GONE);
                AppPrefs.getInstance().setNewStamp(tab - 1, false);
            }
        }
    }

    protected abstract void onHistoryStampClicked(int index);

    protected void openSettings() {
        Context context = getApplicationContext();
        Intent settingIntent = new Intent(context, SettingActivity.class);
        startActivity(settingIntent);
    }

    protected abstract void onStampClicked(int creator, int stamp);

    /**
     * Shows the first count stars; counts 0 to 4 fall through to hiding star5 below, counts of 5
     * or more show all five and return early, and negative counts change nothing.
     */
    protected void showStars(int count) {
        ImageView star1 = findViewById(R.id.ImageStar1);
        ImageView star2 = findViewById(R.id.ImageStar2);
        ImageView star3 = findViewById(R.id.ImageStar3);
        ImageView star4 = findViewById(R.id.ImageStar4);
        ImageView star5 = findViewById(R.id.ImageStar5);

        switch (count) {
            case 0: {
                star1.setVisibility(View.GONE);
                star2.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            }
            case 1: {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.GONE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            }
            case 2: {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.GONE);
                star4.setVisibility(View.GONE);
                break;
            }
            case 3: {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.GONE);
                break;
            }
            case 4: {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                star4.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                if (count >= 5) {
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        star5.setVisibility(View.GONE);
    }

    /**
     * index is a creator number and is shifted by one to skip the history entry, so creator 0 uses
     * the badge of tab 1.
     */
    protected void setHeaderNewVisibility(final int index, final int visibility) {
        findViewById(newHeaderImageIds[index + 1]).setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        // Every header is dimmed first so that exactly one, the saved tab, ends up highlighted.
        resetHeaders();
        selectHeader(getCurrentTab());
        // Runs before updateHeaderNewVisibility because it sets the NEW flags that the badges then
        // show.
        showEnableStampDialog();
        updateHeaderNewVisibility();
        showHeaderContent(getCurrentTab());
        updateEnergy();
        updateCompleteRate();

        super.onResume();
    }

    @Override
    protected void onStart() {
        Analytics.getInstance().trackScreen("activity", getClass().getSimpleName());
        super.onStart();
    }

    /**
     * Persisted in AppPrefs, which is also the only source of getCurrentTab.
     */
    protected void saveCurrentTab(int tab) {
        AppPrefs.getInstance().setSavedTab(tab);
    }

    protected void resetHeaders() {
        int count = headerUnderViewIds.length;
        for (int i = 0; i < count; i++) {
            deselectHeader(i);
        }
    }

    /**
     * Hides the underline and grays the icon; grayscaleFilter must already be built by
     * initHeaderViews.
     */
    protected void deselectHeader(int index) {
        findViewById(headerUnderViewIds[index]).setVisibility(View.INVISIBLE);
        ImageView headerImage = findViewById(headerImageIds[index]);
        headerImage.setColorFilter(grayscaleFilter);
    }

    /**
     * Shows the underline, puts the tab's image and title in the top area and removes the gray
     * filter.
     */
    protected void selectHeader(int index) {
        findViewById(headerUnderViewIds[index]).setVisibility(View.VISIBLE);
        iconImageView.setImageResource(headerDrawableIds[index]);
        titleTextView.setText(headerTitleIds[index]);
        ImageView headerImage = findViewById(headerImageIds[index]);
        headerImage.setColorFilter(null);
    }

    /**
     * Binds the 12 grid slots; each layout's tag holds its slot index, which the shared listener
     * reads back to decide what a tap means.
     */
    protected void initContentViews() {
        int count = contentLayoutIds.length;
        for (int i=0; i<count; i++) {
            View layout = findViewById(contentLayoutIds[i]);
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final int index = ((int)v.getTag());
                    final int currentTab = getCurrentTab();
                    // On the history tab every slot goes to onHistoryStampClicked; on a creator
                    // tab slot 11 opens the store link, slot 10 the app link, and slots 0 to 9 go
                    // to onStampClicked. For example, on tab 3 a tap on slot 11 opens
                    // StampManager.appLinks[2][1].
                    if (currentTab == 0) {
                        onHistoryStampClicked(index);
                    }
                    else {
                        if (index == (count - 1)) {
                            // ストア側
                            openStampLink(StampManager.appLinks[currentTab - 1][1]);
                        }
                        else if (index == (count - 2)) {
                            // アプリ側
                            openStampLink(StampManager.appLinks[currentTab - 1][0]);
                        }
                        else {
                            onStampClicked(currentTab - 1, index);
                        }
                    }
                }
            });
            contentImages[i] = findViewById(contentImageIds[i]);
            coverViews[i] = findViewById(coverViewIds[i]);
        }
    }

    /**
     * Binds the 30 header buttons with their tab index in the tag, builds the grayscale filter,
     * and sets up the game and settings buttons; it must run before any header is selected or
     * deselected.
     */
    protected void initHeaderViews() {
        ColorMatrix grayscale = new ColorMatrix();
        grayscale.setSaturation(0.0f);
        grayscaleFilter = new ColorMatrixColorFilter(grayscale);

        int count = headerLayoutIds.length;
        for (int i=0; i<count; i++) {
            final View layout = findViewById(headerLayoutIds[i]);
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int tab = (int)v.getTag();
                    selectTab(tab);
                }
            });
            final ImageView headerImage = findViewById(headerImageIds[i]);
            headerImage.setImageResource(headerDrawableIds[i]);
            headerImage.setColorFilter(grayscaleFilter);
        }

        iconImageView = findViewById(R.id.ImageIcon);
        titleTextView = findViewById(R.id.TextTitle);

        ImageButton button = findViewById(R.id.ButtonGame);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openGame(BaseStampActivity.this);
            }
        });

        // 設定画面
        final long now = System.currentTimeMillis();
        button = findViewById(R.id.ButtonSetting);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // NEWを消す
                ImageView newImageView = findViewById(R.id.ImageSettingNew);
                // Tapping while the badge shows hides it and restarts the timer from now, so it
                // can return five days later.
                if (newImageView.getVisibility() == View.VISIBLE) {
                    newImageView.setVisibility(View.GONE);
                    AppPrefs.getInstance().setSettingNewTime(System.currentTimeMillis());
                }
                openSettings();
            }
        });
        // Skipped on first launch; otherwise a stored time of 0 is replaced by now, and later the
        // badge shows once 5 days (432,000,000 ms, which fits in an int) have passed since the
        // stored time.
        if (!AppPrefs.getInstance().isFirstLaunch()) {
            long firstSetupTime = AppPrefs.getInstance().getSettingNewTime();
            if (firstSetupTime== 0) {
                AppPrefs.getInstance().setSettingNewTime(now);
            }
            else {
                long duration = Math.abs(now - firstSetupTime);
                findViewById(R.id.ImageSettingNew).setVisibility(((duration < 5 * 24 * 60 * 60 * 1000) ? View.GONE : View.VISIBLE));
            }
        }
    }

    protected void showAd() {
        AdBanner adBanner = new AdBanner();
        adBanner.load(this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd));
    }

    /**
     * Header views must be bound before content views, and both before onResume, which depends on
     * the fields set here.
     */
    protected void initViews() {
        initHeaderViews();
        initContentViews();
    }

    protected void showAppPromo() {
        AppPromo.show(this);
    }
}
