/*
 * Keeps the scan-submit photo list and the files behind it. Camera output and album copies both go
 * to fresh random .jpg paths under the app's pictures directory, or its internal files directory
 * if that is unavailable. The same list object goes to the view after each change. Submitting
 * reads each file fully into memory, Base64-encodes it and posts uid with the encoded list as one
 * JSON body; the reply either confirms and leaves or shows a failure dialog.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.imps;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean.PhotoBean;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.define.ICtrlScanSubmit;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.define.IViewScanSubmit;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.FileUtil;
import com.app.baseframework.util.JsonUtil;
import com.example.servyouappzhuhai.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 扫描图片提交：启动参数 uid 为扫码得到的待收图片的业务编号。拍照（2305，相机写入 createUidPath 给出的文件）或
 * 从相册选取（2306，复制为这样的文件）的图片排成列表，可删除；提交时图片以 Base64 随 uid 上传，成功后关闭界面。
 */
public class CtrlScanSubmitImps implements ICtrlScanSubmit, INetResultListener {

    /**
     * Request codes the view must use for the camera and the album; iActivityResult ignores any
     * other.
     */
    static final int REQUEST_CAMERA = 2305;
    static final int REQUEST_ALBUM = 2306;

    private final IViewScanSubmit mView;
    private final List<PhotoBean> photos = new ArrayList<>();
    /**
     * Empty rather than null when no uid extra was given, so the body always carries a string.
     */
    private String uid = "";
    /** the file the camera was last asked to write */
    private String cameraPath;

    public CtrlScanSubmitImps(IViewScanSubmit view) {
        this.mView = view;
    }

    @Override
    public void parserExtra(Intent intent) {
        String value = intent == null ? null : intent.getStringExtra("uid");
        uid = value == null ? "" : value;
        // The grid is shown at once, even before any photo exists.
        mView.iShowGridView(photos);
    }

    @Override
    public String createUidPath() {
        File dir = BaseApplication.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only builds the path, for example pictures/scansubmit/random-uuid.jpg, and records it in
        // cameraPath; no file or folder is created here.
        cameraPath = new File(dir == null ? BaseApplication.app.getFilesDir() : dir,
                "scansubmit" + File.separator + UUID.randomUUID() + ".jpg").getAbsolutePath();
        return cameraPath;
    }

    @Override
    public void iActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A camera result counts only if a path was recorded and that file has data. File.length
        // is 0 for a missing or empty file, so such a result is skipped.
        if (requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).length() > 0) {
            photos.add(new PhotoBean(cameraPath));
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            // This also overwrites cameraPath with the copy's path.
            String path = createUidPath();
            try (InputStream in = BaseApplication.app.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(FileUtil.getFile(path))) {
                copy(in, out);
            } catch (IOException | RuntimeException e) {
                mView.iErrorPrompt("图片寻找失败");
                return;
            }
            photos.add(new PhotoBean(path));
        } else {
            return;
        }
        mView.iShowGridView(photos);
    }

    @Override
    public void deletePhoto(PhotoBean bean) {
        // remove matches by instance. The file is deleted whether or not remove found the bean.
        photos.remove(bean);
        new File(bean.path).delete();
        mView.iShowGridView(photos);
    }

    @Override
    public void sumbitPhotos() {
        if (photos.isEmpty()) {
            mView.iErrorPrompt(R.string.scan_submit_no_photo);
            return;
        }
        List<String> images = new ArrayList<>();
        for (PhotoBean bean : photos) {
            // Every photo is read before anything is sent. One unreadable file stops the whole
            // submit before the progress is shown.
            try (InputStream in = new FileInputStream(bean.path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                // NO_WRAP keeps each encoding free of line breaks inside the JSON string.
                images.add(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                mView.showFailureDialog("图片读取失败");
                return;
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uid", uid);
        body.put("photos", images);
        mView.iShowProgress(true);
        NetMethods.requestScanSubmit("SCAN_SUBMIT", JsonUtil.getJsonStringByGson(body), this);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1; the callers' try-with-resources closes
        // both streams.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        mView.iShowProgress(false);
        // The result is cast to NetCertBase, so this request must deliver that type rather than
        // raw text.
        NetCertBase reply = (NetCertBase) netResponse.getResult();
        if (reply.isSuccess()) {
            mView.iErrorPrompt(R.string.scan_submit_success);
            mView.iSwitchToFronPage();
        } else {
            mView.showFailureDialog(reply.message);
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        mView.iShowProgress(false);
        mView.showFailureDialog(NetMessage.getMessage(exception.getMsgCode()));
    }
}
