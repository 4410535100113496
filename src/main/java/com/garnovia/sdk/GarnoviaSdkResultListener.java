/*
 * Callback carrying a status code and one text result, from CertApi.notifyResult.
 */
package com.garnovia.sdk;

public interface GarnoviaSdkResultListener {
    void onResult(int code, String msg);
}
