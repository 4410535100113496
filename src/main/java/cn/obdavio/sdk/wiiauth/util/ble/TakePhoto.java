/*
 * Drives photo capture for face recognition. openCamera asks for camera permission or starts the
 * capture intent, and onActivityResult takes the returned bitmap. RecognizeTask processes that
 * bitmap while SafetyChecker's check runs in parallel on a private pool, and the outcome is posted
 * to the main thread through one of three runnables. The runnables read context and callback from
 * this object; release removes pending posts and clears both fields, which the error and result
 * runnables check before acting.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.util.ImageUtil;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.WiiAuthException;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class TakePhoto {
    /**
     * Each photo uses three pool threads at once: the coordinating runnable plus the two tasks it
     * submits. A submission from the coordinator while all 10 threads are busy is rejected and
     * reported through onError.
     */
    private final ExecutorService executor;
    private final Handler mainHandler;
    Context context;
    PhotoCallback callback;

    public interface PhotoCallback {
        void onRecognized(String base64);
        void onError(String errorMsg);
    }

    public TakePhoto(Context context, PhotoCallback callback) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        executor = new ThreadPoolExecutor(
                1,
                10,
                0L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue(),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public final Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "TakePhoto #" + counter.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 拍照
     */
    public final void openCamera() {
        // Without a context there is no activity to launch from, so the callback gets the generic
        // error instead.
        if (context == null) {
            if (callback != null) {
                callback.onError("数据解析错误，请联系相关技术人员");
            }
            return;
        }
        // Without the camera the user is asked first; the screen's checkPermissionsAndStart opens it
        // again with the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 10012);
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = ImageUtil.createCaptureUri(context);
        camera.putExtra("android.intent.extras.CAMERA_FACING", 0);
        camera.putExtra("android.intent.extra.showActionIcons", fileUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the camera app write access to the URI on API 24 and up.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        ((Activity) context).startActivityForResult(camera, 10086);
    }

    /**
     * 解析拍照返回
     *
     * @param requestCode 请求code
     * @param resultCode  返回code
     * @param data        拍照的到的intent
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and cancelled captures, are ignored without a callback.
        if (requestCode != 10086 || resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null || data.getExtras() == null) {
            Logger.debug(" Xiaomi data null");
            if (callback != null) {
                callback.onError(context != null ? context.getString(R.string.wa_take_photo_fail) : null);
            }
            return;
        }

        // Only the bitmap under the data extra is processed; the URI created in openCamera is not
        // read back here.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            if (callback != null) {
                callback.onError(context != null ? context.getString(R.string.wa_take_photo_fail) : null);
            }
        } else {
            if (context != null) {
                LoadingDialog.with(context, CallbackRegistry.getInstance())
                        .setMessage(context.getString(R.string.wa_loading_live))
                        .show();
            }
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Both tasks start before either is awaited, so face processing and the
                        // safety check run at the same time.
                        Future<String> recognizeTask = executor.submit(new RecognizeTask(TakePhoto.this, photo));
                        Future<WiiAuthException> safetyCheckTask = executor.submit(SafetyChecker.InstanceHolder.getInstance().buildCheckTask());

                        // Each wait is capped at 2000 ms, and the safety wait starts only after
                        // the image arrives. A photo can therefore take up to about 4 s before a
                        // timeout lands in the catch below.
                        String base64 = recognizeTask.get(2000L, TimeUnit.MILLISECONDS);
                        if (TextUtils.isEmpty(base64)) {
                            if (callback != null) {
                                // 需要执行到onError
                                mainHandler.post(new RecognizeFailRunnable(TakePhoto.this));
                            }
                        } else {
                            WiiAuthException result = safetyCheckTask.get(2000, TimeUnit.MILLISECONDS);
                            // The result runnable chooses success or failure from the check's
                            // code, so a failing check is passed on rather than thrown.
                            mainHandler.post(new RecognizeResultRunnable(TakePhoto.this, result, base64));
                        }
                    } catch (ExecutionException | InterruptedException | TimeoutException | RejectedExecutionException e) {
                        e.printStackTrace();
                        // Timeouts, rejections and a photo with no face (wrapped in
                        // ExecutionException) all go to onError with the exception's message.
                        mainHandler.post(new RecognizeErrorRunnable(TakePhoto.this, e));
                    }
                }
            });
        }
    }

    public final void release() {
        // Dropping queued posts first means a result already waiting on the main thread never runs
        // after release.
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
        context = null;
        // 向线程池发送终止请求
        if (executor != null) {
            try {
                executor.shutdown();
                // 终止请求后等待300毫秒
                if (!executor.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException ie) {
                executor.shutdownNow();
            }
        }
    }
}
