package cn.lansatec.libproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for the LansaTec liveness engine's round mask: a ring in the given colour around the
 * preview with the current tip written over it; a running animation (0 prepare, 1 action, 2
 * check) draws the ring in the accent colour.
 */
public class RoundMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipsMessage = "";
    private int roundColor = Color.WHITE;
    private int animMode = -1;

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipsMessage(String message) {
        tipsMessage = message == null ? "" : message;
        invalidate();
    }

    public void setRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void startAnim(int mode) {
        animMode = mode;
        invalidate();
    }

    public void stopAnim() {
        animMode = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(animMode >= 0 ? Color.rgb(45, 111, 214) : roundColor);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(220, 50, 50));
        paint.setTextSize(stroke * 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(tipsMessage, getWidth() / 2f, getHeight() - stroke * 3, paint);
    }
}
