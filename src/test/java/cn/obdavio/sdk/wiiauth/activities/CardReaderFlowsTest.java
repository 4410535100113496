/*
 * Runs the card-reader decode flow end to end. The host's decode request goes through the bound
 * SDK to DecodeActivity, and tapping read makes the fake BLE reader supply a chip UID that the
 * decode stub server answers for. The @Before method starts both servers and the phone environment
 * before every test, so each test only places a card, sets permissions and Bluetooth state, and
 * taps read. Successful reads reach the decode listener as JSON. Failures stay on screen and are
 * checked through the progress text.
 */
package cn.obdavio.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obdavio.sdk.wiiauth.DeviceEnvironment;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.WiiAuthTestSupport;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.util.dkble.FakeCardReader;

/**
 * Reading the ID card on the BLE reader (its stand-in beside the phone) through the cloud decode
 * server's stand-in: the decode the host launches through the SDK, and how the reader's troubles
 * are told.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderFlowsTest extends WiiAuthTestSupport {
    /**
     * The chip UID the fake reader reports. The read helper varies only the last byte to pick the
     * stub's different answers.
     */
    private static final byte[] CARD = {1, 2, 3, 4, 5, 6, 7, 8};

    @Before
    public void standIns() throws Exception {
        startApi();
        startDecodeServer();
        DeviceEnvironment.phone(app());
    }

    /** The host's decode request through the SDK, as far as its entry screen. */
    private void launchDecode(String businessToken) throws Exception {
        // Only the business token and decode mode are set; mode, cert token and identity fields
        // are left unset.
        AuthRequestContent request = new AuthRequestContent();
        request.setBusinessToken(businessToken);
        request.setDecodeModeEnable(true);
        bind().launchDecode(request);
        // Consumes the entry activity's start so that the next activity it launches can be
        // awaited.
        next(AuthEntryActivity.class);
    }

    private DecodeActivity decodeScreen(String businessToken) throws Exception {
        launchDecode(businessToken);
        return next(DecodeActivity.class);
    }

    private static String progress(Activity screen) {
        // The progress text is the only visible outcome when a read fails, because then no decode
        // result is sent.
        return ((TextView) screen.findViewById(R.id.tv_progress)).getText().toString();
    }

    @Test
    public void decodeLaunchedThroughTheSdkReadsTheCardOnTheReader() throws Exception {
        FakeCardReader.place(CARD);
        DecodeActivity screen = decodeScreen("BT-5001");
        // Location is not pre-granted here, so tapping read triggers the request that allow
        // answers.
        screen.findViewById(R.id.btn_read).performClick();
        // the reader needs location: asked at the tap, reading goes on once allowed
        allow(screen, Manifest.permission.ACCESS_FINE_LOCATION);
        waitUntil(() -> !decodeResults.isEmpty());
        assertEquals(10000, decodeResults.get(0).getRetCode());
        // The card's fields arrive as a JSON string, which is parsed into IdInfoEntity to check
        // them one by one.
        IdInfoEntity card = new Gson().fromJson(decodeResults.get(0).getIdInfo(), IdInfoEntity.class);
        assertEquals("张三", card.getFullName());
        assertEquals("440402199001010014", card.getIdNum());
        assertEquals("20400101", card.getIdEndDate());
    }

    @Test
    public void unknownBusinessTokenIsReportedToTheHost() throws Exception {
        // Stops at the entry screen: with an unknown token no DecodeActivity is expected.
        launchDecode("BT-0000");
        waitUntil(() -> !idResults.isEmpty());
        // The refusal arrives on the ID listener, not the decode listener.
        assertEquals(10003, idResults.get(0).getRetCode());
        assertEquals("businessToken无效", idResults.get(0).getRetMessage());
    }

    @Test
    public void bluetoothOffIsAskedToBeTurnedOnAndReadingGoesOnOnceItIs() throws Exception {
        FakeCardReader.place(CARD);
        // Location is granted up front so that the only prompt in this test is the Bluetooth one.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DecodeActivity screen = decodeScreen("BT-5001");
        BluetoothAdapter bluetooth = ((BluetoothManager) screen.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Switched off after the screen is built, so the state takes effect at the tap.
        shadowOf(bluetooth).setEnabled(false);

        // the user declines the system's prompt: told Bluetooth is off
        screen.findViewById(R.id.btn_read).performClick();
        answerBluetoothPrompt(screen, Activity.RESULT_CANCELED);
        assertEquals(screen.getString(R.string.wa_cloud_decode_ble_close), progress(screen));

        // the user turns it on from the prompt: the card is read
        screen.findViewById(R.id.btn_read).performClick();
        // The adapter is turned on before the OK answer is delivered, as the system's own prompt
        // would do, so the screen finds Bluetooth on when it reacts.
        shadowOf(bluetooth).setEnabled(true);
        answerBluetoothPrompt(screen, Activity.RESULT_OK);
        waitUntil(() -> !decodeResults.isEmpty());
        assertEquals(10000, decodeResults.get(0).getRetCode());
    }

    private static void answerBluetoothPrompt(Activity screen, int answer) throws Exception {
        // Waits for any started activity and then asserts it is the enable-Bluetooth request, so
        // an unexpected launch fails here rather than hanging.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app()).peekNextStartedActivity().getAction());
        // Consumes the prompt intent and delivers the answer with no data, the way the system's
        // prompt returns.
        shadowOf(screen).receiveResult(shadowOf(app()).getNextStartedActivity(), answer, null);
    }

    /** Taps read on the decode screen, the reader beside the phone holding the card of that chip UID's last byte. */
    private DecodeActivity read(int lastUidByte) throws Exception {
        // For example, lastUidByte 9 gives the UID 1, 2, 3, 4, 5, 6, 7, 9, which differs from CARD
        // only in its last byte.
        FakeCardReader.place(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) lastUidByte});
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DecodeActivity screen = decodeScreen("BT-5001");
        screen.findViewById(R.id.btn_read).performClick();
        return screen;
    }

    @Test
    public void cardTextTheServerSendsEncryptedIsRead() throws Exception {
        read(9);
        waitUntil(() -> !decodeResults.isEmpty());
        assertEquals("李四", new Gson().fromJson(decodeResults.get(0).getIdInfo(), IdInfoEntity.class).getFullName());
    }

    @Test
    public void cardTextThatCannotBeDecryptedIsToldAsADecodeFailure() throws Exception {
        // With 0x0A the decode fails, and no result reaches the host.
        DecodeActivity screen = read(0x0A);
        waitUntil(() -> progress(screen).equals(screen.getString(R.string.wa_cloud_decode_fail)));
        assertTrue(decodeResults.isEmpty());
    }

    @Test
    public void cardWhosePhotoTheServerLacksIsToldAfterItsRetries() throws Exception {
        // With 0x0B the failure is told only after the screen's retries, so the wait covers them
        // within the 30-second limit.
        DecodeActivity screen = read(0x0B);
        waitUntil(() -> progress(screen).equals(screen.getString(R.string.wa_cloud_decode_fail)));
        assertTrue(decodeResults.isEmpty());
    }

    @Test
    public void noReaderNearbyIsTold() throws Exception {
        // No card is placed in this test, and location is pre-granted so the scan itself runs.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DecodeActivity screen = decodeScreen("BT-5001");
        screen.findViewById(R.id.btn_read).performClick();
        waitUntil(() -> progress(screen).equals(screen.getString(R.string.wa_cloud_decode_badge_connect_fail)));
        assertTrue(decodeResults.isEmpty());
    }
}
