/*
 * Declares the native entry points of the comsignAndroidSDK library, which is loaded once when the
 * class initializes: SDK setup, key and certificate operations, signing and SM3 hashing. Each
 * byte[] input is passed with a separate int length, and each call returns an int status. The
 * long[] parameters are the only way the native code can hand a length back, since a callee can't
 * change a Java primitive argument. CertApi.initSdk calls CF_COMSING_InitSDK and calls
 * initDataSaveDir only when that returns 0.
 */
package com.garnovia.cinlib;

public class CIN_CM_SIGN_Native {

	// 加载动态库
	static {
		try {
			// Catching UnsatisfiedLinkError lets the class load even when the library is missing;
			// any native method called afterwards then throws UnsatisfiedLinkError instead.
			System.loadLibrary("comsignAndroidSDK");
			System.out.println("CIN_CM_SIGN_Native: load cin_cm_jni library success");
		} catch (Exception | UnsatisfiedLinkError e) {
			// A load failure appears only on standard output; nothing is rethrown or recorded for
			// callers to check.
			System.out.println("CIN_CM_SIGN_Native: load cin_cm_jni library failed:" + e.getMessage());
		}
	}
	
	// ========== SDK初始化 ========== 
	/**
	 * SDK的初始化函数，返回0表示成功
	 */
	public static native int CF_COMSING_InitSDK(byte[] appId, int appIdLen, byte[] secret, int secretLen, byte[] otherA, int otherALen, byte[] otherB, int otherBLen);
	
	
	// ========== 证书相关 ========== 
	/**
	 * 生成密钥
	 */
	public static native int CF_COMSIGN_IntiKey(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen, byte[] signPin, int signPinLen, 
			byte[] p10Data, long[] p10DataLen);
	
	/**
	 * 是否存储密钥或证书
	 */
	public static native int CF_COMSIGN_HasKey(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen);
	
	/**
	 * 检查证书状态
	 */
	public static native int CF_COMSIGN_CheckCertStatus(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen);
	
	/**
	 * 申请法人证书
	 */
	public static native int CF_COMSIGN_ApplyOrgCert(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen, byte[] signPin, int signPinLen, 
			byte[] legalName, int legalNameLen, byte[] legalIDNum, int legalIDNumLen, byte[] chargeName, int chargeNameLen, byte[] chargeIDNum, int chargeIDNumLen, 
			byte[] p10Data, long[] p10DataLen);
	

	// ========== 签名数据相关 ========== 
	/**
	 * 签名数据
	 */
	public static native int CF_COMSIGN_Sign(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen, byte[] signPin, int signPinLen, 
			byte[] srcData, int srcDataLen, byte[] signData, long[] signDataLen);

	
	// ========== 证书相关 ========== 
	/**
	 * 获取密钥ID
	 */
	public static native int CF_COMSIGN_GetKeyID(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen, byte[] keyID, long[] keyIDLen);
	
	
	// ========== 设置数据存储路径 ========== 
	/**
	 * 设置数据存储的文件夹路径
	 */
	public static native int initDataSaveDir(byte[] dataSaveDir, int dataSaveDirLen);	
	
	
	// ========== SM3 Digest ==========
	/**
	 * Hash
	 */
	public static native int CF_COMSIGN_SM3Digest(byte[] srcData, int srcDataLen, byte[] digestData, long[] digestDataLen);	
	
	
	/**
	 * 获取证书序列号
	 */
	public static native int CF_COMSIGN_certSerialNum(byte[] credentialNum, int credentialNumLen, byte[] idNum, int idNumLen, byte[] retDataBuffer, long[] dataBufferLen);	
	
}
