/*
 * Builds each request body as flat JSON strings and sends it through NetMethods under a tag, with
 * itself as listener. It routes each reply to the controller by that tag. Three fields link calls:
 * the confirm reuses smsType from the last send, the real-name save receives confirmedCode from
 * the confirm, and checkMobile lets a passed certification check send a code to that number.
 * Replies are parsed from their text, and any parse error or false success flag goes through
 * onFailure. onFailure picks the controller's failure method by tag.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.ICtrlSmsConfirm;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.IModelSmsConfirm;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证界面的网络请求：发送/校验短信验证码、登录手机号验证码、实名信息保存与更新。
 * 回复为 {"success":true|false,"message":"...",...}，结果交回控制层。
 */
public class ModelSmsConfirmImp implements IModelSmsConfirm, INetResultListener {

    /**
     * Each value must stay distinct: the switches below use them as case labels, and Java rejects
     * two equal case labels.
     */
    private static final String SMS_CODE = "SMS_CODE";
    private static final String LOGIN_CERT_SMS = "LOGIN_CERT_SMS";
    private static final String SMS_CONFIRM = "SMS_CONFIRM";
    private static final String SAVE_CERT_ZHIMA = "SAVE_CERT_ZHIMA";
    private static final String UPDATE_CERT_ZHIMA = "UPDATE_CERT_ZHIMA";
    private static final String SAVE_CERT_CARD = "SAVE_CERT_CARD";
    private static final String UPDATE_CERT_CARD = "UPDATE_CERT_CARD";
    private static final String SAVE_CERT_INFO = "SAVE_CERT_INFO";
    private static final String CHECK_CERTIFICATION = "CHECK_CERTIFICATION_SMS";

    private final ICtrlSmsConfirm mPresent;
    /** the number whose code is sent once its certification check passes */
    private String checkMobile;
    /** the kind of the code last sent (the server checks a code against its kind) */
    private String smsType = "cert";
    /** the code last confirmed: the real-name binding that follows the confirmation carries it */
    private String confirmedCode;

    public ModelSmsConfirmImp(ICtrlSmsConfirm mPresent) {
        this.mPresent = mPresent;
    }

    @Override
    public void requestLoginCertGetSmsNew(String mobile) {
        NetMethods.doLoginCertSms(LOGIN_CERT_SMS, mobile, this);
    }

    @Override
    public void requestSmsCode(String mobile, boolean isRegister) {
        // smsType stays "cert" until the first send, and only this method changes it. A confirm
        // sent before any code therefore uses "cert", and requestLoginCertGetSmsNew leaves the
        // kind as it was.
        smsType = isRegister ? "register" : "other";
        NetMethods.doSendSmsCode(SMS_CODE, body("sjhm", mobile, "type", smsType), this);
    }

    @Override
    public void requestSaveCertZhima(PeopleDetailBean certInfo, String type, String certToken, String code) {
        NetMethods.doSaveCertInfo(SAVE_CERT_ZHIMA, certBody(certInfo, type, certToken, code), this);
    }

    @Override
    public void requestUpdateCertZhima(PeopleDetailBean certInfo, String type, String certToken, String code) {
        // Save and update share doSaveCertInfo and the same body; only the tag differs, and the
        // tag picks the callback.
        NetMethods.doSaveCertInfo(UPDATE_CERT_ZHIMA, certBody(certInfo, type, certToken, code), this);
    }

    @Override
    public void updateCertCardInfo(ConfirmCertInfo certInfo) {
        // As with the Zhima pair, only the tag separates the card update from the card save.
        NetMethods.doSaveCertInfo(UPDATE_CERT_CARD, cardBody(certInfo), this);
    }

    @Override
    public void saveCertCardInfo(ConfirmCertInfo certInfo) {
        NetMethods.doSaveCertInfo(SAVE_CERT_CARD, cardBody(certInfo), this);
    }

    @Override
    public void requestSmsConfirm(String mobile, String code) {
        // Stored before the reply arrives, so even a code the server rejects replaces the earlier
        // one.
        confirmedCode = code;
        NetMethods.doCheckSmsCode(SMS_CONFIRM, body("sjhm", mobile, "type", smsType, "sjyzm", code), this);
    }

    @Override
    public void requestSaveCertInfo(ConfirmCertInfo certInfo) {
        // Writes into the caller's object; without a prior confirm the value is null and is sent
        // as "".
        certInfo.yzm = confirmedCode;
        NetMethods.doSaveCertInfo(SAVE_CERT_INFO, cardBody(certInfo), this);
    }

    @Override
    public void requestCheckCertification(String mobile) {
        // Kept for the CHECK_CERTIFICATION reply; if two checks overlap, both replies send a code
        // to the later number.
        checkMobile = mobile;
        NetMethods.doCheckCertMobile(CHECK_CERTIFICATION, mobile, this);
    }

