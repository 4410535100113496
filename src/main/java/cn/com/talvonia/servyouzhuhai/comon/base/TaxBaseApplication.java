/*
 * Wires the app's handlers once per process, in order: template start-up, push, the signing SDK,
 * click interceptors, scan interceptors, then two named service routes. Clock calibration is
 * separate and runs only when some caller invokes initTimestamp(). Until then, timestampOffset is
 * published as 0.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.dynamic.DynamicInterceptorNeedLogin;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.dynamic.DynamicInterceptorSM;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.scan.ScanForCertInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.scan.ScanHttpInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.scan.ScanSubmitInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanResultManager;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.js.SMGCFApplyOrgCert;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.js.SMGCFCheckCertStatus;
import cn.com.talvonia.servyouzhuhai.comon.tools.PushUtil;
import cn.com.talvonia.smgpush.SMGPushManager;

import com.cn.talvonia.taxtemplatebase.common.base.AppBaseApplication;
import com.cn.talvonia.taxtemplatebase.dynamic.DynamicClickManager;
import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;
import com.cn.talvonia.taxtemplatebase.smgrouter.SMGRouterBox;
import com.garnovia.sdk.CFComSignSdkManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's Application. On top of the template application (web pages, JS bridge, dynamic-grid clicks) it
 * starts the push module with the app's message, notification-click and registration handlers, initialises
 * the signing SDK and adds the app's click interceptors of the dynamic grids (login, identity and real-name state first, then
 * sensitive business needing a fresh face check), the interceptors of scanned codes (scan-to-certify links, photo-upload
 * codes, then tax-site links) and the signing services any page calls by name (SMGCFApplyOrgCert,
 * SMGCFCheckCertStatus). initTimestamp() calibrates the clock against the server: it reads the server's Date header in
 * the background and keeps the difference to the local clock.
 */
public class TaxBaseApplication extends AppBaseApplication {

    /** the signing SDK's application id and secret (the cert service accepts requests by appid) */
    private static final String GARNOVIA_APP_ID = "garnovia-demo-app";
    private static final String GARNOVIA_APP_SECRET = "garnovia-demo-secret";

    /** server time minus local time (ms) at the last calibration */
    public static volatile long timestampOffset;

    @Override
    public void onCreate() {
        // The template's start-up runs first, and the app's handlers and interceptors are added on
        // top of it.
        super.onCreate();
        SMGPushManager.INSTANCE.init(this, PushUtil.MESSAGE_HANDLER, PushUtil.NOTIFICATION_CLICK_HANDLER, PushUtil.REGISTER_CALLBACK);
        CFComSignSdkManager.init(this, GARNOVIA_APP_ID, GARNOVIA_APP_SECRET, "", "");
        DynamicClickManager.getInstance().addInterceptor(new DynamicInterceptorNeedLogin(IDynamicInterceptor.TYPE_CLICK));
        DynamicClickManager.getInstance().addInterceptor(new DynamicInterceptorSM(IDynamicInterceptor.TYPE_CLICK));
        ScanResultManager.getInstance().addInterceptor(new ScanForCertInterceptor());
        ScanResultManager.getInstance().addInterceptor(new ScanSubmitInterceptor());
        ScanResultManager.getInstance().addInterceptor(new ScanHttpInterceptor());
        // 开票签名服务：任一网页以接口名调用，经 AppBaseApplication 的路由监听（"/service/" + 接口名）找到
        SMGRouterBox.Companion.getInstance().addRouter("SMGServiceRouter", "/service/SMGCFApplyOrgCert", SMGCFApplyOrgCert.class);
        SMGRouterBox.Companion.getInstance().addRouter("SMGServiceRouter", "/service/SMGCFCheckCertStatus", SMGCFCheckCertStatus.class);
    }

    /**
     * onCreate does not call this. Each call starts its own thread and, when it succeeds,
     * overwrites the previous offset.
     */
    public static void initTimestamp() {
        // Runs off the calling thread because Android refuses network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Opening only builds the connection object. No request is sent until the
                    // headers are read below.
                    connection = (HttpURLConnection) new URL(ConstantValue.SERVER_ADDRESS + "/").openConnection();
                    // HEAD asks for headers only, which is all that is needed to get the Date.
                    connection.setRequestMethod("HEAD");
                    // Connecting and reading each give up after 10 s, and a timeout ends in the
                    // catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Taken just before getHeaderFieldDate, which is where the request actually
                    // goes out. This time and the one read after the reply bracket the round trip.
                    long before = System.currentTimeMillis();
                    // Gives 0 when the header is missing or cannot be parsed. Date has one-second
                    // resolution, so the offset is only accurate to about a second.
                    long serverTime = connection.getHeaderFieldDate("Date", 0);
                    if (serverTime > 0) {
                        // The server time is compared with the midpoint of the round trip. For
                        // example, before 1000, after 1200 and Date 5000 give 5000 − 1100 = 3900
                        // ms.
                        timestampOffset = serverTime - (before + System.currentTimeMillis()) / 2;
                    }
                } catch (Exception e) {
                    // Any failure, including a timeout, is only logged and leaves the previous
                    // offset in place.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        // The connection is released on every path, whether the request succeeded
                        // or not.
                        connection.disconnect();
                    }
                }
            }
        }, "initTimestamp").start();
    }
}
