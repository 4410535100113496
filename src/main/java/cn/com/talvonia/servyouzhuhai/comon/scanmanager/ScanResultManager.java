package cn.com.talvonia.servyouzhuhai.comon.scanmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

/**
 * 扫一扫：启动扫码（首页"扫一扫"），并处理识别出的二维码内容（网址打开网页，其余内容提示出来）。
 */
public class ScanResultManager {

    private static final int REQUEST_SCAN = 0x5C;

    private static ScanResultManager instance;

    public static synchronized ScanResultManager getInstance() {
        if (instance == null) {
            instance = new ScanResultManager();
        }
        return instance;
    }

    /**
     * Starts the device's QR scanner (the ZXing scan intent); showAlbum lets it offer the photo album.
     */
    public void onStartScan(Activity activity, boolean showAlbum, String scanType, String from) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_FORMATS", "QR_CODE");
        intent.putExtra("showAlbum", showAlbum);
        intent.putExtra("scanType", scanType);
        intent.putExtra("from", from);
        try {
            activity.startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            new TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_CONFIRM).setContent("未找到可用的扫码程序").show();
        }
    }

    public void checkContent(Context context, String content) {
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            Bundle bundle = new Bundle();
            bundle.putString("url", content);
            bundle.putBoolean("isAutoFillTitle", true);
            Intent intent = new Intent(context, TaxWebActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_CONFIRM).setContent(content).show();
        }
    }
}
