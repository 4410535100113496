/*
 * Shared fixtures for the SDK's Robolectric tests. bind() connects to the real service through its
 * manifest action, wraps the binder so every call goes through the AIDL Proxy, and registers three
 * listeners that append to per-test lists. The tests read those lists afterwards. The API and
 * decode stub servers are static and started at most once per test class, and stopStandIns tears
 * them down after the class. waitUntil drives the main looper in 50 ms steps until a condition
 * holds, and next, takePhoto and allow build on it. This lets the system's side be played as
 * activities are started and permission requests are made.
 */
package cn.obdavio.sdk.wiiauth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;

import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.base.BasePageActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;
import cn.obdavio.sdk.wiiauth.entities.DecodeResultContent;
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean;
import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.util.ShadowFaceDetector;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.stub.DecodeStubServer;
import cn.obdavio.stub.WiiAuthApiStubServer;

/**
 * What the SDK's tests share: the SDK bound the way a host binds it (its manifest action, its AIDL
 * Proxy) with the three result listeners, the API and decode stand-ins, the camera app and the
 * permission dialog answered as a person would, and waits for the app's own state. The service
 * class is instrumented so Robolectric's loadLibrary interceptor stands in for loading libXD.
 */
@Config(instrumentedPackages = "cn.obdavio.sdk.wiiauth.WiiAuthService", shadows = ShadowFaceDetector.class)
public abstract class WiiAuthTestSupport {
    /**
     * New lists come with each test instance, since JUnit creates one per test method, so results
     * never carry over between tests.
     */
    protected final List<AuthResultContent> idResults = new ArrayList<>();
    protected final List<AuthResultContent> niaResults = new ArrayList<>();
    protected final List<DecodeResultContent> decodeResults = new ArrayList<>();
    /**
     * Static so that several tests in one class share one server; it stays null until startApi and
     * is reset to null in stopStandIns.
     */
    private static WiiAuthApiStubServer api;
    private static DecodeStubServer decodeServer;

    /** The service's binder as another process holds it: every call is a transaction through the Proxy. */
    private static final class RemoteBinder extends Binder {
        /**
         * The service's own binder, to which every transaction is forwarded unchanged.
         */
        private final IBinder service;

        RemoteBinder(IBinder service) {
            this.service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes Stub.asInterface wrap this binder in the generated Proxy rather
            // than hand back the local Stub, so arguments and results are written to and read from
            // Parcels as in a cross-process call.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Forwards the already-marshalled call to the real service binder, which unmarshals it
            // in its onTransact.
            return service.transact(code, data, reply, flags);
        }
    }

