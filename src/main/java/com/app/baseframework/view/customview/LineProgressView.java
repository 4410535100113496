/*
 * Draws a filled bar whose width follows the progress value and hides the view once progress
 * reaches 100; setColor and setProgress both repaint.
 */
package com.app.baseframework.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line across the top of a page that fills with the load progress (0-100) and hides itself
 * when the load completes.
 */
public class LineProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LineProgressView(Context context) {
        this(context, null);
    }

    public LineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1F6FD1);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0 to 100: setProgress(150) stores 100 and hides the view, setProgress(-5)
        // stores 0 and shows it.
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On a 400 px wide view, progress 25 fills 0 to 100 px; the 100f keeps the division in
        // floating point.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
