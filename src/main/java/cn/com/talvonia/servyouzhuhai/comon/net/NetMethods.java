/*
 * Wraps every backend call in a static method that only builds the JSON body, names the path and,
 * where the caller wants a bean, the result class. Asynchronous calls all go through post, which
 * puts a parsing listener around the caller's when a class is named and falls back to SILENT when
 * no listener is given. getNewDynamicView alone is synchronous: it runs execute, a plain
 * HttpURLConnection POST, on EXECUTOR and waits at most TIMEOUT_MS. Bodies built from separate
 * strings come from object, which keeps keys in the order given.
 */
package cn.com.talvonia.servyouzhuhai.comon.net;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDInfoRequestBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultRequestBean;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.AuthorizeInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.InvoiceCertSignBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LCBaseResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertConfirm;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertURL;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliResult;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertInfo;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetBindCompany;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;
import cn.com.talvonia.servyouzhuhai.comon.net.request.parser.ETaxDocParser;

import com.app.baseframework.net.NetManager;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The app backend's API: every call POSTs a JSON body to ConstantValue.SERVER_ADDRESS + its path through the
 * base framework's NetManager, which reports to the listener on the main thread (iResultStart, then
 * iResultSuccess or iResultFailure). The result is the reply text, or the bean named by the call when its
 * callers take one.
 */
public class NetMethods {

    /**
     * Milliseconds, used three ways: as connect timeout and read timeout in execute, and as the
     * longest getNewDynamicView waits for the whole call; a slow connect plus slow reads can
     * outlast that wait, and the caller then gets "" while the task is cancelled.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Cached pool: threads are made on demand and reused when idle, so a fetch never waits in a
     * queue behind another; only getNewDynamicView submits to it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    // ---- domain, layout, messages ----

    /** reply: JSON array [{service_pre, sftshcl}] */
    public static void requestDomain(String tag, INetResultListener l) {
        // A fixed "{}" body and no result class: the listener gets the reply text and reads the
        // array itself.
        post(tag, "/domain/check", "{}", null, l);
    }

    /**
     * The server's dynamic layout ({"version", "layoutList"}) newer than version, fetched synchronously; "" on any
     * failure.
     */
    public static String getNewDynamicView(final String version) {
        // Blocks the calling thread for up to TIMEOUT_MS; a timeout, an interrupt, an HTTP status
        // other than 200 or a network error all end in "".
        final Map<String, String> body = new LinkedHashMap<>();
        body.put("version", version);
        // submit takes the lambda as a Callable because execute throws the checked NetException;
        // get then wraps it in an ExecutionException, which the catch below turns into "".
        Future<String> future = EXECUTOR.submit(() -> execute("/dynamic/view", JsonUtil.getJsonStringByGson(body)));
        try {
            return future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts the worker if it still runs, so a timed-out fetch's reply is
            // dropped; the connection's own timeouts still bound each blocking step.
            future.cancel(true);
            return "";
        }
    }

