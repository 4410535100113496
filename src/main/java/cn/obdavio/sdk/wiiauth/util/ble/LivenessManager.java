/*
 * Single shared instance that configures the liveness library, keeps its licence file in the app's
 * documents folder and routes each outcome to one PhotoCallback. loadLicence writes or reloads the
 * licence, creating the config through buildConfig first if needed. The config's
 * FrontDetectCallback runs licence backup and FaceImageTask on a small thread pool after success,
 * and may start a licence restore after failure. Every path calls the listener on the main thread
 * and then clears it, so a caller sets listener again before each check.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.callback.PhotoCallback;
import cn.obdavio.sdk.wiiauth.util.LicenceFileUtil;
import cn.obdavio.sdk.wiiauth.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class LivenessManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LivenessManager instance;

    /**
     * Raised on the main thread each time liveness fails with code 714, and set back to zero by
     * resetCounters.
     */
    public static int errorCount = 0;
    public static long lastResetTime = 0;

    //业务配置
    public volatile CwLiveConfig config;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LivenessManager getInstance() {
        if (instance == null) {
            synchronized (LivenessManager.class) {
                if (instance == null) {
                    instance = new LivenessManager();
                }
            }
        }
        return instance;
    }

    // 线程池定义
    private final ExecutorService executor;

    private LivenessManager() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "LansaTec #" + counter.getAndIncrement());
            }
        };
        // A SynchronousQueue holds no tasks, so each submit hands the task to an idle thread or
        // starts a new one, up to 10. A task arriving while all 10 are busy is rejected by
        // AbortPolicy with RejectedExecutionException. With zero keep-alive, threads above the
        // core one end as soon as they go idle.
        executor = new ThreadPoolExecutor(1, 10, 00L, TimeUnit.MILLISECONDS,
                new SynchronousQueue<>(), threadFactory, new ThreadPoolExecutor.AbortPolicy());

        // actionList is already built here even though it is declared below, because field
        // initializers run before the constructor body; buildConfig passes this list in this
        // order.
        actionList.add(2);
        actionList.add(4);
        actionList.add(16);
        actionList.add(8);
    }

    /**
     * Each delivery path calls this and then sets it to null, always on the main thread, so one
     * assignment hears at most one result.
     */
    public PhotoCallback listener;

    //业务动作
    private final List<Integer> actionList = new ArrayList<>(4);

    public final void loadLicence(String licence) {

        if (TextUtils.isEmpty(licence)) {
            return;
        }
        // The config must exist before the task runs, because the task calls config.licence.
        if (config == null) {
            buildConfig();
        }


        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {

                // If the new licence cannot be written, the file already on disk is read and
                // applied instead.
                if (LicenceFileUtil.writeFile(licence, AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec", "WZ_cloud_walk.lic")) {
                    config.licence(licence);
                } else {
                    String licenceValue = LicenceFileUtil.readFile(AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec" + File.separator + "WZ_cloud_walk.lic");
                    config.licence(licenceValue);
                }

                return true;
            }
        });
        try {
            // 设置超时时间为2秒
            boolean result = future.get(2, TimeUnit.SECONDS);
            if (result) {
                System.out.println("任务执行成功");
            } else {
                System.out.println("执行超时");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置活体Config
     */
    public final void buildConfig() {
        // Each call replaces the old config, and the callbacks it installs use this instance's
        // listener, mainHandler and executor.
        config = new CwLiveConfig()
                .facing(SdkConfig.isFrontFacing() ? 1 : 0) //调用前后摄像头
                .hackMode(1) //防黑产等级
                .actionList(actionList)
                .actionCount(SdkConfig.isFrontFacing() ? SdkConfig.getActionCount() : 0)
                .randomAction(true)//是否打乱动作顺序
                .prepareStageTimeout(SdkConfig.getStageTimeout()) // 准备阶段超时时间
                .actionStageTimeout(SdkConfig.getStageTimeout()) // 动作阶段超时时间
                .playSound(SdkConfig.isPlaySound()) // 是否开启语音
                .showSuccessResultPage(false) // 是否显示成功提示页面
                .showFailResultPage(false) // 是否显示失败提示页面
                .showReadyPage(true) //是否显示准备提示页面
                .returnActionPic(false) // 返回动作图片
                .saveLogoPath(SdkConfig.isSaveDebugImage() ? (AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec"
                        + File.separator + "DebugImage" + File.separator + "Liveness") : "")//保存目录
                .bottomTipsString("您正在使用人脸识别")//提示文案
                .checkRuntimeEnvironment(true, !SdkConfig.isEnvironmentCheckDisabled()) // 检测运行环境
                .frontDetectCallback(new FrontDetectCallback() {
                    @Override
                    public void onLivenessSuccess(LiveInfo info) {
                        // A missing or empty best-face crop fails at once with -2 and face result
                        // 2, without running either background task.
                        if (info == null || info.getClipedBestFace() == null || info.getClipedBestFace().length == 0) {
                            Builder.setFaceResult(AppContext.SdkContext, 2);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (listener != null) {
                                        listener.onFailed(-2);
                                        listener = null;
                                    }
                                }
                            });
                            return;
                        }
                        // The two tasks go to the pool separately and may run at the same time;
                        // the hack parameters string becomes the name passed to onPhotoTaken.
                        executor.execute(new LicenceBackupTask(LivenessManager.this));
                        executor.execute(new FaceImageTask(LivenessManager.this, info.getClipedBestFace(), info.getHackParams()));
                    }

                    @Override
                    public void onLivenessFail(final int errorCode) {
                        Builder.setFaceResult(AppContext.SdkContext, errorCode);
                        mainHandler.post(new Runnable() {
                            public void run() {
                                // 错误码714时从备份恢复授权文件
                                if (errorCode == 30000) {
                                    Logger.d("LansaTec 此设备可能为Root设备或模拟器设备");
                                } else if (errorCode == 714) {
                                    errorCount++;
                                    // 714 counts toward errorCount and starts a licence restore
                                    // from Backup on the pool, while the listener is still told of
                                    // the failure.
                                    executor.execute(new LicenceRestoreTask(LivenessManager.this));
                                }
                                if (listener != null) {
                                    Logger.d("zca", "mDetectListener.onLivenessFail: " + errorCode);
                                    listener.onFailed(errorCode);
                                    listener = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onLivenessCancel(final int errorCode) {
                        // The library's code is recorded, but for a cancel the listener always
                        // gets -1.
                        Builder.setFaceResult(AppContext.SdkContext, errorCode);
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    Logger.d("zca", "mDetectListener.onLivenessCancel: " + errorCode);
                                    listener.onFailed(-1);
                                    listener = null;
                                }
                            }
                        });
                    }
                });
    }

    public static void resetCounters() {
        errorCount = 0;
        lastResetTime = 0;
    }
}
