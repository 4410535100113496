package cn.lansatec.libproject.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the LansaTec liveness engine: a click listener that lets through one click a second.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private long lastClick = -MIN_INTERVAL;

    public abstract void onNoDoubleClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onNoDoubleClick(view);
        }
    }
}
