/*
 * Backs both mobile-number screens. It shows the old number, asks for SMS codes and submits the
 * change, building every request body as a JSON string with body. Code requests use the code type
 * itself as the network tag, while the change uses NetTag.MODIFY_MOBILE. The shared reply handlers
 * tell them apart by that tag: a failed code request stops that type's countdown, and a failed
 * change clears the loading state.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps;

import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.modifymobile.define.ICtrlModifyMobile;
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.define.IViewModifyMobile;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag;
import cn.com.talvonia.servyouzhuhai.comon.operations.OperationsManager;
import cn.com.talvonia.servyouzhuhai.comon.operations.imps.CheckUserInfoOperations;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in user's mobile number. The old number comes with the start extra ACTIVITY_INTENT_TRANS_FIRST;
 * a code goes to the old number (an account's number) and to the new one (a number without an account), each
 * request tagged with its code type so the reply stops the right countdown when it fails. On success the session
 * takes the user's info (the new number) from the server again, and the screen closes.
 */
public class CtrlModifyMobileImp extends SYBaseController implements ICtrlModifyMobile, INetResultListener {

    /**
     * Only this value selects the "other" SMS type. Every other code type, including
     * CODE_TYPE_NEW_MOBILE, sends "register".
     */
    private static final String CODE_TYPE_OLD_MOBILE = "CODE_TYPE_OLD_MOBILE";

    private final IViewModifyMobile mView;

    public CtrlModifyMobileImp(IViewModifyMobile view) {
        this.mView = view;
    }

    @Override
    public void iStartParserBundle(Bundle bundle) {
        iStartParserBundle(false, bundle);
    }

    @Override
    public void iStartParserBundle(boolean onlyNew, Bundle bundle) {
        // The new-number-only flow has no old number to show, so the bundle is ignored there.
        if (!onlyNew) {
            mView.onRefreshMobile(bundle == null ? null : bundle.getString("ACTIVITY_INTENT_TRANS_FIRST"));
        }
    }

    @Override
    public void requestSms(String mobile, String codeType) {
        // The countdown starts before the request goes out. Only a failed reply for this tag stops
        // it early, through onFailure.
        mView.startCounting(codeType);
        NetMethods.doSendSmsCode(codeType, body("sjhm", mobile,
                "type", StringUtil.equals(codeType, CODE_TYPE_OLD_MOBILE) ? "other" : "register"), this);
    }

    @Override
    public void requestModifyMoble(String oldMobile, String oldCode, String newMobile, String newCode) {
        mView.iShowLoading(true);
        NetMethods.doModifyMobile(NetTag.MODIFY_MOBILE, body("tcg", UserInfoManager.getInstance().onGetTCG(),
                "jsjhm", oldMobile, "jyzm", oldCode, "xsjhm", newMobile, "xyzm", newCode), this);
    }

    @Override
    public void requestModifyMobleOnlyNew(String newMobile, String newCode) {
        mView.iShowLoading(true);
        // jsjhm and jyzm are left out entirely here, not sent blank.
        NetMethods.doModifyMobile(NetTag.MODIFY_MOBILE, body("tcg", UserInfoManager.getInstance().onGetTCG(),
                "xsjhm", newMobile, "xyzm", newCode), this);
    }

    private String body(String... keyValues) {
        JSONObject object = new JSONObject();
        try {
            // Reads key-value pairs. With an odd count, the last key has no partner and is
            // dropped; for example, five arguments give two entries. A null value becomes an empty
            // string, so the key is still sent.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(netResponse.getResult()));
        } catch (Exception e) {
            onFailure(tag, NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR));
            return;
        }
        // Any unsuccessful reply goes to onFailure with the server message. A successful code
        // request matches neither branch and does nothing, so its countdown keeps running.
        if (!json.optBoolean("success")) {
            onFailure(tag, json.optString("message"));
        } else if (StringUtil.equals(tag, NetTag.MODIFY_MOBILE)) {
            mView.iShowLoading(false);
            OperationsManager.getInstance().RunTask(new CheckUserInfoOperations());
            mView.iShowToast("手机号码修改成功");
            mView.finishActivity(AcFinishBean.obtain());
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        onFailure(tag, NetMessage.getMessage(exception.getMsgCode()));
    }

    /**
     * Chooses by tag which busy state to undo: the change request's loading, or the countdown
     * keyed by the code type that served as tag. An empty message, such as a missing "message"
     * field, falls back to a generic text.
     */
    private void onFailure(String tag, String message) {
        if (StringUtil.equals(tag, NetTag.MODIFY_MOBILE)) {
            mView.iShowLoading(false);
        } else {
            mView.finishCounting(tag);
        }
        mView.iShowDialog(StringUtil.isEmpty(message) ? "服务异常，请稍后再试" : message);
    }
}
