/*
 * Drives the SDK's bound service as a host app would and checks what reaches the host's listeners.
 * Each test binds through the support class, calls launchAuth or launchGaAuth on the returned
 * interface, then starts whichever entry screen the service launched and reads the recorded
 * results. Whether DeviceEnvironment.phone is called decides if the entry's safety check passes.
 * Whether startApi is called decides if flows that reach the network have a server to talk to.
 * Both must happen before the launch call they affect.
 */
package cn.obdavio.sdk.wiiauth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import cn.obdavio.sdk.wiiauth.activities.Auth64ResultActivity;
import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.activities.ga_auth.AuthEntryGaAuthActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;

/**
 * The SDK's bound service as the host app binds it, launching the auth entry screen and its safety check.
 */
@RunWith(RobolectricTestRunner.class)
public class WiiAuthServiceTest extends WiiAuthTestSupport {

    /** Starts the entry screen the service launched; waits for its report. */
    private void runEntryScreen(Class<? extends Activity> entry) throws Exception {
        next(entry);
        // Returns as soon as the ID listener holds at least one result, so a test that asserts a
        // count of exactly 1 is checking that no second report had arrived by then.
        waitUntil(() -> !idResults.isEmpty());
    }

    /**
     * Fills only the four fields these tests vary; a null name is passed on unchanged so the
     * entry's own validation sees it.
     */
    private static AuthRequestContent request(int mode, String certToken, String name, String idNum) {
        AuthRequestContent request = new AuthRequestContent();
        request.setMode(mode);
        request.setCertToken(certToken);
        request.setFullName(name);
        request.setIdNum(idNum);
        return request;
    }

    @Test
    public void launchAuthOnPhoneRejectsRequestWithoutName() throws Exception {
        // The phone environment is set before launching, so the safety check passes and the
        // missing name is what stops the request.
        DeviceEnvironment.phone(app());
        // The name is null, so the expected code 10006 goes to both the ID and the NIA listener,
        // and the cert token is echoed back.
        bind().launchAuth(request(66, "CT-0001", null, "440402199001010014"));
        runEntryScreen(AuthEntryActivity.class);
        assertEquals(1, idResults.size());
        assertEquals(10006, idResults.get(0).getRetCode());
        assertEquals("CT-0001", idResults.get(0).getCertToken());
        assertEquals(10006, niaResults.get(0).getRetCode());
    }

    @Test
    public void safetyCheckStopsAuthOnEmulatorLikeDevice() throws Exception {
        // DeviceEnvironment.phone is not called here, so the entry sees Robolectric's default
        // device and reports 110 with the asserted message, even though the request itself is
        // complete.
        bind().launchAuth(request(66, "CT-0001", "张三", "440402199001010014"));
        runEntryScreen(AuthEntryActivity.class);
        assertEquals(1, idResults.size());
        assertEquals(110, idResults.get(0).getRetCode());
        assertEquals("不安全的设备（0x14）", idResults.get(0).getRetMessage());
    }

    @Test
    public void safetyCheckStopsAuthOnPhoneWithEmulatorHardware() throws Exception {
        DeviceEnvironment.phone(app());
        // Only the ro.hardware property is overridden on top of the phone environment, and that
        // alone is enough to fail the check.
        ShadowSystemProperties.override("ro.hardware", "vbox86");
        // The name is null as in the first test, yet the expected code is 110 rather than 10006,
        // so the safety check runs before the request's fields are validated.
        bind().launchAuth(request(66, "CT-0001", null, "440402199001010014"));
        runEntryScreen(AuthEntryActivity.class);
        assertEquals(110, idResults.get(0).getRetCode());
        assertEquals("不安全的设备（0x14）", idResults.get(0).getRetMessage());
    }

    @Test
    public void directAuthIsSubmittedAndItsResultReported() throws Exception {
        // Mode 64 submits to the API, so the stub server must be running before the launch.
        startApi();
        DeviceEnvironment.phone(app());
        bind().launchAuth(request(64, "CT-1001", "张三", "440402199001010014"));
        // next is used rather than runEntryScreen because this flow goes on to a second screen
        // instead of reporting straight away.
        next(AuthEntryActivity.class);
        Auth64ResultActivity screen = next(Auth64ResultActivity.class);
        // The default of -1 makes a missing extra fail the assertion instead of reading as 0.
        assertEquals(0, screen.getIntent().getIntExtra("auth64ResultRetCode", -1));
        // The result is only sent when the finish button is tapped, so the wait starts after the
        // click.
        screen.findViewById(R.id.btn_finish).performClick();
        waitUntil(() -> !idResults.isEmpty());
        assertEquals(10000, idResults.get(0).getRetCode());
        assertEquals("CT-1001", idResults.get(0).getCertToken());
        // the result screen also ends NIA flows: the NIA listener hears it
        assertEquals(10000, niaResults.get(0).getRetCode());
    }

    @Test
    public void livenessAuthEndsWhenLicenceServerRefuses() throws Exception {
        // Mode 66 reaches the licence request, which the API stub refuses, so the flow ends with
        // 10011 before any capture screen starts.
        startApi();
        DeviceEnvironment.phone(app());
        bind().launchAuth(request(66, "CT-1002", "张三", "440402199001010014"));
        runEntryScreen(AuthEntryActivity.class);
        assertEquals(10011, idResults.get(0).getRetCode());
    }

    @Test
    public void gaAuthChecksItsTokenThenEndsWhenLicenceServerRefuses() throws Exception {
        startApi();
        DeviceEnvironment.phone(app());
        // The GA launch carries only a cert token, and its own entry activity checks that token
        // before the licence step.
        bind().launchGaAuth("CT-3001");
        runEntryScreen(AuthEntryGaAuthActivity.class);
        assertEquals(10011, idResults.get(0).getRetCode());
        assertEquals("CT-3001", idResults.get(0).getCertToken());
    }
}
