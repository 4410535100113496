/*
 * Mutable holder for login request values, whose ten String fields all start as null and stay null
 * unless set.
 */
package cn.com.talvonia.servyouzhuhai.activity.login.bean

class LoginRequestBean {
    var loginType: String? = null
    var username: String? = null
    var password: String? = null
    var zjhm: String? = null
    var sjhm: String? = null
    var sjyzm: String? = null
    var checkType: String? = null
    var uuid: String? = null
    var shxydm: String? = null
    var zjlxDm: String? = null
}
