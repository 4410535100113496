/*
 * Tests each capture screen that follows a granted licence. The API stub refuses licences, so the
 * support class's afterLicence calls the entry's result handler directly and then starts the
 * screen it launches. The @Before method binds the service first, so the host's listeners are
 * registered even when a screen is built directly. Each test grants or answers permissions,
 * supplies a photo, a liveness run or a card read, and closes the result page. The result then
 * reaches the ID or the NIA listener.
 */
package cn.obdavio.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lansatec.ui.LiveTestSupport;
import cn.obdavio.sdk.wiiauth.DeviceEnvironment;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.WiiAuthTestSupport;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.sdk.wiiauth.util.dkble.FakeCardReader;

/**
 * The capture screens behind the licence step (the licence stand-in always refuses, so each starts
 * the way the entry goes on once a licence is granted), each to its result at the host's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCaptureFlowsTest extends WiiAuthTestSupport {

    @Before
    public void standIns() throws Exception {
        startApi();
        DeviceEnvironment.phone(app());
        // The returned interface is not needed, only the listeners that bind registers.
        bind();
    }

    /** A host's mode-66 request, taken on by the entry as after a granted licence. */
    private static <T extends Activity> T afterLicence(Class<T> screen, String operation, String name, String idNum) throws Exception {
        // The mode and cert token are fixed. The operation type, name and ID number come from each
        // test, and a null name and ID are passed through for flows that read them from a card.
        AuthRequestContent request = new AuthRequestContent();
        request.setMode(66);
        request.setCertToken("CT-1002");
        request.setOperationType(operation);
        request.setFullName(name);
        request.setIdNum(idNum);
        return afterLicence(request, screen);
    }

    @Test
    public void photoAuthSendsThePortraitWithTheRequestedIdentity() throws Exception {
        Auth66PhotoActivity screen = afterLicence(Auth66PhotoActivity.class, "OPERATION_INPUT_TAKE_PHOTO", "张三", "440402199001010014");
        // No permission is pre-granted, so the camera request appears only after the photo button
        // is tapped.
        screen.findViewById(R.id.btn_take_photo).performClick();
        // the camera is asked for at the tap; it opens once allowed
        allow(screen, Manifest.permission.CAMERA);
        takePhoto(screen);
        closeResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
        assertEquals("CT-1002", idResults.get(0).getCertToken());
    }

    @Test
    public void livenessAuthSubmitsTheLiveFace() throws Exception {
        // Here the camera request comes as the screen starts, so it is answered before any
        // liveness step.
        Auth66Activity screen = afterLicence(Auth66Activity.class, "OPERATION_INPUT_LIVENESS", "赵丽", "11010519491231002X");
        // camera and storage are asked for before liveness starts
        allow(screen, Manifest.permission.CAMERA);
        // Hands the generated portrait to the liveness run that the screen has started.
        LiveTestSupport.passStartedRun(face());
        closeResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
    }

    @Test
    public void niaLivenessResultReachesTheNiaListener() throws Exception {
        NiaAuthApplResp application = new NiaAuthApplResp();
        application.setAuthData(new NiaAuthApplResp.AuthDataBean());
        // The NIA reply is built by hand with auth mode 146 and passed to the screen as JSON,
        // bypassing the NIA entry.
        application.getAuthData().setAuthMode(146);
        application.setAuthorizInfo(new AuthorizInfoBean("CT-2002"));
        // Camera and storage are granted up front so no permission dialog interrupts the run.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LivenessManager.resetCounters();
        AuthNia66Activity screen = Robolectric.buildActivity(AuthNia66Activity.class,
                new Intent().putExtra("niaAuthAppResp", new Gson().toJson(application))).setup().get();
        LiveTestSupport.passStartedRun(face());
        closeResult(screen);
        assertEquals(10000, niaResults.get(0).getRetCode());
        assertEquals("CT-2002", niaResults.get(0).getCertToken());
    }

    @Test
    public void decodeAndPhotoAuthSendsTheReadCardWithThePortrait() throws Exception {
        // The card read needs the decode stub server as well as the API.
        startDecodeServer();
        FakeCardReader.place(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        Auth66DecAndPhotoActivity screen = afterLicence(Auth66DecAndPhotoActivity.class, "OPERATION_DECODE_TAKE_PHOTO", null, null);
        screen.findViewById(R.id.btn_read).performClick();
        // readImg stays null until the card read completes; the photo is taken only after that.
        waitUntil(() -> screen.readImg != null);
        assertFalse(screen.readImg.isEmpty());
        screen.findViewById(R.id.btn_take_photo).performClick();
        takePhoto(screen);
        closeResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
    }
}
