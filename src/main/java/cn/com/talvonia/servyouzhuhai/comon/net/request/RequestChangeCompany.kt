/*
 * Follows the same flow as RequestChangePerson, but the call also carries qybdid. The inherited
 * onNetSuccess decrypts and reads the reply.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods

/**
 * 以所绑定企业的身份办税（切换企业）；回复与 RequestChangePerson 相同
 */
class RequestChangeCompany(tag: String, tcg: String?, private val qybdid: String?) : RequestChangePerson(tag, tcg) {

    override fun startRequest() {
        NetMethods.doChangeCompany(tag, tcg, qybdid, this)
    }
}
