/*
 * Drives a screen where the user picks which company to act as, picks none, deletes a company from
 * the list or opens authorization. A login response from the bundle seeds the state, and the
 * company list is loaded after a 500 ms delay. Answers arrive two ways: from requests started
 * here, sorted by string tag in onSuccess/onFailure, and from the model, which calls the named
 * callbacks. A company pick goes model select, then selectSuccess, then a doc check, then a web
 * page or close; picking none sends a change-person request and closes. mCompanyBean and
 * mDeleteCompany are set by a request and read by its callback, so a second call before the first
 * answers overwrites them.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.talvonia.servyouzhuhai.activity.authorize.operation.imps.AuthorizeActivity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.ICtrlSelectIdentity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.IModelSelectIdentity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.define.IViewSelectIdentity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.manager.CacheListManager;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LoginInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.SelectCompanyBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestChangePerson;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestQueryCompanyList;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestResendAppMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ETaxDocParserBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.simple.eventbus.EventBus;

public class CtrlSelectIdentityImp extends SYBaseController implements
		ICtrlSelectIdentity, RequestBase.OnResponseListener {
	
	/**
	 * Held weakly so the controller does not keep a destroyed screen alive; every view call first
	 * checks that get() is not null.
	 */
	private WeakReference<IViewSelectIdentity> mView;
	/**
	 * Stays null unless the bundle holds one; while null, tcg and user id come from
	 * UserInfoManager instead.
	 */
	private LoginInfoResponse mLoginResponse = null;
	/**
	 * Set only by a successful list query; deleteSuccess edits it in place and selectComplete
	 * hands it to onLogin.
	 */
	private List<TaxCompanyBean> companyBeanList;
	/**
	 * Stays "" unless the bundle's response has yhxx; the first list query sends it even when
	 * empty.
	 */
	private String yhid = "";
	private IModelSelectIdentity mModel;
	/**
	 * Null here sends selection down the change-person path, and selectComplete then clears the
	 * saved select-company record.
	 */
	private TaxCompanyBean mCompanyBean;
	private TaxCompanyBean mDeleteCompany;
	
	public CtrlSelectIdentityImp(IViewSelectIdentity view) {
		super();
		mView = new WeakReference<>(view);
		// The model gets this controller so its results come back through selectSuccess,
		// deleteSuccess and the other callbacks.
		mModel = new ModelSelectIdentityImp(this);
	}
	
	@Override
	public void iStartParserBundle(Bundle pBundle) {
		if (pBundle != null) {
			LoginInfoResponse loginInfoResponse =
					(LoginInfoResponse) pBundle.getSerializable("ACTIVITY_INTENT_TRANS_FIRST");
			if (loginInfoResponse != null) {
				mLoginResponse = loginInfoResponse;
				if (loginInfoResponse.yhxx != null) {
					LocalStorageUtil.setUserTemporary(loginInfoResponse.yhxx);
					yhid = loginInfoResponse.yhxx.yhid;
				}
			}
		}
		
		// Posted on the calling thread's Looper and run 500 ms later, even when the bundle was
		// null.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mView != null && mView.get() != null) {
					mView.get().iShowLoading(true);
				}

				RequestQueryCompanyList queryCompany =
						new RequestQueryCompanyList("QUERY_COMPANY_LIST", yhid);
				queryCompany.setOnResponseListener(CtrlSelectIdentityImp.this).startRequest();
			}
		}, 500);
	}

	@Override
	public void iStartParserResult(int requestCode, int resultCode, Intent data) {
		super.iStartParserResult(requestCode, resultCode, data);
		// Only result code 10004 reloads; the reload uses getYhid() rather than the field and its
		// own tag, so the answer refreshes the existing list.
		if (resultCode == 10004) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mView != null && mView.get() != null) {
						mView.get().iShowLoading(true);
					}

					RequestQueryCompanyList queryCompany =
							new RequestQueryCompanyList("QUERY_COMPANY_LIST1", getYhid());
					queryCompany.setOnResponseListener(CtrlSelectIdentityImp.this).startRequest();
				}
			}, 500);
		}

	}
	
	@Override
	public void requestSelectCompany(TaxCompanyBean pTaxCompanyBean) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(true);
		}

		// Stored before the request so selectComplete, run from the success callback, can save it.
		mCompanyBean = pTaxCompanyBean;
		
		if (pTaxCompanyBean == null) {
			// tcg comes from the login response when there is one, otherwise from the logged-in
			// user.
			String tcg = mLoginResponse != null ? mLoginResponse.tcg : UserInfoManager.getInstance().onGetTCG();
			RequestChangePerson requestChangePerson = new RequestChangePerson("CHANGE_PERSON", tcg);
			requestChangePerson.setOnResponseListener(this).startRequest();
		} else {
			String tcg = mLoginResponse != null ? mLoginResponse.tcg : UserInfoManager.getInstance().onGetTCG();
			// The model answers with selectSuccess or selectFailure.
			mModel.requestSelectedCompany(pTaxCompanyBean.qybdid, tcg);
		}
	}
	
	@Override
	public void requestCheckUser(String idNumber) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(true);
		}
		mModel.requestCheckUser(idNumber);
	}
	
	@Override
	public void successCheckUser(int result) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			// Only result 1 opens the fill dialog; any other value just hides loading.
			if (result == 1) {
				mView.get().showUserInfoFillDialog();
			}
		}
	}
	
	@Override
	public void checkUserFailure(String error) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
		}
	}
	
	@Override
	public void selectSuccess() {
		// The selection is saved before the identity type is set and the doc check starts. If
		// getRuleLt() or the request throws, no check runs and the screen ends as on a failed
		// check.
		selectComplete();
		// Type 2 marks the company path; the change-person path in onSuccess sets 1.
		UserUtil.setIdentityType(2);

		try {
			String rule_lt = UrlUtil.getRuleLt();
			mModel.requestCheckETaxDoc(rule_lt);
		} catch (Exception e) {
			checkCompanyETaxDocFailure(e.getMessage());
		}
	}
	
	@Override
	public void selectFailure(String error) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			mView.get().showFailureDialog(StringUtil.isEmpty(error) ? "切换企业失败" : error);
		}
	}

	@Override
	public void checkCompanyETaxDocSuccess(ETaxDocParserBean parserBean) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
		}

		// Only when getVailQdqk() is true does this open the web page. With xzqhmc "A", kfrq "B",
		// key K and lt L, the query becomes
		// ...target=qdSwwsdzsdqrs&xzqhmc=A&kfrq=B&downLoadKey=K&jrqd=APP.GD.SB&lt=L.
		if (parserBean.getVailQdqk()) {
			// If getRuleLt throws, the URL still goes out ending in "&lt=".
			String rule_lt = "";
			try {
				rule_lt = UrlUtil.getRuleLt();
			} 
			catch (Exception ex) { }

			StringBuilder sb = new StringBuilder();
			try {
				// Only xzqhmc and kfrq are URL-encoded; downLoadKey and lt are appended as they
				// are. If encoding throws, no page opens but the screen still finishes.
				sb.append("&xzqhmc=").append(URLEncoder.encode(parserBean.getXzqhmc(), "UTF-8"));
				sb.append("&kfrq=").append(URLEncoder.encode(parserBean.getKfrq(), "UTF-8"));
				sb.append("&downLoadKey=").append(parserBean.getDownLoadKey());
				sb.append("&jrqd=").append("APP.GD.SB");
				sb.append("&lt=").append(rule_lt);
				String url = ConstantValue.BUREAU_NET_ADDRESS
						+ "/bsfwtweb/gggn/PageJump_initPage.do?target=qdSwwsdzsdqrs" + sb.toString();

				if (mView != null && mView.get() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					mView.get().openActivity(AcSwitchBean.obtain().addActivity(TaxWebActivity.class)
							.addBundle(bundle));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		
		// Runs whether or not a page was opened, so the screen closes in both cases.
		finishActivity();
	}

	@Override
	public void checkCompanyETaxDocFailure(String msg) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
		}
		finishActivity();
	}
	
	@Override
	public void requestDeleteCompany(TaxCompanyBean pTaxCompanyBean) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(true);
		}
		
		mDeleteCompany = pTaxCompanyBean;
		// The logged-in user id is tried first; if empty it falls back to the login response id,
		// and may still be empty when the model is called.
		String id = UserInfoManager.getInstance().getUserID();
		if (StringUtil.isEmpty(id)) {
			if (mLoginResponse != null && mLoginResponse.yhxx != null) {
				id = mLoginResponse.yhxx.getId();
			}
		}
		mModel.requestDeleteCompany(pTaxCompanyBean, id);
	}
	
	@Override
	public void deleteSuccess() {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			TaxCompanyBean company = UserInfoManager.getInstance().onGetSelectedCompany();
			// If the deleted company is the saved selected one, the selection is cleared so it
			// does not point at a removed entry.
			if (company != null && company.equals(mDeleteCompany)) {
				UserInfoManager.getInstance().onSaveCompany(null);
			}
			if (companyBeanList != null) {
				// Removal uses TaxCompanyBean.equals; the list is saved and redrawn even if
				// nothing matched. With no loaded list nothing is saved or redrawn.
				companyBeanList.remove(mDeleteCompany);
				UserInfoManager.getInstance().onSaveCompanyList(companyBeanList);
				mView.get().onRefreshCompanyList(companyBeanList);
			}
		}
	}
	
	@Override
	public void deleteFailure(String error) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			// Redraws the unchanged list so the view drops any state left from the delete.
			mView.get().onRefreshCompanyList(companyBeanList);
			mView.get().showFailureDialog(StringUtil.isEmpty(error) ? "服务异常，请稍后再试" : error);
		}
	}
	
	@Override
	public void openAuthorizeActivity() {
		requestQueryAuthorize();
	}
	
	@Override
	public void requestQueryAuthorize() {
		if (mView != null && mView.get() != null) {
			// The authorize menu stays disabled until the query succeeds or fails. If there is
			// neither a login nor a login response, no request is sent and both are undone at once.
			mView.get().onSetMenuAuthorizeEnabled(false);
			mView.get().iShowLoading(true);
		}
		
		// Logged-in values win; the login response is the fallback for a user not yet logged in.
		if (UserInfoManager.getInstance().onGetLoginStatus()) {
			mModel.requestQueryAuthorize(UserInfoManager.getInstance().getCardIdNumber(),
					UserInfoManager.getInstance().getName(),
					UserInfoManager.getInstance().getUserID());
		} else {
			if (mLoginResponse != null && mLoginResponse.yhxx != null) {
				mModel.requestQueryAuthorize(mLoginResponse.yhxx.getCardIdNumber(),
						mLoginResponse.yhxx.getName(),
						mLoginResponse.yhxx.getId());
			} else if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				mView.get().onSetMenuAuthorizeEnabled(true);
			}
		}
	}
	
	@Override
	public void iQueryAuthorizeSuccess(List<AuthorizeBean> pList) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			mView.get().onSetMenuAuthorizeEnabled(true);
			// The list is cached before the authorize screen opens with request code 2305, the
			// cache flag and the user id.
			CacheListManager.getInstance().setAuthorizeList(pList);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("KEY_CACHE_LIST", true);
			bundle.putString("KEY_YHID", getYhid());
			mView.get().openActivity(AcSwitchBean.obtain().addActivity(AuthorizeActivity.class)
					.addBundle(bundle).addRequestCode(2305));
		}
	}
	
	@Override
	public void iQueryAuthorizeFailure(String error) {
		if (mView != null && mView.get() != null) {
			mView.get().iShowLoading(false);
			mView.get().onSetMenuAuthorizeEnabled(true);
			mView.get().showFailureDialog(StringUtil.isEmpty(error) ? "服务异常，请稍后再试" : error);
		}
	}
	
	@Override
	public void finishActivity() {
		if (mView != null && mView.get() != null) {
			// Every close returns result code 10008 to the caller.
			mView.get().finishActivity(AcFinishBean.obtain()
					.addResultCode(10008));
		}
	}
	
	/**
	 * Saves the choice: a logged-in user only gets the company saved, while otherwise onLogin runs
	 * with the response, list and company. With no login and no response, no login happens but the
	 * rest still runs.
	 */
	private void selectComplete() {
		if (UserInfoManager.getInstance().onGetLoginStatus()) {
			UserInfoManager.getInstance().onSaveCompany(mCompanyBean);
		} else {
			if (mLoginResponse != null) {
				UserInfoManager.getInstance().onLogin(
						mLoginResponse.yhxx, mLoginResponse.tcg, companyBeanList, mCompanyBean);
			}
		}
		
		if (mCompanyBean != null) {
			// The select-company record keeps only the shxydm of the chosen company.
			UserInfoManager.getInstance().saveSelectCompany(new SelectCompanyBean(mCompanyBean.shxydm));
		} else {
			UserInfoManager.getInstance().clearSelectCompany();
		}
		
		// Started without a listener, so its result is not handled here.
		new RequestResendAppMessage().startRequest();

		// Posted with an empty payload under the "SELECT_IDENTITY" tag so subscribers learn the
		// identity changed.
		EventBus.getDefault().post("", "SELECT_IDENTITY");
	}
	
	@Override
	public void onSuccess(String requestTag, Object result) {
		if (requestTag.equals("QUERY_COMPANY_LIST")) {
			//公司列表查询成功
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				// Cast unchecked; the list request is expected to deliver a List<TaxCompanyBean>.
				companyBeanList = (List<TaxCompanyBean>) result;
				mView.get().onInitSelect(companyBeanList);
			}
		} else if (requestTag.equals("QUERY_COMPANY_LIST1")) {
			//公司列表查询成功
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				companyBeanList = (List<TaxCompanyBean>) result;
				mView.get().onRefreshCompanyList(companyBeanList);
			}
		} else if (StringUtil.equals(requestTag, "CHANGE_PERSON")) {
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
			}
			// Change-person success saves a null company, sets identity type 1 and closes without
			// the doc check.
			selectComplete();
			UserUtil.setIdentityType(1);
			finishActivity();
		}
	}
	
	@Override
	public void onFailure(String requestTag, Object result) {
		if (requestTag.equals("QUERY_COMPANY_LIST")) {
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				mView.get().onInitSelect(null);
				// The list is set to null and result is cast to String, with a default message
				// when it is empty.
				mView.get().showFailureDialog(StringUtil.isEmpty((String)result) ? "服务异常，请稍后再试" : (String)result);
			}
		} else if (requestTag.equals("QUERY_COMPANY_LIST1")) {
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				mView.get().onRefreshCompanyList(null);
				mView.get().showFailureDialog(StringUtil.isEmpty((String)result) ? "服务异常，请稍后再试" : (String)result);
			}
		} else if (StringUtil.equals(requestTag, "CHANGE_PERSON")) {
			if (mView != null && mView.get() != null) {
				mView.get().iShowLoading(false);
				// Unlike the list failures, the raw result object is handed to the dialog.
				mView.get().iShowDialog(result);
			}
		}
	}
	
	/**
	 * Logged-in id first, then the login response id, else "". With no login and a response whose
	 * yhxx id is "u1", this returns "u1".
	 */
	public String getYhid() {
		if (UserInfoManager.getInstance().onGetLoginStatus()) {
			return UserInfoManager.getInstance().getUserID();
		} else {
			if (mLoginResponse != null && mLoginResponse.yhxx != null) {
				return mLoginResponse.yhxx.getId();
			}
		}
		return "";
	}
}
