package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.bean

/**
 * Body of the account cancellation: the user, the registered number and its SMS code, the real-name record and
 * whether that record is kept ("Y"/"N", "" without a record).
 */
data class CancelAccountBean(val userId: String, val sjhm: String, val yzm: String, val smxxid: String,
                             val sfbcsm: String)
