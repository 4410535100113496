/*
 * Sends the select-company screen's four network requests through NetMethods: switching the chosen
 * company, unbinding a company, looking up authorization info and fetching the bound company list.
 * Each reply becomes a call on the ICtrlSelectCompany given to the constructor. Every request
 * passes this object as listener together with a tag string, and iResultSuccess and iResultFailure
 * compare that tag to pick the matching pair of success and failure callbacks. A reply whose
 * result is null or of an unexpected response type is reported as a failure with an empty message.
 * A transport error is turned into text by NetMessage from its message code.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.imps;

import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.ICtrlSelectCompany;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.IModelSelectCompany;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.AuthorizeInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LCBaseResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetBindCompany;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ModelSelectCompanyImps implements IModelSelectCompany, INetResultListener {

    /**
     * Receives every result callback; it is assigned only in the constructor.
     */
    private ICtrlSelectCompany mPresent;
    /**
     * These tags route replies, so the four values must stay distinct; the result methods test
     * them with equals in a fixed order and act on the first match.
     */
    private final String HTTP_QUERY_COMPANY = "HTTP_QUERY_COMPANY";
    private final String HTTP_SELECT_COMPANY = "HTTP_SELECT_COMPANY";
    private final String HTTP_DELETE_COMPANY = "HTTP_DELETE_COMPANY";
    private final String TAG_QUERY_AUTHORIZE = "TAG_QUERY_AUTHORIZE";

    public ModelSelectCompanyImps(ICtrlSelectCompany mPresent) {
        this.mPresent = mPresent;
    }

    @Override
    public void requestSelectedCompany(String qybdid, String tcg) {
        // qybdid and tcg are passed on unchanged; the reply comes back through iResultSuccess or
        // iResultFailure under HTTP_SELECT_COMPANY.
        NetMethods.doChangeSelect(HTTP_SELECT_COMPANY, qybdid, tcg, this);
    }

    @Override
    public void requestDeleteCompany(TaxCompanyBean taxCompanyBean, String currentId) {
        NetMethods.doDeleteCompany(HTTP_DELETE_COMPANY, getBodyDeleteCompany(taxCompanyBean, currentId), this);
    }

    @Override
    public void requestQueryAuthorize(String idNumber, String userName, String userId) {
        NetMethods.doQueryAuthorize(TAG_QUERY_AUTHORIZE, getBodyQueryAuthorize(idNumber, userName, userId), this);
    }

    @Override
    public void requestQueryCompanyList(String userId) {
        // The body is assembled by concatenation, so userId "42" gives {"yhid":"42"}.
        NetMethods.doQueryCompanyList(HTTP_QUERY_COMPANY, "{\"yhid\":\"" + userId + "\"}", this);
    }

    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        // A tag matching none of the four branches leaves the controller uncalled.
        if (tag.equals(HTTP_SELECT_COMPANY)) {
            // A null response, a null result or a result of another class all fall to the failure
            // callback with an empty message rather than a server message.
            if (netResponse != null && netResponse.getResult() != null && netResponse.getResult() instanceof LCBaseResponse) {
                LCBaseResponse baseResponse = (LCBaseResponse) netResponse.getResult();
                // isSuccess chooses between selectSuccess and selectFailure with the server's
                // message field.
                if (baseResponse.isSuccess()) {
                    mPresent.selectSuccess();
                } else {
                    mPresent.selectFailure(baseResponse.message);
                }
            } else {
                mPresent.selectFailure("");
            }
        }else if (tag.equals(HTTP_DELETE_COMPANY)){
            // Delete replies are expected as NetCertBase, not LCBaseResponse, so a reply of the
            // other type counts as failure.
            if (netResponse != null && netResponse.getResult() != null && netResponse.getResult() instanceof NetCertBase) {
                NetCertBase baseResponse = (NetCertBase) netResponse.getResult();
                if (baseResponse.isSuccess()) {
                    mPresent.deleteSuccess();
                } else {
                    mPresent.deleteFailure(baseResponse.message);
                }
            } else {
                mPresent.deleteFailure("");
            }
        }else if (tag.equals(TAG_QUERY_AUTHORIZE)){
            if (netResponse != null && netResponse.getResult() != null && netResponse.getResult() instanceof AuthorizeInfoResponse) {
                AuthorizeInfoResponse infoResponse = (AuthorizeInfoResponse) netResponse.getResult();
                if (infoResponse.isSuccess()) {
                    // Only the success path hands the response body to the controller.
                    mPresent.iQueryAuthorizeSuccess(infoResponse.body);
                } else {
                    mPresent.iQueryAuthorizeFailure(infoResponse.message);
                }
            } else {
                mPresent.iQueryAuthorizeFailure("");
            }
        }else if (tag.equals(HTTP_QUERY_COMPANY)){
            // There is no separate null test on getResult here; instanceof is false for null, so a
            // null result also reaches the failure branch.
            if (netResponse != null && netResponse.getResult() instanceof NetBindCompany) {
                NetBindCompany certBase = (NetBindCompany) netResponse.getResult();
                if (certBase.isSuccess()) {
                    mPresent.iQueryCompanyListSuccess(certBase.body);
                } else {
                    mPresent.iQueryCompanyListFailure(certBase.message);
                }
            }else{
                mPresent.iQueryCompanyListFailure("");
            }
        }
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        // Each tag maps the exception's message code to display text; exceptions for unknown tags
        // are dropped.
        if (tag.equals(HTTP_SELECT_COMPANY)){
            mPresent.selectFailure(NetMessage.getMessage(exception.getMsgCode()));
        }else if (tag.equals(HTTP_DELETE_COMPANY)){
            mPresent.deleteFailure(NetMessage.getMessage(exception.getMsgCode()));
        }else if (tag.equals(TAG_QUERY_AUTHORIZE)){
            mPresent.iQueryAuthorizeFailure(NetMessage.getMessage(exception.getMsgCode()));
        }else if (tag.equals(HTTP_QUERY_COMPANY)){
            mPresent.iQueryCompanyListFailure(NetMessage.getMessage(exception.getMsgCode()));
        }
    }

    /**
     * 获取删除接口请求体
     */
    private String getBodyDeleteCompany(TaxCompanyBean companyBean, String currentUserId) {
        // Keys sent: qybdid, sf_dm taken from yhsfdm, nsrztid, and yhid from currentUserId. If a
        // put throws, the trace is printed and the object is serialized with whatever keys were
        // added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("qybdid", companyBean.qybdid);
            object.put("sf_dm", companyBean.yhsfdm);
            object.put("nsrztid", companyBean.nsrztid);
            object.put("yhid", currentUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * 获取查找授权方信息请求体
     */
    private String getBodyQueryAuthorize(String idNumber, String userName, String userId) {
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("zjhm", idNumber);
            // The ID type code comes from UserUtil, not from the caller.
            bodyObj.put("zjlx_dm", UserUtil.getZJLXdm());
            bodyObj.put("xm", userName);
            bodyObj.put("yhid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(bodyObj);
    }
}
