package cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo

import com.app.baseframework.base.mvp.define.ICtrlBase

/**
 * Controller of the bank-card certification: checks the filled data with the server, and takes the SMS
 * confirmation's result.
 */
interface ICtrlCardCert : ICtrlBase {

    fun checkCertInfo(confirmCertInfo: ConfirmCertInfo)
}