    public static void doResendAppMessage(String tag, String json, INetResultListener l) {
        // json goes out unchanged and the listener receives the raw reply text, as in every call
        // that names no result class.
        post(tag, "/message/resend", json, null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "body":[{"xxid", "title", "content", "time"}]}: the logged-in user's messages */
    public static void doQueryMessage(String tag, String tcg, INetResultListener l) {
        // object builds {"tcg": tcg}; the same helper forms every small fixed-key body below.
        post(tag, "/message/list", object("tcg", tcg), null, l);
    }

    /** reply {"messageCount", "feedbackCount"}: the logged-in user's unread messages and feedback replies */
    public static void doCountMessage(String tag, String tcg, INetResultListener l) {
        post(tag, "/count/message", object("tcg", tcg), null, l);
    }

    /** body {"lt"}; result AuthorizeNumBean: pending authorisations (size) and company bindings (qybdSize) */
    public static void doQueryAuthorizeNum(String tag, String lt, INetResultListener l) {
        // With AuthorizeNumBean.class the listener's resp holds the parsed bean, or it gets
        // iResultFailure with CODE_PARSE_ERROR when the text will not parse.
        post(tag, "/count/authorize", object("lt", lt), AuthorizeNumBean.class, l);
    }

    // ---- login chain ----

    /** body {"body":[PreLoginRequestBean]}; reply: hex AES text (EncryptUtil.decryptHexLogin) */
    public static void preLogin(String tag, String json, INetResultListener l) {
        post(tag, "/login/preLogin", json, null, l);
    }

    /** body {"username"}; reply {"allow" ("Y"/"N"), "msg", "url"} */
    public static void doCheckAllow(String tag, String username, INetResultListener l) {
        post(tag, "/login/checkAllow", object("username", username), null, l);
    }

    /** body {"yhm"}; reply {"success", "message", "needSms"} */
    public static void doCheckLoginRisk(String tag, String yhm, INetResultListener l) {
        post(tag, "/login/checkLoginRisk", object("yhm", yhm), null, l);
    }

    /** body: LoginRequestBean JSON; reply: hex AES text of {"rtnCode", "message", "body":[LoginInfoResponse]} */
    public static void doLogin(String tag, String json, INetResultListener l) {
        // Passes the caller's JSON through untouched; there is no result class, since the hex
        // reply must be decrypted before it can be parsed.
        post(tag, "/login/login", json, null, l);
    }

    /** body {"tcg", "qybdid"}; reply: hex AES text of {"rtnCode", "message", "body":[LoginInfoResponse]} */
    public static void doChangeCompany(String tag, String tcg, String qybdid, INetResultListener l) {
        // Keys go out in the order tcg, qybdid, as object keeps them.
        post(tag, "/login/changeCompany", object("tcg", tcg, "qybdid", qybdid), null, l);
    }

    /** body {"tcg"}; reply as doChangeCompany */
    public static void doChangePerson(String tag, String tcg, INetResultListener l) {
        post(tag, "/login/changePerson", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply {"success", "message"} */
    public static void doLogout(String tag, String tcg, INetResultListener l) {
        post(tag, "/login/logout", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply: hex AES text of PersonInfoResponse */
    public static void doGetPersonInfo(String tag, String tcg, INetResultListener l) {
        post(tag, "/user/personInfo", object("tcg", tcg), null, l);
    }

    /** body {"username"}; reply {"success", "message", "device_id"} */
    public static void doQueryDeviceId(String tag, String username, INetResultListener l) {
        post(tag, "/user/queryDeviceId", object("username", username), null, l);
    }

    /** body {"username", "device_id"}; reply {"success", "message"} */
    public static void doUpdateDeviceId(String tag, String username, String deviceId, INetResultListener l) {
        // Two pairs make {"username", "device_id"}; object pairs keys and values by position, so
        // swapping arguments would swap the values between the keys.
        post(tag, "/user/updateDeviceId", object("username", username, "device_id", deviceId), null, l);
    }

    /** body {"mobile"}; reply {"success", "message", "body":[ConfirmCertInfo]} */
    public static void doQueryRealNameInfo(String tag, String mobile, INetResultListener l) {
        post(tag, "/user/realNameInfo", object("mobile", mobile), null, l);
    }

    /** body {"userId"}; reply {"success", "message", "body":[{"sfxyh"}]} */
    public static void requestCheckUser(String tag, String userId, INetResultListener l) {
        post(tag, "/user/checkUser", object("userId", userId), null, l);
    }

    /** body {"sjhm", "type"[, "zjhm", "zjlxDm", "yhm"]}; reply {"success", "message"}; the server records the code */
    public static void doSendSmsCode(String tag, String json, INetResultListener l) {
        // Optional fields are whatever the caller put in json; nothing here adds or checks them.
        post(tag, "/sms/send", json, null, l);
    }

    /** body {"sjhm", "type", "sjyzm"}; reply {"success", "message"} */
    public static void doCheckSmsCode(String tag, String json, INetResultListener l) {
        post(tag, "/sms/check", json, null, l);
    }

    /** body {"yhm", "password", "sjhm", "sjyzm"[, "xm", "zjhm", "zjlxDm"]}; reply {"success", "message"} */
    public static void doRegister(String tag, String json, INetResultListener l) {
        post(tag, "/user/register", json, null, l);
    }

    /** body {"sjhm", "sjyzm", "password"[, "yhm"]}; reply {"success", "message"} */
    public static void doResetPassword(String tag, String json, INetResultListener l) {
        post(tag, "/user/resetPassword", json, null, l);
    }

    /** body {"sjhm"[, "zjhm", "zjlxDm"]}; reply {"success", "message"}; the code goes to the account's mobile */
    public static void doLoginSmsCode(String tag, String json, INetResultListener l) {
        post(tag, "/sms/login", json, null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "isSmyh", "xm", "zjhm"} (isSmyh "Y": the user has a real-name record) */
    public static void doCertConfirm(String tag, String tcg, INetResultListener l) {
        post(tag, "/realName/confirm", object("tcg", tcg), null, l);
    }

    /** body {"versionName"}; reply {"success", "message", "hasUpdate", "version", "url"} */
    public static void doCheckUpdate(String tag, String versionName, INetResultListener l) {
        post(tag, "/appVersion/check", object("versionName", versionName), null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "flag"} ("Y": the real-name record must be updated) */
    public static void doCheckRealName(String tag, String tcg, INetResultListener l) {
        post(tag, "/user/checkRealName", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "yxbz", "zjyxqz", "csrq"} (yxbz "N": the document is not valid) */
    public static void doDateValidity(String tag, String tcg, INetResultListener l) {
        post(tag, "/user/dateValidity", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "needConfirm"} ("Y": the selected company's data awaits confirmation) */
    public static void doConfirmTaxpayer(String tag, String tcg, INetResultListener l) {
        post(tag, "/company/confirmTaxpayer", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "sbbz"} ("N": the selected company has not declared this period's VAT) */
    public static void doQueryVATInfo(String tag, String tcg, INetResultListener l) {
        post(tag, "/vat/info", object("tcg", tcg), null, l);
    }

    /** body {"tcg"}; reply {"success", "message", "dataList":[VATDeclareContentBean]} (the declaration's video, page...) */
    public static void doQueryVATDeclare(String tag, String tcg, INetResultListener l) {
        post(tag, "/vat/declare", object("tcg", tcg), null, l);
    }

    /** body {"sjhm"}: the SMS code of a risky login's phone check; reply {"success", "message", "uuid"} */
    public static void doLoginCertSms(String tag, String sjhm, INetResultListener l) {
        post(tag, "/check/loginCertSms", object("sjhm", sjhm), null, l);
    }

    /** body {"sjhm"}: whether the number may take a real-name binding; reply {"success", "message"} */
    public static void doCheckCertMobile(String tag, String sjhm, INetResultListener l) {
        post(tag, "/check/certMobile", object("sjhm", sjhm), null, l);
    }

    /** body: the real-name record with the SMS code (yzm) sent to its number; reply {"success", "message", "smxxid"} */
    public static void doSaveCertInfo(String tag, String json, INetResultListener l) {
        post(tag, "/check/saveCert", json, null, l);
    }

    /** body {"yhid", "shxydm"}: binds a company that authorized the user; reply {"success", "message"} */
    public static void doBindAuthorizedCompany(String tag, String json, INetResultListener l) {
        post(tag, "/check/bindAuthorized", json, null, l);
    }

    // ---- real-name certification ----

    /** body {"zjhm"}: the user the certificate number is bound to; reply {"success", "message", "body":[{"yhid", "yhm"}]} */
    public static void doQueryUserByCardNum(String tag, String zjhm, INetResultListener l) {
        post(tag, "/cert/userByCardNum", object("zjhm", zjhm), null, l);
    }

    /** body {"zjlx_dm", "zjhm"}: the real-name record of the certificate; result NetCertInfo (empty body: none) */
    public static void doRequestCheckCertification(String tag, String json, INetResultListener l) {
        post(tag, "/cert/check", json, NetCertInfo.class, l);
    }

    /** body {"bizCode", "xm", "zjhm", "returnUrl"}: opens an Alipay (Zhima) certification; result NetAliCertConfirm */
    public static void getAliCertInfo(String tag, String bizCode, String name, String idNo, String returnUri,
                                      INetResultListener l) {
        // Four pairs in the order given; the caller's name and idNo travel as "xm" and "zjhm".
        post(tag, "/cert/aliInfo", object("bizCode", bizCode, "xm", name, "zjhm", idNo, "returnUrl", returnUri),
                NetAliCertConfirm.class, l);
    }

    /** body {"returnUrl", "bizNo", "bizCode"}: the page of an Alipay certification; result NetAliCertURL */
    public static void getAliCertUrl(String tag, String returnUri, String bizNo, String bizCode, INetResultListener l) {
        // Keys follow object's argument order: returnUrl, bizNo, bizCode.
        post(tag, "/cert/aliUrl", object("returnUrl", returnUri, "bizNo", bizNo, "bizCode", bizCode),
                NetAliCertURL.class, l);
    }

    /** body {"bizNo"}: the result of an Alipay certification; result NetAliResult */
    public static void getAliCertResultParser(String tag, String bizNo, INetResultListener l) {
        post(tag, "/cert/aliResult", object("bizNo", bizNo), NetAliResult.class, l);
    }

    /** body PeopleDetailBean: opens a CTID check of the person; result CertCTIDInfoRequestBean */
    public static void requestCertCTIDInfo(String tag, String json, INetResultListener l) {
        post(tag, "/cert/ctidInfo", json, CertCTIDInfoRequestBean.class, l);
    }

    /** the same for a user who is not logged in; result CertCTIDInfoRequestBean */
    public static void requestCertCTIDInfoSimple(String tag, String json, INetResultListener l) {
        // Same path, body handling and result class as requestCertCTIDInfo.
        post(tag, "/cert/ctidInfo", json, CertCTIDInfoRequestBean.class, l);
    }

    /** body {"certToken"}: the outcome of the CTID check; result CertCTIDResultRequestBean */
    public static void requestCertCTIDResult(String tag, String json, INetResultListener l) {
        post(tag, "/cert/ctidResult", json, CertCTIDResultRequestBean.class, l);
    }

    /** body {"tgc", "bizNo", "rzlx", "zjhm", "zjlx", "certToken"[, "slcgbz", "gndm"]}: reports a certification of the session's user; reply {"success", "message"} */
    public static void requestCertSuccess(String tag, String json, String tgc, INetResultListener l) {
        post(tag, "/cert/report", json, null, l);
    }

    /** body ConfirmCertInfo with the bank card number (yhkh): checks the card against the person; reply {"success", "message", "body":[{"orderId"}]} */
    public static void doCheckCardCert(String tag, String json, INetResultListener l) {
        post(tag, "/cert/card", json, null, l);
    }

    /** body {"zjhm", "zjlx", "certToken", "image" (Base64)}: the photo of the certified person's document; reply {"success", "message"} */
    public static void doUploadCertImage(String tag, String zjhm, String zjlx, String certToken, String image,
                                         INetResultListener l) {
        // The whole Base64 image is held in one String and serialised into the JSON body, so its
        // size adds directly to the request.
        post(tag, "/cert/image", object("zjhm", zjhm, "zjlx", zjlx, "certToken", certToken, "image", image), null, l);
    }

    // ---- account ----

    /** body {"tcg", "lxdz"}: the contact address of the session's user; reply {"success", "message"} */
    public static void doModifyAddress(String tag, String tcg, String address, INetResultListener l) {
        post(tag, "/account/modifyAddress", object("tcg", tcg, "lxdz", address), null, l);
    }

    /** body {"tcg", "dzyx"}: the mailbox of the session's user; reply {"success", "message"} */
    public static void doModifyMailbox(String tag, String tcg, String mailbox, INetResultListener l) {
        post(tag, "/account/modifyMailbox", object("tcg", tcg, "dzyx", mailbox), null, l);
    }

    /**
     * body {"tcg", "xsjhm", "xyzm"[, "jsjhm", "jyzm"]}: the new mobile with its SMS code, and the old one with its
     * code (left out when only the new number is given); reply {"success", "message"}
     */
    public static void doModifyMobile(String tag, String json, INetResultListener l) {
        // The old-number fields are present or absent as the caller built json.
        post(tag, "/account/modifyMobile", json, null, l);
    }

    /** body CancelAccountBean {"userId", "sjhm", "yzm", "smxxid", "sfbcsm"}; reply {"success", "message"} */
    public static void doCancelAccount(String tag, String json, INetResultListener l) {
        post(tag, "/account/cancel", json, null, l);
    }

    // ---- companies ----

    /** body {"yhid"}; result NetBindCompany */
    public static void doQueryCompanyList(String tag, String json, INetResultListener l) {
        // Typed result: on success resp.getResult() is a NetBindCompany.
        post(tag, "/company/list", json, NetBindCompany.class, l);
    }

    /** body {"qybdid", "tcg"}; result LCBaseResponse */
    public static void doChangeSelect(String tag, String qybdid, String tcg, INetResultListener l) {
        post(tag, "/company/select", object("qybdid", qybdid, "tcg", tcg), LCBaseResponse.class, l);
    }

    /** result NetCertBase */
    public static void doDeleteCompany(String tag, String json, INetResultListener l) {
        // The request body is the caller's json as is; only the reply is typed.
        post(tag, "/company/delete", json, NetCertBase.class, l);
    }

    /** result AuthorizeInfoResponse */
    public static void doQueryAuthorize(String tag, String json, INetResultListener l) {
        post(tag, "/company/authorize", json, AuthorizeInfoResponse.class, l);
    }

    /** body {"lt"}; result ETaxDocParser */
    public static void requestCheckETaxDoc(String tag, String lt, INetResultListener l) {
        // The reply is read into ETaxDocParser by the same parsing wrapper as the other typed
        // calls.
        post(tag, "/company/eTaxDoc", object("lt", lt), ETaxDocParser.class, l);
    }

    /** body {"keyID"}; reply {"success", "data":[InvoiceCertSignBean]} */
    public static void getInvoiceCertSignWattingList(String tag, String keyID, INetResultListener l) {
        // No result class: the "data" array comes to the listener as text.
        post(tag, "/invoice/signList", object("keyID", keyID), null, l);
    }

    /** body {"body":[InvoiceCertSignBean]}; reply {"success", "message"} */
    public static void requeInvoiceCertSign(String tag, List<InvoiceCertSignBean> list, INetResultListener l) {
        // Map<String, Object> lets the list sit under "body", so two beans give
        // {"body":[{...},{...}]} and an empty list gives {"body":[]}.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("body", list);
        post(tag, "/invoice/sign", JsonUtil.getJsonStringByGson(body), null, l);
    }

    // ---- scan ----

    /**
     * body {"param": the scanned address}: the e-tax login waiting on the scanned code; reply a hex text, the
     * ScanRequestBean {"success", "message", "body":[ScanUserInfoBean]} encrypted with DefaultAES
     */
    public static void requestGetScanCertResult(String tag, String json, INetResultListener l) {
        // No result class: the encrypted hex must be decrypted before any parsing, which this call
        // does not do.
        post(tag, "/scan/certInfo", json, null, l);
    }

    /** body ScanUserInfoBean: confirms the scanned e-tax login for the app's user; reply {"success", "message"} */
    public static void requestScanResult(String tag, String json, INetResultListener l) {
        post(tag, "/scan/result", json, null, l);
    }

    /** body {"uid", "photos":[Base64 image]}: the photos a scanned code asked for; result NetCertBase */
    public static void requestScanSubmit(String tag, String json, INetResultListener l) {
        // Photos travel inside json, so the whole set of Base64 images is one request body.
        post(tag, "/scan/submit", json, NetCertBase.class, l);
    }

    // ---- transport ----

    private static String object(String... keyValues) {
        // Pairs arguments by position: even indexes are keys, odd ones values. The loop stops when
        // no value follows, so object("a", "1", "b") gives {"a":"1"}; no arguments give {}; a
        // repeated key keeps its first position and takes the last value, as LinkedHashMap does.
        Map<String, String> body = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        return JsonUtil.getJsonStringByGson(body);
    }

    /**
     * POSTs json through the base framework's transport. With a resultClass the reply text is parsed into it
     * before the listener sees it; an unreadable reply becomes a failure with NetMessage.CODE_PARSE_ERROR.
     */
    private static void post(final String tag, String path, String json, final Class<?> resultClass,
                             final INetResultListener l) {
        // Starts as the caller's listener; it is replaced only when there is both a class to parse
        // into and someone to receive the bean.
        INetResultListener listener = l;
        if (resultClass != null && l != null) {
            listener = new INetResultListener() {
                @Override
                public void iResultStart(String tag) {
                    l.iResultStart(tag);
                }

                @Override
                public void iResultSuccess(NetResponse resp, String tag) {
                    // Stays null when the text will not parse, when the parser returns null, or
                    // when the result is not a String, because the ClassCastException from the
                    // cast is caught below too.
                    Object result = null;
                    try {
                        result = JsonUtil.getClazzByGson((String) resp.getResult(), resultClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        // Both message and code come from NetMessage, so a caller can test
                        // getMsgCode() against CODE_PARSE_ERROR.
                        l.iResultFailure(new NetException(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR),
                                NetMessage.CODE_PARSE_ERROR), tag);
                    } else {
                        // The parsed bean is wrapped in a new NetResponse, so callers cast
                        // getResult() to the class they named.
                        l.iResultSuccess(new NetResponse<>(result), tag);
                    }
                }

                @Override
                public void iResultFailure(NetException ex, String tag) {
                    // Transport failures reach the caller unchanged, code included.
                    l.iResultFailure(ex, tag);
                }
            };
        }
        // Covers a null l, with or without a result class, so NetManager always gets a listener to
        // call.
        if (listener == null) {
            listener = SILENT;
        }
        // A null json becomes "{}", so every request carries a JSON object body; the path is
        // appended to ConstantValue.SERVER_ADDRESS as it stands.
        NetManager.getInstance().post(tag, ConstantValue.SERVER_ADDRESS + path, null, json == null ? "{}" : json, listener);
    }

    /** listener for calls whose caller passes none */
    private static final INetResultListener SILENT = new INetResultListener() {
        // Initialised with the class before any static method runs, so post can use it although it
        // is declared later.
        @Override
        public void iResultStart(String tag) {
        }

        @Override
        public void iResultSuccess(NetResponse resp, String tag) {
        }

        @Override
        public void iResultFailure(NetException ex, String tag) {
        }
    };

    private static String execute(String path, String json) throws NetException {
        HttpURLConnection connection = null;
        try {
            // Opened fresh for each call; the cast holds for both http and https addresses.
            connection = (HttpURLConnection) new URL(ConstantValue.SERVER_ADDRESS + path).openConnection();
            // Connect and read each get TIMEOUT_MS; the read limit applies to each blocking read,
            // not to the whole body.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream, or the body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Closing the stream here finishes the body before getResponseCode waits for the
            // status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write((json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
            }
            // Also where a refused connection or a timeout first surfaces, as an IOException
            // caught below.
            int code = connection.getResponseCode();
            // Only 200 counts, so 201 or 204 fail too; a 500 becomes a NetException with code
            // "500" and the server-fault text from NetMessage.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetException(NetMessage.getMessage(String.valueOf(code)), String.valueOf(code));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Stops at end of stream, where read returns -1.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                // Bytes are gathered whole before decoding, so a UTF-8 character split across
                // reads stays intact; the charset the reply declares is not consulted.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (NetException e) {
            // Rethrown as is so the HTTP status code survives instead of being turned into
            // CODE_NETWORK below.
            throw e;
        } catch (Exception e) {
            // Any other failure, a bad address, a refused connection, a timeout or a broken read,
            // is reported as a network error.
            throw new NetException(NetMessage.getMessage(NetException.CODE_NETWORK), NetException.CODE_NETWORK);
        } finally {
            if (connection != null) {
                // Runs on every path, including the rethrows, releasing the connection's
                // resources.
                connection.disconnect();
            }
        }
    }

}
