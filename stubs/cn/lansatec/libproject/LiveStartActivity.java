package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;

/**
 * Stand-in for the LansaTec liveness engine's camera screen: it takes the portrait with the phone's
 * camera app and hands it on as the run's best face (JPEG); no photo, or backing out, cancels the
 * run (711). It checks no licence: the SDK's licence step before it (getlicense) guards the run.
 */
public class LiveStartActivity extends Activity {
    public static final int CODE_CANCEL = 711;
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        FrontDetectCallback callback = callback();
        if (photo == null) {
            if (callback != null) callback.onLivenessCancel(CODE_CANCEL);
        } else if (callback != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            callback.onLivenessSuccess(new LiveInfo(jpeg.toByteArray(), null));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        FrontDetectCallback callback = callback();
        if (callback != null) callback.onLivenessCancel(CODE_CANCEL);
        super.onBackPressed();
    }

    private static FrontDetectCallback callback() {
        CwLiveConfig config = Builder.getCwLiveConfig();
        return config != null ? config.getFrontDetectCallback() : null;
    }
}
