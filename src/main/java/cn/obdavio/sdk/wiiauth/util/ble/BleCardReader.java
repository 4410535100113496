/*
 * Reads an ID badge through a Bluetooth LE card reader for an Activity and hands back the decoded
 * text and a photo. The flow binds BleNfcDeviceService to get the shared session and scanner, then
 * checks the location permissions, the Bluetooth setting and the location setting. It scans for
 * the strongest matching reader, opens a GATT connection, reads the reader's version and asks it
 * to search for a card. It then relays the card's APDU exchange to a decode server through
 * DecodeSocketClient until text and photo come back. Work runs on a cached thread pool, and each
 * outcome is posted as an integer state to ResultHandler, which turns it into ReaderListener calls
 * while the Activity is alive. start only works after the service has connected, and release ends
 * loops and unbinds.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleManager;
import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleScanCallback;
import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleScanner;
import cn.obdavio.sdk.wiiauth.util.dkble.BleNfcDeviceService;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;
import cn.obdavio.sdk.wiiauth.util.dkble.DecodeSocketClient;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.BleSession;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.CardReader;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.FrameBuilder;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.ReaderCallback;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleException;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleProtocolException;
import cn.obdavio.sdk.wiiauth.util.dkble.codec.HexUtils;
import cn.obdavio.sdk.wiiauth.util.dkble.apdu.ApduCodec;
import cn.obdavio.sdk.wiiauth.util.dkble.apdu.ApduCommand;
import cn.obdavio.sdk.wiiauth.util.ImageUtils;
import cn.obdavio.sdk.wiiauth.util.Logger;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙读卡器
 */
@NBSInstrumented
public final class BleCardReader {
    /**
     * 业务相关请实现这个接口
     */
    public interface ReaderListener {
        /**
         * 读卡完成，解码信息
         * @param info 可读取信息
         * @param base64Photo 照片Base64
         */
        void onSuccess(BadgeInfo info, String base64Photo);

        /**
         * 进度提示
         * @param message 进度消息
         */
        void onProgress(String message);

        /**
         * 操作失败
         * @param message 失败原因
         */
        void onError(String message);

        /**
         * 蓝牙功能不可用
         */
        void onBluetoothUnavailable();

        /**
         * Activity已不可用
         */
        void onActivityGone();

        /**
         * 需要开启定位服务或授予定位权限
         */
        void onLocationRequired();
    }

    /**
     * Set in onServiceConnected and cleared on disconnect or release; bindBleService binds again
     * only while it is null.
     */
    public BleNfcDeviceService service;
    /**
     * May be null; every call on it in this class is guarded, so a null listener just silences the
     * reader.
     */
    final ReaderListener listener;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Weak so the reader does not keep the Activity alive; each use reads get() again and reports
     * onActivityGone when it has been cleared.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Created on the constructor's thread, so listener callbacks arrive on that thread's Looper
     * whatever thread calls sendState.
     */
    protected ResultHandler handler;
    /**
     * The reader chosen by scanCallback; written under lock by the scan callback and reset by
     * connectTask before each scan.
     */
    BluetoothDevice device = null;

    /**
     * Kept in step by readerCallback; scheduleRead refuses to start a read while it is false and
     * reports STATE_BLE_CLOSED instead.
     */
    boolean connected = false;
    /**
     * Milliseconds to wait before a read after connecting, between version retries and after a
     * card is found; also the delay for the STATE_DISCONNECTED log.
     */
    public final int retryDelay = 400;

    /**
     * Copied from the bound service in onServiceConnected, so it stays null until binding
     * completes and is shared with the service.
     */
    BleSession session;
    BleScanner connector;

