/*
 * iSuccess receives the device token that SMGPushManager reports.
 */
package cn.com.talvonia.smgpush

/**
 * Result of binding this device to a push alias.
 */
interface ISMGPushRegisterCallBack {
    fun iSuccess(deviceToken: String)

    fun iFailure(errCode: String?, message: String?)
}
