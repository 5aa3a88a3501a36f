package com.talviren.sleepuilib.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Month calendar: a row of week-day names (Sunday first), then one cell per day of the month.
 * A day with a score (scores keyed "yyyy-MM-dd") gets a disc in the score's colour with the score
 * under the day number. Tapping a day reports it through OnCellClickListener.clickDate; showing
 * another month reports it through changeDate.
 */
public class CalendarCard extends View {

    private static final int COLUMNS = 7;

    /** Disc colours by score: up to 40, up to 60, below 80, 80 and up (as the Histogram bars). */
    private final int[] scoreColors = {0xffc07579, 0xffc07579, 0xffdba660, 0xffaac082};
    private int weekLabelColor = 0x88ffffff;
    private int dayLabelColor = 0xffcccccc;
    private int scoreTextColor = 0xffffffff;
    private int todayColor = 0xffffffff;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int year;
    /** 1..12 */
    private int month;
    /** Column of day 1, 0 = Sunday. */
    private int firstColumn;
    private int monthDays;
    private int rows;

    private HashMap<String, Integer> scores;
    private OnCellClickListener cellClickListener;
    private String[] weekLabels = new String[COLUMNS];

    private int downDay = -1;

    public CalendarCard(Context context) {
        super(context);
        init();
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < COLUMNS; i++) {
            weekLabels[i] = shortWeekdays[Calendar.SUNDAY + i];
        }
        Calendar today = Calendar.getInstance();
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        void changeDate(CustomDate date);
    }

    public void setCellClickListener(OnCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    public HashMap<String, Integer> getScores() {
        return scores;
    }

    public void setScores(HashMap<String, Integer> scores) {
        this.scores = scores;
        invalidate();
    }

    /**
     * Shows the month of the given date.
     *
     * @param month 1..12
     */
    public void setDate(int year, int month, int day) {
        boolean changed = year != this.year || month != this.month;
        showMonth(year, month);
        requestLayout();
        invalidate();
        if (changed && cellClickListener != null) {
            cellClickListener.changeDate(new CustomDate(year, month, day));
        }
    }

    private void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        rows = (firstColumn + monthDays + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = dip2px(300);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // square day cells under a header half a cell high
            float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
            int wanted = (int) (cell / 2 + cell * rows) + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
    }

    private float headerHeight() {
        return cellHeight() / 2;
    }

    private float cellHeight() {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // the header counts as half a row
        return h / (rows + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = cellWidth();
        float ch = cellHeight();
        float header = headerHeight();
        float left = getPaddingLeft();
        float top = getPaddingTop();

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setColor(weekLabelColor);
        mPaint.setTextSize(Math.min(cw, header) / 2.5f);
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(weekLabels[i], left + cw * i + cw / 2,
                    top + header / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }

        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month;
        float radius = Math.min(cw, ch) * 0.42f;
        float dayTextSize = Math.min(cw, ch) / 3.5f;
        float scoreTextSize = Math.min(cw, ch) / 5f;

        for (int d = 1; d <= monthDays; d++) {
            int index = firstColumn + d - 1;
            float cx = left + cw * (index % COLUMNS) + cw / 2;
            float cy = top + header + ch * (index / COLUMNS) + ch / 2;

            Integer score = scores == null ? null : scores.get(dateKey(d));
            if (score != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(scoreColor(score));
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            if (thisMonth && today.get(Calendar.DAY_OF_MONTH) == d) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dip2px(1));
                mPaint.setColor(todayColor);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);

            mPaint.setTextSize(dayTextSize);
            if (score != null) {
                mPaint.setColor(scoreTextColor);
                // day number above the centre, score below it
                canvas.drawText(String.valueOf(d), cx, cy - mPaint.descent(), mPaint);
                mPaint.setTextSize(scoreTextSize);
                canvas.drawText(String.valueOf(score), cx, cy - mPaint.ascent(), mPaint);
            } else {
                mPaint.setColor(dayLabelColor);
                canvas.drawText(String.valueOf(d), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }
    }

    private int scoreColor(int score) {
        if (score <= 40) {
            return scoreColors[0];
        } else if (score <= 60) {
            return scoreColors[1];
        } else if (score < 80) {
            return scoreColors[2];
        }
        return scoreColors[3];
    }

    private String dateKey(int d) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, d);
    }

    /**
     * The day of the month under the point, or -1 outside the day cells.
     */
    private int dayAt(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        float gx = x - getPaddingLeft();
        float gy = y - getPaddingTop() - headerHeight();
        if (cw <= 0 || ch <= 0 || gx < 0 || gy < 0 || gx >= cw * COLUMNS) {
            return -1;
        }
        int index = (int) (gy / ch) * COLUMNS + (int) (gx / cw);
        int d = index - firstColumn + 1;
        return d >= 1 && d <= monthDays ? d : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downDay = dayAt(event.getX(), event.getY());
                return downDay != -1;
            case MotionEvent.ACTION_UP:
                int upDay = dayAt(event.getX(), event.getY());
                if (upDay != -1 && upDay == downDay) {
                    performClick();
                    if (cellClickListener != null) {
                        cellClickListener.clickDate(new CustomDate(year, month, upDay));
                    }
                }
                downDay = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downDay = -1;
                return true;
            default:
                return downDay != -1;
        }
    }
}
