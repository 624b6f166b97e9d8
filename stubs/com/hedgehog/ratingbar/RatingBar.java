// Small working replacement for hedgehog RatingBar (not served here): five star glyphs in a row;
// tapping the n-th one sets the rating to n and tells the listener.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingBar extends LinearLayout {
    private static final int NUM_STARS = 5;

    private float rating;
    private OnRatingChangeListener onRatingChangeListener;

    /**
     * The layout attributes of the hedgehog bar, such as star count, star images and whether it
     * can be clicked, are ignored in this stub, which always draws five text stars.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 1; i <= NUM_STARS; i++) {
            TextView starView = new TextView(context);
            starView.setText("\u2605");
            starView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            starView.setPadding(8, 0, 8, 0);
            final int value = i;
            starView.setOnClickListener(v -> {
                setStar(value);
                if (onRatingChangeListener != null) onRatingChangeListener.onRatingChange(rating);
            });
            addView(starView);
        }
        setStar(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    private void setStar(float rating) {
        this.rating = rating;
        for (int i = 0; i < NUM_STARS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? Color.rgb(255, 179, 0) : Color.LTGRAY);
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }
}
