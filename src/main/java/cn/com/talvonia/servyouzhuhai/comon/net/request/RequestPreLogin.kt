/*
 * Builds a pre-login request from a LoginRequestBean according to its loginType and sends it
 * through NetMethods.preLogin with this object as the callback. The reply comes back to
 * onNetSuccess, which decrypts and parses it into a PreLoginInfoResponse for onResponseListener.
 * startRequest briefly rewrites loginType on the shared bean for type "6" and then restores it.
 * Failures take three routes: a bad envelope goes to onNetFailure with the server message, a
 * non-zero loginResCode goes to baseFailureParser, and parse errors go to parserDataFailure.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import android.text.TextUtils

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean
import cn.com.talvonia.servyouzhuhai.activity.login.bean.PreLoginRequestBean
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PreLoginInfoResponse
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PreLoginResponse
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.EncryptUtil

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.StringUtil
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation

import org.json.JSONObject

class RequestPreLogin(var tag: String, private var loginRequestBean: LoginRequestBean) : RequestBase() {

    override fun startRequest() {

        // Stays null when loginType matches none of the four branches, and then nothing is sent.
        var requestBean: PreLoginRequestBean? = null
        if (StringUtil.equals(loginRequestBean.loginType, "6")) {
            // login type 6 picks account login or phone login, then restores type 6
            if (!TextUtils.isEmpty(loginRequestBean.username)) {
                // Set first so the third field is built with the "0_" prefix plus the current
                // millis.
                loginRequestBean.loginType = "0"
                requestBean = PreLoginRequestBean(loginRequestBean.username, loginRequestBean.password
                        , loginRequestBean.loginType + "_" + System.currentTimeMillis())
            } else {
                loginRequestBean.loginType = "4"
                requestBean = PreLoginRequestBean(null, loginRequestBean.password
                        , loginRequestBean.loginType + "_" + System.currentTimeMillis(), loginRequestBean.sjhm)
            }
            // Restored so the caller's bean still reads "6" after this call.
            loginRequestBean.loginType = "6"
        } else if (StringUtil.equals(loginRequestBean.loginType, "0")) {
            requestBean = PreLoginRequestBean(loginRequestBean.username, loginRequestBean.password
                    , loginRequestBean.loginType + "_" + System.currentTimeMillis())
        } else if (StringUtil.equals(loginRequestBean.loginType, "4")) {

            requestBean = PreLoginRequestBean(null, null
                    , loginRequestBean.loginType + "_" + System.currentTimeMillis(), loginRequestBean.sjhm)


            // For type "4" only one of zjhm or password is attached, chosen by whether checkType
            // is "check_sjyzm".
            if (StringUtil.equals(loginRequestBean.checkType, "check_sjyzm")) {
                requestBean.zjhm = loginRequestBean.zjhm
            } else {
                requestBean.password = loginRequestBean.password
            }
        } else if (StringUtil.equals(loginRequestBean.loginType, "5")) {

            // Type "5" sends no username or sjhm, only zjlxDm and zjhm, plus password unless
            // checkType is "check_sjyzm".
            requestBean = PreLoginRequestBean(null, null
                    , loginRequestBean.loginType + "_" + System.currentTimeMillis(), null
                    , loginRequestBean.zjlxDm, loginRequestBean.zjhm)
            if (!StringUtil.equals(loginRequestBean.checkType, "check_sjyzm")) {
                requestBean.password = loginRequestBean.password
            }
        }

        // The request is serialized as a one-element list under the key "body", for example
        // {"body":[{...}]}.
        val bundle = LinkedHashMap<String, Any>()
        val list = ArrayList<PreLoginRequestBean>()
        if (requestBean != null) {
            list.add(requestBean)
            bundle["body"] = list
            // This object is passed as the callback, so the reply lands in onNetSuccess or
            // onNetFailure.
            NetMethods.preLogin(this.tag, JsonUtil.getJsonStringByGson(bundle), this)
        }

    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            // A non-String result or a bad decrypted payload throws here and ends in
            // parserDataFailure at the generic catch.
            val resultJson = JSONObject(EncryptUtil.decryptHexLogin(result as String))
            // Continues only when rtnCode is "0" and a body exists. Any other case falls through
            // to the onNetFailure call below.
            if (resultJson.has("rtnCode") && TextUtils.equals(resultJson.getString("rtnCode"),
                            "0") && resultJson.has("body")) {
                val bodyJson = resultJson.getJSONArray("body")
                // An empty body array also falls through to the onNetFailure call.
                if (bodyJson.length() > 0) {
                    val firstBody = bodyJson.getJSONObject(0)

                    var bodyStr = if (firstBody is JSONObject) NBSJSONObjectInstrumentation.toString(firstBody) else firstBody.toString()

                    val preLoginResponse = JsonUtil.getClazzByGson(bodyStr, PreLoginResponse::class.java) as PreLoginResponse

                    // Any loginResCode other than "0" throws a NetException that carries the
                    // server's message and code.
                    if (TextUtils.equals(preLoginResponse.loginResCode, "0")) {

                        val infoResponse = PreLoginInfoResponse()

                        // yhm is copied only from yhYhxx, even when the identity fields come from
                        // yhSmzcj.
                        if (preLoginResponse.yhYhxx != null) {
                            infoResponse.yhm = preLoginResponse.yhYhxx!!.yhm
                        }
                        // yhSmzcj wins over yhYhxx for identity fields. The yhYhxx fallback leaves
                        // zjyxqz, csrq and xb null.
                        if (preLoginResponse.yhSmzcj != null) {
                            infoResponse.xm = preLoginResponse.yhSmzcj!!.xm
                            infoResponse.zjhm = preLoginResponse.yhSmzcj!!.zjhm
                            infoResponse.mobile = preLoginResponse.yhSmzcj!!.sjhm
                            infoResponse.zjlx = preLoginResponse.yhSmzcj!!.zjlx
                            infoResponse.zjyxqz = preLoginResponse.yhSmzcj!!.zjyxqz
                            infoResponse.csrq = preLoginResponse.yhSmzcj!!.csrq
                            infoResponse.xb = preLoginResponse.yhSmzcj!!.xb
                        } else if (preLoginResponse.yhYhxx != null) {
                            infoResponse.xm = preLoginResponse.yhYhxx!!.xm
                            infoResponse.zjhm = preLoginResponse.yhYhxx!!.zjhm
                            infoResponse.mobile = preLoginResponse.yhYhxx!!.sjh
                            infoResponse.zjlx = preLoginResponse.yhYhxx!!.zjlxDm
                            infoResponse.zjyxqz = null
                            infoResponse.csrq = null
                            infoResponse.xb = null
                        } else {
                            // A success code with neither user block is treated as unparseable
                            // data.
                            this.parserDataFailure(tag)
                            return
                        }

                        // With no listener the parsed result is dropped.
                        if (this.onResponseListener != null) {
                            this.onResponseListener.onSuccess(tag, infoResponse)
                        }
                        // Returns so a success never reaches the failure call below.
                        return
                    } else {
                        throw NetException(preLoginResponse.loginResMsg, preLoginResponse.loginResCode)
                    }
                }
            }
            // Uses the server's "message" if present, else an empty string.
            onNetFailure(tag, NetException(if (resultJson.has("message")) resultJson.getString("message") else "", ""))
        } catch (e: NetException) {
            e.printStackTrace()
            // Only NetExceptions, mainly the loginResCode one, go to the base class's parser.
            this.baseFailureParser(e, tag)
        } catch (e: Exception) {
            e.printStackTrace()
            this.parserDataFailure(tag)
        }

    }

    /**
     * Only msgInfo reaches the listener; the exception's code is dropped.
     */
    override fun onNetFailure(tag: String, ex: NetException) {
        if (onResponseListener != null) {
            onResponseListener.onFailure(tag, ex.msgInfo)
        }
    }
}
