/*
 * Controller for the real-name confirmation screen: it checks the entered identity data, asks a
 * remote lookup whether the certificate number is bound to another user, and has the model check
 * for an existing real-name record. From the model's callbacks it then opens the SMS confirmation
 * activity, starts a new certification, or runs the Zhima flow. That flow has three steps:
 * parameters, then a URL and dialog, then a result. The view is held weakly and the model calls
 * back into this object. Fields set by requestNext, startZhimaRequest and checkData carry the
 * person's data between these asynchronous steps.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.ICtrlPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.IModelPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.IViewPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.certification.CTIDCertUtil;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmUserInfo;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestUserInfoByCardNum;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.DateUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.view.toast.ToastTools;
import com.cn.talvonia.taxtemplatebase.common.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 实名认证信息确认的控制层
 *
 */
public class CtrlPeopleDetailImp extends SYBaseController implements ICtrlPeopleDetail{
	
	WeakReference<IViewPeopleDetail> mView;
	IModelPeopleDetail mModel;
	/**
	 * Agreement check box state from requestNext; when no real-name record exists, certification
	 * starts only if this is true.
	 */
	private boolean isChecked;
	private AliCertParamBean aliParams;
	/**
	 * Set only by a passed Zhima result; while non-null, requestNext skips the server checks and
	 * goes straight to SMS confirmation.
	 */
	private AliCertResultBean result;
	/**
	 * Stored by startZhimaRequest and reused for the URL request and the Ali dialog, so it must be
	 * set before those steps run.
	 */
	private String bizCode="";
	private String certTokenCTID;
	private String portraotIdCTID;
	private String portraotId;
	/**
	 * Mirrors the last recordFound from requestCertConfirmSuccess; iStartParserResult uses it to
	 * decide whether result code 10003 closes this screen.
	 */
	private boolean isConfirm;
	/**
	 * Taken at construction and used to measure elapsed seconds in requestCertConfirm.
	 */
	private long openTime;
	private String name;
	private String id;
	private String certIdType;
	private String countryCode;
	private String expireDate;
	private String bornDate;
	private String sex;

	public CtrlPeopleDetailImp(IViewPeopleDetail view) {
		mView=new WeakReference<IViewPeopleDetail>(view);
		mModel=new ModelPeopleDetailImp(this);
		openTime = System.currentTimeMillis();
	}

	@Override
	public void iStartParserBundle(Bundle bundle) {
		super.iStartParserBundle(bundle);
	}

	@Override
	public void iStartParserResult(int requestCode, int resultCode, Intent data) {
		super.iStartParserResult(requestCode, resultCode, data);
		// Request code 1 is the SMS screen opened by openSmsActivity; its 255 result is passed on
		// so the caller also sees 255.
		if (requestCode == 1 && resultCode == 255) {
			if(mView != null && mView.get() != null){
				mView.get().finishActivity(AcFinishBean.obtain().addResultCode(255));
			}
		} else if(resultCode == 10003 && isConfirm){//已确认实名信息时返回并关闭此Activity
			if(mView != null && mView.get() != null){
				mView.get().finishActivity(AcFinishBean.obtain().addResultCode(255));
			}
		}
	}

