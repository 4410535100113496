package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.lansatec.libproject.live.CwBaseLiveFragment;

/**
 * Stand-in for the LansaTec liveness engine's result page: says whether the run passed (status
 * 618) or failed, with its status; back closes it.
 */
public class LiveResultActivity extends Activity {
    public static final String EXTRA_STATUS = "status";

    public static void start2LiveFrontResultActivity(Activity activity, int status, boolean frontHack) {
        activity.startActivity(new Intent(activity, LiveResultActivity.class).putExtra(EXTRA_STATUS, status));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int status = getIntent().getIntExtra(EXTRA_STATUS, 0);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setTextColor(Color.BLACK);
        text.setText(status == CwBaseLiveFragment.STATUS_SUCCESS ? "检测成功" : "检测失败（" + status + "）");
        setContentView(text);
    }
}
