/*
 * Callback carrying a status code, a byte body and a message, used by sign.
 */
package com.garnovia.sdk;

public interface GarnoviaSdkByteResultListener {
    void onResult(int code, byte[] body, String msg);
}
