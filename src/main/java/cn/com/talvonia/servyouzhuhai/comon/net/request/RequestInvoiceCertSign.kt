/*
 * Collects pending invoice items from the server, signs each one through CFComSignSdkManager, and
 * sends them back. Control runs as a chain of callbacks: startRequest checks login, certificate
 * support and the company's signing flag; getKeyID obtains a key ID; requestList fetches the list;
 * onNetSuccess stores it in signBeanList; and traverse walks it one entry at a time through
 * serialNum and sign. Each SDK callback starts the next step, so entries are handled strictly in
 * sequence, and requestCertSign runs once after the last entry.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import android.text.TextUtils

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.InvoiceCertSignBean
import cn.com.talvonia.servyouzhuhai.comon.net.bean.InvoiceCertSignInfoBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.security.Base64
import cn.com.talvonia.servyouzhuhai.comon.preferences.PreferencesDataManager
import cn.com.talvonia.servyouzhuhai.comon.tools.GarnoviaUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil
import com.garnovia.sdk.CFComSignSdkManager
import com.garnovia.sdk.GarnoviaSdkByteResultListener
import com.garnovia.sdk.GarnoviaSdkResultListener
import com.cn.talvonia.taxtemplatebase.common.user.UserManager
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation

import org.json.JSONObject

/**
 * 发票数证云相关请求
 */
@NBSInstrumented
class RequestInvoiceCertSign : RequestBase() {


    /**
     * Pending beans shared by the whole traversal; set from the list reply and read by index in
     * every callback.
     */
    private var signBeanList: MutableList<InvoiceCertSignBean>? = null


    override fun startRequest() {
        if (!UserManager.getInstance().isLoginStatus) {//判断用户是否登录
            return
        }
        if (!UserInfoManager.getInstance().onGetCertStatus()) {//用户是否支持数字证书登录
            return
        }
        if (UserInfoManager.getInstance().onGetSelectedCompany() == null) {//判断是否选择了企业
            return
        }

        var selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany()
        if (null != selectedCompany) {
            // shxydm is preferred, and gsnsrsbh is the fallback key when it is empty.
            var shxydm = ""
            shxydm = if (!TextUtils.isEmpty(selectedCompany.shxydm)) {
                selectedCompany.shxydm
            } else {
                selectedCompany.gsnsrsbh
            }

            if (PreferencesDataManager.getInstance().isInvoiceNeedCertSign(shxydm)) {//是否满足开票环节获取数据进行签名的条件
                getKeyID()
            }
        }
    }


    private fun getKeyID() {
        CFComSignSdkManager.getInstance().CF_COMSIGN_GetKeyID(GarnoviaUtil.getOrganizationId(), GarnoviaUtil.getIndividualIdBase64(),
                object : GarnoviaSdkResultListener {
                    override fun onResult(code: Int, msg: String?) {
                        // Only a zero code with a non-empty key ID continues; any other result
                        // ends the flow without a request.
                        if (code == 0) {
                            if (!TextUtils.isEmpty(msg) && msg != null) {
                                requestList(msg)
                            }
                        }
                    }

                })
    }

    /**
     * 请求待签名列表
     */
    private fun requestList(keyID: String) {
        NetMethods.getInvoiceCertSignWattingList("INVOICE_GET_SIGN_LIST", keyID, this)
    }

    private fun serialNum(i: Int, j: Int) {
        CFComSignSdkManager.getInstance().CF_COMSIGN_certSerialNum(GarnoviaUtil.getOrganizationId(),
                GarnoviaUtil.getIndividualIdBase64(), object : GarnoviaSdkResultListener {
            override fun onResult(code: Int, msg: String?) {
                // A failed serial lookup skips this entry without signing it and moves on to the
                // next index.
                if (code == 0 && !TextUtils.isEmpty(msg)) {
                    signBeanList!![i]!!.zyxxlb!![j]!!.certSn = msg
                    sign(i, j)
                } else {
                    traverse(i, j + 1)
                }

            }
        })
    }


