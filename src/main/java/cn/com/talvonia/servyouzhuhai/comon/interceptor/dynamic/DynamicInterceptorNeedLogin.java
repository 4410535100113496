/*
 * Gates a dynamic-layout click on login state and on requirements taken from the item's extra
 * info. fit must run first: it stores loginType and userState only when needLogin equals "YES".
 * doAction then checks them against UserInfoManager in a fixed order: login, role type,
 * certification and its validity, then a selected company. It returns true whenever it opens login
 * or shows a prompt, and false only when every required check passes.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.DateValidityDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.util.StringUtil;
import com.app.baseframework.view.toast.ToastTools;
import com.cn.talvonia.taxtemplatebase.dynamic.interceptor.clickevent.define.IDynamicInterceptor;
import com.example.servyouappzhuhai.R;

public class DynamicInterceptorNeedLogin extends IDynamicInterceptor {


    private static final String key = "needLogin";
    private static final String keyLoginType = "loginType";
    private static final String keyUserState = "userState";

    private static final String RULE = "YES";

    /**
     * Set by fit only on a match, so after a non-matching call these still hold the values of the
     * last matching item.
     */
    private String loginType;
    private String userState;


    public DynamicInterceptorNeedLogin(int interceptorType) {
        super(interceptorType);
    }

    @Override
    public boolean fit(String extraInfo) {
        String ruleStr = getKey(extraInfo, key);
        if (ruleStr != null && ruleStr.equals(RULE)) {
            userState = getKey(extraInfo, keyUserState);
            loginType = getKey(extraInfo, keyLoginType);
            return true;
        }
        return false;
    }

    @Override
    public boolean doAction(Context context, DynamicLayoutContentBean contentBean) {
        //判断是否登录
        if (!UserInfoManager.getInstance().onGetLoginStatus()) {
            // The login screen opens only for an Activity context, but the method returns true
            // either way.
            if (context != null && context instanceof Activity) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
            }
            return true;
        } else {
            // An empty loginType skips the role check, and so does a non-numeric one, because
            // valueOf throws and the catch below absorbs it.
            if (StringUtil.isNotEmpty(loginType)) {
                try {
                    int loginTypeInt = Integer.valueOf(loginType);
                    // loginType 1 requires role type 1 and blocks without a message. Any other
                    // number, e.g. 2 or 3, requires role type 2 and shows a toast when it differs.
                    if (loginTypeInt == 1) {
                        //限定登录角色类型
                        if (UserInfoManager.getInstance().onGetRoleType() != 1) {
                            return true;
                        }
                    } else {
                        if (UserInfoManager.getInstance().onGetRoleType() != 2) {
                            ToastTools.showToast(R.string.warning_login_type_person);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Defaults to 2, the strictest level. A missing userState makes valueOf(null) throw,
            // so the item still needs certification and a company. Example: "1" runs only the
            // certificate checks, and "0" skips both.
            int userStateInt = 2;
            try {
                userStateInt = Integer.valueOf(userState);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The certificate checks apply only to role type 2. Validity 1 and 2 each open their
            // own DateValidityDialog, and any other value passes.
            if (userStateInt > 0) {
                if(UserInfoManager.getInstance().onGetRoleType() == 2){
                    if (!UserInfoManager.getInstance().onGetCertStatus()) {
                        ToastTools.showToast(R.string.warning_confirm_cert);
                        return true;
                    } else {
                        if (UserInfoManager.getInstance().onGetDateValitity() == 1) {
                            new DateValidityDialog(context, context.getString(R.string.warning_confirm_cert_invalid)).show();
                            return true;
                        } else if (UserInfoManager.getInstance().onGetDateValitity() == 2) {
                            new DateValidityDialog(context, context.getString(R.string.warning_confirm_cert_overdue)).show();
                            return true;
                        }
                    }
                }
                // The flag only picks between a toast and a confirm dialog; both block.
                if (userStateInt > 1) {
                    //需已选择企业
                    if (null == UserInfoManager.getInstance().onGetSelectedCompany()) {
                        if (ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH) {
                            ToastTools.showToast(R.string.warning_confirm_company);
                        } else {
                            TalvoniaAlertDialog talvoniaAlertDialog = new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_CONFIRM);
                            talvoniaAlertDialog.setContent("此业务只支持企业身份进行办理，请选择企业身份登录进行办理！").show();
                        }
                        return true;
                    }
                }
            }
        }
        // Reached when logged in and all required checks passed, e.g. userState "0" with no
        // loginType.
        return false;
    }
}
