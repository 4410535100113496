package cn.com.talvonia.servyouzhuhai.activity.modifyaddress.imps;

import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define.ICtrlModifyAddress;
import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define.IViewModifyAddress;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.activityswitch.AcFinishBean;

import org.json.JSONObject;

/**
 * Shows the current 联系地址 (start extra ACTIVITY_INTENT_TRANS_FIRST) and sends the edited one for the logged-in
 * user; on success the screen closes, otherwise the server's reason is shown.
 */
public class CtrlModifyAddressImp extends SYBaseController implements ICtrlModifyAddress, INetResultListener {

    private final IViewModifyAddress mView;

    public CtrlModifyAddressImp(IViewModifyAddress view) {
        this.mView = view;
    }

    @Override
    public void iStartParserBundle(Bundle bundle) {
        mView.onInitData(bundle == null ? null : bundle.getString("ACTIVITY_INTENT_TRANS_FIRST"));
    }

    @Override
    public void requestModify(String address) {
        mView.iShowLoading(true);
        NetMethods.doModifyAddress(NetTag.MODIFY_ADDRESS, UserInfoManager.getInstance().onGetTCG(), address, this);
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        mView.iShowLoading(false);
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(netResponse.getResult()));
        } catch (Exception e) {
            mView.iShowDialog(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR));
            return;
        }
        if (json.optBoolean("success")) {
            mView.iShowToast("修改成功");
            mView.finishActivity(AcFinishBean.obtain());
        } else {
            mView.iShowDialog(json.optString("message"));
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        mView.iShowLoading(false);
        mView.iShowDialog(NetMessage.getMessage(exception.getMsgCode()));
    }
}
