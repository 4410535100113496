/*
 * Sends certificate, PIN, grant and signing requests to a remote service through RetrofitClient,
 * blocking on each call with execute(). Each public method checks its required arguments with
 * ApiUtils.checkParam, builds a string map, turns it into a RequestBody and has
 * ApiUtils.parseResult fill a new ApiResponse. Most PIN-protected operations take two calls: a
 * challenge request, then, only if the parsed code is 0, a second request carrying the challenge's
 * "c1" run through CryptoUtils.decrypt with the caller's secret, plus an encrypted value under
 * "p". grantPermission returns a nonce "r" that registerAcceptor later needs, so those two are
 * called in that order. The methods read no instance fields.
 */
package com.garnovia.sdk.api;

import com.blankj.utilcode.util.StringUtils;
import com.garnovia.sdk.Security;
import com.garnovia.sdk.util.ApiUtils;
import com.garnovia.sdk.util.GsonHolder;
import com.selvarel.ec.helper.CryptoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.RequestBody;

/**
 * Holds no per-call state, so the single shared instance can serve callers on several threads;
 * each call builds its own map and ApiResponse.
 */
public class CertApi2 {

    /**
     * volatile makes the reference written inside the lock in getInstance visible to threads that
     * read it without taking the lock, so none of them sees a half-built object.
     */
    private volatile static CertApi2 instance;

    /**
     * Lazy double-checked locking. The outer null check skips the lock once the instance exists,
     * and the inner check stops a second construction when two threads both pass the outer check
     * before either has assigned the field.
     */
    public static CertApi2 getInstance() {
        if (instance == null) {
            synchronized (CertApi2.class) {
                if (instance == null) {
                    instance = new CertApi2();
                }
            }
        }
        return instance;
    }

