/*
 * Builds a two-button, non-cancelable prompt on TalvoniaAlertDialog that makes the user either
 * update identity details or leave the app. Declining finishes the hosting TaxBaseActivity, if the
 * context is one, and exits the application. Accepting opens CertSelectActivity with zjyxqz and
 * csrq for ID-card or CTID certificate types, and shows an error dialog otherwise. Each accepting
 * outcome is reported to the optional IDialogInterceptorListener through onFinish.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.content.Context;
import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptorListener;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.util.activityswitch.SwitchController;
import com.example.servyouappzhuhai.R;

/**
 * 证件过期提示
 *
 */
public class DateValidityDialog extends TalvoniaAlertDialog {
	
	private TaxBaseActivity activity;
	private String zjyxqz;
	private String csrq;
	private IDialogInterceptorListener mIDialogInterceptorListener;

	public DateValidityDialog(Context context, String content) {
		this(context, content, null, null);
	}
	
	public DateValidityDialog(Context context, String content,String zjyxqz, String csrq) {
		super(context, TYPE_TWO_BUTTONS);
        // init runs before zjyxqz and csrq are assigned; this works because the positive handler
        // reads them only when it is clicked.
        init(context,content);
		this.zjyxqz = zjyxqz;
		this.csrq = csrq;
	}

	private void init(Context context, String content) {
		if(context instanceof TaxBaseActivity){
            activity = (TaxBaseActivity) context;
        }

		setConfrimText("现在更新");

		setContent(content);
		setExplain(context.getString(R.string.tip_datevalidity_explain));
		// Outside touches and the back key are both disabled, so the dialog closes only through
		// its buttons.
		setNoCanceledOnTouchOutside();
		setNoCancelable();
		setOnTalvoniaDialogCancelClickListener(new OnTalvoniaDialogCancelClick() {
			@Override
			public void onClickNegtive() {
				if(activity != null){
					activity.finish();
				}
				BaseApplication.onExitApplication();
			}
		});
		setOnTalvoniaDialogClickListener(new OnTalvoniaDialogClick() {
			@Override
			public void onClickPositive() {
				if (UserUtil.getZJLXdm().equals(CertificateUtil.ID_CARD) || CertificateUtil.isCertTypeWithCTID(UserUtil.getZJLXdm())) {
					Bundle bundle = new Bundle();
					bundle.putString("ACTIVITY_INTENT_TRANS_FIRST",   zjyxqz);
					bundle.putString("ACTIVITY_INTENT_TRANS_SECOND",  csrq);
					bundle.putBoolean("isUpdate", true);
					AcSwitchBean bean = AcSwitchBean.obtain().addActivity(CertSelectActivity.class).addBundle(bundle);
					// Uses the activity's own opener when the context is a TaxBaseActivity, and
					// otherwise switches through SwitchController with the dialog's context.
					if (activity != null) activity.openActivity(bean); else SwitchController.switchActivity(bean.addContext(getContext()));
					onFinish(false);
				} else {
					// The error dialog is shown unless the hosting activity is already finishing;
					// in that case onFinish(true) is reported at once, so the listener hears about
					// every path.
					if (activity == null || !activity.isFinishing()) {
						TalvoniaAlertDialog dialog = new TalvoniaAlertDialog(getContext(), TYPE_ERROR)
						.setContent("非居民证件类型请前往大厅更新实名信息！")
						.setOnTalvoniaDialogClickListener(new OnTalvoniaDialogClick() {
							@Override
							public void onClickPositive() {
								onFinish(true);
							}
						});
						dialog.show();
					} else {
						onFinish(true);
					}
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	//设置拦截器监听
	public DateValidityDialog setIDialogInterceptorListener(IDialogInterceptorListener iDialogInterceptorListener){
		this.mIDialogInterceptorListener = iDialogInterceptorListener;
		return this;
	}
	
	/**
	 * Passes false only after CertSelectActivity was opened and true on the error paths; with no
	 * listener set it does nothing.
	 */
	private void onFinish(boolean isOnlyDismissDialog){
		if(mIDialogInterceptorListener != null){
			mIDialogInterceptorListener.onFinish(isOnlyDismissDialog);
		}
	}

}
