/*
 * Pairs each error condition with a numeric code and a user-facing message, read through
 * getErrorCode and getMsg. CertRequestTask.onError copies NETWORK_FAIL_ERROR, SEVER_ERROR or
 * NETWORK_TIMEOUT_ERROR into an ApiResponse. CERT_NOT_APPLY_ERROR and CERT_NOT_EXIST share code
 * 20003 and the same message, so a code alone can't tell them apart.
 */
package com.garnovia.sdk;

public enum SdkError {
	/**
	 * 输入签署密码错误
	 */
	PIN_ERROR(20004, "签署密码不正确"),
	/**
	 * 未申请证书
	 */
	CERT_NOT_APPLY_ERROR(20003, "用户未申请证书"),
	/**
	 * 证书过期错误
	 */
	CERT_EXPIRE_ERROR(20006, "证书已过期"),
    /**
     * 非法访问
     */
    ACCESS_ERROR(1000,"非法访问"),
	/**
	 * 网络超时错误
	 */
	NETWORK_TIMEOUT_ERROR(1001, "访问超时，请查看网络设置"),
	/**
	 * 网络错误
	 */
	NETWORK_FAIL_ERROR(1002, "网络错误，请查看网络设置"),
	/**
	 * 服务器错误
	 */
	SEVER_ERROR(1003, "连接服务器失败"),
	/**
	 * 创建证书超时
	 */
	CREATE_CERT_TIMEOUT_ERROR(1004, "生成证书超时"),
    /**
     * 该接口不开放
     */
    FUNCTION_NOT_PUBLIC(11111, "该接口不开放"),
	/**
	 * 其他错误
	 */
	OTHER_ERROR(10000, "其他错误"),
	/**
	 * 请先校验SDK
	 */
	SDK_CHECK_ERROR(10001, "请先校验SDK"),
	/**
	 * 凭证号不能为空
	 */
	VOUCHERID_NULL_ERROR(10002, "凭证号不能为空"),
	/**
	 * 用户主动取消
	 */
	USER_CANCEL_CODE(10003,"用户主动取消"),
	/**
	 * 照相机打开出错
	 */
	CAMERA_OPEN_ERROR(10004,"照相机打开出错"),
	/**
	 * 参数不能为空
	 */
	PARAMETER_NULL_ERROR(10005,"参数不能为空"),
	/**
	 * JSON解析错误
	 */
	JSON_ERROR(20001, "JSON解析错误"),
	/**
	 * 用户未申请证书
	 */
	CERT_NOT_EXIST(20003, "用户未申请证书"),
	/**
	 * 刷面错误
	 */
	WEBANK_ERROR(30004, "刷面错误"),
	/**
	 * 未实名错误
	 */
	AUTH_ERROR(30005, "未实名错误"),
    /**
     * 证书丢失
     */
    CERT_LOST_ERROT(40001,"请先申请证书"),

    /**
     * 证书写入文件出错
     */
    CERT_WRITE_ERROT(40002,"证书写入文件出错"),

    /**
     * 免PIN不能修改证书PIN码
     */
    PIN_EDIT_ERROR(50001,"免PIN不能修改证书PIN码"),
    /**
     * 免PIN不能重置证书PIN码
     */
    PIN_RESET_ERROR(50002,"免PIN不能重置证书PIN码"),
    /**
     * 签署密码错误
     */
    PIN_MATCH_ERROR(50003,"签署密码错误，请重新输入"),
    /**
     * 缺少秘钥
     */
    PIN_LOST_ERROR(50004,"缺少秘钥,请先生成证书"),
    /**
     * PIN 码为空
     */
    PIN_FORMAT_ERROR(50005,"PIN码不能为空,请输入PIN码"),
    /**
     * 活体鉴别唯一流水号为空
     */
    VIVO_VDUUID_NULL(80001, "活体鉴别唯一流水号不能为空"),
    /**
     * 深度活体初始化失败
     */
    VIVO_LOGIN_FAIL(80002, "深度活体初始化失败"),
    /**
     * 二维码错误
     */
    QRCODE_FAIL(90101,"二维码错误"),
    /**
     * 二维码不是CA登录的格式
     */
    QRCODE_NOT_CA(90102,"二维码不是CA登录的格式"),
	/**
	 * This semicolon closes the constant list; the fields, constructor and accessors below apply
	 * to every constant.
	 */
	;
	/**
	 * 错误码
	 */
	private int errorCode;
	/**
	 * 错误码描述
	 */
	private String msg;

	SdkError(int errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * An enum constant is a single instance shared across the process, so this setter changes the
	 * code that every later caller sees, including the values CertRequestTask.onError copies.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * This setter has the same shared effect for the message: a change alters the text of every
	 * later report of this error.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