    /**
     * 校验姓名身份证有效性
     *
     * @param userId 用户标识(用户本地标识)
     * @param idNum  用户身份证号
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse checkIdentity(String userId, String idNum) throws Exception {
        // Only userId goes through checkParam here; idNum is put in the map without that check.
        ApiUtils.checkParam("userId", userId);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("idNum", idNum);
        RequestBody body = ApiUtils.toRequestBody(map);
        // execute() runs the HTTP call on the calling thread and throws on network failure, and
        // that exception leaves this method. With Retrofit, body() is null when the HTTP status is
        // not successful, and that null is handed to parseResult.
        String result = RetrofitClient.getInstance().getApi().checkIdentity(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 申请CA数字证书下载邮件
     *
     * @param userId   用户标识(用户本地标识)
     * @param name     姓名
     * @param idNum    身份证号码
     * @param idType   证件类型
     * @param pwd      密码
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse register(String userId, String name, String idNum, String idType, String pwd, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("name", name);
        ApiUtils.checkParam("idNum", idNum);
        ApiUtils.checkParam("pwd", pwd);
        ApiUtils.checkParam("certType", certType);
        // The password is encrypted before it is put in the map, and only the encrypted form is
        // sent, under "p". idType is the one argument not passed through checkParam.
        String p = CryptoUtils.encrypt(pwd);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("name", name);
        map.put("idNum", idNum);
        map.put("idType", idType);
        map.put("certType", certType);
        map.put("p", p);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().register(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 签发CA数字证书,并设置Pin码
     *
     * @param userId   用户标识(用户本地标识)
     * @param pin      用户Pin码
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse authenticate(String userId, String pin, String certType) throws Exception {
        // pin is checked but not sent in the challenge request. It is used only after the
        // challenge arrives, to decrypt its "c1" and to build "p".
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("pin", pin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().getIssueCertChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        // A non-zero code ends the flow here: the caller gets the challenge's own response, and
        // issueCert is never called.
        if (response.getCode() != 0) {
            return response;
        }
        String content = response.getContent();
        // Gson.fromJson returns null for null content, so dst.get below would throw a
        // NullPointerException. If "c1" is absent, a null is passed on to CryptoUtils.decrypt.
        Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
        // The decrypted challenge is sent under "xy" in this flow. The other challenge flows in
        // this class send it under "d".
        String d = CryptoUtils.decrypt(pin, dst.get("c1"));
        String p = CryptoUtils.encrypt(pin);
        // The map from the challenge step is cleared and refilled, so only the keys put below
        // reach issueCert.
        map.clear();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("xy", d);
        map.put("p", p);
        RequestBody body2 = ApiUtils.toRequestBody(map);
        String result2 = RetrofitClient.getInstance().getApi().issueCert(body2).execute().body();
        // The same ApiResponse is filled again, so the caller sees what this second call leaves in
        // it, not the challenge's result.
        ApiUtils.parseResult(response, result2);
        return response;
    }

    /**
     * 修改用户Pin码
     *
     * @param userId   用户标识(用户本地标识)
     * @param oldPin   用户旧Pin码
     * @param newPin   用户新Pin码
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse changePin(String userId, String oldPin, String newPin, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("oldPin", oldPin);
        ApiUtils.checkParam("newPin", newPin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().getChangePinChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        if (response.getCode() != 0) {
            return response;
        }
        String content = response.getContent();
        Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
        // Two different PINs are used: the old one with decrypt on the challenge's c1, the new one
        // with encrypt for "p". If the two arguments are swapped, the same calls run with the
        // roles reversed.
        String d = CryptoUtils.decrypt(oldPin, dst.get("c1"));
        String p = CryptoUtils.encrypt(newPin);
        map.clear();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("d", d);
        map.put("p", p);
        RequestBody body2 = ApiUtils.toRequestBody(map);
        String result2 = RetrofitClient.getInstance().getApi().changePin(body2).execute().body();
        ApiUtils.parseResult(response, result2);
        return response;
    }

    /**
     * 绑定Pin码
     *
     * @param userId   用户标识(用户本地标识)
     * @param pin      用户Pin码(没有加密的)
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse bindPin(String userId, String pin, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("pin", pin);
        // A single request with no challenge step. The plain PIN stays local and only its
        // encrypted form is sent, under "p".
        String p = CryptoUtils.encrypt(pin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("p", p);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().bindPin(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 申请机构证书下载链接
     *
     * @param userId    用户标识(用户本地标识)
     * @param name      用户名称
     * @param idNum     用户身份证号码
     * @param legalName 机构法人
     * @param pwd       密码
     * @param certType  证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse registerLegal(String userId, String name, String idNum, String legalName, String pwd, String certType) throws Exception {
        // All six arguments, including legalName and certType, must pass checkParam before any
        // request is made.
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("name", name);
        ApiUtils.checkParam("idNum", idNum);
        ApiUtils.checkParam("pwd", pwd);
        ApiUtils.checkParam("legalName", legalName);
        ApiUtils.checkParam("certType", certType);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("name", name);//用户名称
        map.put("idNum", idNum);//用户身份证号码
        map.put("legalName", legalName);//机构法人
        map.put("certType", certType);//证书类型
        // The password is encrypted inline, so as in register only its encrypted form is sent,
        // under "p".
        map.put("p", CryptoUtils.encrypt(pwd));//密码
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().registerLegal(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 获取机构证书授权码和授权号码
     *
     * @param userId   用户标识(用户本地标识)
     * @param orgNum   授权号码
     * @param pin      用户Pin码(没有加密的)
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse queryOrgCert(String userId, String orgNum, String pin, String certType) throws Exception {
        // orgNum and certType are not checked. orgNum goes only into the challenge request,
        // because the map is cleared below and orgNum is not put back before queryOrgCert.
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("pin", pin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("orgNum", orgNum);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().getOrgCertChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        if (response.getCode() != 0) {
            return response;
        }
        String content = response.getContent();
        Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
        String d = CryptoUtils.decrypt(pin, dst.get("c1"));
        String p = CryptoUtils.encrypt(pin);
        map.clear();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("d", d);
        map.put("p", p);
        RequestBody body2 = ApiUtils.toRequestBody(map);
        String result2 = RetrofitClient.getInstance().getApi().queryOrgCert(body2).execute().body();
        ApiUtils.parseResult(response, result2);
        return response;
    }

    /**
     * 修改机构用户Pin码
     *
     * @param userId   用户标识(用户本地标识)
     * @param orgNum   授权号码
     * @param oldPin   用户旧Pin码
     * @param newPin   用户新Pin码
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse changeOrgPin(String userId, String orgNum, String oldPin, String newPin, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("oldPin", oldPin);
        ApiUtils.checkParam("newPin", newPin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("orgNum", orgNum);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().getChangeOrgPinChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        // The second step is nested under a zero code rather than returned from early. A non-zero
        // code falls through to the return with the challenge's response unchanged.
        if (response.getCode() == 0) {
            String content = response.getContent();
            Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
            String d = CryptoUtils.decrypt(oldPin, dst.get("c1"));
            String p = CryptoUtils.encrypt(newPin);
            map.clear();
            map.put("userId", userId);
            map.put("certType", certType);
            map.put("d", d);
            map.put("p", p);
            // orgNum is put again after the clear, so changeOrgPin receives it as well as the
            // challenge request.
            map.put("orgNum", orgNum);
            RequestBody body2 = ApiUtils.toRequestBody(map);
            String result2 = RetrofitClient.getInstance().getApi().changeOrgPin(body2).execute().body();
            ApiUtils.parseResult(response, result2);
        }
        return response;
    }

    /**
     * 重置机构Pin码
     *
     * @param userId   用户标识(用户本地标识)
     * @param orgNum   授权号码
     * @param pin      用户Pin码(没有加密的)
     * @param certType 证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse resetOrgPin(String userId, String orgNum, String pin, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("pin", pin);
        // A single request with no challenge and no old PIN. The new PIN is sent only encrypted,
        // with orgNum to pick the record.
        String p = CryptoUtils.encrypt(pin);
        ApiResponse response = new ApiResponse();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("p", p);
        map.put("orgNum", orgNum);
        RequestBody body = ApiUtils.toRequestBody(map);
        String result = RetrofitClient.getInstance().getApi().resetOrgPin(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 用户授权
     *
     * @param userId         授权方用户id
     * @param grantForUserId 被授权方用户id
     * @param pin            授权方Pin码
     * @param certType       证书类型
     * @return ApiResponse
     * @throws Exception
     */
    public ApiResponse grantPermission(String userId, String grantForUserId, String pin, String certType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("grantForUserId", grantForUserId);
        ApiUtils.checkParam("pin", pin);
        ApiResponse response;
        Map<String, String> map = new HashMap<>();
        response = new ApiResponse();
        map.put("userId", userId);
        map.put("certType", certType);
        RequestBody body = ApiUtils.toRequestBody(map);
        // The challenge request carries only userId and certType. grantForUserId is sent in the
        // second step.
        String result = RetrofitClient.getInstance().getApi().getGrantChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        if (response.getCode() != 0) {
            return response;
        } else {
            String content = response.getContent();
            Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
            // The granting user's PIN is passed to decrypt with c1. Unlike the other flows, "p" is
            // then built from a fresh random value, not from the PIN.
            String d = CryptoUtils.decrypt(pin, dst.get("c1"));
            // r is the random UUID with its four hyphens removed, so 36 characters become 32
            // hexadecimal characters. Only its encrypted form is sent. The plain value stays on
            // this side until it is added to the returned content.
            String r = UUID.randomUUID().toString().replaceAll("-", "");
            String p = CryptoUtils.encrypt(r);
            map.clear();
            map.put("userId", userId);
            map.put("certType", certType);
            map.put("grantForUserId", grantForUserId);
            map.put("d", d);
            map.put("p", p);
            RequestBody body2 = ApiUtils.toRequestBody(map);
            String result2 = RetrofitClient.getInstance().getApi().grant(body2).execute().body();
            ApiUtils.parseResult(response, result2);
            // A refused grant is returned as it is, like a refused challenge above.
            if (response.getCode() != 0) {
                return response;
            }
            // The grant content is parsed into a map, "r" is added, and the map is serialized back
            // into the content. A caller then gets the server's fields plus "r", which
            // registerAcceptor takes as its r argument. A null content makes fromJson return null,
            // and put then throws.
            Map<String, String> resMap = GsonHolder.getInstance().getGson().fromJson(response.getContent(), HashMap.class);
            resMap.put("r", r);
            response.setContent(GsonHolder.getInstance().getGson().toJson(resMap));
            return response;
        }
    }

