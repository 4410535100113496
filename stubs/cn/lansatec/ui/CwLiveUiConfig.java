package cn.lansatec.ui;

import android.graphics.Color;

/**
 * Stand-in for the LansaTec liveness UI kit's look of the liveness screen (what the engine's
 * config hands out as its UI config): colours, and text sizes in sp.
 */
public class CwLiveUiConfig {
    public int liveBackgroundColor = Color.WHITE;
    public boolean showActionbar = true;
    public float actionTipsTextSize = 20;
    public int actionTipsTextColor = Color.rgb(51, 51, 51);
    public int timeoutTextMarginBottom = 40;
    public int timeoutTextBigColor = Color.rgb(220, 50, 50);
    public float timeoutBigTextSize = 22;
    public int timeoutTextNormalColor = Color.rgb(102, 102, 102);
    public float timeoutNormalTextSize = 16;
}