    /**
     * Runs connectTask, readTask and the decode exchange off the caller's thread; release shuts it
     * down, so an instance cannot read again afterwards.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Counts readTask launches since the last card was found; scheduleRead gives up at 2 and
     * onCardType resets it to 0.
     */
    int retryCount = 0;
    /**
     * Counts restarts after a malformed decode-server reply; up to 3 restarts, 2 s apart, before
     * STATE_DECODE_FAIL.
     */
    private int readRetries = 0;
    /**
     * Counts photo bytes that failed to decode into a Bitmap; up to 2 re-reads before
     * STATE_DECODE_FAIL_NO_IMAGE.
     */
    private int imageRetries = 0;

    private BadgeInfo badgeInfo;
    /**
     * rawBase64 is filled only when the server sends unencrypted card text; imageBase64 is what
     * onSuccess receives.
     */
    private String rawBase64, imageBase64;

    /**
     * Guards writes to device between the scan callback thread and connectTask.
     */
    final Lock lock = new ReentrantLock();
    /**
     * Signal strength of the current device; -100 is the starting floor, restored by connectTask
     * before each scan.
     */
    int bestRssi = -100;
    /**
     * Counts STATE_DECODE_FAIL_NO_IMAGE results in ResultHandler; while it is non-zero,
     * scheduleRead skips the STATE_READING progress message.
     */
    private int findAttempts = 0;

    private volatile boolean cancelled = false;//调用release置为true，中断解码中的循环
    /**
     * Set once the photo decodes, so the disconnect that follows a successful read is not reported
     * as an error.
     */
    boolean decoded = false;

