/*
 * Sends three network requests for an identity check and turns each asynchronous reply into a call
 * on the controller. Every request passes this object as its listener with its own tag, and
 * iResultSuccess picks a branch by that tag, unwraps the first element of the reply's body and
 * calls the matching success or failure method. bizNo is saved by requestZhimaUrlInfo and read by
 * requestZhimaResult, so the URL request has to run first. Transport failures for any tag go to a
 * single controller method.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps;

import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.ICtrlDateValidity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.IModelDateValidity;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertConfirm;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertURL;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliResult;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

public class ModelDateValidityImp implements IModelDateValidity, INetResultListener {

    public ModelDateValidityImp(ICtrlDateValidity mCtrl) {
        this.mCtrl = mCtrl;
    }

    /**
     * Receives every success and failure callback; it is set only in the constructor.
     */
    private ICtrlDateValidity mCtrl;

    /**
     * Starts empty, so calling requestZhimaResult before requestZhimaUrlInfo sends an empty
     * business number.
     */
    private String bizNo = "";

    @Override
    public void requestCheckNameAndIdFit(String bizCode, String idNumber, String name) {
        // getAliCertInfo takes the name before the ID number, the reverse of this method's order. The
        // callback URI must match the one in requestZhimaUrlInfo.
        NetMethods.getAliCertInfo("FIT_CERTIFICATION", bizCode, name, idNumber, "taxgd0108://cert:8888/datevalidity", this);
    }

    @Override
    public void requestZhimaUrlInfo(String bizNo, String bizCode) {
        // Kept so the later result request uses the same business number without the caller
        // passing it again.
        this.bizNo = bizNo;
        NetMethods.getAliCertUrl("ALI_GET_URL", "taxgd0108://cert:8888/datevalidity", bizNo, bizCode, this);
    }

    @Override
    public void requestZhimaResult() {
        NetMethods.getAliCertResultParser("ALI_CERT_RESULT", bizNo, this);
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse response, String tag) {
        // Tags here must equal the ones passed to NetMethods above; a reply with any other tag
        // gets no callback at all.
        if (tag.equals("FIT_CERTIFICATION")) {
            // A null response, a null result or a result of another type reports failure with an
            // empty message instead of failing on the cast.
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliCertConfirm) {

                NetAliCertConfirm netAliCertConfirm = (NetAliCertConfirm) response.getResult();
                if (netAliCertConfirm.isSuccess()) {
                    // Only body[0] is used; a null or empty body counts as failure with a fixed
                    // message even when the server flagged success.
                    if (netAliCertConfirm.body != null && netAliCertConfirm.body.length > 0) {
                        mCtrl.requestZhimaCertInfoSuccess(netAliCertConfirm.body[0]);
                    } else {
                        mCtrl.requestZhimaCertInfoFailure("获取芝麻信用信息失败");
                    }
                } else {
                    // The server's own message is passed on when it reports failure.
                    mCtrl.requestZhimaCertInfoFailure(netAliCertConfirm.message);
                }
            } else {
                mCtrl.requestZhimaCertInfoFailure("");
            }
        } else if (tag.equals("ALI_GET_URL")) {
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliCertURL) {
                NetAliCertURL netAliCertURL = (NetAliCertURL) response.getResult();
                if (netAliCertURL.isSuccess()) {
                    if (netAliCertURL.body != null && netAliCertURL.body.length > 0) {
                        mCtrl.requestZhimaUrlSuccess(netAliCertURL.body[0]);
                    } else {
                        mCtrl.requestZhimaUrlFailure("获取芝麻信用信息失败");
                    }
                } else {
                    mCtrl.requestZhimaUrlFailure(netAliCertURL.message);
                }
            } else {
                mCtrl.requestZhimaUrlFailure("");
            }
        } else if (tag.equals("ALI_CERT_RESULT")) {
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliResult) {
                NetAliResult netAliResult = (NetAliResult) response.getResult();
                if (netAliResult.isSuccess()) {
                    if (netAliResult.body != null && netAliResult.body.length > 0) {
                        mCtrl.requestZhimaResultSuccess(netAliResult.body[0]);
                    } else {
                        mCtrl.requestZhimaResultFailure("认证失败");
                    }
                } else {
                    mCtrl.requestZhimaResultFailure(netAliResult.message);
                }
            } else {
                mCtrl.requestZhimaResultFailure("");
            }
        }
    }

    @Override
    public void iResultFailure(NetException netException, String tag) {
        // Unlike the success path, this ignores the tag, so failed URL and result requests are
        // also reported through requestCertConfirmFailure, with text looked up from the
        // exception's code.
        mCtrl.requestCertConfirmFailure(NetMessage.getMessage(netException.getMsgCode()));
    }
}
