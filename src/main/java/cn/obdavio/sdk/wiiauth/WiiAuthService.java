/*
 * Bound service that exposes the SDK's binder to clients. On first bind it builds WiiAuthBinder,
 * which sets the shared AppContext fields, the logger and the global HTTP client, and it registers
 * a local broadcast receiver for three actions. Through the binder, clients store three result
 * listeners, push configuration into SdkConfig, and start entry activities in a new task. Results
 * arrive as local broadcasts inside this process; WiiAuthLocalReceiver picks the listener by
 * action and forwards the parcelable result to it. onUnbind unregisters the receiver and clears
 * the listeners and the binder reference.
 */
package cn.obdavio.sdk.wiiauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import cn.obdavio.http.okhttp.OkHttpUtils;
import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.activities.ga_auth.AuthEntryGaAuthActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;
import cn.obdavio.sdk.wiiauth.entities.DecodeResultContent;
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean;
import cn.obdavio.sdk.wiiauth.net.RequestInterceptor;
import cn.obdavio.sdk.wiiauth.net.ResponseInterceptor;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.widget.callback.CallbackRegistry;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.lang.ref.WeakReference;
import java.net.Proxy;

import okhttp3.OkHttpClient;

public class WiiAuthService extends Service {

    static {
        // Loaded once when the class initializes, before any instance exists; if loading fails,
        // UnsatisfiedLinkError is thrown and the service class cannot be used.
        System.loadLibrary("XD");
    }

    /**
     * Created lazily in onBind and reused by later onBind calls until onUnbind clears it.
     */
    private WiiAuthBinder binder;
    private WiiAuthLocalReceiver localReceiver;

