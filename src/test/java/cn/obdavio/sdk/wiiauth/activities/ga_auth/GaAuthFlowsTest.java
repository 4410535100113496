/*
 * Tests the GA screens that follow a granted licence. Each screen is started directly from a
 * checked-token reply and auth data built in the test, after the liveness counters are reset.
 * Input goes through the SDK's own keyboard helper, dialogs and date picker, and results are read
 * from the ID listener bound in the @Before method. One test builds the GA entry itself and moves
 * it through a pause and restart while its token check is still running. That test confirms only
 * one result is reported.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.lansatec.ui.LiveTestSupport;
import cn.obdavio.sdk.wiiauth.DeviceEnvironment;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.WiiAuthTestSupport;
import cn.obdavio.sdk.wiiauth.base.BasePageActivity;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.GaAuthCheckCertTokenResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth.GaAuthDataBean;
import cn.obdavio.sdk.wiiauth.page.InputRzmPage;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.sdk.wiiauth.util.dkble.FakeCardReader;

/**
 * The GA (v3 API) screens behind the licence step, each started as the GA entry starts it once a
 * licence is granted (its counters reset, the checked token's reply and the auth data as extras),
 * through liveness to the result at the host's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GaAuthFlowsTest extends WiiAuthTestSupport {

    @Before
    public void standIns() throws Exception {
        startApi();
        DeviceEnvironment.phone(app());
        bind();
    }

    private static <T extends Activity> T afterLicence(Class<T> screen, String certToken, int mode) {
        // Builds the reply JSON from the arguments; for example, "CT-3022" with mode 22 gives
        // {"code":0,"mode":22,"needInfo":[],"certToken":"CT-3022"}.
        GaAuthCheckCertTokenResp token = new Gson().fromJson("{\"code\":0,\"mode\":" + mode
                + ",\"needInfo\":[],\"certToken\":\"" + certToken + "\"}", GaAuthCheckCertTokenResp.class);
        GaAuthDataBean authData = new GaAuthDataBean();
        authData.setAuthMode(mode);
        Intent extras = new Intent().putExtra("GaAuthCertTokenExtra", token).putExtra("GaAuthIdInfoExtra", authData);
        // The input-data screen takes only the token reply, under the "authRequestContent" key,
        // and not the two GA extras.
        if (screen == GaAuthInputDataActivity.class) extras = new Intent().putExtra("authRequestContent", token);
        LivenessManager.resetCounters();
        return Robolectric.buildActivity(screen, extras).setup().get();
    }

    /** The user taps the code box and types on the SDK's keyboard. */
    private static void type(BasePageActivity screen, String code) {
        // Clicking the code box first gives the keyboard helper its target field.
        screen.findViewById(R.id.edt_rzm).performClick();
        // Each character's code is passed to onKey as the key's primary code.
        for (char key : code.toCharArray()) screen.keyboardHelper.onKey(key, null);
    }

    /** Liveness behind the engine's licence check, then the user closes the result page. */
    private static void livenessToResult(BasePageActivity screen) throws Exception {
        LiveTestSupport.passStartedRun(face());
        closeResult(screen);
    }

    private static void grantCameraAndStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void authCodeTypedTwiceIsSentWithTheLiveFace() throws Exception {
        GaAuth22Activity screen = afterLicence(GaAuth22Activity.class, "CT-3022", 22);
        type(screen, "20240618");
        // After the first full entry the next button appears, and the same code is then typed
        // again to confirm it.
        waitUntil(() -> screen.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        type(screen, "20240618");
        assertEquals("20240618", ((EditText) screen.findViewById(R.id.edt_rzm)).getText().toString());
        screen.findViewById(R.id.btn_next).performClick();
        // the camera is asked for once the code is in; liveness goes on with that code
        allow(screen, Manifest.permission.CAMERA);
        livenessToResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
        assertEquals("CT-3022", idResults.get(0).getCertToken());
    }

    @Test
    public void differentSecondAuthCodeIsRefusedAndAskedAgain() throws Exception {
        GaAuth22Activity screen = afterLicence(GaAuth22Activity.class, "CT-3022", 22);
        type(screen, "20240618");
        waitUntil(() -> screen.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        type(screen, "20240681");
        screen.findViewById(R.id.btn_next).performClick();
        // A second code that differs from the first raises this alert instead of going on.
        assertEquals("两次输入的认证码不一致，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The next button is hidden again and the box is cleared, so the user starts over from the
        // first entry.
        waitUntil(() -> screen.findViewById(R.id.btn_next).getVisibility() == View.GONE);
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_rzm)).getText().toString());
        // No permission request was made, which shows liveness never started.
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void lockedCodeBoxSendsEachFullCodeTheUserTypes() throws Exception {
        GaAuth22Activity screen = afterLicence(GaAuth22Activity.class, "CT-3022", 22);
        ((InputRzmPage) screen.currentPage).lockInput();
        type(screen, "20240618");
        assertEquals("20240618", ReflectionHelpers.getField(screen.authDataBean, "authCode"));
        // the first code is turned down: the user corrects its last digit
        screen.keyboardHelper.onKey(android.inputmethodservice.Keyboard.KEYCODE_DELETE, null);
        type(screen, "9");
        assertEquals("20240619", ReflectionHelpers.getField(screen.authDataBean, "authCode"));
    }

    @Test
    public void entryLeftAndReopenedWhileItsTokenIsCheckedReportsOnce() throws Exception {
        // The entry gets the cert token as a plain string extra and starts its token check during
        // setup.
        ActivityController<AuthEntryGaAuthActivity> entry = Robolectric.buildActivity(AuthEntryGaAuthActivity.class,
                new Intent().putExtra("authRequestContent", "CT-3001")).setup();
        String checkingToken = app().getString(R.string.wa_loading_init);
        // Waits until the progress dialog shows the loading message, so the lifecycle change below
        // happens while the check is still in flight.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && checkingToken.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        entry.pause().stop().restart().resume();
        waitUntil(() -> !idResults.isEmpty());
        // Goes on waiting about 4 seconds of wall time after the first result, so a second report
        // would have time to arrive before the count is checked.
        long settled = System.currentTimeMillis() + 4000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, idResults.size());
        assertEquals(10011, idResults.get(0).getRetCode());
    }

    @Test
    public void ga66LivenessIsAuthenticated() throws Exception {
        grantCameraAndStorage();
        livenessToResult(afterLicence(GaAuth66Activity.class, "CT-3066", 66));
        assertEquals(10000, idResults.get(0).getRetCode());
    }

    @Test
    public void typedIdentityWithItsValidityIsSentWithTheLiveFace() throws Exception {
        grantCameraAndStorage();
        GaAuthInputDataActivity screen = afterLicence(GaAuthInputDataActivity.class, "CT-3001", 66);
        ((EditText) screen.findViewById(R.id.edt_id)).setText("11010519491231002X");
        ((EditText) screen.findViewById(R.id.edt_name)).setText("赵丽");
        // With only the ID number and name filled in, next stays disabled until a validity period
        // is chosen.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        screen.findViewById(R.id.rl_expiredTime).performClick();
        // The date dialog's content is a ViewGroup whose child 1 is the DatePicker; the two clicks
        // that follow act on the dialog's own children at indices 4 and 5.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) picker.getChildAt(1)).updateDate(2015, 5, 1);
        picker.getChildAt(4).performClick();
        picker.getChildAt(5).performClick();
        assertEquals("2015.06.01-长期有效", ((TextView) screen.findViewById(R.id.tv_end_time)).getText().toString());
        screen.findViewById(R.id.btn_next).performClick();
        livenessToResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
        assertEquals("CT-3001", idResults.get(0).getCertToken());
    }

    @Test
    public void cardReadOnTheReaderIsSentWithTheLiveFace() throws Exception {
        startDecodeServer();
        // The GA reader flow needs the decode stub server, a placed card, location for the scan,
        // and camera and storage for liveness, all before the screen starts.
        FakeCardReader.place(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        grantCameraAndStorage();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GaAuth79BleActivity screen = afterLicence(GaAuth79BleActivity.class, "CT-3079", 79);
        screen.findViewById(R.id.btn_read).performClick();
        livenessToResult(screen);
        assertEquals(10000, idResults.get(0).getRetCode());
    }
}
