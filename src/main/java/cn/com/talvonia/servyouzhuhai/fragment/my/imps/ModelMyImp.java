/*
 * Sends one badge-count request and routes its outcome to the controller: a result of the
 * AuthorizeNumBean type is first stored through LocalStorageUtil and then handed to onNumSuccess,
 * while a null response, a result of another type or a network failure all end in
 * onAuthorizeNumFailure.
 */
package cn.com.talvonia.servyouzhuhai.fragment.my.imps;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.fragment.my.define.ICtrlMy;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

/**
 * Network model of the "My" page: the pending authorisation and company-binding counts for its badges, with the
 * user's tax office, which it stores (LocalStorageUtil.setNeedToDo).
 */
public class ModelMyImp implements INetResultListener {

    private final ICtrlMy mCtrl;

    public ModelMyImp(ICtrlMy mCtrl) {
        this.mCtrl = mCtrl;
    }

    public void requestAuthorizeNum(String lt) {
        // The tag comes back in every callback but is never read here, so this listener assumes it
        // serves only this one request.
        NetMethods.doQueryAuthorizeNum("AUTHORIZE_NUM", lt, this);
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse response, String tag) {
        if (response != null && response.getResult() instanceof AuthorizeNumBean) {
            // kept for the grid items that ask for a fresh face check in the user's tax office area (DynamicInterceptorSM)
            LocalStorageUtil.setNeedToDo((AuthorizeNumBean) response.getResult());
            mCtrl.onNumSuccess((AuthorizeNumBean) response.getResult());
        } else {
            mCtrl.onAuthorizeNumFailure("");
        }
    }

    @Override
    public void iResultFailure(NetException ex, String tag) {
        // A null exception gives an empty message instead of a NullPointerException.
        mCtrl.onAuthorizeNumFailure(ex == null ? "" : ex.getMsgInfo());
    }
}
