/*
 * Drives a screen that verifies a phone number with an SMS code in several modes: phone check,
 * certification, registration, password reset and forgotten password. The presenter is built in
 * the constructor and, once onCreate has wired the phone field, parses the intent extras. It then
 * calls back into this activity to choose a mode through one of the init*View methods, and to
 * create the countdown helper through initView. Clicks are routed to the presenter's requestSms or
 * requestConfirm. The presenter answers through startCounting, finishCounting and the show*Dialog
 * and phoneCheckSuccess callbacks. Those callbacks close the screen with result codes 10003, 255
 * or 10015.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginCommon;
import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.ICtrlSmsConfirm;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.IViewSmsConfirm;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.tools.Desensitization;
import cn.com.talvonia.servyouzhuhai.comon.tools.RealNameAuthenticationUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.MaxSizeFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.PhoneFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CountDownMeditor;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.EnnableMeditor;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.SmsConfirmMeditor;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.web.WebNewActivity;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 短信验证界面
 */
@ActivityFinder(R.layout.activity_smsconfirm)
@NBSInstrumented
public class SmsConfirmActivity extends TaxBaseActivity implements IViewSmsConfirm{

	public NBSTraceUnit _nbs_trace;
	@ViewFinder(R.id.et_smsconfirm_sms)
	EditText et_smsconfirm_sms;
	@ViewFinder(value = R.id.btn_smsconfirm_sms, clickListener = true)
	Button btn_smsconfirm_sms;
	@ViewFinder(R.id.et_smsconfirm_phone)
	EditText et_smsconfirm_phone;
	@ViewFinder(value = R.id.btn_smsconfirm_confirm, clickListener = true)
	Button btn_smsconfirm_confirm;
	@ViewFinder(R.id.cb_smsconfirm_confirm)
	CheckBox cb_smsconfirm_confirm;
	@ViewFinder(R.id.div_smsconfirm_principle)
	ViewGroup div_smsconfirm_principle;
	@ViewFinder(value = R.id.tv_smsconfirm_principle, clickListener = true)
	View tv_smsconfirm_principle;
	/**
	 * Null until initView runs, so the presenter has to call initView before startCounting or
	 * finishCounting.
	 */
	private CountDownMeditor mCountMeditor;
	/**
	 * Holds the full number, because the phone field shows only the masked form from
	 * Desensitization. Reading the field would therefore give the masked text. The value stays
	 * empty when no preset number was supplied, and the typed text is used instead.
	 */
	private String phoneNum = "";  //用来保存当前界面显示的手机号码
	/**
	 * Receives every user action and activity result, and calls the IViewSmsConfirm methods of
	 * this activity back.
	 */
	private ICtrlSmsConfirm mPresent;
	/**
	 * Set only in phoneCheckSuccess. Until then it is null, and onActivityResult skips forwarding
	 * to it.
	 */
	private LoginCommon loginCommon;


	public SmsConfirmActivity() {
		super();
		// Built in the constructor so it already exists when onCreate hands it the extras.
		mPresent = new CtrlSmsConfirmImp(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT,
				TitleType.IMG, "MENU_CLOSE");
		
		// Binds the phone field, limited to 11 characters and passed through PhoneFilter, to a
		// helper that controls the SMS button.
		SmsConfirmMeditor meditor = new SmsConfirmMeditor(btn_smsconfirm_sms);
		meditor.bind(et_smsconfirm_phone, new IProcessFilter[]{new MaxSizeFilter(11), new PhoneFilter()});
		// Parsing happens after the phone binding above, so the mode-specific init method called
		// back from here binds on top of it.
		mPresent.iStartParserBundle(getIntent().getExtras());
		NBSAppInstrumentation.activityCreateEndIns();
	}


