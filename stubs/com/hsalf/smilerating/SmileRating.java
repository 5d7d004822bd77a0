// Stand-in for the SmileRating view library (not served here): five circles across the view; a
// tap picks level 1 to 5 by column and reports it to the OnRatingSelectedListener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws five circles, filling the chosen one; a finger lift maps x to level 1 to 5 (width 500, x
 * 260 gives 3), redraws and reports it, flagged if repeated.
 */
public class SmileRating extends View {

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private final Paint idle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chosen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingSelectedListener listener;
    // 0 until a level is chosen
    private int level;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        idle.setColor(Color.LTGRAY);
        chosen.setColor(Color.rgb(255, 193, 7));
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float column = getWidth() / 5f;
        float radius = Math.min(column, getHeight()) * 0.4f;
        for (int i = 1; i <= 5; i++) {
            canvas.drawCircle(column * (i - 0.5f), getHeight() / 2f, radius, i == level ? chosen : idle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (getWidth() <= 0) {
            return true;
        }
        int picked = Math.max(1, Math.min(5, 1 + (int) (event.getX() * 5 / getWidth())));
        boolean reselected = picked == level;
        level = picked;
        invalidate();
        performClick();
        if (listener != null) {
            listener.onRatingSelected(picked, reselected);
        }
        return true;
    }
}
