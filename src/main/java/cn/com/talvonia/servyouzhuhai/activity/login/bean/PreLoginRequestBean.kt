package cn.com.talvonia.servyouzhuhai.activity.login.bean

/**
 * The pre-login request: who logs in (username, phone, or document type and number), the password when one is
 * checked, and uuid "<login type>_<millis>".
 */
class PreLoginRequestBean(var username: String?, var password: String?, var uuid: String) {
    var sjhm: String? = null
    var zjlxDm: String? = null
    var zjhm: String? = null

    constructor(username: String?, password: String?, uuid: String, sjhm: String?) : this(username, password, uuid) {
        this.sjhm = sjhm
    }

    constructor(username: String?, password: String?, uuid: String, sjhm: String?, zjlxDm: String?, zjhm: String?)
            : this(username, password, uuid, sjhm) {
        this.zjlxDm = zjlxDm
        this.zjhm = zjhm
    }
}