	@Override
	public void initView(boolean isReset) {
		try {
			// isReset comes from the presenter and is passed through unchanged together with the
			// 99 value. An IllegalStateException here is only printed, which leaves mCountMeditor
			// null.
			mCountMeditor = new CountDownMeditor(btn_smsconfirm_sms, et_smsconfirm_phone, isReset, 99);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_smsconfirm_principle: {
				//在短信验证界面，由阅读用户协议跳转到用户协议详细说明
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/app/yhxy.html");
				bundle.putString("title", "用户协议");
				openActivity(AcSwitchBean
						.obtain()
						.addActivity(WebNewActivity.class)
						.addBundle(bundle));
				break;
			}
			case R.id.btn_smsconfirm_confirm: {
				// Only initRegisterView makes the agreement row visible, and the other init
				// methods hide it. The unchecked-box block therefore applies in register mode,
				// where it stops the confirm request.
				if (div_smsconfirm_principle.getVisibility() == View.VISIBLE
						&& cb_smsconfirm_confirm.isChecked() == false) {
					iShowToast("请勾选用户协议");
					break;
				}
				// Only the typed SMS code is sent here; the presenter is expected to already hold
				// the phone number.
				mPresent.requestConfirm(et_smsconfirm_sms.getText().toString());
				break;
			}
			case R.id.btn_smsconfirm_sms: {
				// Example: initPasswordView is called with a preset number, so the field shows the
				// masked text and phoneNum holds the real digits, which are what gets sent. In
				// register or forgot-password mode phoneNum stays empty, so the typed field text
				// is sent instead.
				if (StringUtil.isNotBlank(phoneNum)) {
					mPresent.requestSms(phoneNum);
				} else {
					mPresent.requestSms(et_smsconfirm_phone.getText().toString());
				}
				break;
			}
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void startCounting() {
		mCountMeditor.startCountDown();
	}

	@Override
	public void finishCounting() {
		mCountMeditor.finishCountDown();
	}

	@Override
	public void initPhoneCheckView(String authenticationMobileValue) {
		onShowCenterTitle("手机号验证");

		if (StringUtil.isNotEmpty(authenticationMobileValue)) {
			et_smsconfirm_phone.setText(Desensitization.INSTANCE.formatedMobile(authenticationMobileValue));
			this.phoneNum = authenticationMobileValue;  //保存手机号码数据
		}
		// Unlike the certification and reset modes, the phone field is disabled even when no
		// number was supplied.
		et_smsconfirm_phone.setEnabled(false);
		div_smsconfirm_principle.setVisibility(View.GONE);

		// Ties the confirm button to both fields, with length limits of 11 for the phone and 6 for
		// the code.
		EnnableMeditor meditor = new EnnableMeditor(btn_smsconfirm_confirm);
		meditor.bind(et_smsconfirm_phone, new MaxSizeFilter(11));
		meditor.bind(et_smsconfirm_sms, new MaxSizeFilter(6));
	}

	@Override
	public void initnCertView(boolean certified, String authenticationMobileValue) {
		onShowCenterTitle(R.string.title_certification);

		// The field is locked only when a preset number exists; otherwise the user may type one.
		if (StringUtil.isNotEmpty(authenticationMobileValue)) {
			et_smsconfirm_phone.setText(Desensitization.INSTANCE.formatedMobile(authenticationMobileValue));
			et_smsconfirm_phone.setEnabled(false);

			this.phoneNum = authenticationMobileValue; //保存手机号码数据
		}

		div_smsconfirm_principle.setVisibility(View.GONE);

		EnnableMeditor meditor = new EnnableMeditor(btn_smsconfirm_confirm);
		meditor.bind(et_smsconfirm_phone, new MaxSizeFilter(11));
		meditor.bind(et_smsconfirm_sms, new MaxSizeFilter(6));
	}

	@Override
	public void initRegisterView() {
		onShowCenterTitle(R.string.title_register);
		div_smsconfirm_principle.setVisibility(View.VISIBLE);

		EnnableMeditor meditor = new EnnableMeditor(btn_smsconfirm_confirm);
		meditor.bind(et_smsconfirm_phone, new MaxSizeFilter(11));
		// Registration adds PhoneFilter as a second binding on the phone field, on top of the
		// 11-character limit.
		meditor.bind(et_smsconfirm_phone, new PhoneFilter());
		meditor.bind(et_smsconfirm_sms, new MaxSizeFilter(6));
	}

	@Override
	public void initPasswordView(String authenticationPhone) {
		onShowCenterTitle(R.string.title_reset_password);
		initDefaultSetting(authenticationPhone);
	}

	@Override
	public void initForgetPasswordView() {
		onShowCenterTitle(R.string.title_forget_password);
		div_smsconfirm_principle.setVisibility(View.GONE);

		EnnableMeditor meditor = new EnnableMeditor(btn_smsconfirm_confirm);
		// Here the phone field gets PhoneFilter on the confirm helper, without the 11-character
		// limit the other modes use.
		meditor.bind(et_smsconfirm_phone, new PhoneFilter());
		meditor.bind(et_smsconfirm_sms, new MaxSizeFilter(6));
	}

	/**
	 * Used by initPasswordView. It locks the field and stores the real number only when one is
	 * supplied.
	 */
	private void initDefaultSetting(String authenticationMobileValue) {
		if (!StringUtil.isEmpty(authenticationMobileValue)) {
			et_smsconfirm_phone.setText(Desensitization.INSTANCE.formatedMobile(authenticationMobileValue));
			et_smsconfirm_phone.setEnabled(false);

			this.phoneNum = authenticationMobileValue; //保存手机号码数据
		}

		div_smsconfirm_principle.setVisibility(View.GONE);

		EnnableMeditor meditor = new EnnableMeditor(btn_smsconfirm_confirm);
		meditor.bind(et_smsconfirm_phone, new MaxSizeFilter(11));
		meditor.bind(et_smsconfirm_sms, new MaxSizeFilter(6));
	}

	/**
	 * 展示错误信息对话框
	 * @param remindmsg
     */
	@Override
	public void showFailureDialog(String remindmsg) {
		// Skips the dialog when the activity is already finishing, because it would otherwise be
		// attached to a closing window.
		if(!this.isFinishing()){
			new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
					.setContent(remindmsg)
					.show();
		}
	};

	@Override
	public void showCertSuccessDialog(String mobileNo) {
		if(!this.isFinishing()){
			//静默重新登录
			loginSilence();
			// The silent login above is started and not awaited before this dialog opens. Because
			// the dialog cannot be cancelled, the positive button is the only way to close the
			// screen, with result code 10003.
			new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL)
					.setContent(mobileNo)
					.setNoCancelable()
					.setNoCanceledOnTouchOutside()
					.setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
						@Override
						public void onClickPositive() {
							finishActivity(AcFinishBean
									.obtain()
									.addResultCode(10003)
							);
						}
					})
					.show();
		}
	};

	@Override
	public void showZhimaCertSuccessDialog() {
		if(!this.isFinishing()){
			//静默重新登录
			loginSilence();
			// Shares its flow with showZhimaCertUpdateSuccessDialog: a silent re-login followed by
			// the same success dialog.
			showAuthenticationSuccessDialog();
		}
	}

	/**
	 * 显示认证成功提示框
	 */
	private void showAuthenticationSuccessDialog() {
		// The first callback closes the screen with result code 255, and the second asks the
		// presenter to open the certificate image picker. Each returns null for the Kotlin Unit
		// result.
		RealNameAuthenticationUtil.showAuthenticationSuccessDialog(this,
				new Function0<Unit>() {
					@Override
					public Unit invoke() {
						/* 关闭当前页面 */
						finishActivity(AcFinishBean
								.obtain()
								.addResultCode(255));
						return null;
					}
				},
				new Function0<Unit>() {
					@Override
					public Unit invoke() {
						mPresent.openCertImagePickerActivity();
						return null;
					}
				});
	}

	/**
	 * 使用已保存的登录信息静默重新登录
	 */
	private void loginSilence(){
		LoginRequestBean loginRequest = UserInfoManager.getInstance().getLoginRequestData();

		// With no saved login request, nothing happens and the caller is not told.
		if (loginRequest != null) {
			new LoginCommon().loginSilence(loginRequest);
		}
	}

	@Override
	public void showZhimaCertUpdateSuccessDialog() {
		if(!this.isFinishing()){
			//静默重新登录
			loginSilence();
			showAuthenticationSuccessDialog();
		}
	}

	@Override
	public void phoneCheckSuccess(String smsUuid, String smsCode){
		//调取登录
		LoginRequestBean loginRequest  = UserInfoManager.getInstance().getLoginRequestData();
		// Uses the saved login request together with the verified SMS uuid and code. Success sets
		// result code 10015 and finishes; failure shows the error only while the activity is still
		// open. iRequestSuccess does nothing.
		if (loginRequest != null) {
			// Kept in the field so that onActivityResult can forward later results to this login.
			loginCommon = new LoginCommon();
			loginCommon.doLogin(loginRequest, smsUuid, smsCode, this,  new LoginCommon.ILoginListener() {
				@Override
				public void iLoginSuccess() {
					setResult(10015);
					finish();
				}

				@Override
				public void iRequestSuccess() {

				}

				@Override
				public void iLoginFailure(Object errorObj) {
					if (!SmsConfirmActivity.this.isFinishing()) {
						iShowDialog(errorObj);
					}
				}
			});
		} else {
			// Without a saved login request, the login cannot be attempted and only the failure
			// dialog is shown.
			showFailureDialog("登录失败，缺少登录信息");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The presenter sees every result first. The login helper receives it afterwards, and only
		// once phoneCheckSuccess has created one.
		mPresent.iStartParserResult(requestCode, resultCode, data);

		//手机校验登录时，将结果转交给LoginCommon处理
		if (loginCommon != null) {
			loginCommon.iActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * This override and the lifecycle overrides below only wrap the superclass call in tracing
	 * hooks, without changing behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
