/*
 * Sends certification and Ali credit requests for a person-detail screen and relays each outcome
 * to the controller. Every request method calls NetMethods with a string tag and this object as
 * listener, and iResultSuccess branches on that tag, checks the typed result and calls the
 * matching controller success or failure method. requestZhimaUrlInfo stores bizNo, and
 * requestZhimaResult later sends it, so the result request needs an earlier URL request or it
 * sends an empty string. Network failures for every tag are reported through
 * requestCertConfirmFailure.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.ICtrlPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.IModelPeopleDetail;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertConfirm;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliCertURL;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetAliResult;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertInfo;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员详细信息的M层接口的实现
 * 
 */
@NBSInstrumented
public class ModelPeopleDetailImp implements IModelPeopleDetail, INetResultListener {

    /**
     * Controller set once in the constructor; it receives every outcome, success or failure, for
     * all five tags.
     */
    private ICtrlPeopleDetail mCtrl;
    /**
     * Written only by requestZhimaUrlInfo and read only by requestZhimaResult; stays empty until a
     * URL request is made.
     */
    private String bizNo = "";// 用于请求服务

    public ModelPeopleDetailImp(ICtrlPeopleDetail ctrl) {
        mCtrl = ctrl;
    }

    @Override
    public void requestCheckCertification(String ID_NO, String ID_TYPE) {
        // Both check methods send the same body and differ only in tag, which decides how an empty
        // result body is reported.
        NetMethods.doRequestCheckCertification("CHECK_CERTIFICATION", getNetBodyCheckCertification(ID_NO, ID_TYPE), this);
    }

    @Override
    public void requestCheckCertificationOnly(String ID_NO, String ID_TYPE) {
        NetMethods.doRequestCheckCertification("CHECK_CERTIFICATION_ONLY", getNetBodyCheckCertification(ID_NO, ID_TYPE), this);
    }

    @Override
    public void requestCheckNameAndIdFit(String bizCode, String idNumber, String name) {
        // NetMethods takes the name before the ID number, the reverse of this method's
        // parameters. Both Ali calls pass the same return address.
        NetMethods.getAliCertInfo("FIT_CERTIFICATION", bizCode, name, idNumber, "taxgd0108://cert:8888/peopledetail", this);
    }

    @Override
    public void requestZhimaUrlInfo(String bizNo, String bizCode) {
        // Stored before the call so that a later requestZhimaResult reuses this exact value; a
        // second URL request overwrites it.
        this.bizNo = bizNo;
        NetMethods.getAliCertUrl("ALI_GET_URL", "taxgd0108://cert:8888/peopledetail", bizNo, bizCode, this);
    }

    @Override
    public void requestZhimaResult() {
        // Sends whatever bizNo the last URL request stored, with no check that one was made.
        NetMethods.getAliCertResultParser("ALI_CERT_RESULT", bizNo, this);

    }

