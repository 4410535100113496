package cn.com.talvonia.servyouzhuhai.comon.base;

import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;

import com.app.baseframework.base.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's Application. initTimestamp() calibrates the clock against the server: it reads the server's Date
 * header in the background and keeps the difference to the local clock.
 */
public class TaxBaseApplication extends BaseApplication {

    /** server time minus local time (ms) at the last calibration */
    public static volatile long timestampOffset;

    public static void initTimestamp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(ConstantValue.SERVER_ADDRESS + "/").openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    long before = System.currentTimeMillis();
                    long serverTime = connection.getHeaderFieldDate("Date", 0);
                    if (serverTime > 0) {
                        timestampOffset = serverTime - (before + System.currentTimeMillis()) / 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "initTimestamp").start();
    }
}
