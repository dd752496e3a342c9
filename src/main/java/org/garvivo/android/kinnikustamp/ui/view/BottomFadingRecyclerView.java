/*
 * A RecyclerView, built from layout attributes, that reports zero top fading edge strength, so any
 * fade is drawn at the bottom alone.
 */
package org.garvivo.android.kinnikustamp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Only the bottom edge fades
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }
}