    /**
     * Set by the binder's setters from client calls and read by the receiver when a broadcast
     * arrives; while a listener is null, results for its action are dropped.
     */
    private IIdAuthAidlListener idAuthListener;
    private INiaAuthAidlListener niaAuthListener;
    private IDecodeAidlListener decodeListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder and the receiver are created together, so the receiver is registered at most
        // once per binder.
        if (binder == null) {
            binder = new WiiAuthBinder(this);
            localReceiver = new WiiAuthLocalReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Each action maps to one listener in WiiAuthLocalReceiver: WIIAUTH to idAuthListener,
            // NIAWIIAUTH to niaAuthListener, WIIAUTH_DECODE to decodeListener.
            filter.addAction("cn.obdavio.sdk.android.WIIAUTH");
            filter.addAction("cn.obdavio.sdk.android.NIAWIIAUTH");
            filter.addAction("cn.obdavio.sdk.android.WIIAUTH_DECODE");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, filter);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The null guard makes a second onUnbind without a new bind a no-op for the receiver.
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
            localReceiver = null;
        }
        idAuthListener = null;
        niaAuthListener = null;
        decodeListener = null;
        // Clearing binder means the next onBind that reaches this code builds a fresh
        // WiiAuthBinder and reruns its global setup.
        binder = null;
        return super.onUnbind(intent);
    }

    /**
     * Static with a weak reference, so a registered receiver does not keep the service alive; once
     * service.get() returns null, broadcasts are ignored.
     */
    public static class WiiAuthLocalReceiver extends BroadcastReceiver {
        private final WeakReference<WiiAuthService> service;

        public WiiAuthLocalReceiver(WiiAuthService service) {
            this.service = new WeakReference<WiiAuthService>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // Broadcasts with no extras or no action are ignored.
            if (null == bundle || null == action) {
                return;
            }

            // The decode action carries a DecodeResultContent under "decodeResult"; the other two
            // registered actions carry an AuthResultContent under "authResultContent".
            if (action.equals("cn.obdavio.sdk.android.WIIAUTH_DECODE")) {
                Logger.log("zca", "LocalReceiver decode", "pid: " + android.os.Process.myPid(), "Thread: " + Thread.currentThread());
                DecodeResultContent result = bundle.getParcelable("decodeResult");
                if (null == result) return;

                // The result is dropped silently when the service is gone or no client has set a
                // decode listener.
                if (null != service.get() && null != service.get().decodeListener) {
                    try {
                        service.get().decodeListener.onDecodeResult(result);
                    } catch (RemoteException e) {
                        // A RemoteException, such as DeadObjectException when the client process
                        // has died, is only printed, and the receiver keeps handling later
                        // broadcasts.
                        e.printStackTrace();
                    }
                }

            } else {
                Logger.log("zca", "LocalReceiver auth", "pid: " + android.os.Process.myPid(), "Thread: " + Thread.currentThread());
                AuthResultContent result = bundle.getParcelable("authResultContent");
                if (null == result) return;

                // Both auth actions deliver the same result type, and the action alone decides
                // which listener receives it; unknown actions fall to default and are ignored.
                switch (action) {
                    case "cn.obdavio.sdk.android.WIIAUTH":
                        if (null != service.get() && null != service.get().idAuthListener) {
                            try {
                                service.get().idAuthListener.onResult(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case "cn.obdavio.sdk.android.NIAWIIAUTH":
                        if (null != service.get() && null != service.get().niaAuthListener) {
                            try {
                                service.get().niaAuthListener.onResult(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @NBSInstrumented
    public final class WiiAuthBinder extends IWiiAuthAidlInterface.Stub {

        public WiiAuthBinder(WiiAuthService service) {
            //初始化 AppContext
            AppContext.broadcastManager = LocalBroadcastManager.getInstance(
                    AppContext.appContext = service.getApplicationContext().getApplicationContext());
            // All four AppContext context fields end up holding the same application context,
            // which was assigned in the expression above along with the broadcast manager.
            AppContext.SdkContext = AppContext.sdkContext = AppContext.context = AppContext.appContext;

            // A new AppContext.WidgetCallback is registered every time a binder is constructed.
            CallbackRegistry.register(new AppContext.WidgetCallback());

            //初始化日志器设置
            Logger.resetConfig();
            // The setters below run after resetConfig, so they apply on top of a freshly reset
            // logger configuration.
            Logger.enableOutput();
            Logger.enableConsole();

            // This test and the ones below check constant strings, so which branch runs depends
            // only on Logger.isBlank, not on any runtime input.
            if (Logger.isBlank("tsWZ"))
            {
                Logger.setTag("");
                Logger.setTagBlank(true);
            }
            else
            {
                Logger.setTag("tsWZ");
                Logger.setTagBlank(false);
            }
            Logger.enableHeader();
            // File logging follows SdkConfig at construction; setWiiAuthConfig later resets the
            // logger and sets the file mode again from the client's config.
            Logger.setFileMode(SdkConfig.isSdkLogFileMode());

            if (Logger.isBlank(""))
                Logger.setLogDir(null);
            else if (Logger.getLogDir() != null)
                Logger.setLogDir((("".endsWith(Logger.getLogDir())) ? "" : "") + Logger.getLogDir());

            if (Logger.isBlank("wa"))
                Logger.setFilePrefix("util");
            else
                Logger.setFilePrefix("wa");

            Logger.enableBorder();
            Logger.enableSingleTag();
            Logger.applyConsoleFilter();
            Logger.applyFileFilter();
            Logger.applyStackDepth();
            Logger.log("zca", "initSDK context: " + AppContext.appContext);

            //初始化 HTTPS 通信
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Application interceptors run in the order they are added, so RequestInterceptor
            // wraps each call before ResponseInterceptor does.
            builder.addInterceptor(new RequestInterceptor());
            builder.addInterceptor(new ResponseInterceptor());
            // Host names on HTTPS connections are checked by AppContext.HostVerifier instead of
            // OkHttp's default verifier.
            builder.hostnameVerifier(new AppContext.HostVerifier());
            // NO_PROXY makes connections go direct and ignores any system proxy settings.
            builder.proxy(Proxy.NO_PROXY);
            // The builder passes through instrumentation before OkHttpUtils builds the shared
            // client from it.
            OkHttpUtils.initClient(NBSOkHttp3Instrumentation.builderInit(builder));
            Logger.debug(AppContext.appContext.getPackageName());

        }

        @Override
        public final void setIdAuthResultCallback(IIdAuthAidlListener listener) {
            idAuthListener = listener;
        }

        @Override
        public final void setNiaAuthResultCallback(INiaAuthAidlListener listener) {
            niaAuthListener = listener;
        }

        @Override
        public final void setDecodeResultCallback(IDecodeAidlListener listener) {
            decodeListener = listener;
        }

        @Override
        public final void setWiiAuthConfig(WiiAuthConfigBean config) {
            // A null config leaves SdkConfig untouched; otherwise SdkConfig.reset runs first, so
            // any field not copied below returns to its default.
            if (null == config) return;
            SdkConfig.reset();
            SdkConfig.liveType = config.getLiveType();
            int lvdtCount = config.getLvdtCount();
            // Only 2, 3 or 4 are accepted; a count of 1 or 5 keeps the value left by reset.
            if (lvdtCount > 1 && lvdtCount < 5) {
                SdkConfig.lvdtCount = lvdtCount;
            }
            SdkConfig.playSound = config.isPlaySound();
            SdkConfig.liteMode = config.isLiteMode();
            SdkConfig.debugMode = config.isDebugMode();
            SdkConfig.notSafetyCheck = config.isNotSafetyCheck();
            // Timeout has a floor of 3: a config value of 0 or 2 becomes 3, while 10 stays 10.
            SdkConfig.lvdtTimeout = Math.max(config.getLvdtTimeout(), 3);
            SdkConfig.cameraFront = config.isCameraFront();
            SdkConfig.sdkLogFileMode = config.isSdkLogFileMode();
            SdkConfig.lvdtLogFileMode = config.isLvdtLogFileMode();
            // The logger is reset, then only its file mode is set again from the config.
            Logger.resetConfig();
            Logger.setFileMode(config.isSdkLogFileMode());
        }

        @Override
        public final void launchAuth(AuthRequestContent content) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("authRequestContent", content);
            Intent authEntryActivity = new Intent(WiiAuthService.this, AuthEntryActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a Service
            // context rather than an Activity.
            authEntryActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            authEntryActivity.putExtras(bundle);
            startActivity(authEntryActivity);
        }

        @Override
        public final void launchGaAuth(String json) {
            Bundle bundle = new Bundle();
            // The GA flow passes raw JSON as a string extra under the same "authRequestContent"
            // key, so the entry activity must read it with getString, not getParcelable.
            bundle.putString("authRequestContent", json);
            Intent entryGaAuthActivity = new Intent(WiiAuthService.this, AuthEntryGaAuthActivity.class);
            entryGaAuthActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            entryGaAuthActivity.putExtras(bundle);
            startActivity(entryGaAuthActivity);
        }

        @Override
        public final void launchDecode(AuthRequestContent content) {
            // Sends the request the same way launchAuth does: to AuthEntryActivity, under
            // "authRequestContent".
            Bundle bundle = new Bundle();
            bundle.putParcelable("authRequestContent", content);
            Intent authEntryActivity = new Intent(WiiAuthService.this, AuthEntryActivity.class);
            authEntryActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            authEntryActivity.putExtras(bundle);
            startActivity(authEntryActivity);
        }
    }
}
