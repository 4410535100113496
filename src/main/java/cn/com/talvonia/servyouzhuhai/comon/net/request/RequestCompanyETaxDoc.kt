/*
 * Asks the server for the selected company's ETAX document and, when the reply marks it valid,
 * opens it in TaxWebActivity. startRequest returns silently unless a user is logged in and a
 * company is selected. The reply comes back through onNetSuccess, which expects an ETaxDocParser:
 * it opens the page for the first body item via checkCompanyETaxDocSuccess, then reports that item
 * to the listener. Any unsuccessful, empty or unexpected reply ends in the listener's failure
 * path.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ETaxDocParserBean
import cn.com.talvonia.servyouzhuhai.comon.net.request.parser.ETaxDocParser
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager

import com.app.baseframework.net.bean.NetException

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/*
 * ETAX文件请求
 */
class RequestCompanyETaxDoc(var context: Context):RequestBase() {

    override fun startRequest() {

        if (!UserInfoManager.getInstance().onGetLoginStatus()){
            return
        }
        if (UserInfoManager.getInstance().onGetSelectedCompany()==null){
            return
        }

        try {
            // An empty tag is passed; any exception from building the rule value or sending the
            // request is only logged.
            NetMethods.requestCheckETaxDoc("", UrlUtil.getRuleLt(),this)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            if(result is ETaxDocParser){
                if(result.isSuccess){
                    if(result.body!=null&&result.body.size>0){
                        checkCompanyETaxDocSuccess(result.body[0])
                        onResponseListener?.onSuccess(tag,result.body[0])
                    }else{
                        parserDataFailure(tag)
                    }
                }else{
                    // A reply with success set to false is turned into a NetException, so it
                    // reaches the listener the same way a network failure does.
                    onNetFailure(tag,NetException(result.message, ""))
                }
            }else{
                parserDataFailure(tag)
            }
        }catch (e:Exception){
            e.printStackTrace()
            parserDataFailure(tag)
        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {
        onResponseListener?.onFailure(tag,ex.msgInfo)
    }

    /**
     * 检验ETAX文件是否成功
     */
    fun checkCompanyETaxDocSuccess(companyEtaxDoc: ETaxDocParserBean) {
        // The page is opened only when vailQdqk is true; otherwise nothing happens here, though
        // onNetSuccess still reports success to the listener.
        if (companyEtaxDoc.vailQdqk) {
            var ruleLt: String = ""
            try {
                // If the rule value cannot be built, lt is sent empty instead of aborting the page
                // jump.
                ruleLt = UrlUtil.getRuleLt()
            } catch (e: Exception) {
            }
            try {
                // Region name and date are URL-encoded as UTF-8; the query begins with & because
                // it is appended after the target parameter.
                val params = "&xzqhmc=" + URLEncoder.encode(companyEtaxDoc.xzqhmc, "UTF-8") +
                        "&kfrq=" + URLEncoder.encode(companyEtaxDoc.kfrq, "UTF-8") +
                        "&downLoadKey=" + companyEtaxDoc.downLoadKey +
                        "&jrqd=APP.GD.SB&lt=" + ruleLt

                val url = ConstantValue.BUREAU_NET_ADDRESS + "/bsfwtweb/gggn/PageJump_initPage.do?target=qdSwwsdzsdqrs" + params

                val intent = Intent(context, TaxWebActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", url)
                intent.putExtras(bundle)
                context.startActivity(intent)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 检验ETAX文件是否失败
     */
    fun checkCompanyETaxDocFailure(message: String?) {

    }
}
