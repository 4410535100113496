/*
 * Before a dynamic-layout item opens, this requires a recent identity verification for users whose
 * stored to-do record falls in the item's area. fit records dynaminArea and gndm on every call and
 * matches only when isDynaminSm is "YES". doAction checks the area and the time since the last
 * verification. When that is over 60 minutes it either offers CTID verification through showDialog
 * or shows an error. After a successful verification, openTargetWeb opens the item's address in
 * TaxWebActivity.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.certification.CTIDCertUtil;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.util.StringUtil;
import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;
import com.example.servyouappzhuhai.R;

/**
 * 动态界面敏感信息跳转
 */
public class DynamicInterceptorSM extends IDynamicInterceptor {

    private static final String key = "isDynaminSm";
    private static final String keyDynaminArea = "dynaminArea";
    private static final String keyGndm = "gndm";
    private static final String RULE = "YES";


    private String dynaminArea;
    private String gndm;

    public DynamicInterceptorSM(int interceptorType) {
        super(interceptorType);
    }


    @Override
    public boolean fit(String extraInfo) {
        boolean result = false;
        String ruleStr = getKey(extraInfo, key);
        // These are read before the match test, so the fields always reflect the latest extraInfo,
        // even one that does not match.
        dynaminArea = getKey(extraInfo, keyDynaminArea);
        gndm = getKey(extraInfo, keyGndm);
        if (ruleStr != null && ruleStr.equals(RULE)) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean doAction(Context context, DynamicLayoutContentBean contentBean) {
        // With a null context or contentBean the click passes through unchecked.
        if (context == null || contentBean == null) {
            return false;
        }
        // 获取待办信息。
        AuthorizeNumBean needToDo = LocalStorageUtil.getNeedToDo();
        // Without a stored to-do record that has a zgswjgDm, the item passes through and no
        // verification is asked for.
        if (needToDo != null && StringUtil.isNotBlank(needToDo.getZgswjgDm())) {
            //判断税务地址
            if (dynaminArea != null) {
                // The first five characters of zgswjgDm must appear somewhere in dynaminArea. For
                // example, "4401012345" gives "44010", which is found in "44010,44020". zgswjgDm
                // must be at least five characters long here. A null dynaminArea skips the test,
                // so every area qualifies.
                if (!dynaminArea.contains(needToDo.getZgswjgDm().substring(0, 5))) {
                    //不在区域内～不做处理
                    return false;
                }
            }
            long aliCertTime = LocalStorageUtil.getAliCertTime();
            boolean needCert = false;
            // A stored time of 0 means no verification is recorded. Otherwise minute = 60 gives
            // 60*60*1000 = 3,600,000 ms, so a verification 61 minutes old forces a new one. One 59
            // minutes old lets the click through with false.
            if (aliCertTime == 0 || System.currentTimeMillis() - aliCertTime > minute * 60 * 1000) {
                needCert = true;
            }
            if (needCert) {
                //弹窗提示是否进行身份核实——是～跳转认证中心、认证成功后跳转对应gndm
                boolean isForceCert = false;
                boolean hasCert = false;
                CertRole cerRole = null;
                // Both flags come from the stored CertRole: a non-empty zjhm and a CTID-capable
                // zjlx. With no stored role, both stay false and the error dialog shows.
                if (LocalStorageUtil.getCertRole() != null) {
                    cerRole = LocalStorageUtil.getCertRole();
                    if (!TextUtils.isEmpty(cerRole.getZjhm())) {
                        hasCert = true;
                    }

                    //是否为支持CTID认证的证件类型
                    if (CertificateUtil.isCertTypeWithCTID(cerRole.getZjlx())) {
                        isForceCert = true;
                    }
                }

                // Both branches return true, so the item stays closed until verification succeeds.
                if (hasCert && isForceCert) {
                    showDialog(context, contentBean);
                } else {
                    new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_ERROR).setContent(context.getString(R.string.cert_warning_gaofengxian)).show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the yes/no prompt; the cancel button only dismisses it.
     */
    private void showDialog(Context context, DynamicLayoutContentBean contentBean) {
        final TalvoniaAlertDialog dialog = new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_TWO_BUTTONS);
        dialog.setContent(context.getString(R.string.cert_dynamic_warning)).setConfrimText("是").setCancelText("否")
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        // The Activity is resolved at click time; if none wraps the context,
                        // choosing yes does nothing.
                        Activity mActivity = getActivityFromContext(context);
                        //跳转到认证中心~
                        //读取证件类型～
                        final String zjlx = UserUtil.getZJLXdm();
                        if (mActivity != null) {
                            // The type is read here from UserUtil, not from the CertRole checked
                            // in doAction, so a non-CTID type ends the flow silently. Name and ID
                            // number come from UserInfoManager, and sex comes from CertRole, or ""
                            // when none is stored.
                            if (CertificateUtil.isCertTypeWithCTID(zjlx)) {
                                CertRole cerRole = null;
                                if (LocalStorageUtil.getCertRole() != null) {
                                    cerRole = LocalStorageUtil.getCertRole();
                                }
                                CTIDCertUtil ctidCertUtil = new CTIDCertUtil(mActivity, UserInfoManager.getInstance().onGetTCG());
                                PeopleDetailBean bean = new PeopleDetailBean(UserInfoManager.getInstance().getName(),
                                        UserInfoManager.getInstance().getCardIdNumber(),
                                        UserUtil.getZJLXdm(), UserUtil.getZjyxqz(), UserUtil.getCsrq(), cerRole != null ? cerRole.getXb() : "", "");
                                // The gndm from the last fit call goes to the CTID flow. Only
                                // certSuccess is handled, and it opens the target page.
                                ctidCertUtil.startCert(bean, true, gndm, new CTIDCertUtil.CTIDCertListener() {
                                    @Override
                                    public void certSuccess(String certToken, CertCTIDResultBean result) {
                                        openTargetWeb(context, contentBean);
                                    }

                                });
                            }
                        }
                    }
                }).setOnTalvoniaDialogCancelClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogCancelClick() {
            @Override
            public void onClickNegtive() {
                dialog.dismiss();
            }
        }).show();
    }

    private void openTargetWeb(Context context, DynamicLayoutContentBean contentBean) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // visitPath wins when non-empty; otherwise path is used, passed with the item name as
        // "url" and "title".
        String url = StringUtil.isEmpty(contentBean.getVisitPath()) ? contentBean.getPath() : contentBean.getVisitPath();
        bundle.putString("url", url);
        bundle.putString("title", contentBean.getItemName());
        intent.putExtras(bundle);
        intent.setClass(context, TaxWebActivity.class);
        context.startActivity(intent);
    }

    private Activity getActivityFromContext(Context context) {
        try {
            // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; a
            // non-wrapper or null context ends with null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counted in minutes; doAction converts it to milliseconds.
     */
    private static int minute = 60;// 设置60分钟内不用认证
}
