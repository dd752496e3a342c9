/*
 * Shows the stamp sheet as a secondary screen that hands gacha draws back to MainActivity. Tapping
 * a collected stamp or a history entry opens the detail view. An uncollected stamp opens a
 * locked-stamp dialog whose gacha button, like the screen's own button, starts MainActivity with
 * the try-now action and finishes this screen. Pressing Back and opening settings also finish it.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.i.Analytics;
import org.garvivo.android.kinnikustamp.i.CustomDialog;
import org.garvivo.android.kinnikustamp.i.DialogHelper;

public class SelectStampActivity extends BaseStampActivity {
    /**
     * The exit animation is set right after finish so it applies to this close.
     */
    private void closeWithTransition() {
        finish();
        overridePendingTransition(R.anim.anim_activity_exit, 0);
    }

    /**
     * Same locked-stamp dialog and tag-based paging as on the main screen, except that the gacha
     * button does not draw here. It closes the dialog, starts MainActivity with the try-now
     * action, which draws after a 700 ms delay, and finishes this screen.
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
                dialog.cancel();
                openMainForGacha();
                finish();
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
        // indexOf gives -1 when selId is not among the uncollected stamps. Both arrows follow one
        // rule: left needs an index above 0, right needs an index below count - 1.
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
                // The position lives in the icon tag, so each tap reads it, steps by one, writes
                // it back and recomputes both arrows.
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

        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showView(view);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Analytics.getInstance().logDialogEvent("dialog", "can_not_use_stamp");
    }


    /**
     * MainActivity's handleLaunchIntent recognises this action string and runs tryGacha after 700
     * ms, so the literal must match the one checked there.
     */
    private void openMainForGacha() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("action_launch_from_gacha_try_now");
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed, and it closes the screen with the exit animation.
        // The matching key-up and all other keys go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    closeWithTransition();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onHistoryStampClicked(int index) {
        // Matches the main screen's history handling but passes true as the last argument of
        // showStampDetail.
        if(StampManager.getInstance().getHistoryAt(index) != null) {
            NotificationHelper.showStampDetail(this, StampManager.getInstance().getHistory(), index, true);
        }
    }

    @Override
    protected void openSettings() {
        // Finishes after the base class opens settings, so this screen does not stay behind it.
        super.openSettings();
        finish();
    }

    @Override
    protected void onStampClicked(int selSeries, int selId) {
        // A collected stamp opens the detail view positioned within its series' collected list;
        // any other stamp opens the locked dialog.
        if(isStampCollected(selSeries, selId)) {
            List<StampManager.Stamp> stampedList = StampManager.getInstance().getStampedInRow(selSeries);
            int index = StampManager.indexOfStamp(stampedList, selSeries, selId);
            NotificationHelper.showStampDetail(this, stampedList, index, true);
        } else {
            showCannotUseStampDialog(selSeries, selId);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the main screen, there is no theme or status-bar setup and no launch-intent
        // handling here.
        super.onCreate(savedInstanceState);
        initViews();
        showAd();
        showAppPromo();
        showFeedbackPrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_select_stamp);
        super.initViews();
        // The gacha button never spends a star on this screen; it passes the draw to MainActivity
        // and closes.
        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainForGacha();
                finish();
            }
        });
    }


}