	private void openSmsActivity(String certToken) {
		// Missing fields are first filled from the view; if any required one is still empty, no
		// activity opens.
		if (!checkData()) {
        	ToastTools.showToast("数据发生错误");
			return;
		}
		this.certTokenCTID = certToken;
		// The SMS screen receives the stored fields, not view input, and the marker "CERT_CTID" is
		// sent for both the CTID path and the Zhima path, where the token is null.
		PeopleDetailBean peopleDetailBean = new PeopleDetailBean(name, id, certIdType, expireDate, bornDate, sex, "");
		peopleDetailBean.countryCode = countryCode;
		Bundle bundle = new Bundle();
		bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "CERT_CTID");
		bundle.putString("ACTIVITY_INTENT_TRANS_FOUR", certToken);
		bundle.putSerializable("ACTIVITY_INTENT_TRANS_SECOND", peopleDetailBean);
		mView
				.get()
				.openActivity(
						AcSwitchBean.obtain()
								.addActivity(SmsConfirmActivity.class)
								.addBundle(bundle)
								.addRequestCode(1));
	}

	/**
	 * 
	 * @return
	 * true:数据不为空
	 * false:数据为空
	 */
	private boolean checkData() {
		// Only empty fields are filled, so values stored earlier win over what the view currently
		// shows.
		if(mView!=null&&mView.get()!=null){
			//从界面上获取的个人信息
			if(StringUtil.isEmpty(name))
				name = mView.get().getViewData(IViewPeopleDetail.TAG_NAME);
			if(StringUtil.isEmpty(id))
				id = mView.get().getViewData(IViewPeopleDetail.TAG_ID);
			if(StringUtil.isEmpty(expireDate))
				expireDate = mView.get().getViewData(IViewPeopleDetail.TAG_EXPIRE);
			if(StringUtil.isEmpty(bornDate))
				bornDate = mView.get().getViewData(IViewPeopleDetail.TAG_BORN);
			if(StringUtil.isEmpty(sex))
				sex = mView.get().getViewData(IViewPeopleDetail.TAG_SEX);
		}
		
		// The birth date is required only when the view asks for it to be verified; every other
		// field is always required.
		if(StringUtil.isEmpty(name)||StringUtil.isEmpty(id)
				|| StringUtil.isEmpty(expireDate) || (mView.get().isVerifyBirthDay()&&StringUtil.isEmpty(bornDate)) || StringUtil.isEmpty(sex))
			return false;
		return true;
	}

	@Override
	public void certWithCTID(Activity activity, String certType) {
		//通过CTID进行认证
		CTIDCertUtil certUtil = new CTIDCertUtil(activity, UserInfoManager.getInstance().onGetTCG());
		// The person data comes from the stored fields, while the certificate type comes from the
		// caller.
		certUtil.startCert(true, new PeopleDetailBean(name, id, certType, expireDate, bornDate, sex, ""), new CTIDCertUtil.CTIDCertListener() {
			
			@Override
			public void certSuccess(String token, CertCTIDResultBean bean) {
				// Keeping the token lets requestNext skip verification on a later tap for a
				// CTID-type certificate.
				certTokenCTID = token;
				mView.get().showEditTextsEnnable();
				openSmsActivity(certTokenCTID);
			}
		});
	}

	@Override
	public void requestNext(Context activity, String name, String id, String certIdType,
			String countryCode, String expireDate, String bornDate,
			String sex, boolean isChecked) {
		//CTID认证已通过，直接进入短信确认
		if(CertificateUtil.isCertTypeWithCTID(certIdType) && !StringUtil.isEmpty(certTokenCTID)){
			openSmsActivity(certTokenCTID);
			return;
		}else if(result != null){//芝麻认证已通过，直接进入短信确认
			openSmsActivity(null);
			return;
		}
		this.name = name;
		this.id = id;
		this.certIdType = certIdType;
		this.countryCode = countryCode;
		this.expireDate = expireDate;
		this.bornDate = bornDate;
		this.sex = sex;
		this.isChecked = isChecked;
		// Fields must be stored before this call because the later asynchronous callbacks read
		// them.
		requestCertConfirm(this.id, this.certIdType);
	}

	@Override
	public boolean checkInputContent(String certIdType, String realName, String realId, String certValidDate, String bornDate, String sex) 
	{
		// Checks run in a fixed order and the first failure shows one message and returns false,
		// e.g. an empty name hides every later problem.
		if(StringUtil.isEmpty(realName))
		{
			ToastTools.showToast("请输入用户名");
			return false;
		}
			
		if(StringUtil.isEmpty(realId))
		{
			ToastTools.showToast("请输入证件号码");
			return false;
		}
		// A number that fails the format rule of its certificate type gets a type-specific dialog
		// instead of a toast.
		if(!CertificateUtil.checkCertTypeValidity(certIdType, realId)){
			mView.get().iShowDialog(CertificateUtil.getCheckFailHint(TaxBaseApplication.app, certIdType));
			return false;
		}
		if(StringUtil.isEmpty(certValidDate))
		{
			ToastTools.showToast("请选择有效期");
			return false;
		}
				
		try
		{
			if(mView.get().isVerifyBirthDay())
			{
				if(StringUtil.isEmpty(bornDate))//需要验证，且为空，才跳出
				{
					ToastTools.showToast("请选择出生日期");
					return false;
				}
				// A birth date later than the current time is rejected; one that cannot be parsed
				// throws and is caught below.
				if(DateUtil.getDateByDateFormat(bornDate).getTime()>System.currentTimeMillis())//需要验证，且超过当前系统时间，跳出
				{
					ToastTools.showToast("出生日期必须小于当前系统时间");
					return false;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A parse error returns false without any message to the user.
			return false;
		}
		
		if(StringUtil.isEmpty(sex))
		{
			ToastTools.showToast("请选择性别");
			return false;
		}
		
		return true;
	}

	@Override
	public void requestCertConfirm(String certNo, String certType) {
		//先校验证件是否已被其他用户绑定
		new RequestUserInfoByCardNum("", certNo).setOnResponseListener(
							new RequestBase.OnResponseListener() {
					
					@Override
					public void onSuccess(String action, Object object) {
						if(mView == null || mView.get() == null) return;
						// A null response means no binding was found and the flow continues.
						if(object != null){
							String currentUserId = UserInfoManager.getInstance().getUserID();
							ConfirmUserInfo userInfo = (ConfirmUserInfo) object;
							// A binding to the current user is allowed; only another user's
							// binding stops the flow.
							if(userInfo != null && !TextUtils.equals(userInfo.yhid, currentUserId)){
								mView.get().showFailureDialog("当前证件信息已被其他用户" + userInfo.yhm+ "所绑定，请重新输入");
								return;
							}
						}
						
						mView.get().iShowLoading(true);
						//友盟统计实名认证
						MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_authentication");
						Map<String, String> map = new HashMap<String, String>();
						map.put("bzbs", "Y");
						
						int countUseTime = (int) (System.currentTimeMillis() - openTime) / 1000;
						
						// The model answers through requestCertConfirmSuccess or
						// requestCertConfirmFailure, which also end the loading state.
						mModel.requestCheckCertification(certNo, certType);
					}
					
					@Override
					public void onFailure(String action, Object object) {
						if(mView == null || mView.get() == null) return;
						mView.get().showFailureDialog((String) object);
						
					}
				}).startRequest();
	}

	@Override
	public void requestCertConfirmOnly(String certNo, String certType) {
		//先校验证件是否已被其他用户绑定
		new RequestUserInfoByCardNum("", certNo).setOnResponseListener(
				new RequestBase.OnResponseListener() {
		
					@Override
					public void onSuccess(String action, Object object) {
						if(mView == null || mView.get() == null) return;
						if(object != null){
							String currentUserId = UserInfoManager.getInstance().getUserID();
							ConfirmUserInfo userInfo = (ConfirmUserInfo) object;
							if(userInfo != null && !TextUtils.equals(userInfo.yhid, currentUserId)){
								// Unlike requestCertConfirm, an empty user name is replaced with
								// "" so the dialog never shows "null".
								String userName = "";
								if(!TextUtils.isEmpty(userInfo.yhm)){
									userName = userInfo.yhm;
								}
								mView.get().showFailureDialog("当前证件信息已被其他用户"+ userName + "所绑定，请重新输入");
								return;
							}
						}
						
						mView.get().iShowLoading(true);
						// This variant skips the analytics event and calls the model's separate
						// "only" check.
						mModel.requestCheckCertificationOnly(certNo, certType);
					}
					
					@Override
					public void onFailure(String action, Object object) {
						if(mView == null || mView.get() == null) return;
						mView.get().showFailureDialog((String) object);
					}
				}).startRequest();
	}

	@Override
	public void requestZhimaResult() {
		mView.get().iShowLoading(true);
		mModel.requestZhimaResult();
	}

	@Override
	public void requestCertConfirmSuccess(boolean recordFound, ConfirmCertInfo certInfo) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			Bundle bundle = new Bundle();
			// Stored before any branch, so isConfirm is updated even when a dialog stops the flow.
			isConfirm = recordFound;
			if(recordFound)//该证件已有实名信息
			{
				// When the name check fails, this method does nothing further.
				if(mView.get().checkPeopledetailName(certInfo.xm)){//校验姓名
					// A logged-in user whose registered phone differs from the phone on the record
					// is blocked, and both numbers are shown masked.
					if(UserManager.getInstance().isLoginStatus() && !(TextUtils.equals(certInfo.sjhm, 
							UserInfoManager.getInstance().getRegisterPhone()))){
						mView.get().showFailureDialog("已存在该证件的实名信息，实名信息预留的手机号码" +
								"（" + getFormatedMobile(certInfo.sjhm) + "）与当前账户的手机号码" +
								"（" + getFormatedMobile(UserInfoManager.getInstance()
										.getRegisterPhone()) + "）" + 
								"不一致，请先将当前账户的注册手机号码更新为实名手机号码。");
						return;
					}else{
						bundle.putSerializable("ACTIVITY_INTENT_TRANS_SECOND", certInfo);
						bundle.putBoolean("KEY_CERT_CONFIRMED", recordFound);
						bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "CERT");
						mView
						.get()
						.openActivity(
								AcSwitchBean.obtain()
										.addActivity(SmsConfirmActivity.class)
										.addBundle(bundle)
										.addRequestCode(2305));
					}
				}
			}
			else//尚无实名信息，开始认证
			{
				if(!isChecked)
					mView.get().showFailureDialog("请勾选用户协议");
				else
					mView.get().startCert();
			}
		}
	}
	
	/**
	 * 处理手机格式
	 * 
	 * @param mobile
	 * @return
	 */
	private String getFormatedMobile(String mobile) {
		// Only 11-character numbers are masked, e.g. "12345678901" becomes "123****8901"; other
		// values, including null, are returned unchanged.
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			return StringUtil.subLeft(mobile, 3) + "****"
					+ StringUtil.subRight(mobile, 4);
		} else {
			return mobile;
		}
	}

	@Override
	public void requestCertConfirmFailure(String msg) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			if(StringUtil.isEmpty(msg))
				msg="服务异常，请稍后再试";
			mView.get().showFailureDialog(msg);
		}
		
	}
	
	@Override
	public void requestZhimaCertInfoSuccess(AliCertParamBean bean) {
		if(bean != null){
			aliParams = bean;
			// aliParams must stay set because requestZhimaUrlSuccess and
			// requestZhimaLocalSDKSuccess read its bizNo.
			mModel.requestZhimaUrlInfo(aliParams.bizNo, bizCode);
		}else{
			requestZhimaCertInfoFailure("认证失败");
			mView.get().iShowLoading(false);
		}
	}
	
	@Override
	public void requestZhimaCertInfoFailure(String msg) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			if(StringUtil.isEmpty(msg))
				msg="服务异常，请稍后再试";
			mView.get().showFailureDialog(msg);
		}
	}
	
	@Override
	public void requestZhimaUrlSuccess(AliCertURLBean bean) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			if(bean != null){
				// A null bean only ends the loading state, with no message.
				mView.get().ShowAliDialog(bizCode, aliParams.bizNo, bean.invokeUrl);
			}
		}
	}
	
	@Override
	public void requestZhimaUrlFailure(String msg) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			if(StringUtil.isEmpty(msg))
				msg="服务异常，请稍后再试";
			mView.get().showFailureDialog(msg);
		}
	}
	
	@Override
	public void requestZhimaResultSuccess(AliCertResultBean bean) {
		if(mView == null || mView.get() == null) return;
		mView.get().iShowLoading(false);
		// Only the exact strings "true" and "false" are handled; any other value only ends the
		// loading state.
		if(bean.passed.equals("true")){//认证通过
			// Storing the bean makes later requestNext calls go straight to SMS confirmation.
			result = bean;
			mView.get().showEditTextsEnnable();
			openSmsActivity(null);
		}else if(bean.passed.equals("false")){
			if(StringUtil.isNotEmpty(bean.failed_reason)){//一般错误
				// The reason arrives URL-encoded and is decoded before the text match and display.
				String reason = URLDecoder.decode(bean.failed_reason);
				// An identity mismatch with the logged-in account, or a server request to use the
				// SDK, leads to re-certification instead of a plain error.
				if(reason.contains("您提供的身份信息与当前登录账户实名信息不一致")
						|| bean.toSdk.equals("Y")){//输入信息与账户实名信息不一致或要求走SDK，提示跳转SDK识别
					mView.get().showGoSDKDialog("即将重新进行认证...");
				}else{
					mView.get().showFailureDialog(reason);
				}
			}else if(StringUtil.isNotEmpty(bean.failed_reason_zmh)){//芝麻相关的错误
				// This second reason is checked only when the general failed_reason is empty.
				String reason = URLDecoder.decode(bean.failed_reason_zmh);
				if(reason.contains("您提供的身份信息与当前登录账户实名信息不一致")
						|| bean.toSdk.equals("Y")){//输入信息与账户实名信息不一致或要求走SDK，提示跳转SDK识别
					mView.get().showGoSDKDialog("即将重新进行认证...");
				}else{
					mView.get().showFailureDialog(reason);
				}
			}
		}
	}
	
	@Override
	public void requestZhimaResultFailure(String msg) {
		if(mView!=null&&mView.get()!=null)
		{
			mView.get().iShowLoading(false);
			if(StringUtil.isEmpty(msg))
				msg="服务异常，请稍后再试";
			mView.get().showFailureDialog(msg);
		}
	}
	
	@Override
	public void requestZhimaLocalSDKSuccess(boolean isSuccess) {
		// A local SDK result is turned into a server-style bean so it follows the same path as a
		// remote result; aliParams must already be set.
		AliCertResultBean bean = new AliCertResultBean();
		bean.passed = isSuccess ? "true" : "false";
		bean.biz_no = aliParams.bizNo;
		requestZhimaResultSuccess(bean);
	}
	
	@Override
	public void startZhimaRequest(String bizCode) {
		this.bizCode = bizCode;
		// Uses the stored id and name, so these must be set first by requestNext or the other
		// overload.
		mModel.requestCheckNameAndIdFit(bizCode, id, name);
	}

	@Override
	public void startZhimaRequest(String id, String name,
			String expireDate, String bornDate, String sex, String bizCode) {
		// The fields are stored before delegating so the name and id check and the later SMS step
		// use these values.
		this.id = id;
		this.name = name;
		this.expireDate = expireDate;
		this.bornDate = bornDate;
		this.sex = sex;
		startZhimaRequest(bizCode);
	}

}
