/*
 * Opens the back camera when the preview surface is created and tries to decode a QR code from
 * every preview frame with ScanResultManager.decode. A picture picked from the album comes back
 * through onActivityResult and goes to the same decoder as a bitmap. Whichever path succeeds first
 * calls onScanned, which stops frame delivery, sets the text as RESULT_OK and finishes the screen.
 * The surface callbacks bound the camera's lifetime: it is opened in surfaceCreated and released
 * in surfaceDestroyed.
 */
package cn.com.talvonia.servyouzhuhai.comon.scanmanager;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.util.BitmapUtil;
import com.example.servyouappzhuhai.R;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;

/**
 * 扫一扫界面：相机预览的每一帧识别二维码，识别到后把内容（extra SCAN_RESULT）交回启动它的界面；
 * 启动时 showAlbum 为 true 时标题栏右侧可从相册选一张图片识别。
 */
@ActivityFinder(R.layout.activity_scan)
public class ScanActivity extends TaxBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The request code for the album picker, checked again in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 0x5D;
    private static final String MENU_ALBUM = "album";

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowCenterTitle(R.string.title_scan);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, MENU_CLOSE);
        if (getIntent().getBooleanExtra("showAlbum", false)) {
            onShowTitleButton(R.string.scan_album, TitleDirect.RIGHT, TitleType.TEXT, MENU_ALBUM);
        }
        ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder().addCallback(this);
    }

    @Override
    public void onMenuClick(String menuName) {
        // The base class sees every menu click first, and only the album button is handled here.
        super.onMenuClick(menuName);
        if (MENU_ALBUM.equals(menuName)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none; a null
            // then throws on the next call and ends in the failure dialog.
            camera = Camera.open();
            // Only the on-screen preview is rotated for portrait, and the frames passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // From here on every preview frame is delivered to onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure to open or start the camera ends here, but the album button still works
            // when it is offered.
            iShowDialog(getString(R.string.scan_camera_failure));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets onScanned tell that no camera is held.
            camera = null;
        }
    }

    /**
     * A preview frame (NV21: its first width x height bytes are the luminance); a frame without a code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame, and data must hold at least width x height bytes for
        // the luminance source.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop covers the whole frame (left 0, top 0, full width and height), and false
            // means the image is not mirrored.
            onScanned(ScanResultManager.decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)));
        } catch (ReaderException e) {
            // no code in this frame: the next one is tried
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored, and the live scan goes on.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            try {
                // Any failure, from loading the picked image to finding no code, shows the no-code
                // dialog.
                onScanned(ScanResultManager.decode(BitmapUtil.getBitmap(this, String.valueOf(data.getData()))));
            } catch (Exception e) {
                iShowDialog(getString(R.string.scan_no_qr_code));
            }
        }
    }

    private void onScanned(String text) {
        // Cleared first, so no later frame can decode and call onScanned again before the screen
        // finishes.
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        // The caller reads this extra in ScanResultManager.onScanResult.
        setResult(RESULT_OK, new Intent().putExtra(ScanResultManager.SCAN_RESULT, text));
        finish();
    }
}
