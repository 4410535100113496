package cn.com.talvonia.servyouzhuhai.activity.certification.zhima.imgpicker.imps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.view.toast.ToastTools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picks the photo of the identity document after a CTID real-name binding by SMS (startBySms): opens the
 * system image picker and uploads the picked image with the document data it was started with; returns
 * RESULT_OK with the picked image's uri (extra "uri") once the server kept it, or RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity implements INetResultListener {

    private static final int REQUEST_PICK = 1;

    private Uri picked;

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
            picked = data.getData();
            try (InputStream in = getContentResolver().openInputStream(picked)) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    image.write(chunk, 0, n);
                }
                NetMethods.doUploadCertImage("UPLOAD_CERT_IMAGE", getIntent().getStringExtra("zjhm"),
                        getIntent().getStringExtra("zjlx"), getIntent().getStringExtra("certToken"),
                        Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP), this);
                return;
            } catch (Exception e) {
                ToastTools.showToast("无法读取所选图片");
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(netResponse.getResult()));
        } catch (Exception e) {
            iResultFailure(new NetException(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR), NetMessage.CODE_PARSE_ERROR), tag);
            return;
        }
        if (json.optBoolean("success")) {
            Intent result = new Intent(getIntent());
            result.putExtra("uri", picked.toString());
            setResult(RESULT_OK, result);
        } else {
            ToastTools.showToast(StringUtil.isEmpty(json.optString("message")) ? "服务异常，请稍后再试" : json.optString("message"));
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        ToastTools.showToast(NetMessage.getMessage(exception.getMsgCode()));
        setResult(RESULT_CANCELED);
        finish();
    }
}
