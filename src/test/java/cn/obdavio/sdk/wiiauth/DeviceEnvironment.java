/*
 * Sets build tags and system properties, registers sensors and hardware features, turns on the
 * default Bluetooth adapter, sets the location mode, and installs packages, all through
 * Robolectric shadows. Robolectric resets this state between tests, so phone() must be called in
 * each test that needs it, with the context whose services are changed.
 */
package cn.obdavio.sdk.wiiauth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Makes the Robolectric device look like a phone to the SDK's safety check (props, sensors, features,
 * apps), with Bluetooth (LE) and location on.
 */
public final class DeviceEnvironment {
    private DeviceEnvironment() {
    }

    public static void phone(Context context) {
        // These tags and the property overrides below replace Robolectric's default build values
        // for the rest of the test.
        ShadowBuild.setTags("release-keys");
        ShadowSystemProperties.override("ro.hardware", "qcom");
        ShadowSystemProperties.override("ro.build.flavor", "cepheus-user");
        ShadowSystemProperties.override("ro.product.model", "MI 9");
        ShadowSystemProperties.override("ro.product.manufacturer", "Xiaomi");
        ShadowSystemProperties.override("ro.product.board", "msmnile");
        ShadowSystemProperties.override("ro.board.platform", "msmnile");
        ShadowSystemProperties.override("gsm.version.baseband", "4.0.c2.6-00335-0914_2350_3c8fca6");
        // Each type below gets one shadow sensor on this context's SensorManager, so lookups by
        // type find a sensor.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_ROTATION_VECTOR};
        for (int type : types) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The default adapter belongs to the whole process, so it is enabled for every caller, not
        // only for this context.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // High-accuracy mode makes any read of LOCATION_MODE report location as on.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Each package is installed together with a matching ApplicationInfo, so queries by
        // package name find both the package and its application.
        for (String name : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone", "com.taobao.taobao",
                "com.sina.weibo", "com.ss.android.ugc.aweme", "com.jingdong.app.mall"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(pm).installPackage(info);
        }
    }
}
