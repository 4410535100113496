/*
 * Shows a non-cancelable VAT declaration prompt at 80% of the screen width whose four clickable
 * areas share one onClick. The link area opens the page from PreferencesVATDeclare.getVideoLink().
 * The positive button opens the page from PreferencesVATDeclare.getWebview(), after the login,
 * certification or company checks its extra info asks for. Ignore and negative close the dialog.
 * The optional IDialogInterceptorListener gets true when the dialog is only closed and false after
 * the declaration page is opened.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptorListener;
import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultDes;
import cn.com.talvonia.servyouzhuhai.comon.operations.PreferencesVATDeclare;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareContentBean;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareExtraBean;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.view.toast.ToastTools;
import com.app.baseframework.web.WebNewActivity;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * 申报弹窗
 */
@NBSInstrumented
public class DeclareDialog extends Dialog implements View.OnClickListener {

	private View layout_dialog_link;
	private View btn_dialog_negtive;
	private View btn_dialog_positive;
	private View btn_dialog_ignore;
	/**
	 * Used to start activities; the WebNewActivity and LoginActivity intents add
	 * FLAG_ACTIVITY_NEW_TASK, which Android needs when this is not an Activity context.
	 */
	private Context context;
	private IDialogInterceptorListener mIDialogInterceptorListener;

	public DeclareDialog(Context context) {
		super(context, R.style.dialog_basicstyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_declare);
		initView();
	}

