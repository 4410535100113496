/*
 * Fetches domain settings for the given tag and, on success, saves the returned service prefix and
 * sets whether company/person switching is allowed. Network failures and parse errors are ignored.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import android.text.TextUtils

import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil

import com.app.baseframework.net.bean.NetException
import com.app.baseframework.util.StringUtil

import org.json.JSONArray

class RequestCheckDomain(var tag:String):RequestBase() {


    override fun startRequest() {
        NetMethods.requestDomain(tag,this)
    }

    override fun onNetSuccess(tag: String, result: Any) {
        try {
            var data:String = result.toString().replace("\n","");
            data = data.trim()
            var domainArray = JSONArray(data)
            // Only the first object of the array is read; an empty array throws and is swallowed
            // by the catch below.
            var jsonObject = domainArray.getJSONObject(0)
            if(StringUtil.isNotBlank(jsonObject.optString("service_pre"))){
                LocalStorageUtil.setDomain(jsonObject.optString("service_pre"))
                ConstantValue.initProConfigs()
            }

            // optString yields an empty string for a missing key, so switching stays enabled
            // unless the value is exactly "N".
            ConstantValue.IS_COMPANY_PERSON_CAN_SWITCH = !TextUtils.equals(jsonObject.optString("sftshcl"),"N")

        }catch (e:Exception){

        }
    }

    override fun onNetFailure(tag: String, ex: NetException) {

    }
}
