package cn.obdavio.sdk.wiiauth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The auth-code box; underlined in the highlight colour while the keyboard types into it.
 */
public class RzmEditText extends EditText {
    public boolean highlighted;
    private final Paint linePaint = new Paint();

    public RzmEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4f);
    }

    public void clearHighlight() {
        highlighted = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(highlighted ? Color.parseColor("#1E6FD9") : Color.parseColor("#CCCCCC"));
        canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, linePaint);
    }
}
