/*
 * Holds string tags that name each network request, grouped by feature: pre-login, login,
 * certificates, real-name info, default company, notices, authorization letters, contact changes
 * and VAT returns. Each value is distinct, so a tag can tell one request apart from another.
 */
package cn.com.talvonia.servyouzhuhai.comon.net;

/**
 * 接口TAG对应定义
 */
public class NetTag {

    /**预登录**/
    public static final String LOGIN_PRE = "LOGIN_PRE";//预登录
    /**
     * Pre-login also queries how many authorizations exist and whether the tax number may be
     * operated on.
     */
    public static final String AUTHORIZE_NUM = "AUTHORIZE_NUM";//查询授权数量
    public static final String CHECK_ALLOW = "CHECK_ALLOW";//校验税号是否可以操作

    /**登陆**/
    public static final String LOGIN_SILENCE = "LOGIN_SILENCE";//静默登录
    public static final String LOGIN = "LOGIN";//登陆
    public static final String LOGIN_PHONE_SMS_CODE = "LOGIN_PHONE_SMS_CODE";//获取手机短信验证码（基于纳税人身份证、手机号的方式登录）
    public static final String LOGIN_IDENTITY_SMS_CODE = "LOGIN_IDENTITY_SMS_CODE";//获取手机短信验证码（基于基于纳税人身份证、身份证编号的方式登录）

    public static final String FIT_CERTIFICATION = "FIT_CERTIFICATION";//判断证书是否可用
    public static final String SMS_CODE = "SMS_CODE";//发送短信验证码

    /**
     * Unlike every other tag here, the value is lowercase and differs from the constant's name.
     * Any code matching on the literal string must use "check_login_risk".
     */
    public static final String CHECK_LOGIN_RISK = "check_login_risk";//登录前风险校验

    //证书发送阿里的免密登录
    public static final String ALI_GET_URL = "ALI_GET_URL";
    /**
     * This tag is paired with ALI_GET_URL above: one fetches the URL and this one carries the
     * certificate result.
     */
    public static final String ALI_CERT_RESULT = "ALI_CERT_RESULT";

    //证书选择为纳税人信息
    public static final String CERT_CTID_GET_INFO = "CERT_CTID_GET_INFO";
    /**
     * This tag is paired with CERT_CTID_GET_INFO: one gets the taxpayer info and this one carries
     * the result.
     */
    public static final String CERT_CTID_RESULT = "CERT_CTID_RESULT";

    //旧版本个人身份信息
    public static final String CHECK_REAL_NAME_INFO = "CHECK_REAL_NAME_INFO";//获取用户信息是否完善
    public static final String UPDATE_REAL_NAME_INFO = "UPDATE_REAL_NAME_INFO";//保存用户信息
    public static final String QUERY_REAL_NAME_INFO = "QUERY_REAL_NAME_INFO";//获取用户信息

    /**
     * These switch between a personal and a company identity.
     */
    public static final String CHANGE_PERSON = "CHANGE_PERSON";
    public static final String CHANGE_COMPANY = "CHANGE_COMPANY";
    public static final String CHECK_CERTIFICATION = "CHECK_CERTIFICATION";
    /**
     * This is a separate tag from CHECK_CERTIFICATION, so the two certificate checks can be told
     * apart.
     */
    public static final String CHECK_CERTIFICATION_ONLY = "CHECK_CERTIFICATION_ONLY";

    /**设为默认企业**/
    public static final String QUERY_DEVICE_ID = "QUERY_DEVICE_ID";
    /**
     * These query and update a stored device id under the "set as default company" group.
     */
    public static final String UPDATE_DEVICE_ID = "UPDATE_DEVICE_ID";

    /**公告消息**/
    public static final String CHECK_NOTICE = "CHECK_NOTICE";//获取消息

    /**免密授权书**/
    public static final String QUERY_COMPANY_LIST = "QUERY_COMPANY_LIST";//获取授权书内容
    public static final String CONFIRM_TAXPAYER = "CONFIRM_TAXPAYER";//同意授权书
    public static final String IS_CERT_CONFIRMED = "IS_CERT_CONFIRMED";//是否确认
    public static final String CERT_CONFIRM = "CERT_CONFIRM";//同意

    public static final String PERSON_INFO = "PERSON_INFO"; //查询个人基本信息
    public static final String CHECK_DOMAIN = "CHECK_DOMAIN";//检查域名
    /**
     * VAT_DECLARE and VAT_INFO below separate returns still to be filed from those already filed.
     */
    public static final String DATE_VALIDITY = "DATE_VALIDITY";//校验是否超过服务时间

    public static final String MODIFY_MOBILE = "MODIFY_MOBILE";//修改手机号码
    public static final String MODIFY_MAILBOX = "MODIFY_MAILBOX";//修改邮箱地址
    public static final String MODIFY_ADDRESS = "MODIFY_ADDRESS";//修改联系地址

    public static final String VAT_DECLARE = "VAT_DECLARE";//增值税待申报详情
    public static final String VAT_INFO = "VAT_INFO";//增值税已申报信息

}
