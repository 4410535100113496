package cn.lansatec.libproject.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the LansaTec liveness engine's camera preview. The camera is a device: this view
 * shows the round preview mask the screen gives it and no picture.
 */
public class CwCameraView extends View {
    private int facing = 1;

    public CwCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 back camera, 1 front camera. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void roundPreview(int maskDrawableRes, int colorRes, Object unused) {
        setBackgroundResource(maskDrawableRes);
    }
}
