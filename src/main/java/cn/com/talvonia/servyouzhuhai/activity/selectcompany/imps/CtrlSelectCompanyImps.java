/*
 * Drives the select-company screen between its view and its model. Each request method shows
 * loading and asks the model for data, and the model calls back the matching success or failure
 * method. Those callbacks hide the loading, update the view and the stored user data, and can
 * close the screen with result code 10008. iStartParserBundle picks the mode. A bundle means
 * forced selection, backed by the login response it carries. No bundle means the normal list of a
 * user who is already logged in. Fields set by a request, such as the company being selected or
 * deleted, are read again by its later callback.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.imps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.talvonia.servyouzhuhai.activity.authorize.operation.imps.AuthorizeActivity;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.ICtrlSelectCompany;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.IModelSelectCompany;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.IViewSelectCompany;
import cn.com.talvonia.servyouzhuhai.comon.manager.CacheListManager;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LoginInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestResendAppMessage;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择企业Controller层实现
 */
public class CtrlSelectCompanyImps extends SYBaseController implements ICtrlSelectCompany {

    /**
     * Callbacks check both the reference and its target before use, because the view can be gone
     * by the time the model answers.
     */
    private WeakReference<IViewSelectCompany> mView;
    private IModelSelectCompany mModel;

    /**
     * Set by requestSelectCompany and read by selectSuccess, so only one selection should be in
     * flight at a time.
     */
    private TaxCompanyBean mCompanyBean;
    private TaxCompanyBean mDeleteCompany;
    /**
     * Shared with the view through the refresh calls; the delete and failure callbacks change this
     * list in place.
     */
    private List<TaxCompanyBean> companyBeanList;

    /**
     * Non-null only when the bundle carried one. It is the fallback for the tcg value, the user id
     * and the user info, and lets selectSuccess perform the full login.
     */
    private LoginInfoResponse mLoginResponse = null;//开启界面携带过来的登录信息


    public CtrlSelectCompanyImps(IViewSelectCompany view) {
        this.mView = new WeakReference<IViewSelectCompany>(view);
        // The model gets this controller as its callback target for all success and failure
        // results.
        this.mModel = new ModelSelectCompanyImps(this);
    }

    @Override
    public void iStartParserBundle(Bundle bundle) {
        super.iStartParserBundle(bundle);
        // Any bundle leads to the forced-select view, even without a login response, and the list
        // passed may then be null.
        if (bundle != null) {
            LoginInfoResponse loginInfoResponse = (LoginInfoResponse) bundle.getSerializable("ACTIVITY_INTENT_TRANS_FIRST");
            if (loginInfoResponse != null) {
                mLoginResponse = loginInfoResponse;

                //检测是否是获取缓存数据
                if (bundle.getBoolean("KEY_CACHE_LIST", false)) {
                    companyBeanList = CacheListManager.getInstance().getCompanys();
                }
            }
            mView.get().onInitForceSelect(companyBeanList);
        } else {
            // Without a bundle, the company list stored for the logged-in user is shown.
            companyBeanList = UserInfoManager.getInstance().onGetCompanyList();
            mView.get().onInitSelect(companyBeanList);
        }

    }

