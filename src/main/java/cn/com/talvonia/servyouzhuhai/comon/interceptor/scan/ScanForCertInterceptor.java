/*
 * Handles scanned QR codes that lead to a certification page. fit recognizes the URL and registers
 * for the login event. doAction either sends a logged-out user to LoginActivity or posts the
 * scanned text to the server. The reply reaches onNetSuccess under ScanTag and is decrypted and
 * parsed; its first entry must match the logged-in user's name. If the last verification is over
 * an hour old, CTID verification runs first, and then the entry is submitted under SmResult.
 * taxBaseActivity, scanString and certUserInfoBean carry state between these callbacks.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseMvpModel;
import cn.com.talvonia.servyouzhuhai.comon.certification.CTIDCertUtil;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.ScanRequestBean;
import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.ScanUserInfoBean;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.interceptor.define.IScanInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.StringUtil;
import com.example.servyouappzhuhai.R;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 扫码认证拦截器。
 */
public class ScanForCertInterceptor extends TaxBaseMvpModel implements IScanInterceptor {
    /**
     * 匹配包含 static/djsl 与 hhid 的 http(s) 地址，匹配时注册登录事件。
     *
     * @param scanResult
     * @return
     */
    @Override
    public boolean fit(String scanResult) {
        String scanCertUrl1 = "static/djsl";
        String scanCertUrl2 = "hhid";
        try {
            if ((scanResult.startsWith(HTTP) || scanResult.startsWith(HTTPS)) && scanResult.contains(scanCertUrl1) && scanResult.contains(scanCertUrl2)) {
                EventBus.getDefault().register(this);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void doAction(Context context, String scanResult) {
        try {
            // The cast requires a TaxBaseActivity; any other context throws, and the final catch
            // ends the call with nothing shown. scanString is kept so postLogin can replay it.
            taxBaseActivity = (TaxBaseActivity) context;
            scanString = scanResult;
            if (!UserInfoManager.getInstance().onGetLoginStatus()) {
                new TalvoniaAlertDialog(taxBaseActivity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS).setContent("用户未登录，请先登录并与电局登录用户信息保持一致").setConfrimText("确定").setCancelText("取消").setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        //跳转登录页，登录后通过事件回到扫码流程
                        Bundle bundle = new Bundle();
                        // postLogin resumes only when the LOGIN_WITH_SOURCE event carries TAG, the
                        // value sent here as sourceClass.
                        bundle.putString("sourceClass", TAG);
                        Intent intent = new Intent(taxBaseActivity, LoginActivity.class);
                        intent.putExtras(bundle);
                        taxBaseActivity.startActivity(intent);
                    }
                }).show();
            } else {
                // The server is asked only when a stored CertRole has a non-empty zjhm and a zjlx
                // that is an identity card or CTID type. With no role, both flags stay false and
                // the error dialog shows.
                CertRole cerRole = LocalStorageUtil.getCertRole();
                boolean hasCert = false;
                boolean isForceCert = false;
                if (cerRole != null) {
                    //是否有认证信息
                    if (!TextUtils.isEmpty(cerRole.getZjhm())) {
                        hasCert = true;
                    }
                    //是否为可认证的证件类型
                    if (CertificateUtil.isIdentityCard(cerRole.getZjlx()) || CertificateUtil.isCertTypeWithCTID(cerRole.getZjlx())) {
                        isForceCert = true;
                    }
                }
                if (hasCert && isForceCert) {
                    //提交服务器验证～ 获取用户信息。
                    taxBaseActivity.iShowLoading(true);
                    Map<String, String> stringMap = new HashMap<>(1);
                    stringMap.put("param", scanResult);
                    NetMethods.requestGetScanCertResult(ScanTag, JsonUtil.getJsonStringByGson(stringMap), this);
                } else {
                    /**
                     * 出现了无法认证的情况。
                     */
                    new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_ERROR).setContent(context.getString(R.string.cert_warning_gaofengxian)).show();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNetSuccess(String tag, Object msg) {
        if (taxBaseActivity != null) {
            taxBaseActivity.iShowLoading(false);
        }

        if (tag.equals(ScanTag)) {
            if (msg != null) {
                // The reply is decrypted with DefaultAES.decryptHex before Gson parses it. A null
                // parse result shows the default failure text.
                ScanRequestBean dataBody = JsonUtil.getClazzByGson(new DefaultAES().decryptHex((String) msg, "0123456789ABCDEF"), ScanRequestBean.class);
                if (dataBody != null && dataBody.isSuccess()) {
                    // Only the first entry is used; an empty list or a null entry gives the same
                    // failure message.
                    if (dataBody.body != null && dataBody.body.size() > 0) {
                        //开始解析首条消息~
                        certUserInfoBean = dataBody.body.get(0);
                        if (certUserInfoBean != null) {
                            /**
                             * 拉取当前登录用户信息，首先比对用户名字。
                             */
                            if (!TextUtils.equals(UserInfoManager.getInstance().getName(), certUserInfoBean.getXm())) {
                                new TalvoniaAlertDialog(taxBaseActivity, TalvoniaAlertDialog.TYPE_CONFIRM)
                                        .setContent("您当前登录的用户信息与电局登录的用户信息不一致，请保持一致后再进行扫描二维码。")
                                        .setConfrimText("确定").show();
                                return;
                            }
                            long aliCertTime = LocalStorageUtil.getAliCertTime();
                            // 3,600,000 ms is one hour, and 0 means no verification is stored.
                            // Within the hour the entry is submitted directly.
                            if (aliCertTime == 0 || System.currentTimeMillis() - aliCertTime > 3600000) {
                                //需要再次认证。
                                if (taxBaseActivity != null) {
                                    final TalvoniaAlertDialog dialog = new TalvoniaAlertDialog(taxBaseActivity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS);
                                    dialog.setContent(taxBaseActivity.getString(R.string.cert_dynamic_warning)).setConfrimText("是").setCancelText("否")
                                            .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                                                @Override
                                                public void onClickPositive() {
                                                    //跳转到认证中心~
                                                    //读取证件类型～
                                                    final String zjlx = UserUtil.getZJLXdm();
                                                    // The type comes from UserUtil at click time, and a
                                                    // non-CTID type stops here silently. Name, ID number
                                                    // and gndm come from the scanned entry, not from
                                                    // UserInfoManager.
                                                    if (CertificateUtil.isCertTypeWithCTID(zjlx)) {
                                                        CertRole cerRole = null;
                                                        if (LocalStorageUtil.getCertRole() != null) {
                                                            cerRole = LocalStorageUtil.getCertRole();
                                                        }
                                                        String tgc = UserInfoManager.getInstance().onGetTCG();
                                                        CTIDCertUtil ctidCertUtil = new CTIDCertUtil(taxBaseActivity, tgc);
                                                        PeopleDetailBean bean = new PeopleDetailBean(
                                                                certUserInfoBean.getXm(), certUserInfoBean.getSfzjhm(),
                                                                UserUtil.getZJLXdm(), UserUtil.getZjyxqz(), UserUtil.getCsrq(), cerRole != null ? cerRole.getXb() : "", "");
                                                        ctidCertUtil.startCert(bean, true, certUserInfoBean.getGndm(), new CTIDCertUtil.CTIDCertListener() {
                                                            @Override
                                                            public void certSuccess(String certToken, CertCTIDResultBean result) {
                                                                // Sets zjlx on the shared entry before serializing,
                                                                // so the submission carries UserUtil's current type.
                                                                certUserInfoBean.setZjlx(UserUtil.getZJLXdm());
                                                                NetMethods.requestScanResult(SmResult, JsonUtil.getJsonStringByGson(certUserInfoBean), ScanForCertInterceptor.this);
                                                            }

                                                        });
                                                    }
                                                }
                                            }).setOnTalvoniaDialogCancelClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogCancelClick() {
                                        @Override
                                        public void onClickNegtive() {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            } else {
                                NetMethods.requestScanResult(SmResult, JsonUtil.getJsonStringByGson(certUserInfoBean), this);
                            }
                        } else {
                            showFailureDialog("获取信息失败");
                        }
                    } else {
                        showFailureDialog("获取信息失败");
                    }
                } else {
                    String msgStr = "";
                    if (dataBody != null) {
                        msgStr = dataBody.message;
                    }
                    showFailureDialog(msgStr);
                }
            } else {
                // A null reply is handled like a network failure.
                onNetFailure(tag, new NetException("", ""));
            }
        } else if (tag.equals(SmResult)) {
            // 提交扫码结果后不做额外处理
        }
    }

    @Override
    protected void onNetFailure(String tag, NetException exception) {
        showFailureDialog(NetMessage.getMessage(exception.getMsgCode()));
    }

    private void showFailureDialog(String msgStr) {
        if (taxBaseActivity != null) {
            taxBaseActivity.iShowLoading(false);
            // Nothing shows before doAction stores the activity; an empty message becomes the
            // default service-error text.
            new TalvoniaAlertDialog(taxBaseActivity, TalvoniaAlertDialog.TYPE_ERROR).setContent(StringUtil.isEmpty(msgStr) ? "服务异常，请稍后再试" : msgStr).show();
        }
    }

    @Subscriber(tag = "LOGIN_WITH_SOURCE")
    private void postLogin(String tagLogin) {
        // Only an event carrying TAG replays the scan, 500 ms later. Any LOGIN_WITH_SOURCE event
        // unregisters, so a later login needs a new fit match.
        if (TextUtils.equals(TAG, tagLogin)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //登录后重新处理扫码内容
                    doAction(taxBaseActivity, scanString);
                }
            }, 500);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filled from the first reply entry and read by the CTID callback, so a newer scan replaces it
     * for any pending verification.
     */
    private ScanUserInfoBean certUserInfoBean;
    /**
     * onNetSuccess compares against these tags to tell the lookup reply from the submission reply.
     */
    private final String ScanTag = "ScanTag";
    private final String SmResult = "SmResult";

    private String scanString = "";

    /**
     * Null until doAction runs; the dialog and loading helpers check it first.
     */
    private TaxBaseActivity taxBaseActivity;
    private String TAG = "ScanForCertInterceptor";
    private static String HTTP = "http://";
    private static String HTTPS = "https://";
}
