package cn.obdavio.sdk.wiiauth.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The flow's steps across the top; state 10 marks the current step, 11 the others.
 */
public class TitleBar extends LinearLayout {
    public static final int STATE_CURRENT = 10;
    private final TextView[] steps = new TextView[3];

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new TextView(context);
            steps[i].setGravity(Gravity.CENTER);
            steps[i].setPadding(8, 16, 8, 16);
            steps[i].setVisibility(GONE);
            addView(steps[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setStepTitles(String first, String second, String third) {
        String[] titles = {first, second, third};
        for (int i = 0; i < steps.length; i++) {
            steps[i].setText(titles[i]);
            steps[i].setVisibility(VISIBLE);
        }
    }

    public void setStepTitles(int first, int second) {
        steps[0].setText(first);
        steps[1].setText(second);
        steps[0].setVisibility(VISIBLE);
        steps[1].setVisibility(VISIBLE);
        steps[2].setVisibility(GONE);
    }

    public void setTitles(int first, int second) {
        setStepTitles(first, second);
    }

    public void setLabels(int first, int second) {
        setStepTitles(first, second);
    }

    public void setStepStates(int... states) {
        for (int i = 0; i < states.length && i < steps.length; i++) {
            boolean current = states[i] == STATE_CURRENT;
            steps[i].setTextColor(current ? Color.parseColor("#1E6FD9") : Color.parseColor("#888888"));
            steps[i].setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setState(int first, int second) {
        setStepStates(first, second);
    }

    public void setStates(int first, int second) {
        setStepStates(first, second);
    }
}
