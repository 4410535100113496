/*
 * Result type of RequestCheckRealName. flag starts as "" until the reply sets it.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.bean

/**
 * flag "Y": the user's real-name record must be updated.
 */
class CheckRealNameBean {
    var flag: String = ""
}
