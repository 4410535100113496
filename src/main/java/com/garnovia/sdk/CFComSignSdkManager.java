/*
 * Public facade of the SDK: a lazily created singleton that holds the app id, secret and debug
 * flag, and hands every CF_COMSIGN_* operation to the CertApi singleton. The static init must run
 * first. It registers the Application with Utils, stores the settings, configures LogUtils and
 * runs the synchronous native setup. The CF_COMSIGN_* methods deliver their results through the
 * supplied listener, on the main thread because CertRequestTask posts them there.
 */
package com.garnovia.sdk;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.garnovia.sdk.request.CertApi;

import java.util.ArrayList;

public class CFComSignSdkManager {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile CFComSignSdkManager instance;
    private boolean debug;
    private String appId;
    private String secret;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public static CFComSignSdkManager getInstance() {
        // The unsynchronized check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (CFComSignSdkManager.class) {
                if (null == instance) {
                    instance = new CFComSignSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Overload with debug false, so configureLogger turns off both the log switch and the console
     * switch.
     */
    public static void init(Application app, String appId, String secret, String otherA, String otherB) {
        init(app, appId, secret, otherA, otherB, false);
    }

    public static void init(Application app, String appId, String secret, String otherA, String otherB, boolean debug) {
        try {
            // Must come before initSdk, which reads Utils.getApp() to find the external cache
            // directory.
            Utils.init(app);
            CFComSignSdkManager.getInstance().setAppId(appId);
            CFComSignSdkManager.getInstance().setSecret(secret);
            CFComSignSdkManager.getInstance().setDebug(debug);
            configureLogger(debug);
            // The int status from initSdk is not returned to the caller: a nonzero result only
            // reaches LogUtils.e, which writes nothing when debug is false, and in that case the
            // data save directory is not set.
            CertApi.getInstance().initSdk(appId, secret, otherA, otherB);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void configureLogger(boolean debug){
        // File logging is off, with an empty dir and prefix; the added formatter wraps any logged
        // ArrayList's toString in a labelled brace pair.
        LogUtils.getConfig().setLogSwitch(debug).setConsoleSwitch(debug).setGlobalTag("garnovia").setLogHeadSwitch(true).setLog2FileSwitch(false).setDir("").setFilePrefix("").setBorderSwitch(true).setSingleTagSwitch(true).setConsoleFilter(2).setFileFilter(2).setStackDeep(1).setStackOffset(0).setSaveDays(3).addFormatter(new LogUtils.IFormatter<ArrayList>() {
            @Override
            public String format(ArrayList arrayList) {
                return "LogUtils Formatter ArrayList { " + arrayList.toString() + " }";
            }
        });
    }

    /**
     * Like the other CF_COMSIGN_* methods, this only forwards to CertApi, which hands a
     * CertRequestTask to RequestExecutor; nothing here checks that init has run.
     */
    public void CF_COMSIGN_InitKey(String credentialNum, String idNum, String signPin, GarnoviaSdkResultListener listener) {
        CertApi.getInstance().initKey(credentialNum, idNum, signPin, listener);
    }


    /**
     * The four person-related arguments reach CertApi.applyOrgCert by position, where the
     * parameters have different names; the map keys they end up under are traced there.
     */
    public void CF_COMSIGN_ApplyOrgCert(
            String credentialNum,
            String idNum,
            String signPin,
            String legalName,
            String legalIDNum,
            String chargeName,
            String chargeIDNum,
            GarnoviaSdkResultListener listener) {

        CertApi.getInstance().applyOrgCert(credentialNum, idNum, signPin, legalName, legalIDNum, chargeName, chargeIDNum, listener);

    }

    /**
     * Only sign takes a GarnoviaSdkByteResultListener, so the caller gets the response body bytes
     * and the message instead of a single string.
     */
    public void CF_COMSIGN_Sign(
            String credentialNum,
            String idNum,
            String signPin,
            String srcData,
            GarnoviaSdkByteResultListener listener) {

        CertApi.getInstance().sign(credentialNum, idNum, signPin, srcData, listener);

    }

    public void CF_COMSIGN_CheckCertStatus(
            String credentialNum,
            String idNum,
            GarnoviaSdkResultListener listener) {
        CertApi.getInstance().checkCertStatus(credentialNum, idNum, listener);
    }

    public void CF_COMSIGN_SM3Digest(String srcDataString,
                                     GarnoviaSdkResultListener listener) {
        CertApi.getInstance().sm3Digest(srcDataString, listener);
    }

    public void CF_COMSIGN_HasKey(String credentialNum,
                                  String idNum,
                                  GarnoviaSdkResultListener listener) {
        CertApi.getInstance().hasKey(credentialNum, idNum, listener);
    }

    public void CF_COMSIGN_GetKeyID(String credentialNum,
                                    String idNum,
                                    GarnoviaSdkResultListener listener) {
        CertApi.getInstance().getKeyId(credentialNum, idNum, listener);
    }

    public void CF_COMSIGN_certSerialNum(String credentialNum,
                                         String idNum,
                                         GarnoviaSdkResultListener listener) {
        CertApi.getInstance().getCertSerialNum(credentialNum, idNum, listener);
    }
}
