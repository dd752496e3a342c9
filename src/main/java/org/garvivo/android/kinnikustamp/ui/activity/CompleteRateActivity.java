/*
 * Shows collection progress as a completion rate cut to one decimal, the stamped count, and a
 * tappable grid of the stamped list. The grid starts with one column, and a global layout listener
 * resets the column count to how many stamp-sized cells fit the list width. Creation also shows
 * the DialogHelper dialog and saves the current progress percent to AppPrefs.
 */
package org.garvivo.android.kinnikustamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampManager;
import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.DialogHelper;

public class CompleteRateActivity extends Activity {

    /**
     * Caches the one image view each grid cell needs.
     */
    private class StampViewHolder extends RecyclerView.ViewHolder {
        final ImageView stampImage;

        StampViewHolder(View itemView) {
            super(itemView);
            stampImage = itemView.findViewById(R.id.image_stamp);
        }
    }

    private class StampAdapter extends RecyclerView.Adapter<StampViewHolder> {
        @Override
        public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.stamp_image_item, parent, false);
            return new StampViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StampViewHolder holder, int position) {
            StampManager.Stamp stamp = stamps.get(position);
            // Picks the drawable from the shared image table by creator row and stamp column.
            holder.stampImage.setImageResource(StampManager.stampImages[stamp.creator][stamp.stamp]);
            // Keeping the position in the tag lets the listener read the bound cell's position at
            // click time, and a reused holder carries its new position.
            holder.stampImage.setTag(position);
            holder.stampImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    // Passes the full stamped list with the tapped index rather than the single
                    // stamp.
                    NotificationHelper.showStampDetail(CompleteRateActivity.this, stamps, tag, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stamps.size();
        }
    }

    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    private List<StampManager.Stamp> stamps;
    /**
     * Starts at 0, so the first layout pass always differs and applies a measured count.
     */
    private int spanCount;

    private void initAd() {
        DialogHelper helper = new DialogHelper(this);
        helper.show();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Integer division drops the remainder, so a 1080 px wide list with 250 px stamps gets
            // 4 columns and leaves 80 px unused.
            int newSpanCount = stickerList.getWidth() / stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.stamp_image_size);
            updateSpanCount(newSpanCount);
        }
    };

    private void updateSpanCount(int newSpanCount) {
        // The listener fires on every layout pass, and an unchanged count returns here without
        // touching the layout manager.
        if (spanCount == newSpanCount) {
            return;
        }

        layoutManager.setSpanCount(newSpanCount);
        spanCount = newSpanCount;
    }

    private void initViews() {
        setContentView(R.layout.activity_complete_rate);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 小数点第一位を出す
        double rate = Math.floor(StampManager.getInstance().getProgressRatio() * 10.0F);

        // Multiplying by ten and flooring before dividing back truncates to one decimal, never
        // rounding up: 37.46 becomes 374.6, then 374, then 37.4.
        Spanned rateString = Html.fromHtml(getString(R.string.complete_rate_complete_float_activity, (float)(rate/ 10.0)));
        TextView text = findViewById(R.id.TextCompleteRate);
        text.setText(rateString);

        // Formats the stamped count against a fixed total of 290.
        String availableString = getString(R.string.available_stamp, StampManager.getInstance().getStampedCount(), 290);
        TextView availableText = findViewById(R.id.TextAvailableStamp);
        availableText.setText(availableString);

        stamps = StampManager.getInstance().getStampedList();

        // One column is a placeholder until the listener measures the list width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        stickerList.setAdapter(new StampAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built and the dialog shown before super.onCreate runs, and the status bar
        // color is set after it.
        initViews();
        initAd();

        AppPrefs.getInstance().setProgressPercent(StampManager.getInstance().getProgressPercent());

        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
    }
}
