/*
 * Wraps native signing routines behind one shared instance, turning each Java call into a single
 * native call whose outcome is packed into an ApiResponse. Every public method passes its String
 * arguments through ApiUtils.checkParam, hands them to native code as default-charset bytes with
 * their byte lengths, and records the native return code in the response. Where a routine returns
 * data, it writes into a fixed-size buffer and puts the written length in element 0 of a
 * two-element long array. Only on return code 0 is the buffer cut to that length and stored, as a
 * String or, for sign, as raw bytes.
 */
package com.garnovia.sdk.request;

import com.blankj.utilcode.util.LogUtils;
import com.garnovia.cinlib.CIN_CM_SIGN_Native;
import com.garnovia.sdk.api.ApiResponse;
import com.garnovia.sdk.util.ApiUtils;

public class CinSignManager {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking in getInstance.
     */
    private static volatile CinSignManager instance;
    public static CinSignManager getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CinSignManager.class) {
                if (instance == null) instance = new CinSignManager();
            }
        }
        return instance;
    }

    // Returns the value unchanged; applied to the sign inputs before they reach native code.
    private String identity(String s) {
        return s;
    }

    /**
     * Returns the first length bytes of content; for example, a reported length of 65 from a
     * 256-byte buffer yields a 65-byte array. A length above content.length makes System.arraycopy
     * throw IndexOutOfBoundsException, and a negative one makes the allocation throw
     * NegativeArraySizeException.
     */
    private byte[] copyBytes(byte[] content, int length) {
        byte[] trimmed = new byte[length];
        System.arraycopy(content, 0, trimmed, 0, length);
        return trimmed;
    }

    public ApiResponse initKey(String organizationId, String individualId, String digestOfPin) throws Exception {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiUtils.checkParam("digestOfPin", digestOfPin);
        ApiResponse apiResponse = new ApiResponse();
        byte[] pubContent = new byte[256];
        // Only element 0 is read back, as the number of bytes the native call wrote into
        // pubContent.
        long[] pubLength = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_IntiKey(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length,
                digestOfPin.getBytes(), digestOfPin.getBytes().length,
                pubContent, pubLength
        );
        // The return code is logged at error level on every call, including success.
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        // Any nonzero code leaves the content unset, so the code is what tells a caller whether
        // the content is present.
        if (ret == 0) {
            // The (int) cast keeps only the low 32 bits of the long length.
            pubContent = copyBytes(pubContent, (int) pubLength[0]);
            apiResponse.setContent(new String(pubContent));
        }
        return apiResponse;
    }

    public ApiResponse applyOrgCert(
            String organizationId,
            String individualId,
            String digestOfPin,
            String organizationName,
            String organizationIdNum,
            String individualName,
            String individualIdNum
    ) throws Exception {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiUtils.checkParam("digestOfPin", digestOfPin);
        ApiUtils.checkParam("organizationName", organizationName);
        ApiUtils.checkParam("organizationIdNum", organizationIdNum);
        ApiUtils.checkParam("individualName", individualName);
        ApiUtils.checkParam("individualIdNum", individualIdNum);
        ApiResponse apiResponse = new ApiResponse();
        byte[] content = new byte[2048];
        long[] contentLength = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_ApplyOrgCert(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length,
                digestOfPin.getBytes(), digestOfPin.getBytes().length,
                organizationName.getBytes(), organizationName.getBytes().length,
                organizationIdNum.getBytes(), organizationIdNum.getBytes().length,
                individualName.getBytes(), individualName.getBytes().length,
                individualIdNum.getBytes(), individualIdNum.getBytes().length,
                content, contentLength);
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        if (ret == 0) {
            // Same trim as in initKey, here against a 2048-byte buffer.
            content = copyBytes(content, (int) contentLength[0]);
            apiResponse.setContent(new String(content));
        }
        return apiResponse;
    }

    public ApiResponse sign(String organizationId,
                            String individualId,
                            String digestOfPin,
                            String toSignData) throws Exception {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiUtils.checkParam("digestOfPin", digestOfPin);
        ApiUtils.checkParam("toSignData", toSignData);
        organizationId = identity(organizationId);
        individualId = identity(individualId);
        digestOfPin = identity(digestOfPin);
        toSignData = identity(toSignData);
        ApiResponse apiResponse = new ApiResponse();
        byte[] content = new byte[2048];
        long[] contentLength = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_Sign(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length,
                digestOfPin.getBytes(), digestOfPin.getBytes().length,
                toSignData.getBytes(), toSignData.getBytes().length,
                content, contentLength
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        if (ret == 0) {
            // Unlike the other data-returning methods, the result is stored as raw bytes in the
            // body, so it reaches the caller without charset decoding.
            apiResponse.setBody(copyBytes(content, (int) contentLength[0]));
        }
        return apiResponse;
    }


    public ApiResponse hasKey(String organizationId, String individualId) throws Exception {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiResponse apiResponse = new ApiResponse();
        // No output buffer is passed, so the return code is the whole answer; checkCertStatus
        // below works the same way.
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_HasKey(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        return apiResponse;
    }

    public ApiResponse checkCertStatus(String organizationId, String individualId) throws Exception {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);

        ApiResponse apiResponse = new ApiResponse();
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_CheckCertStatus(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        return apiResponse;
    }

    public ApiResponse sm3Digest(String toDigestData) throws Exception {
        ApiUtils.checkParam("toDigestData", toDigestData);
        ApiResponse apiResponse = new ApiResponse();
        // The digest output is decoded with the default charset, like the other text results.
        byte[] content = new byte[2048];
        long[] contentLength = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_SM3Digest(
                toDigestData.getBytes(), toDigestData.getBytes().length,
                content, contentLength
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        if (ret == 0) {
            content = copyBytes(content, (int) contentLength[0]);
            apiResponse.setContent(new String(content));
        }
        return apiResponse;
    }

    public ApiResponse getKeyId(String organizationId, String individualId) {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiResponse apiResponse = new ApiResponse();
        // The key id buffer holds 128 bytes, so a reported length above that makes copyBytes
        // throw.
        byte[] keyId = new byte[128];
        long[] keyIdLength = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_GetKeyID(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length,
                keyId, keyIdLength
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        if (ret == 0) {
            keyId = copyBytes(keyId, (int) keyIdLength[0]);
            apiResponse.setContent(new String(keyId));
        }
        return apiResponse;
    }

    public ApiResponse getCertSerialNum(String organizationId, String individualId) {
        ApiUtils.checkParam("organizationId", organizationId);
        ApiUtils.checkParam("individualId", individualId);
        ApiResponse apiResponse = new ApiResponse();
        // The serial number buffer holds 512 bytes, and a reported length above that makes
        // copyBytes throw.
        byte[] content = new byte[512];
        long[] length = new long[2];
        int ret = CIN_CM_SIGN_Native.CF_COMSIGN_certSerialNum(
                organizationId.getBytes(), organizationId.getBytes().length,
                individualId.getBytes(), individualId.getBytes().length,
                content, length
        );
        LogUtils.e(ret);
        apiResponse.setCode(ret);
        if (ret == 0) {
            content = copyBytes(content, (int) length[0]);
            apiResponse.setContent(new String(content));
        }
        return apiResponse;
    }
}
