/*
 * Runs the SDK's device safety check on worker threads and reports pass or fail. buildCheckTask
 * returns a Callable that checks resource validity, debugging state and system state, then scores
 * emulator traits from system properties and hardware features, and starts EnvGuard unless the
 * guard is disabled. A pass returns a WiiAuthException with code 0, and failures either return or
 * throw one with code 110. runCheckAsync runs that task with a two-second limit and reports once
 * to the public callback, which it then clears; TakePhoto submits the same task directly.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Debug;
import android.text.TextUtils;

import cn.obdavio.security.EnvCache;
import cn.obdavio.security.EnvChecks;
import cn.obdavio.security.EnvGuard;
import cn.obdavio.security.EnvResult;
import cn.obdavio.security.ShellRunner;
import cn.obdavio.security.SystemProps;
import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.util.JManager;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.WiiAuthException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class SafetyChecker {
    /**
     * Holder idiom: the instance is built when getInstance first loads this nested class, and
     * class initialization makes that thread-safe without locks.
     */
    public static final class InstanceHolder {
        private static final SafetyChecker instance = new SafetyChecker();

        public static SafetyChecker getInstance() {
            return InstanceHolder.instance;
        }
    }

    private final ExecutorService executor;

    private SafetyChecker() {
        // Core 1, max 10, zero keep-alive: extra threads end as soon as they are idle. Because the
        // SynchronousQueue holds nothing, a submission made while all 10 threads are busy is
        // rejected by AbortPolicy with RejectedExecutionException.
        executor = new ThreadPoolExecutor(1,
                10,
                0L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue(),
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public final Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "SafetyCheck #" + counter.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Each call returns a new task. The checks run in the order written and stop at the first
     * failure, so an earlier failure hides any later one.
     */
    protected final Callable<WiiAuthException> buildCheckTask() {
        return new Callable<WiiAuthException>() {
            @Override
            public WiiAuthException call() throws Exception {
                Logger.debug("checkStart thread: " + Thread.currentThread().getName());

                // The resource check returns its failure instead of throwing, so callers see it as
                // a non-zero result code rather than as an exception.
                if (!JManager.getInstance().isResourceValid()) {
                    return new WiiAuthException(110, "资源校验失败（0x11）");
                }

                Context context = AppContext.sdkContext;
                if (context == null) {
                    throw new IllegalArgumentException("context must not be null");
                }
                // Debug mode skips the debuggable flag, the attached debugger and the runtime
                // checks, but the system checks and emulator scoring below still run.
                if (!SdkConfig.isDebugMode()) {
                    EnvChecks.Companion.getInstance();
                    // 应用可调试
                    if ((context.getApplicationInfo().flags & 2) != 0) {
                        Logger.warn("root 11111");
                        throw new WiiAuthException(110, "不安全的环境（0x15）");
                    }
                    EnvChecks.Companion.getInstance();
                    if (Debug.isDebuggerConnected()) {
                        Logger.warn("root 22222");
                        throw new WiiAuthException(110, "不安全的环境（0x15）");
                    }
                    EnvChecks.Companion.getInstance();
                    EnvChecks.checkRuntime();
                }
                // The cache is loaded before checkSystem, and verify is called only while
                // isVerified returns false.
                EnvCache.load();
                EnvChecks.Companion.getInstance();
                EnvChecks.checkSystem();
                EnvChecks.Companion.getInstance();
                if (!EnvChecks.isVerified()) {
                    EnvChecks.Companion.getInstance();
                    EnvChecks.verify();
                }

                // The context is read again here and checked before any property or service
                // lookup.
                Context checkContext = AppContext.sdkContext;
                SystemProps.Companion.getInstance();
                if (checkContext == null) {
                    throw new IllegalArgumentException("context must not be null");
                }
                // Each property check below yields an EnvResult with status 0 when the property is
                // missing, 1 when it matches a listed emulator value, and 2 otherwise; status 1
                // fails at once.
                String hardware = SystemProps.get("ro.hardware");
                EnvResult hardwareResult;
                if (hardware == null) {
                    hardwareResult = new EnvResult(0, null);
                } else {
                    int status;
                    // Matches the exact name after lower-casing. "VBOX86" becomes "vbox86" and
                    // sets status 1, while a value that only contains one of these names, such as
                    // "vbox86p", gets status 2.
                    switch (hardware.toLowerCase()) {
                        case "ttvm":
                        case "nox":
                        case "cancro":
                        case "intel":
                        case "vbox":
                        case "vbox86":
                        case "android_x86":
                            status = 1;
                            break;
                        default:
                            status = 2;
                            break;
                    }
                    hardwareResult = new EnvResult(status, hardware);
                }
                // 模拟器特征计分：属性缺失或设备能力不足时累计可疑项，达到3项视为不安全设备
                emulatorCheck:
                {
                    // A missing property counts 1 and a missing baseband counts 2. For example, a
                    // missing baseband plus a device with 7 sensors totals 3 and fails, while a
                    // single missing property on its own stays below the threshold.
                    int suspicion;
                    switch (hardwareResult.status) {
                        case 0:
                            suspicion = 1;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            suspicion = 0;
                            break;
                    }

                    String flavor = SystemProps.get("ro.build.flavor");
                    EnvResult flavorResult;
                    if (flavor == null) {
                        flavorResult = new EnvResult(0, null);
                    } else {
                        String lowerFlavor = flavor.toLowerCase();
                        // Unlike hardware, the remaining properties use substring matches, so a
                        // flavor such as "sdk_gphone64_arm64" is flagged.
                        int status = lowerFlavor.contains("vbox") || lowerFlavor.contains("sdk_gphone") ? 1 : 2;
                        flavorResult = new EnvResult(status, flavor);
                    }
                    switch (flavorResult.status) {
                        case 0:
                            suspicion++;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    String model = SystemProps.get("ro.product.model");
                    EnvResult modelResult;
                    if (model == null) {
                        modelResult = new EnvResult(0, null);
                    } else {
                        String lowerModel = model.toLowerCase();
                        int status = lowerModel.contains("google_sdk") || lowerModel.contains("emulator")
                                || lowerModel.contains("android sdk built for x86") ? 1 : 2;
                        modelResult = new EnvResult(status, model);
                    }
                    switch (modelResult.status) {
                        case 0:
                            suspicion++;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    String manufacturer = SystemProps.get("ro.product.manufacturer");
                    EnvResult manufacturerResult;
                    if (manufacturer == null) {
                        manufacturerResult = new EnvResult(0, null);
                    } else {
                        String lowerManufacturer = manufacturer.toLowerCase();
                        int status = lowerManufacturer.contains("genymotion") || lowerManufacturer.contains("netease") ? 1 : 2;
                        manufacturerResult = new EnvResult(status, manufacturer);
                    }
                    switch (manufacturerResult.status) {
                        case 0:
                            suspicion++;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    String board = SystemProps.get("ro.product.board");
                    EnvResult boardResult;
                    if (board == null) {
                        boardResult = new EnvResult(0, null);
                    } else {
                        String lowerBoard = board.toLowerCase();
                        // Any board name containing "android" is treated as an emulator value and
                        // fails at once.
                        int status = lowerBoard.contains("android") || lowerBoard.contains("goldfish") ? 1 : 2;
                        boardResult = new EnvResult(status, board);
                    }
                    switch (boardResult.status) {
                        case 0:
                            suspicion++;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    String platform = SystemProps.get("ro.board.platform");
                    EnvResult platformResult;
                    if (platform == null) {
                        platformResult = new EnvResult(0, null);
                    } else {
                        int status = platform.toLowerCase().contains("android") ? 1 : 2;
                        platformResult = new EnvResult(status, platform);
                    }
                    switch (platformResult.status) {
                        case 0:
                            suspicion++;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    String baseband = SystemProps.get("gsm.version.baseband");
                    EnvResult basebandResult;
                    if (baseband == null) {
                        basebandResult = new EnvResult(0, null);
                    } else {
                        int status = baseband.contains("1.0.0.0") ? 1 : 2;
                        basebandResult = new EnvResult(status, baseband);
                    }
                    switch (basebandResult.status) {
                        case 0:
                            // A missing baseband weighs double, so it plus any one other weak
                            // trait reaches the threshold.
                            suspicion += 2;
                            break;
                        case 1:
                            throw new WiiAuthException(110, "不安全的设备（0x14）");
                        default:
                            break;
                    }

                    // Type -1 is Sensor.TYPE_ALL, so this counts every sensor; 7 or fewer adds one
                    // point.
                    if (((SensorManager) checkContext.getSystemService("sensor")).getSensorList(-1).size() <= 7) {
                        suspicion++;
                    }
                    ShellRunner.Companion.getInstance();
                    String packages = ShellRunner.exec("pm list package -3");
                    // Output that starts with the prefix splits into one more piece than the
                    // packages it lists. Four packages give 5 pieces and add a point, while six
                    // give 7 and do not. Empty or null output counts as 0 and also adds a point.
                    if ((TextUtils.isEmpty(packages) ? 0 : packages.split("package:").length) <= 5) {
                        suspicion++;
                    }
                    if (!checkContext.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                        suspicion++;
                    }
                    if (!checkContext.getPackageManager().hasSystemFeature("android.hardware.camera")) {
                        suspicion++;
                    }
                    if (!checkContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
                        suspicion++;
                    }
                    // Sensor type 5 is Sensor.TYPE_LIGHT, so a missing default light sensor adds a
                    // point.
                    if (((SensorManager) checkContext.getSystemService("sensor")).getDefaultSensor(5) == null) {
                        suspicion++;
                    }
                    ShellRunner.Companion.getInstance();
                    String cgroup = ShellRunner.exec("cat /proc/self/cgroup");
                    // A null cgroup read adds its point only in the comparison below, not to
                    // suspicion itself.
                    EnvResult cgroupResult = cgroup == null ? new EnvResult(0, null) : new EnvResult(2, cgroup);
                    // For example, two missing properties (2) plus a null cgroup read (1) total 3,
                    // and the device is rejected.
                    if ((cgroupResult.status == 0 ? suspicion + 1 : suspicion) >= 3) {
                        throw new WiiAuthException(110, "不安全的设备（0x14）");
                    }
                }

                // Both branches return code 0; the flag only decides whether EnvGuard is attached
                // and started with the SDK context.
                if (SdkConfig.isGuardDisabled()) {
                    return new WiiAuthException(0, null);
                } else {
                    EnvGuard.getInstance().attach(AppContext.sdkContext);
                    EnvGuard.getInstance();
                    EnvGuard.start(AppContext.sdkContext);
                    return new WiiAuthException(0, null);
                }
            }
        };
    }

    public final void runCheckAsync() {
        // The outer runnable occupies one pool thread and the check a second, so two free threads
        // are needed. If execute itself is rejected, the exception goes to the caller of
        // runCheckAsync.
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                WiiAuthException result = null;
                String errorMsg = null;
                try {
                    // get waits at most 2 seconds and does not cancel the task, so a slow check
                    // keeps running after the timeout is reported.
                    result = executor
                            .submit(buildCheckTask())
                            .get(2, TimeUnit.SECONDS);
                    // A returned result, including the code 110 resource failure, supplies its own
                    // message here.
                    errorMsg = result.getMessage();
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // 异常信息带有 ": " 前缀时取第二段
                    if (e.getMessage() != null) {
                        // An ExecutionException's message is its cause's toString, so
                        // "java.lang.IllegalArgumentException: context must not be null" becomes
                        // "context must not be null". If the text has further separators, only the
                        // second piece is kept.
                        String[] errorMsgs = e.getMessage().split(": ");
                        if (errorMsgs.length > 1) {
                            errorMsg = errorMsgs[1];
                        } else {
                            errorMsg = e.getMessage();
                        }
                    }
                    // An empty message and any timeout both replace the text with the fixed
                    // start-failure message.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        errorMsg = "安全检测启动失败(0x18)";
                    } else if (e instanceof TimeoutException) {
                        errorMsg = "安全检测启动失败(0x18)";
                    }
                } finally {
                    // This runs on every path, so a callback that is set gets exactly one
                    // onSuccess or onFailure per run. It is then cleared, so a later run reports
                    // only to a newly set callback.
                    if (result != null && result.code == 0) {
                        if (callback != null) {
                            callback.onSuccess();
                            callback = null;
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                            callback = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Set this before runCheckAsync; it is read and cleared on a pool thread, not on the main
     * thread.
     */
    public SafetyCheckCallback callback;

    public interface SafetyCheckCallback {
        void onSuccess();

        void onFailure(String errormsg);
    }
}
