package cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.define

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertOrderBean

import com.app.baseframework.base.mvp.define.IViewBase

/**
 * The bank-card certification screen.
 */
interface IViewCardCert : IViewBase {

    fun showFailureDialog(error: String)

    fun successCheck(certOrderBean: CertOrderBean)

    fun loginSilence()
}