    /**
     * Reports a missing adapter or a cleared Activity, but still binds the service; binding is
     * asynchronous, so start called before onServiceConnected ends in STATE_CONNECT_FAIL.
     */
    public BleCardReader(Activity activity, ReaderListener listener) {
        this.listener = listener;
        activityRef = new WeakReference<>(activity);
        handler = new ResultHandler(activityRef, this);
        if (activityRef.get() != null) {
            BluetoothManager btManager = (BluetoothManager) activityRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = btManager.getAdapter();
            if (bluetoothAdapter == null) {
                if (listener != null)
                    listener.onBluetoothUnavailable();
            }
        }
        else {
            if (listener != null)
                listener.onActivityGone();
        }

        activity.bindService(new Intent(activity, BleNfcDeviceService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 服务未绑定时重新绑定
     */
    public final void bindBleService() {
        // Lets the caller bind again after onServiceConnected was undone by onServiceDisconnected
        // or release.
        if (service == null) {
            if (activityRef.get() != null) {
                Intent intent = new Intent(activityRef.get(), BleNfcDeviceService.class);
                activityRef.get().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                if (listener != null)
                    listener.onActivityGone();
            }
        }
    }

    /**
     * On connection, hands the service this reader's callbacks so connection, card and scan events
     * reach readerCallback and scanCallback; the cast needs the service in this process.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BleNfcDeviceService.LocalBinder) binder).service;
            session = service.session;
            connector = service.connector;
            service.readerCallback = readerCallback;
            service.scanCallback = scanCallback;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped; session and connector keep pointing at the
            // objects the service had.
            service = null;
        }
    };

    /**
     * Returns false while Bluetooth is off and asks the user to turn it on with request code
     * 10013; onActivityResult then calls start again, so the Activity must forward that result.
     */
    private boolean ensureBluetoothEnabled() {
        if (bluetoothAdapter == null)
            return false;
        if (!bluetoothAdapter.isEnabled()) {
            if (activityRef.get() != null) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activityRef.get().startActivityForResult(enableBTIntent, 10013);
            }
            else {
                if (listener != null)
                    listener.onActivityGone();
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the system location mode; if the setting cannot be found, enabled stays false and the
     * user is told location is required.
     */
    private boolean ensureLocationEnabled() {
        boolean enabled = false;
        try {
            if (activityRef.get() != null)
                enabled = Settings.Secure.getInt(activityRef.get().getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            else {
                if (listener != null)
                    listener.onActivityGone();
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (!enabled) {
            if (listener != null)
                listener.onLocationRequired();
            return false;
        }
        return true;
    }

    /**
     * Below Android M this always returns true. It stops at the first denied permission and then
     * requests the whole set with request code 10011. Nothing in this class reacts to the answer,
     * so start must be called again once the permissions are granted.
     */
    private boolean checkPermissions(String... permissions) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activityRef.get() != null)
                    granted = ContextCompat.checkSelfPermission(activityRef.get(), permission) == PackageManager.PERMISSION_GRANTED;
                else {
                    if (listener != null)
                        listener.onActivityGone();
                    granted = false;
                }
                if (!granted)
                    break;
            }
        }

        if (!granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activityRef.get() != null)
                    activityRef.get().requestPermissions(permissions, 10011);
                else {
                    if (listener != null)
                        listener.onActivityGone();
                }
            }
        }
        return granted;
    }

    /**
     * 检查权限、蓝牙与定位后开始读卡
     */
    public final void start() {
        // Order matters: permissions, then Bluetooth, then location; each failing step has already
        // asked the user or told the listener, so start just returns.
        if (checkPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
            if (!ensureBluetoothEnabled())
                return;
            if (!ensureLocationEnabled())
                return;

            // A fresh run clears the no-image counter so the first read shows the reading progress
            // message again.
            findAttempts = 0;
            startScan();
        }
    }

    /**
     * The answer to the enable-Bluetooth request (10013): reading goes on once Bluetooth is on.
     */
    public final void onActivityResult(int requestCode, int resultCode) {
        // resultCode is ignored; the adapter's actual state decides whether reading resumes.
        if (requestCode != 10013)
            return;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            start();
        else if (listener != null)
            listener.onBluetoothUnavailable();
    }

    /**
     * 开始搜索设备
     */
    private final Runnable connectTask = new Runnable() {
        // Synchronizes on the Runnable itself, so two executions of this task never overlap even
        // if startScan is called twice.
        @Override
        public final void run() {
            synchronized (this) {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    if (listener != null)
                        listener.onActivityGone();
                    return;
                }
                // Scanning feeds scanCallback, which fills device with the strongest matching
                // reader.
                connector.setScanEnabled(true);
                lock.lock();
                try {
                    // Cleared so a reader from an earlier scan is never reused without being seen
                    // again.
                    device = null;
                }
                finally {
                    lock.unlock();
                }
                bestRssi = -100;
                int timeout = 0;
                // Waits in 1 ms sleeps for up to 10000 passes, about 10 s or more, and stops early
                // once a device appears, scanning stops, or the manager leaves state 0.
                while (device == null && timeout < 10000 && connector.scanning && session.manager.state == 0) {
                    ++timeout;
                    SystemClock.sleep(1);
                }

                // If the scan was stopped elsewhere or the manager already left state 0, only
                // scanning is turned off; no connection is tried and no state is sent.
                if (!connector.scanning || session.manager.state != 0)
                    connector.setScanEnabled(false);
                else {
                    // Keeps scanning 400 ms after the first hit so a stronger reader can still
                    // replace device, then connects to whichever one won.
                    SystemClock.sleep(400);
                    connector.setScanEnabled(false);
                    lock.lock();
                    try {
                        if (device != null) {
                            connector.setScanEnabled(false);
                            Logger.debug("dkble", "正在连接设备");
                            CardReader reader = session;
                            String address = device.getAddress();
                            if (address != null) {
                                BleManager manager = reader.manager;
                                CardReader.GattCallback callback = new CardReader.GattCallback(reader);
                                boolean result = true;
                                if (manager.adapter != null && address != null) {
                                    BluetoothDevice remoteDevice = manager.adapter.getRemoteDevice(address);
                                    if (remoteDevice == null)
                                        result = false;
                                    else {
                                        // autoConnect is false, so this is a direct connection
                                        // attempt; GATT events go to the manager's gattCallback
                                        // and from there to callback.
                                        manager.gatt = remoteDevice.connectGatt(manager.context, false, manager.gattCallback);
                                        manager.connectCallback = callback;
                                    }
                                }
                                else
                                    result = false;
                                // A missing adapter or remote device is reported through the
                                // session callback as a lost connection.
                                if (!result && reader.callback != null)
                                    reader.callback.onConnectionChanged(false);
                            }
                        }
                        else {
                            // No reader was seen within the wait, so the listener gets the
                            // connect-fail error.
                            sendState(BleCardReader.STATE_CONNECT_FAIL);
                            Logger.debug("dkble", "未找到设备，重新搜索");
                        }
                    }
                    finally {
                        lock.unlock();
                    }
                }
            }
        }
    };

    /**
     * Receives the service's connection and card-search events and drives the read from them.
     */
    public final ReaderCallback readerCallback = new ReaderCallback() {
        /**
         * 连接状态变化
         * @param connected 是否已连接
         */
        @Override
        public final void onConnectionChanged(final boolean connected) {
            // On connect it waits retryDelay on the calling thread, then scheduleRead starts
            // readTask, which asks for the version and a card search.
            super.onConnectionChanged(connected);
            BleCardReader.this.connected = connected;
            if (connected) {
                SystemClock.sleep(retryDelay);
                scheduleRead();
            }
        }

        /**
         * 连接断开，未解码成功时提示失败
         */
        @Override
        public final void onDisconnected(boolean existing) {
            // After a successful read decoded is true, so the intended disconnect stays silent;
            // any earlier drop shows the Bluetooth-closed error.
            super.onDisconnected(existing);
            connected = false;
            if (!decoded)
                sendState(STATE_BLE_CLOSED);
        }

        /**
         * 寻卡完成回调
         * @param success 寻卡是否成功
         * @param cardType 寻卡到的卡类型
         */
        @Override
        public final void onCardType(boolean success, final int cardType, final byte[] cryptoUid, byte[] uid) {
            // Only a successful search with a non-zero card type goes on; anything else falls
            // through to STATE_CARD_TYPE_UNKNOWN below.
            super.onCardType(success, cardType, cryptoUid, uid);
            if (success && cardType != 0) {
                // A card was found, so the next scheduleRead round again gets two attempts before
                // a find-card timeout.
                retryCount = 0;
                SystemClock.sleep(retryDelay);
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Only card type 2 is decoded; any other found card ends with
                        // STATE_CARD_UNRECOGNIZED.
                        if (cardType != 2) {
                            sendState(STATE_CARD_UNRECOGNIZED);
                            return;
                        }
                        CardReader reader = session;
                        ApduCommand command = null;
                        // A commandType outside 1..7, or a command slot still null on the session,
                        // ends the read with STATE_DECODE_FAIL before any server contact.
                        switch (reader.commandType) {
                            case 1:
                                command = reader.selectCmd;
                                break;
                            case 2:
                                command = reader.readCmd;
                                break;
                            case 3:
                                command = reader.authCmd;
                                break;
                            case 4:
                                command = reader.infoCmd;
                                break;
                            case 5:
                                command = reader.photoCmd;
                                break;
                            case 6:
                                command = reader.keyCmd;
                                break;
                            case 7:
                                command = reader.imageCmd;
                                break;
                            default:
                                break;
                        }
                        if (command == null) {
                            sendState(STATE_DECODE_FAIL);
                        }
                        else {
                            // The codec builds the opening request from the session and later
                            // turns each server reply into the next bytes to send.
                            ApduCodec codec = new ApduCodec(session);
                            DecodeSocketClient client = null;
                            try {
                                byte[] request = codec.buildRequest();
                                client = new DecodeSocketClient();
                                byte[] response = client.request(request);
                                int i = 1;
                                while (true) {
                                    // Set by release, so a pending decode stops at its next pass
                                    // without sending a state.
                                    if (cancelled)
                                        return;
                                    // A usable reply has at least 2 bytes and a first byte of 3 or
                                    // 4; anything else, including null, leaves the loop for the
                                    // retry path below.
                                    if (response != null && response.length >= 2 && (response[0] == 3 || response[0] == 4)) {
                                        // Replies longer than 300 bytes are treated as the final
                                        // card text; shorter ones are intermediate steps passed
                                        // through codec.process.
                                        if (response.length > 300) {
                                            byte[] decrypted = null;
                                            byte[] cardText;
                                            // After a 3-byte header, a type 4 payload is used as
                                            // is and a type 3 payload is AES-decrypted with the
                                            // codec's key; a 400-byte reply gives a 397-byte
                                            // payload either way.
                                            if (response[0] == 4) {
                                                cardText = new byte[response.length - 3];
                                                System.arraycopy(response, 3, cardText, 0, cardText.length);
                                                decrypted = cardText;
                                                rawBase64 = Base64.encodeToString(cardText, Base64.NO_WRAP);
                                            } else {
                                                byte[] key = codec.cipherKey();
                                                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                                                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                                                try {
                                                    cipher.init(Cipher.DECRYPT_MODE, keySpec);
                                                    decrypted = cipher.doFinal(response, 3, response.length - 3);
                                                } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e1) {
                                                    // A key or padding failure leaves decrypted null,
                                                    // which ends the read with STATE_DECODE_FAIL.
                                                    e1.printStackTrace();
                                                }
                                            }
                                            if (decrypted != null) {
                                                cardText = decrypted;
                                                badgeInfo = new BadgeInfo(cardText);
                                                readRetries = 0;
                                                // The first byte of the original request is
                                                // replaced, and the request is re-sent on a fresh
                                                // client below to fetch the photo.
                                                request[0] = (byte) 0xA0;
                                                client.close();
                                                client = new DecodeSocketClient();
                                                break;
                                            }
                                            else {
                                                sendState(STATE_DECODE_FAIL);
                                                return;
                                            }
                                        }
                                        else {
                                            // process turns the server's reply into bytes for the
                                            // next round; a 2-byte result ends the exchange with
                                            // STATE_DECODE_FAIL.
                                            byte[] decoded = codec.process(response);
                                            if (decoded.length == 2) {
                                                new StringBuilder("解析出错：").append(String.format(Locale.CHINA, "%d", ((decoded[0] & 0xFF) << 8) | (decoded[1] & 0xFF)));
                                                sendState(STATE_DECODE_FAIL);
                                                return;
                                            }
                                            else {
                                                new StringBuilder("向服务器发送数据：").append(HexUtils.toHex(decoded));
                                                // The new reply is checked again at the top of the
                                                // loop, so the exchange runs as many rounds as the
                                                // server needs.
                                                response = client.request(decoded);
                                                new StringBuilder("接收到服务器数据：").append(HexUtils.toHex(response));
                                                String msg = String.format(Locale.CHINA, "正在解析%%%d", (int) ((++i * 100) / 30d));
                                                continue;
                                            }
                                        }
                                    }

                                    // Reached on a malformed reply: after a 2 s pause the whole
                                    // read restarts through scheduleRead, up to 3 times, and then
                                    // the read fails.
                                    client.close();
                                    if (readRetries < 3) {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        scheduleRead();
                                        readRetries++;
                                        return;
                                    } else {
                                        readRetries = 0;
                                        sendState(STATE_DECODE_FAIL);
                                        return;
                                    }
                                }

                                // The photo request is framed with a 2-byte little-endian length:
                                // a 300-byte request (0x012C) is prefixed with 0x2C, 0x01.
                                byte[] length = new byte[]{(byte)(request.length & 0xFF), (byte)((request.length & 0xFF00) >> 8)};
                                byte[] buffer = new byte[length.length + request.length];
                                System.arraycopy(length, 0, buffer, 0, 2);
                                System.arraycopy(request, 0, buffer, 2, request.length);
                                byte[] image = client.exchange(buffer);
                                // Missing photo bytes become STATE_DECODE_FAIL_NO_IMAGE, which
                                // ResultHandler retries up to four times in all.
                                if (image != null && image.length != 0) {
                                    try {
                                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(image, 0, image.length);
                                        client.close();
                                        // Bytes that do not decode into a Bitmap get up to 2 more
                                        // reads through scheduleRead, then
                                        // STATE_DECODE_FAIL_NO_IMAGE.
                                        if (bitmap == null) {
                                            if (imageRetries < 2) {
                                                Logger.warn("重新解析图片：" + imageRetries);
                                                scheduleRead();
                                                imageRetries++;
                                            }
                                            else {
                                                imageRetries = 0;
                                                sendState(STATE_DECODE_FAIL_NO_IMAGE);
                                            }
                                        } else {
                                            imageRetries = 0;
                                            // Set before the disconnect below so onDisconnected
                                            // does not report the expected drop as a failure.
                                            decoded = true;
                                            byte[] compressed = ImageUtils.compress(bitmap);//压缩图片
                                            imageBase64 = Base64.encodeToString(compressed, Base64.NO_WRAP);
                                            // Only the compressed Base64 copy is kept, so the
                                            // Bitmap's pixels are released right away.
                                            bitmap.recycle();
                                            new StringBuilder("解析成功：").append(badgeInfo.toString());
                                            // State 2 is the connected state here; disconnecting
                                            // after success frees the reader for the next badge.
                                            if (session.manager.gatt != null && session.manager.state == 2)
                                                session.manager.gatt.disconnect();
                                            sendState(STATE_DECODE_SUCCESS);
                                        }
                                    } catch (Exception e) {
                                        sendState(STATE_DECODE_FAIL_NO_IMAGE);
                                    }
                                }
                                else {
                                    client.close();
                                    sendState(STATE_DECODE_FAIL_NO_IMAGE);
                                }
                            } catch (BleProtocolException e) {
                                e.printStackTrace();
                                new StringBuilder("解析出错：").append(e.getMessage());
                                sendState(STATE_DECODE_FAIL);
                            } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                sendState(STATE_DECODE_FAIL);
                            }
                            finally {
                                // Whatever path leaves the try, the last client opened is closed.
                                if (client != null)
                                    client.close();
                            }
                        }
                    }
                });
                // The decode was handed to the executor, so the unknown-card state below is sent
                // only for a failed search.
                return;
            }
            sendState(STATE_CARD_TYPE_UNKNOWN);
            Logger.info("zca", "CARD_TYPE_NO_DEFINE");
        }
    };

    /**
     * Reads the reader's version. An empty or failed read retries through scheduleRead after
     * retryDelay, which is bounded by the two-attempt limit. A version of at least 52 sends the
     * find-card command, whose answer arrives in onCardType.
     */
    private final Runnable readTask = new Runnable() {
        @Override
        public final void run() {
            String version;
            try {
                version = session.readVersion();
            } catch (BleException e) {
                e.printStackTrace();
                if (TextUtils.isEmpty(null)) {
                    SystemClock.sleep(retryDelay);
                    scheduleRead();
                }
                else
                    sendState(STATE_BADGE_VERSION_TOO_OLD);
                return;
            } catch (Throwable t) {
                if (TextUtils.isEmpty(null)) {
                    SystemClock.sleep(retryDelay);
                    scheduleRead();
                }
                else
                    sendState(STATE_BADGE_VERSION_TOO_OLD);
                throw t;
            }
            if (TextUtils.isEmpty(version)) {
                SystemClock.sleep(retryDelay);
                scheduleRead();
            }
            else {
                if (version != null && Integer.parseInt(version) >= 52)
                    session.manager.write(FrameBuilder.build(CardReader.CMD_FIND_CARD, new byte[] {2}, 1));
                else
                    sendState(STATE_BADGE_VERSION_TOO_OLD);
            }
        }
    };

    /**
     * Checks run in order: Activity, then connection, then attempt count. For example, two failed
     * version reads use up both attempts, and the third call sends STATE_FIND_CARD_TIMEOUT and
     * resets the count.
     */
    private void scheduleRead() {
        if (activityRef.get() == null) {
            if (listener != null)
                listener.onActivityGone();
            return;
        }
        if (session == null || !connected) {
            sendState(STATE_BLE_CLOSED);
            return;
        }
        if (retryCount >= 2) {
            retryCount = 0;
            sendState(STATE_FIND_CARD_TIMEOUT);
        }
        else {
            // The reading progress message is shown only on a run that has had no no-image retries
            // yet.
            if (findAttempts == 0)
                sendState(STATE_READING);
            ++retryCount;
            executor.execute(readTask);
        }
    }

    /**
     * Picks the reader to connect to while connectTask waits.
     */
    public final BleScanCallback scanCallback = new BleScanCallback() {
        /**
         * 扫描到设备，记录信号最强的读卡设备
         * @param device 设备
         * @param rssi 信号强度
         */
        @Override
        public final void onDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            super.onDeviceFound(device, rssi, scanRecord);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                System.out.println("Activity搜到设备："+device.getName()+" 信号强度："+rssi+" scanRecord："+ HexUtils.toHex(scanRecord));
            }
            // A device matches when its scan record holds a fixed marker or its name holds a fixed
            // model text; weaker than -55 dBm is ignored.
            if ((scanRecord != null && HexUtils.toHex(scanRecord).contains("017f5450")) || (device.getName() != null && device.getName().contains("HZ-1501")) ) {
                if (rssi < -55)//信号太差不连接
                    return;
                if (BleCardReader.this.device == null) {
                    lock.lock();
                    try {
                        BleCardReader.this.device = device;
                    }
                    finally {
                        lock.unlock();
                    }
                }
                else {
                    // Only a stronger signal replaces the chosen reader: after -50, a -45 reader
                    // replaces it, a -52 one does not, and a -60 one was already dropped by the
                    // floor.
                    if (rssi > bestRssi) {
                        lock.lock();
                        try {
                            BleCardReader.this.device = device;
                        }
                        finally {
                            lock.unlock();
                        }
                    }
                }
                // Compared by identity, so bestRssi only follows the device that is currently
                // chosen.
                if (BleCardReader.this.device == device) bestRssi = rssi;
            }
        }
    };

    /**
     * Message codes for ResultHandler; each maps to one listener call, except STATE_DISCONNECTED,
     * which only logs.
     */
    private static final int STATE_CONNECT_FAIL = 0;
    private static final int STATE_BLE_CLOSED = 1;
    private static final int STATE_DISCONNECTED = 2;
    private static final int STATE_READING = 3;

    protected static final int STATE_FIND_CARD_TIMEOUT = 4;//寻卡超时
    protected static final int STATE_DECODE_FAIL = 5;
    protected static final int STATE_CARD_TYPE_UNKNOWN = 10;
    protected static final int STATE_CARD_UNRECOGNIZED = 11;
    protected static final int STATE_BADGE_VERSION_TOO_OLD = 14;//读写器版本过低
    protected static final int STATE_DECODE_FAIL_NO_IMAGE = 13;
    private static final int STATE_SEARCHING = 15;
    private static final int STATE_CONNECTING = 16;
    protected static final int STATE_DECODE_SUCCESS = 12;

    /**
     * Posts instead of calling the listener directly, so worker threads never call the listener
     * themselves.
     */
    private void sendState(int state) {
        ResultHandler handler = this.handler;
        handler.sendMessageDelayed(handler.obtainMessage(state), 0);
    }

    /**
     * cancelled stops the decode loop at its next pass. Reading stops and the GATT link is closed,
     * scanning stops, and the service is unbound. The executor gets 300 ms to finish before its
     * threads are interrupted. The instance cannot start another read afterwards.
     */
    public final void release() {
        cancelled = true;
        if (session != null) {
            try {
                session.stopReading();
                session.manager.close();
            } catch (BleException e) {
                e.printStackTrace();
            }
        }

        if (connector != null)
            connector.setScanEnabled(false);

        // Unbinds only while bound, so a second release or a release after a service disconnect
        // skips it.
        if (service != null && activityRef.get() != null) {
            try {
                activityRef.get().unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service = null;
        }

        try {
            executor.shutdown();
            if(!executor.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    /**
     * Turns state codes into listener calls on its own thread; messages are dropped once the
     * Activity is gone or finishing.
     */
    protected final static class ResultHandler extends Handler {
        public ResultHandler(WeakReference<Activity> activityRef, BleCardReader owner) {
            super();
            this.activityRef = activityRef;
            this.owner = owner;
        }

        WeakReference<Activity> activityRef;
        BleCardReader owner;

        @Override
        public final void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case STATE_CONNECT_FAIL:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_badge_connect_fail));
                        break;
                    case STATE_READING:
                        if (owner.listener != null)
                            owner.listener.onProgress(activity.getString(R.string.wa_cloud_decode_reading));
                        break;
                    case STATE_BLE_CLOSED:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_ble_close));
                        break;
                    case STATE_FIND_CARD_TIMEOUT:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_find_card_time_out));
                        break;
                    case STATE_BADGE_VERSION_TOO_OLD:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_badge_version_too_old));
                        break;
                    case STATE_DISCONNECTED:
                        owner.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("dkble", "等待连接超时");
                            }
                        }, owner.retryDelay);
                        break;
                    case STATE_CARD_TYPE_UNKNOWN:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_can_not_find_card));
                        break;
                    case STATE_CARD_UNRECOGNIZED:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_can_not_recognize_card));
                        break;
                    case STATE_DECODE_FAIL:
                        if (owner.listener != null)
                            owner.listener.onError(activity.getString(R.string.wa_cloud_decode_fail));
                        break;
                    case STATE_DECODE_FAIL_NO_IMAGE:
                        // The first three no-image results start another read; the fourth reports
                        // STATE_DECODE_FAIL's message and resets the count.
                        ++owner.findAttempts;
                        if (owner.findAttempts >= 4) {
                            owner.findAttempts = 0;
                            if (owner.listener != null)
                                owner.listener.onError(activity.getString(R.string.wa_cloud_decode_fail));
                        }
                        else
                            owner.scheduleRead();
                        break;
                    case STATE_DECODE_SUCCESS:
                        if (owner.listener != null)
                            owner.listener.onSuccess(owner.badgeInfo, owner.imageBase64);
                        break;
                    case STATE_SEARCHING:
                        if (owner.listener != null)
                            owner.listener.onProgress(activity.getString(R.string.wa_cloud_decode_searching));
                        break;
                    case STATE_CONNECTING:
                        if (owner.listener != null)
                            owner.listener.onProgress(activity.getString(R.string.wa_cloud_decode_connecting));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets the per-run retry counters. A manager already in state 2 goes straight to reading.
     * State 0 with no scan running starts connectTask. Otherwise a connection or scan is already
     * under way and only the searching message is sent.
     */
    final void startScan() {
        if (session == null || activityRef.get() == null || session == null || connector == null) {
            sendState(STATE_CONNECT_FAIL);
            return;
        }
        sendState(STATE_SEARCHING);
        readRetries = 0;
        imageRetries = 0;
        if (session.manager.state == 2)
            scheduleRead();
        else {
            if (!connector.scanning && session.manager.state == 0) {
                sendState(BleCardReader.STATE_CONNECTING);
                executor.execute(connectTask);
            }
        }
    }
}