    @Override
    public void iResultSuccess(NetResponse response, String tag) {
        // Tags must match the literals passed when sending; a tag matching no branch is ignored
        // and the controller hears nothing.
        if (tag.equals("CHECK_CERTIFICATION")) {
            // A null response, a null result or a result of another type all end in failure with
            // an empty message.
            if (response != null && response.getResult() != null && response.getResult() instanceof NetCertInfo) {
                NetCertInfo mNetCertInfo = (NetCertInfo) response.getResult();
                if (mNetCertInfo.isSuccess()) {
                    if (mNetCertInfo.body != null && mNetCertInfo.body.length > 0) {
                        // Only the first element of the body array reaches the controller; any
                        // further elements are dropped.
                        mCtrl.requestCertConfirmSuccess(true, mNetCertInfo.body[0]);
                    } else {
                        // Under this tag an empty body is still a success, passed on as false with
                        // a null record, whereas the ONLY tag below treats the same case as a
                        // failure with a message.
                        mCtrl.requestCertConfirmSuccess(false, null);
                    }
                } else {
                    mCtrl.requestCertConfirmFailure(mNetCertInfo.message);
                }
            } else {
                mCtrl.requestCertConfirmFailure("");
            }
        } else if (tag.equals("CHECK_CERTIFICATION_ONLY")) {
            if (response != null && response.getResult() != null && response.getResult() instanceof NetCertInfo) {
                NetCertInfo mNetCertInfo = (NetCertInfo) response.getResult();
                if (mNetCertInfo.isSuccess()) {
                    if (mNetCertInfo.body != null && mNetCertInfo.body.length > 0) {
                        mCtrl.requestCertConfirmSuccess(true, mNetCertInfo.body[0]);
                    } else {
                        mCtrl.requestCertConfirmFailure("未查询到前台认证信息。请重新输入！");
                    }
                } else {
                    mCtrl.requestCertConfirmFailure(mNetCertInfo.message);
                }
            } else {
                mCtrl.requestCertConfirmFailure("");
            }
        } else if (tag.equals("FIT_CERTIFICATION")) {
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliCertConfirm) {
                NetAliCertConfirm mNetAliCertInfo = (NetAliCertConfirm) response.getResult();
                if (mNetAliCertInfo.isSuccess()) {
                    if (mNetAliCertInfo.body != null && mNetAliCertInfo.body.length > 0) {
                        // As with the other Ali tags, a server-side failure passes the server's
                        // own message, and an empty body passes a fixed message.
                        mCtrl.requestZhimaCertInfoSuccess(mNetAliCertInfo.body[0]);
                    } else {
                        mCtrl.requestZhimaCertInfoFailure("获取芝麻信用信息失败");
                    }
                } else {
                    mCtrl.requestZhimaCertInfoFailure(mNetAliCertInfo.message);
                }
            } else {
                mCtrl.requestZhimaCertInfoFailure("");
            }
        } else if (tag.equals("ALI_GET_URL")) {
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliCertURL) {
                NetAliCertURL mNetAliCertUrlInfo = (NetAliCertURL) response.getResult();
                if (mNetAliCertUrlInfo.isSuccess()) {
                    if (mNetAliCertUrlInfo.body != null && mNetAliCertUrlInfo.body.length > 0) {
                        mCtrl.requestZhimaUrlSuccess(mNetAliCertUrlInfo.body[0]);
                    } else {
                        mCtrl.requestZhimaUrlFailure("获取芝麻信用信息失败");
                    }
                } else {
                    mCtrl.requestZhimaUrlFailure(mNetAliCertUrlInfo.message);
                }
            } else {
                mCtrl.requestZhimaUrlFailure("");
            }
        } else if (tag.equals("ALI_CERT_RESULT")) {
            // The result must be a NetAliResult; the first body element is the certification
            // outcome passed on.
            if (response != null && response.getResult() != null && response.getResult() instanceof NetAliResult) {
                NetAliResult mNetAliResult = (NetAliResult) response.getResult();
                if (mNetAliResult.isSuccess()) {
                    if (mNetAliResult.body != null && mNetAliResult.body.length > 0) {
                        mCtrl.requestZhimaResultSuccess(mNetAliResult.body[0]);
                    } else {
                        mCtrl.requestZhimaResultFailure("认证失败");
                    }
                } else {
                    mCtrl.requestZhimaResultFailure(mNetAliResult.message);
                }
            } else {
                mCtrl.requestZhimaResultFailure("");
            }
        }
    }

    @Override
    public void iResultFailure(NetException failure, String tag) {
        // The tag is not checked, so failures of Ali requests also reach
        // requestCertConfirmFailure; the text comes from looking up the exception's message code.
        mCtrl.requestCertConfirmFailure(NetMessage.getMessage(failure.getMsgCode()));

    }

    /**
     * Request start needs no handling here.
     */
    @Override
    public void iResultStart(String tag) {

    }

    /**
     * Builds the request body with the ID type under zjlx_dm and the ID number under zjhm; for
     * example ID_TYPE "201" and ID_NO "123" give {"zjlx_dm":"201","zjhm":"123"}, with key order
     * depending on JSONObject.
     */
    private String getNetBodyCheckCertification(String ID_NO, String ID_TYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("zjlx_dm", ID_TYPE);
            body.put("zjhm", ID_NO);
        } catch (JSONException e) {
            // A JSONException is only printed, and the body is sent with whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(body);
    }

}