    /** Binds the SDK as CTIDCertUtil does: its action in this app's package, then the listeners and config. */
    protected IWiiAuthAidlInterface bind() throws Exception {
        // Set before bindService is called; stopStandIns clears it again after the class.
        System.setProperty("robolectric.bindRealServices", "true");
        // A one-element array lets the anonymous ServiceConnection hand the binder out, since it
        // cannot assign a local variable.
        final IBinder[] bound = new IBinder[1];
        // The package is set so the service intent is explicit, which Android requires for
        // bindService.
        Intent intent = new Intent("android.intent.action.wiiauth.service").setPackage(app().getPackageName());
        assertTrue(app().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        // onServiceConnected is delivered on the main looper, so without this idle bound[0] would
        // still be null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        IWiiAuthAidlInterface sdk = IWiiAuthAidlInterface.Stub.asInterface(new RemoteBinder(bound[0]));
        // Listener registration goes through the Proxy too. Each listener is a local Stub whose
        // onResult appends to the matching list, and the tests poll those lists.
        sdk.setIdAuthResultCallback(new IIdAuthAidlListener.Stub() {
            @Override
            public void onResult(AuthResultContent result) {
                idResults.add(result);
            }
        });
        sdk.setNiaAuthResultCallback(new INiaAuthAidlListener.Stub() {
            @Override
            public void onResult(AuthResultContent result) {
                niaResults.add(result);
            }
        });
        sdk.setDecodeResultCallback(new IDecodeAidlListener.Stub() {
            @Override
            public void onDecodeResult(DecodeResultContent result) {
                decodeResults.add(result);
            }
        });
        // The config is sent last, after all three listeners are in place.
        sdk.setWiiAuthConfig(new WiiAuthConfigBean().setIsDebugMode(false));
        return sdk;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SDK's API stand-in on https://api.example (mapped to 127.0.0.1), trusted through the trust store setting. */
    public static void startApi() throws Exception {
        // Idempotent: later calls in the same class reuse the running server.
        if (api != null) return;
        api = new WiiAuthApiStubServer(WiiAuthApiStubServer.DEFAULT_SEED).start(443);
        // Points the JVM's default trust-store properties at the stub's PKCS12 store so HTTPS
        // connections to it can complete; stopStandIns clears all three.
        System.setProperty("javax.net.ssl.trustStore", api.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WiiAuthApiStubServer.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The cloud decode stand-in on socket.server.example:8081. */
    protected static void startDecodeServer() throws Exception {
        // Started once per class, like the API server, and left on its own default port.
        if (decodeServer == null) decodeServer = new DecodeStubServer(DecodeStubServer.DEFAULT_SEED).start();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Runs after the last test of each class. The fields are nulled so the next class starts
        // fresh servers, and the system properties are cleared so they do not leak into other
        // classes.
        if (api != null) api.stop();
        if (decodeServer != null) decodeServer.stop();
        api = null;
        decodeServer = null;
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    /** Runs the main looper until the app's state meets the condition. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, while each loop advances the looper's clock by 50
        // ms; the 10 ms sleep gives background threads, such as network calls, real time to
        // progress.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked before the deadline, so one that becomes true on the last
            // pass still succeeds; otherwise the assertion fails with "timed out".
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static boolean nextStarted(String component, String action) {
        // Only peeks, without consuming the started intent, so the next call can still take it.
        Intent next = shadowOf(app()).peekNextStartedActivity();
        // Matches on the component class name when one is given, otherwise on the intent's action;
        // an intent with no component never matches a class name.
        return next != null && (component != null ? next.getComponent() != null
                && component.equals(next.getComponent().getClassName()) : action.equals(next.getAction()));
    }

    /** Starts the screen the app started last, the way the system would. */
    public static <T extends Activity> T next(final Class<T> type) throws Exception {
        waitUntil(() -> nextStarted(type.getName(), null));
        // Consumes the started intent and builds the activity from it; setup runs create, start,
        // postCreate, resume and makes it visible, as a real launch would.
        return Robolectric.buildActivity(type, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /**
     * The entry's own step after a granted licence (the licence stand-in always refuses): with the host's
     * request, its counters reset, handleAuthResult with the application's reply; returns the screen it starts.
     */
    public static <T extends Activity> T afterLicence(AuthRequestContent request, Class<T> screen) throws Exception {
        // Only create is run, so the entry's later lifecycle steps do not start its own licence
        // request.
        AuthEntryActivity entry = Robolectric.buildActivity(AuthEntryActivity.class,
                new Intent().putExtra("authRequestContent", request)).create().get();
        // Set by reflection because the tests call handleAuthResult without the entry's earlier
        // steps that would normally fill this field.
        ReflectionHelpers.setField(entry, "authRequest", request);
        IDAuthApplResp application = new IDAuthApplResp();
        application.setAuthData(new IDAuthApplResp.AuthDataBean());
        // The application reply carries the request's cert token, which the capture screens later
        // report back to the host.
        application.setAuthorizInfo(new AuthorizInfoBean(request.getCertToken()));
        // Reset before each screen so counts left by an earlier test do not affect this one.
        LivenessManager.resetCounters();
        entry.handleAuthResult(application);
        return next(screen);
    }

    /** The camera app: answers the screen's capture request with a portrait. */
    protected static void takePhoto(Activity screen) throws Exception {
        // Waits for the image-capture intent that the screen starts, then consumes it and answers
        // RESULT_OK with the bitmap under "data", the extra ACTION_IMAGE_CAPTURE uses for its
        // thumbnail.
        waitUntil(() -> nextStarted(null, MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(screen).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", face()));
    }

    /** The system's permission dialog: the user allows what the screen asked for, including the permission. */
    protected static void allow(final Activity screen, final String permission) throws Exception {
        // Waits until the screen has asked for this permission and it is still not granted, so the
        // dialog is answered only once the request is actually pending.
        waitUntil(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            return request != null && Arrays.asList(request.requestedPermissions).contains(permission)
                    && screen.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
        });
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(request);
        // Grants everything in the request, not just the named permission, so multi-permission
        // requests also succeed.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Waits for the screen's result page, then the user closes it and the result goes out. */
    public static void closeResult(BasePageActivity screen) throws Exception {
        // Waits on the screen's own page state rather than on a started activity, because the
        // result page is shown inside the same screen.
        waitUntil(() -> screen.currentPage instanceof AuthResultPage);
        screen.findViewById(R.id.btn_finish).performClick();
        // Clicking finish queues the result delivery, and idling runs it so the listeners have it
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A portrait photo: a skin-coloured face on a blue background. */
    public static Bitmap face() {
        // The image is 120 by 160. Pixels inside the ellipse centred at (60, 75), with a
        // horizontal semi-axis of 35 and a vertical one of 50, are skin-coloured and the rest are
        // blue.
        int width = 120;
        int height = 160;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - 60) / 35.0;
                double dy = (y - 75) / 50.0;
                // A pixel is inside when dx squared plus dy squared is at most 1: (95, 75) gives
                // dx 1.0 and is skin, while (96, 75) gives dx about 1.03 and is blue.
                pixels[y * width + x] = dx * dx + dy * dy <= 1 ? Color.rgb(224, 172, 138) : Color.rgb(40, 90, 200);
            }
        }
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.setPixels(pixels, 0, width, 0, 0, width, height);
        return photo;
    }
}
