package cn.com.talvonia.servyouzhuhai.activity.certification.zhima.imgpicker.imps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks the photo of the identity document after a CTID real-name binding by SMS (startBySms): opens the
 * system image picker and returns RESULT_OK with the picked image's uri (extra "uri") and the document data it
 * was started with, or RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    public static void startBySms(Activity activity, String zjhm, String zjlx, String certToken, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("zjhm", zjhm);
        intent.putExtra("zjlx", zjlx);
        intent.putExtra("certToken", certToken);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent(getIntent());
            result.putExtra("uri", data.getData().toString());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