    private fun sign(i: Int, j: Int) {
        var garnoviaBean = GarnoviaUtil.getGarnoviaBean()
        // Returning here stops the walk, so requestCertSign is not reached in this run.
        if (null == garnoviaBean) {
            return
        }
        var sm3Digest = PreferencesDataManager.getInstance().getInvoiceCertSignSM3Digest(garnoviaBean.organizationIdNum)
        CFComSignSdkManager.getInstance().CF_COMSIGN_Sign(garnoviaBean.organizationId, garnoviaBean.individualIdBase64, sm3Digest,
                signBeanList!![i]!!.zyxxlb!![j]!!.zy, object : GarnoviaSdkByteResultListener {
            override fun onResult(code: Int, bytes: ByteArray?, msg: String?) {
                // Only a signed entry is copied into xtqmxxlb; a failed signature still advances
                // to the next entry.
                if (code == 0) {
                    if (bytes != null) {
                        signBeanList!![i]!!.zyxxlb!![j]!!.qm = Base64.encodeToString(bytes)
                        // xtqmxxlb is created lazily, the first time an entry of this bean is
                        // signed.
                        if (signBeanList!![i]!!.xtqmxxlb == null) {
                            signBeanList!![i]!!.setXtqmxxlb(ArrayList<InvoiceCertSignInfoBean>())
                        }
                        signBeanList!![i]!!.xtqmxxlb?.add(signBeanList!![i]!!.zyxxlb!![j]!!)
                    }
                }
                traverse(i, j + 1)
            }
        })

    }


    /**
     * Recursive walk where i is the bean index and j the entry index in its zyxxlb. For beans [A
     * with 2 entries, B with null zyxxlb], the walk goes (0,0) sign, (0,1) sign, (0,2) to (1,0),
     * skips B to (2,0), then submits the list.
     */
    private fun traverse(i: Int, j: Int) {
        if (i < signBeanList!!.size) {
            if (signBeanList!![i] != null) {
                if (signBeanList!![i]!!.zyxxlb != null) {
                    if (j < signBeanList!![i]!!.zyxxlb!!.size) {
                        serialNum(i, j)
                        //签名
                    } else {
                        traverse(i + 1, 0)
                    }
                } else {
                    traverse(i + 1, 0)
                }
            } else {
                traverse(i + 1, 0)
            }
        } else {
            // Reached once i passes the last bean; the whole list is sent, including beans whose
            // entries were skipped.
            if (signBeanList != null) {
                requestCertSign(signBeanList!!)
            }

        }
    }


    /**
     * 请求签名
     */
    private fun requestCertSign(signBeans: MutableList<InvoiceCertSignBean>) {
        // A reply to this tag has no branch in onNetSuccess, so it is ignored.
        NetMethods.requeInvoiceCertSign("INVOICE_CERT_SIGN", signBeans, this)
    }


    override fun onNetSuccess(tag: String, result: Any) {
        // Only the list reply is handled; any other tag falls through.
        when (tag) {
            "INVOICE_GET_SIGN_LIST" -> {
                try {
                    var jsonObject = JSONObject(result as String)
                    // The list is used only when success is true and data is present; a non-string
                    // result or invalid JSON ends in the catch.
                    if (jsonObject.has("success") &&
                            jsonObject.getBoolean("success") && jsonObject.has("data")) {
                        var jsondata = jsonObject.getJSONArray("data")
                        var toJson: String? = null
                        if (null != jsondata) {
                            // The data array is turned back into a string so Gson can map it to
                            // beans.
                            toJson = NBSJSONArrayInstrumentation.toString(jsondata)
                        }
                        // A null result ends the flow, and an empty list sends nothing.
                        signBeanList = JsonUtil.getClazzByGson(toJson, InvoiceCertSignBean::class.java) as MutableList<InvoiceCertSignBean>?
                        if (signBeanList == null) {
                            return
                        }
                        if (signBeanList!!.size > 0) {
                            traverse(0, 0)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {

    }
}
