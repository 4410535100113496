package cn.com.talvonia.servyouzhuhai.comon.interceptor.bean

/**
 * xm, sfzjhm and uuid are required; every other field defaults to null.
 */
data class ScanUserInfoBean(
        var xm: String,//人员姓名
        var sfzjhm: String,//身份证件号码
        var uuid: String,//safe-key
        var tgc: String? = null,//登录标识
        var userType: String? = null,//首字符:1-经办人;2-法人
        var t: String? = null,//经办人 tokenId，并在随后的 SAFE-KEY 保持一致
        var sfsldl: String? = null,//是否双流代理（内外网需要区分）  0- 普通纳税人/1- 双流代理
        var zjlx: String? = null,//证件类型 1-居民身份证or港澳身份证or台湾身份证；2-护照
        var gndm: String? = null//工作台id
)