    private String body(String... keyValues) {
        JSONObject object = new JSONObject();
        try {
            // Reads key and value pairs, dropping a trailing key without a value and turning a
            // null value into "": ("a","1","b",null,"c") gives {"a":"1","b":""}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private String certBody(PeopleDetailBean certInfo, String type, String certToken, String code) {
        // The user id is read from UserInfoManager when the body is built.
        return body("xm", certInfo.xm, "zjhm", certInfo.zjhm, "zjlx", certInfo.zjlx, "sjhm", certInfo.sjhm,
                "zjyxqz", certInfo.zjyxqz, "csrq", certInfo.csrq, "xb", sexCode(certInfo.xb), "gjdq", certInfo.countryCode,
                "rzlx", type, "certToken", certToken, "yzm", code,
                "yhid", UserInfoManager.getInstance().getUserID());
    }

    private String cardBody(ConfirmCertInfo certInfo) {
        // Beyond certBody's fields it adds the card, order and record fields and takes yzm from
        // certInfo.
        return body("xm", certInfo.xm, "zjhm", certInfo.zjhm, "zjlx", certInfo.zjlx, "sjhm", certInfo.sjhm,
                "csrq", certInfo.csrq, "zjyxqz", certInfo.zjyxqz, "xb", sexCode(certInfo.xb), "gjdq", certInfo.gjdq,
                "yhkh", certInfo.yhkh, "orderId", certInfo.orderId,
                "smxxid", certInfo.smxxid, "rzjgid", certInfo.rzjgid, "yzm", certInfo.yzm,
                "yhid", UserInfoManager.getInstance().getUserID());
    }

    /** A record's sex as the app sends it (CardCertActivity's codes: "0" 男, "1" 女); a code stays as it is. */
    private static String sexCode(String xb) {
        return "男".equals(xb) ? "0" : "女".equals(xb) ? "1" : xb;
    }

    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        JSONObject json;
        try {
            // A null response or text that is not JSON ends in onFailure with an empty message, so
            // a known tag still reaches its failure callback.
            json = new JSONObject(String.valueOf(netResponse.getResult()));
        } catch (Exception e) {
            onFailure(tag, "");
            return;
        }
        // A missing success field counts as false.
        if (!json.optBoolean("success")) {
            onFailure(tag, json.optString("message"));
            return;
        }
        // optString gives "" when the field is absent; only the two save tags use the value.
        String smxxid = json.optString("smxxid");
        switch (tag) {
            case LOGIN_CERT_SMS:
                // The login code's uuid has its own success callback, though its failures share
                // requestSmsFailure with SMS_CODE.
                mPresent.requestLoginCertSmsSuccess(json.optString("uuid"));
                break;
            case SMS_CODE:
                mPresent.requestSmsSuccess();
                break;
            case SMS_CONFIRM:
                mPresent.requestConfirmSuccess();
                break;
            case SAVE_CERT_ZHIMA:
                mPresent.requestSaveCertInfoZhimaSuccess(smxxid);
                break;
            case UPDATE_CERT_ZHIMA:
                mPresent.requestUpdateCertInfoZhimaSuccess();
                break;
            case SAVE_CERT_CARD:
                mPresent.requestSaveCertCardSuccess(smxxid);
                break;
            case UPDATE_CERT_CARD:
                mPresent.requestUpdateCertCardSuccess();
                break;
            case SAVE_CERT_INFO:
                mPresent.requestSaveCertInfoSuccess();
                break;
            // The controller is not told of this success; it next hears requestSmsSuccess or
            // requestSmsFailure for the code sent with type "other".
            case CHECK_CERTIFICATION:
                // the number may be used for real-name binding: send its code
                requestSmsCode(checkMobile, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        // NetMessage turns the exception's code into text, which then follows the same route as a
        // reply with success false.
        onFailure(tag, NetMessage.getMessage(exception.getMsgCode()));
    }

    private void onFailure(String tag, String message) {
        switch (tag) {
            case LOGIN_CERT_SMS:
            case SMS_CODE:
                mPresent.requestSmsFailure(message);
                break;
            case SMS_CONFIRM:
                mPresent.requestConfirmFailure(message);
                break;
            case SAVE_CERT_ZHIMA:
                mPresent.requestSaveCertInfoZhimaFailure(message);
                break;
            case UPDATE_CERT_ZHIMA:
                mPresent.requestUpdateCertInfoZhimaFailure(message);
                break;
            case SAVE_CERT_CARD:
                mPresent.requestSaveCertCardFailure(message);
                break;
            case UPDATE_CERT_CARD:
                mPresent.requestUpdateCertCardFailure(message);
                break;
            case SAVE_CERT_INFO:
                mPresent.requestSaveCertInfoFailure(message);
                break;
            // Only the check's own failure lands here; a failure of the code it triggers reports
            // as SMS_CODE.
            case CHECK_CERTIFICATION:
                mPresent.iCheckCertificationeFailure(message);
                break;
            default:
                break;
        }
    }
}