	private void initView() {
		Display display = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (display.getWidth() * 0.8); // 设置dialog宽度为屏幕的0.8
		getWindow().setAttributes(params);

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		layout_dialog_link = findViewById(R.id.layout_dialog_link);
		btn_dialog_negtive = findViewById(R.id.btn_dialog_negtive);
		btn_dialog_positive = findViewById(R.id.btn_dialog_positive);
		btn_dialog_ignore = findViewById(R.id.btn_dialog_ignore);

		layout_dialog_link.setOnClickListener(this);
		btn_dialog_negtive.setOnClickListener(this);
		btn_dialog_positive.setOnClickListener(this);
		btn_dialog_ignore.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	//设置拦截器监听
	public DeclareDialog setIDialogInterceptorListener(IDialogInterceptorListener iDialogInterceptorListener){
		this.mIDialogInterceptorListener = iDialogInterceptorListener;
		return this;
	}

	private void onFinish(boolean isOnlyDismissDialog){
		if(mIDialogInterceptorListener != null){
			mIDialogInterceptorListener.onFinish(isOnlyDismissDialog);
		}
	}

	@Override
	public void onClick(View v) {
		// Every early return below calls onClickEventExit first, so each onClickEventEnter stays
		// paired with exactly one exit.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		int id = v.getId();
		if (id == R.id.layout_dialog_link) {
			// The link branch never dismisses the dialog or calls onFinish, so the user comes back
			// to it; with no stored link the click does nothing.
			MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_declare_video");
			VATDeclareContentBean videoLink = PreferencesVATDeclare.getVideoLink();
			if (videoLink != null) {
				VATDeclareExtraBean vatDeclareExtraBean = videoLink.getExtraInfo();
				if (vatDeclareExtraBean != null) {
					if (vatDeclareExtraBean.getTitle() != null) {
						bundle.putString("title", vatDeclareExtraBean.getTitle());
					}
					if (vatDeclareExtraBean.getContainVideo() != null) {
						// When containVideo is exactly "YES", the URL goes to any app that handles
						// ACTION_VIEW instead of the in-app web page, and the title is not used.
						if (vatDeclareExtraBean.getContainVideo().equals("YES")) {
							Intent intentURL = new Intent();
							intentURL.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(videoLink.getValue());
							intentURL.setData(content_url);
							context.startActivity(intentURL);
							NBSActionInstrumentation.onClickEventExit();
							return;
						}
					}
				}
				// Reached when there is no extra info or the link is not marked as video; the
				// title, if any, is sent to WebNewActivity along with the URL.
				bundle.putString("url", videoLink.getValue());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, WebNewActivity.class);
				context.startActivity(intent);
			}
		} else if (id == R.id.btn_dialog_ignore) {
			// Ignore first records the choice through onVATIgnore, then closes the dialog the same
			// way as the negative button.
			UserInfoManager.getInstance().onVATIgnore();
			onFinish(true);
			dismiss();
		} else if (id == R.id.btn_dialog_negtive) {
			onFinish(true);
			dismiss();
		} else if (id == R.id.btn_dialog_positive) {
			MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_go_declare");
			VATDeclareContentBean vatContent = PreferencesVATDeclare.getWebview();
			if (vatContent != null) {
				VATDeclareExtraBean vatDeclareExtraBean = vatContent.getExtraInfo();
				if (vatDeclareExtraBean != null) {
					if (vatDeclareExtraBean.getTitle() != null) {
						bundle.putString("title", vatDeclareExtraBean.getTitle());
					}
					if (vatDeclareExtraBean.getNeedLogin() != null) {
						if (vatDeclareExtraBean.getNeedLogin().equals("YES")) {
							// When login is required and no user is logged in, the login screen
							// opens and the dialog stays up without calling onFinish.
							if (!UserInfoManager.getInstance().onGetLoginStatus()) {
								//未登录
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(context, LoginActivity.class);
								context.startActivity(intent);
								NBSActionInstrumentation.onClickEventExit();
								return;
							}
							String userState = vatDeclareExtraBean.getUserState();
							if (StringUtil.isEmpty(userState)) {
								userState = "";
							}
							// userState picks the extra check: "0" needs none, "1" needs a
							// finished certification, and any other value, including a missing one
							// turned into "", needs a selected company. A failed check shows a
							// toast and leaves the dialog open.
							if (!userState.equals("0")) {
								if (userState.equals("1")) {
									if (!UserInfoManager.getInstance().onGetCertStatus()) {
										ToastTools.showToast(R.string.warning_confirm_cert);
										NBSActionInstrumentation.onClickEventExit();
										return;
									}
								} else if (userState.equals("2")) {
									if (UserInfoManager.getInstance().onGetSelectedCompany() == null) {
										//未选择企业
										ToastTools.showToast(R.string.warning_confirm_company);
										NBSActionInstrumentation.onClickEventExit();
										return;
									}
								} else {
									if (UserInfoManager.getInstance().onGetSelectedCompany() == null) {
										//未选择企业
										ToastTools.showToast(R.string.warning_confirm_company);
										NBSActionInstrumentation.onClickEventExit();
										return;
									}
								}
							}
						}
					}
					// For parser type "lt", the selected company's getCompanyId and gszdjxh go
					// into a JSON string, which is passed to DefaultDes.encryptHex. The result is
					// appended as the lt query parameter, after "&" when the URL already has a "?"
					// and after "?" otherwise.
					if (vatDeclareExtraBean.getParserType() != null && vatDeclareExtraBean.getParserType().equals("lt")) {
						String url = vatContent.getValue();
						// If anything in this block throws, for example when no company is
						// selected, the exception is dropped and the page opens with its URL
						// unchanged.
						try {
							String ltJson = "{\"nsrsbh\":\"" + UserInfoManager.getInstance().onGetSelectedCompany().getCompanyId() +
									"\",\"djxh\":\"" + UserInfoManager.getInstance().onGetSelectedCompany().gszdjxh + "\"}";
							String lt = DefaultDes.encryptHex(ltJson, "<DESKEY>");
							if (url.contains("?")) {
								url += "&lt=" + lt;
							} else {
								url += "?lt=" + lt;
							}
							// Written back because the intent below reads the URL from vatContent.
							vatContent.setValue(url);
						} catch (Exception e) {
						}
					}
				}
				bundle.putString("url", vatContent.getValue());
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, WebNewActivity.class);
				context.startActivity(intent);
				// This path does not call dismiss; only onFinish(false) is reported.
				onFinish(false);
			} else {
				// With no stored declaration content, the button only closes the dialog.
				onFinish(true);
				dismiss();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
