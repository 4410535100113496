/*
 * Sends the select-identity requests through NetMethods with itself as the result listener, each
 * under a fixed tag, and routes every reply back to the controller by that tag. iResultSuccess
 * checks the reply's type and its success flag before it reports success. Otherwise it reports
 * failure with the reply's message or an empty string. iResultFailure turns the exception's code
 * into text through NetMessage. A reply whose tag is none of the five is dropped.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps;

import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.ICtrlSelectIdentity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.IModelSelectIdentity;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.AuthorizeInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LCBaseResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;
import cn.com.talvonia.servyouzhuhai.comon.net.request.parser.ETaxDocParser;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择办税身份的网络请求，结果交回控制层
 */
public class ModelSelectIdentityImp implements IModelSelectIdentity, INetResultListener {

    /**
     * Receives every outcome; the constructor sets it once, and it must be non-null when a reply
     * arrives.
     */
    private ICtrlSelectIdentity mPresent;
    /**
     * The tags must all differ, since the one listener tells replies apart only by tag.
     */
    private final String HTTP_SELECT_COMPANY = "HTTP_SELECT_COMPANY";
    private final String HTTP_CHECK_USER = "HTTP_CHECK_USER";
    private final String HTTP_CHECK_ETAX_DOC = "HTTP_CHECK_ETAX_DOC";
    private final String HTTP_DELETE_COMPANY = "HTTP_DELETE_COMPANY";
    private final String TAG_QUERY_AUTHORIZE = "TAG_QUERY_AUTHORIZE";

    public ModelSelectIdentityImp(ICtrlSelectIdentity mPresent) {
        this.mPresent = mPresent;
    }

    @Override
    public void requestSelectedCompany(String qybdid, String tcg) {
        // The reply returns here under HTTP_SELECT_COMPANY and ends in selectSuccess or
        // selectFailure.
        NetMethods.doChangeSelect(HTTP_SELECT_COMPANY, qybdid, tcg, this);
    }

    @Override
    public void requestCheckUser(String idNumber) {
        NetMethods.requestCheckUser(HTTP_CHECK_USER, idNumber, this);
    }

    @Override
    public void requestCheckETaxDoc(String ruleLt) {
        NetMethods.requestCheckETaxDoc(HTTP_CHECK_ETAX_DOC, ruleLt, this);
    }

    @Override
    public void requestDeleteCompany(TaxCompanyBean company, String userId) {
        // A JSONException is only logged, and the request is still sent with whatever fields were
        // put before it.
        JSONObject object = new JSONObject();
        try {
            object.put("qybdid", company.qybdid);
            object.put("sf_dm", company.yhsfdm);
            object.put("nsrztid", company.nsrztid);
            object.put("yhid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetMethods.doDeleteCompany(HTTP_DELETE_COMPANY, object.toString(), this);
    }

    @Override
    public void requestQueryAuthorize(String cardId, String name, String userId) {
        // zjlx_dm comes from UserUtil at send time, not from the caller.
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("zjhm", cardId);
            bodyObj.put("zjlx_dm", UserUtil.getZJLXdm());
            bodyObj.put("xm", name);
            bodyObj.put("yhid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetMethods.doQueryAuthorize(TAG_QUERY_AUTHORIZE, bodyObj.toString(), this);
    }

    /**
     * Starting a request reports nothing; the controller hears only the outcome.
     */
    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        // A null response is treated like a reply of the wrong type, so every branch below ends in
        // its failure callback.
        Object result = netResponse == null ? null : netResponse.getResult();
        if (tag.equals(HTTP_SELECT_COMPANY)) {
            if (result instanceof LCBaseResponse) {
                if (((LCBaseResponse) result).isSuccess()) {
                    mPresent.selectSuccess();
                } else {
                    mPresent.selectFailure(((LCBaseResponse) result).message);
                }
            } else {
                mPresent.selectFailure("");
            }
        } else if (tag.equals(HTTP_CHECK_USER)) {
            try {
                // The reply text is parsed as JSON. With {"body":[{"sfxyh":1}]} the controller
                // gets 1. An empty body or a missing sfxyh gives 0, and text without a body array
                // ends in checkUserFailure("").
                JSONArray body = new JSONObject(String.valueOf(result)).getJSONArray("body");
                mPresent.successCheckUser(body.length() > 0 ? body.getJSONObject(0).optInt("sfxyh") : 0);
            } catch (JSONException e) {
                mPresent.checkUserFailure("");
            }
        } else if (tag.equals(HTTP_CHECK_ETAX_DOC)) {
            // Success also needs a non-empty body, and only its first element reaches the
            // controller: a body of three entries passes body[0].
            if (result instanceof ETaxDocParser && ((ETaxDocParser) result).isSuccess()
                    && ((ETaxDocParser) result).body != null && ((ETaxDocParser) result).body.length > 0) {
                mPresent.checkCompanyETaxDocSuccess(((ETaxDocParser) result).body[0]);
            } else {
                // The message comes from the reply only when it is a NetCertBase; otherwise it is
                // empty.
                mPresent.checkCompanyETaxDocFailure(result instanceof NetCertBase ? ((NetCertBase) result).message : "");
            }
        } else if (tag.equals(HTTP_DELETE_COMPANY)) {
            if (result instanceof NetCertBase && ((NetCertBase) result).isSuccess()) {
                mPresent.deleteSuccess();
            } else {
                mPresent.deleteFailure(result instanceof NetCertBase ? ((NetCertBase) result).message : "");
            }
        } else if (tag.equals(TAG_QUERY_AUTHORIZE)) {
            if (result instanceof AuthorizeInfoResponse && ((AuthorizeInfoResponse) result).isSuccess()) {
                // The body list is passed on as it arrived.
                mPresent.iQueryAuthorizeSuccess(((AuthorizeInfoResponse) result).body);
            } else {
                mPresent.iQueryAuthorizeFailure(result instanceof AuthorizeInfoResponse ? ((AuthorizeInfoResponse) result).message : "");
            }
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        // The same looked-up text goes to whichever failure callback the tag selects.
        String message = NetMessage.getMessage(exception.getMsgCode());
        if (tag.equals(HTTP_SELECT_COMPANY)) {
            mPresent.selectFailure(message);
        } else if (tag.equals(HTTP_CHECK_USER)) {
            mPresent.checkUserFailure(message);
        } else if (tag.equals(HTTP_CHECK_ETAX_DOC)) {
            mPresent.checkCompanyETaxDocFailure(message);
        } else if (tag.equals(HTTP_DELETE_COMPANY)) {
            mPresent.deleteFailure(message);
        } else if (tag.equals(TAG_QUERY_AUTHORIZE)) {
            mPresent.iQueryAuthorizeFailure(message);
        }
    }
}
