// Small working replacement for haibin CalendarView (not served here): draws one month as a grid
// under weekday initials, fills a circle behind each date given to setSchemeDate, and moves a
// month back or forward on request, telling the month-change listener.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    private static final int ROWS = 7; // weekday initials + up to 6 weeks

    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final Map<String, Calendar> schemes = new HashMap<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
    private OnMonthChangeListener onMonthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        markPaint.setColor(Color.rgb(76, 175, 80));
    }

    /** The listener hears of the month shown now, then of each move. */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
        notifyMonth();
    }

    public void setSchemeDate(Map<String, Calendar> mSchemeDates) {
        schemes.clear();
        schemes.putAll(mSchemeDates);
        invalidate();
    }

    /**
     * The smoothScroll flag is ignored here and in scrollToNext, so the month switches at once,
     * whereas haibin CalendarView animates the change when the flag is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    private void moveMonth(int by) {
        shown.add(java.util.Calendar.MONTH, by);
        invalidate();
        notifyMonth();
    }

    private void notifyMonth() {
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shown.get(java.util.Calendar.YEAR),
                    shown.get(java.util.Calendar.MONTH) + 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(ROWS * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        int firstDayOfWeek = shown.getFirstDayOfWeek();

        textPaint.setColor(Color.GRAY);
        textPaint.setTypeface(Typeface.DEFAULT);
        for (int column = 0; column < 7; column++) {
            int dayOfWeek = (firstDayOfWeek - 1 + column) % 7 + 1;
            canvas.drawText(weekdays[dayOfWeek].substring(0, Math.min(2, weekdays[dayOfWeek].length())),
                    (column + 0.5f) * cellWidth, cellHeight / 2 - textOffset, textPaint);
        }

        int year = shown.get(java.util.Calendar.YEAR);
        int month = shown.get(java.util.Calendar.MONTH) + 1;
        int lead = (shown.get(java.util.Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        boolean thisMonth = today.get(java.util.Calendar.YEAR) == year
                && today.get(java.util.Calendar.MONTH) + 1 == month;
        for (int day = 1; day <= days; day++) {
            int cell = lead + day - 1;
            float x = (cell % 7 + 0.5f) * cellWidth;
            float y = (cell / 7 + 1.5f) * cellHeight;
            boolean marked = schemes.containsKey(Calendar.key(year, month, day));
            if (marked) canvas.drawCircle(x, y, radius, markPaint);
            textPaint.setColor(marked ? Color.WHITE : Color.DKGRAY);
            boolean isToday = thisMonth && today.get(java.util.Calendar.DAY_OF_MONTH) == day;
            textPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(day), x, y - textOffset, textPaint);
        }
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