    /**
     * 被授权用户申请CA数字证书下载邮件
     *
     * @param userId         授权方用户id
     * @param acceptorName   被授权方用户名名称
     * @param acceptorIdNum  被授权方用户身份证号码
     * @param grantCode      授权码信息
     * @param c1             获取授权码和授权号码中的c1
     * @param pwd            Pin码
     * @param r              获取授权码和授权号码Nonce值
     * @param certType       证书类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse registerAcceptor(String userId, String acceptorName, String acceptorIdNum, String grantCode, String c1, String pwd, String r, String certType) throws Exception {
        // Every argument except certType is checked before any request. No network call happens
        // until the local decrypt below has run.
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("acceptorName", acceptorName);
        ApiUtils.checkParam("acceptorIdNum", acceptorIdNum);
        ApiUtils.checkParam("grantCode", grantCode);
        ApiUtils.checkParam("c1", c1);
        ApiUtils.checkParam("pin", pwd);
        ApiUtils.checkParam("r", r);
        String p = CryptoUtils.encrypt(pwd);
        // Instead of fetching a challenge, this takes c1 and r from the caller. Here r, the nonce
        // added to grantPermission's content, is the first argument to decrypt, where the other
        // flows pass the PIN.
        String d = CryptoUtils.decrypt(r, c1);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("acceptorName", acceptorName);
        map.put("acceptorIdNum", acceptorIdNum);
        map.put("grantCode", grantCode);
        map.put("d", d);
        map.put("p", p);
        ApiResponse response = new ApiResponse();
        RequestBody body = ApiUtils.toRequestBody(map);
        // A single request that carries the granter's userId, the acceptor's name and ID number,
        // the grant code, "d" and the encrypted pwd as "p".
        String result = RetrofitClient.getInstance().getApi().registerAcceptor(body).execute().body();
        ApiUtils.parseResult(response, result);
        return response;
    }

    /**
     * 用户签名
     *
     * @param userId     用户标识(用户本地标识)
     * @param idNum      用户身份证号码
     * @param bizNo      业务流水号
     * @param pin        用户Pin码
     * @param toSign     待签名数据
     * @param toSignType 待签名数据类型
     * @param certType   证书类型
     * @param sceneType      场景类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse signData(String userId, String idNum, String bizNo, String pin, String toSign, String toSignType, String certType, String sceneType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("idNum", idNum);
        ApiUtils.checkParam("bizNo", bizNo);
        ApiUtils.checkParam("toSign", toSign);
        ApiUtils.checkParam("toSignType", toSignType);
        ApiUtils.checkParam("pin", pin);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        ApiResponse response = new ApiResponse();
        RequestBody body = ApiUtils.toRequestBody(map);
        // Only userId and certType go into the challenge request. bizNo and the data to sign are
        // sent in the second step, with "d" and "p".
        String result = RetrofitClient.getInstance().getApi().getSignChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        if (response.getCode() != 0) {
            return response;
        }
        String content = response.getContent();
        Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
        // The same PIN both decrypts the challenge and is encrypted as "p", as in authenticate and
        // queryOrgCert.
        String d = CryptoUtils.decrypt(pin, dst.get("c1"));
        String p = CryptoUtils.encrypt(pin);
        map.clear();
        map.put("userId", userId);
        map.put("bizNo", bizNo);
        map.put("p", p);
        map.put("d", d);
        map.put("toSign", toSign);
        map.put("toSignType", toSignType);
        map.put("certType", certType);
        // sceneType is put only when StringUtils.isEmpty(sceneType) is false; otherwise the key is absent from
        // the body.
        if (!StringUtils.isEmpty(sceneType)) {
            map.put("sceneType", sceneType);
        }
        RequestBody body2 = ApiUtils.toRequestBody(map);
        String result2 = RetrofitClient.getInstance().getApi().sign(body2).execute().body();
        ApiUtils.parseResult(response, result2);
        return response;
    }

    /**
     * 机构用户签名
     *
     * @param userId     用户标识(用户本地标识)
     * @param orgNum     授权号码
     * @param bizNo      业务流水号
     * @param pin        用户Pin码
     * @param toSign     待签名数据
     * @param toSignType 待签名数据类型
     * @param certType   证书类型
     * @param sceneType      场景类型
     * @return ApiResponse
     * @throws Exception Exception
     */
    public ApiResponse signOrgData(String userId, String orgNum, String bizNo, String pin, String toSign, String toSignType, String certType, String sceneType) throws Exception {
        ApiUtils.checkParam("userId", userId);
        ApiUtils.checkParam("idNum", orgNum);
        ApiUtils.checkParam("bizNo", bizNo);
        ApiUtils.checkParam("toSign", toSign);
        ApiUtils.checkParam("toSignType", toSignType);
        ApiUtils.checkParam("pin", pin);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);
        map.put("orgNum", orgNum);
        ApiResponse response = new ApiResponse();
        RequestBody body = ApiUtils.toRequestBody(map);
        // The org signing challenge includes orgNum, and orgNum is also put in the second map
        // below, so signOrg receives it in both steps.
        String result = RetrofitClient.getInstance().getApi().getOrgSignChallenge(body).execute().body();
        ApiUtils.parseResult(response, result);
        if (response.getCode() != 0) {
            return response;
        }
        String content = response.getContent();
        Map<String, String> dst = GsonHolder.getInstance().getGson().fromJson(content, HashMap.class);
        String d = CryptoUtils.decrypt(pin, dst.get("c1"));
        String p = CryptoUtils.encrypt(pin);
        map.clear();
        map.put("userId", userId);
        map.put("bizNo", bizNo);
        map.put("p", p);
        map.put("d", d);
        map.put("toSign", toSign);
        map.put("toSignType", toSignType);
        map.put("certType", certType);
        // sceneType follows the same rule as in signData: an empty or null value leaves the key
        // out of the body.
        if (!StringUtils.isEmpty(sceneType)) {
            map.put("sceneType", sceneType);
        }
        map.put("orgNum", orgNum);
        RequestBody body2 = ApiUtils.toRequestBody(map);
        String result2 = RetrofitClient.getInstance().getApi().signOrg(body2).execute().body();
        ApiUtils.parseResult(response, result2);
        return response;
    }

    /**
     * 解密原始消息
     *
     * @param sm2EncryptMsg 加密密文
     * @return 原始明文
     */
    private static String decryptMsg(String sm2EncryptMsg) {
        // Passes the ciphertext to the shared Security instance and builds a new String from what
        // DecryptMsg returns.
        return new String(Security.getInstance().DecryptMsg(sm2EncryptMsg));
    }
}