    @Override
    public void iStartParserResult(int requestCode, int resultCode, Intent data) {
        super.iStartParserResult(requestCode, resultCode, data);
        //收到该结果码时，延时重新请求企业列表
        if (resultCode == 10004) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView != null && mView.get() != null) {
                        requestQueryCompanyList();
                    }
                }
            }, 500L);
        }
    }

    /**
     * 正在请求选择企业
     */
    @Override
    public void requestSelectCompany(TaxCompanyBean companyBean) {
        mView.get().iShowLoading(true);
        mCompanyBean = companyBean;
        // The tcg value comes from the login response when the screen was opened with one, and
        // from the stored user otherwise.
        mModel.requestSelectedCompany(mCompanyBean.qybdid,
                mLoginResponse != null ? mLoginResponse.tcg : UserInfoManager.getInstance().onGetTCG());
    }

    /**
     * 切换企业成功：保存企业信息并结束当前界面
     */
    @Override
    public void selectSuccess() {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
        }
        //如果已经登录，则只需要保存当前选择的企业.否则需要进行登录保存用户信息.
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            UserInfoManager.getInstance().onSaveCompany(mCompanyBean);
        } else if (mLoginResponse != null) {
            UserInfoManager.getInstance().onLogin(mLoginResponse.yhxx, mLoginResponse.tcg,
                    companyBeanList, mCompanyBean);
        }
        new RequestResendAppMessage().startRequest();

        finishActivity();
    }

    /**
     * 切换企业失败
     */
    @Override
    public void selectFailure(String msg) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "切换企业失败" : msg);
        }
    }

    @Override
    public void requestDeleteCompany(TaxCompanyBean deleteCompanyBean) {
        mView.get().iShowLoading(true);
        mDeleteCompany = deleteCompanyBean;
        // The stored user id is used first and the login response's user as fallback; an empty id
        // is still passed to the model.
        String userID = UserInfoManager.getInstance().getUserID();
        if(StringUtil.isEmpty(userID)){
            if(mLoginResponse != null && mLoginResponse.yhxx != null){
                userID = mLoginResponse.yhxx.getId();
            }
        }
        mModel.requestDeleteCompany(deleteCompanyBean, userID);
    }

    @Override
    public void deleteSuccess() {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            TaxCompanyBean selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany();
            // Deleting the company that is currently selected also clears the saved selection.
            if (selectedCompany != null && selectedCompany.equals(mDeleteCompany)) {
                UserInfoManager.getInstance().onSaveCompany(null);
            }
            if(companyBeanList != null) {
                // The deleted company is removed from the shared list, which is then saved and
                // shown. With no list loaded, only the selection check above applies.
                companyBeanList.remove(mDeleteCompany);
                //缓存
                UserInfoManager.getInstance().onSaveCompanyList(companyBeanList);
                mView.get().onRefreshCompanyList(companyBeanList);
            }
        }
    }

    @Override
    public void deleteFailure(String msg) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            // The unchanged list is shown again before the error dialog.
            mView.get().onRefreshCompanyList(companyBeanList);
            mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
        }
    }

    /**
     * 打开授权
     */
    @Override
    public void openAuthorizeActivity() {
        requestQueryAuthorize();
    }

    @Override
    public void requestQueryAuthorize() {
        // The authorize menu is disabled while the query runs and is re-enabled by both the
        // success and the failure callback. Without a user no query is sent, and both are undone
        // at once.
        mView.get().onSetMenuAuthorizeEnabled(false);
        mView.get().iShowLoading(true);
        //已登录时使用本地保存的用户信息，否则使用界面携带过来的登录信息
        if(UserInfoManager.getInstance().onGetLoginStatus()){
            // A logged-in user's stored card number, name and id are used; otherwise the login
            // response's user supplies them.
            mModel.requestQueryAuthorize(UserInfoManager.getInstance().getCardIdNumber(), UserInfoManager.getInstance().getName(),
                    UserInfoManager.getInstance().getUserID());
        }else if(mLoginResponse != null && mLoginResponse.yhxx != null) {
            mModel.requestQueryAuthorize(mLoginResponse.yhxx.getCardIdNumber(),
                    mLoginResponse.yhxx.getName(), mLoginResponse.yhxx.getId());
        }else{
            mView.get().iShowLoading(false);
            mView.get().onSetMenuAuthorizeEnabled(true);
        }
    }

    @Override
    public void iQueryAuthorizeSuccess(List<AuthorizeBean> list) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            mView.get().onSetMenuAuthorizeEnabled(true);
            // The authorize list is handed over through CacheListManager, not the bundle. The
            // KEY_CACHE_LIST flag tells AuthorizeActivity to read it from there, and request code
            // 2305 marks its result.
            CacheListManager.getInstance().setAuthorizeList(list);
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_CACHE_LIST",true);
            mView.get().openActivity(AcSwitchBean.obtain().addActivity(AuthorizeActivity.class)
                    .addBundle(bundle)
                    .addRequestCode(2305));
        }
    }

    @Override
    public void iQueryAuthorizeFailure(String msg) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            mView.get().onSetMenuAuthorizeEnabled(true);
            mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
        }
    }

    /**
     * 结束当前界面
     */
    @Override
    public void finishActivity() {
        if (mView != null && mView.get() != null) {
            // Result code 10008 reports the outcome to whichever screen opened this one.
            mView.get().finishActivity(AcFinishBean.obtain()
                    .addResultCode(10008));
        }
    }

    /**
     * 请求查询企业列表
     */
    @Override
    public void requestQueryCompanyList() {
        mView.get().iShowLoading(true);
        String userID = UserInfoManager.getInstance().getUserID();
        // Without a user id nothing is requested and the current list stays unchanged.
        if(StringUtil.isNotEmpty(userID)) {
            mModel.requestQueryCompanyList(userID);
        }else{
            mView.get().iShowLoading(false);
        }
    }


    @Override
    public void iQueryCompanyListSuccess(List<TaxCompanyBean> data) {
        // The list is saved even if the view is gone, but the field and the screen are only
        // updated while the view is alive.
        UserInfoManager.getInstance().onSaveCompanyList(data);
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            companyBeanList = data;
            mView.get().onRefreshCompanyList(companyBeanList);
        }
    }

    @Override
    public void iQueryCompanyListFailure(String error) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(false);
            // On failure the list becomes empty, a new list or the same one cleared, so for
            // example 3 shown companies become 0 before the error dialog.
            if(companyBeanList == null){
                companyBeanList = new ArrayList<TaxCompanyBean>();
            }else{
                companyBeanList.clear();
            }
            mView.get().onRefreshCompanyList(companyBeanList);
            mView.get().showFailureDialog(StringUtil.isEmpty(error) ? "服务异常，请稍后再试" : error);
        }
    }
}
