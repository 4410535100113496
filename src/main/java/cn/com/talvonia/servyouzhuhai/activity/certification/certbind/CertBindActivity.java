/*
 * Collects a certificate type and number for binding and hands them to a people-detail presenter,
 * which also reads them back through this view. The constructor loads the bindable certificate
 * types and preselects the entry whose code is "201". initView shows that type and attaches a
 * watcher that strips line breaks and spaces from the number field. Pressing next checks the
 * selection and, for identity cards, the number format, and only then calls requestCertConfirmOnly
 * with the number and the type code. The type row opens a PickerWindow whose choice comes back
 * through setSelectedData, and activity results are forwarded to the presenter.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.certbind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.ICtrlPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.IViewPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.CtrlPeopleDetailImp;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.ListUtil;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.ISelectedCallBack;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerWindow;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.PattenUtil;
import com.app.baseframework.util.StringUtil;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@ActivityFinder(R.layout.activity_cert_bind)
@NBSInstrumented
public class CertBindActivity extends TaxBaseActivity implements IViewPeopleDetail, ISelectedCallBack {
    public NBSTraceUnit _nbs_trace;

    /**
     * Both views are bound with clickListener, so taps on them reach onClick below, which switches
     * on these two ids.
     */
    @ViewFinder(value = R.id.btn_certbind_next, clickListener = true)
    Button btn_certbind_next;
    @ViewFinder(value = R.id.div_certbind_id_type, clickListener = true)
    ViewGroup div_certbind_id_type;

    @ViewFinder(R.id.et_certbind_id)
    EditText et_certbind_id;
    @ViewFinder(R.id.tv_certbind_id_type_value)
    TextView tv_certbind_id_type_value;

    // 防止用户输入类型为回车或者换行或者空格
    private TextWatcher noSpaceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // Deleting from s inside this callback changes the Editable, and TextWatcher then calls
        // afterTextChanged again for the shorter text. Any character not removed in one pass is
        // handled by that nested call. For example, "12 3" loses the space at index 2 and becomes
        // "123".
        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n' || s.charAt(i) == '\r'
                        || s.charAt(i) == ' ') {
                    s.delete(i, i + 1);
                }

            }
        }
    };
    /**
     * The presenter is built in the constructor with this activity as its view, so it exists
     * before onCreate runs.
     */
    private ICtrlPeopleDetail mPresent;

    /**
     * Comes from CertificateUtil and may be empty or null, which ListUtil.isNotEmpty guards
     * against. PickerWindow offers the same list.
     */
    private List<IDataMapping> certificateTypeList;

    /**
     * Stays null when no listed type has code "201". In that case the label keeps its layout text
     * and next is refused with a dialog.
     */
    private IDataMapping selectedCertificate;

    public CertBindActivity() {
        mPresent = new CtrlPeopleDetailImp(this);
        certificateTypeList = CertificateUtil.getCertificateTypeListOfBind();
        if (ListUtil.isNotEmpty(certificateTypeList)) {
            for (IDataMapping iDataMapping : certificateTypeList) {
                if (StringUtil.equals(iDataMapping.getMappingCode(), "201")) {
                    this.selectedCertificate = iDataMapping;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // initView dereferences the bound views, so it must run after super.onCreate.
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        onShowCenterTitle(R.string.title_people_detail);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return,
                TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE");
        et_certbind_id.addTextChangedListener(noSpaceTextWatcher);
        if (selectedCertificate != null) {
            tv_certbind_id_type_value.setText(selectedCertificate.getMappingInfo());
        }

    }


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view,this);
        super.onClick(view);
        // Each click first clears focus from the number field and hides the keyboard, but only if
        // that field had focus.
        closeKeyBord(et_certbind_id);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_certbind_next:
                // Each early return calls onClickEventExit itself, so every onClickEventEnter is
                // matched by an exit.
                if (selectedCertificate == null) {
                    iShowDialog("非居民证件类型请前往大厅更新实名信息！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Only identity-card types are format-checked. An uppercase X is lowered for the
                // check, and the request below uppercases it again. For example,
                // "12345678901234567X" is checked as "...567x" but sent as "...567X".
                if (CertificateUtil.isIdentityCard(selectedCertificate) && !PattenUtil.isIdCard(et_certbind_id.getText().toString().replace("X", "x"))) {
                    iShowDialog(getString(R.string.id_card_input_verification));
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Nothing is sent unless a type is selected and, for identity cards, the number
                // passes the check.
                mPresent.requestCertConfirmOnly(et_certbind_id.getText().toString().replace("x", "X"), selectedCertificate.getMappingCode());
                break;
            case R.id.div_certbind_id_type:
                // The "CERTIFICATE_TYPE" tag travels with the picker, and setSelectedData ignores
                // callbacks that carry any other tag.
                new PickerWindow("CERTIFICATE_TYPE", certificateTypeList, CertBindActivity.this, this).onShow();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     */
    private void closeKeyBord(EditText mEditText) {

        if (mEditText.hasFocus()) {
            mEditText.clearFocus();
            // Hiding the keyboard needs the field's window token, so clearing focus and hiding go
            // together.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void showAliAskDialog() {

    }

    @Override
    public void startCert() {

    }

    @Override
    public void showFailureDialog(String msg) {
        // A dialog is never attached to an activity that is already finishing.
        if (!this.isFinishing())
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR).setContent(msg).show();
    }

    @Override
    public void showGoSDKDialog(String msg) {

    }

    @Override
    public void ShowAliDialog(String bizCode, String bizNo, String invokeUrl) {

    }

    @Override
    public String getViewData(int viewTag) {
        String text = null;
        switch (viewTag) {
            // Only the certificate number (TAG_ID) is served. Other tags
            // return null. If the field is not bound, an empty string is returned. An x is always
            // sent as an uppercase X.
            case TAG_ID:
                if (et_certbind_id != null) {
                    text = et_certbind_id.getText().toString().replace("x", "X");
                } else {
                    text = "";
                }
                break;
            default:
                break;
        }
        return text;
    }

    @Override
    public void showEditTextsEnnable() {
        // Despite its name, this locks the number field against editing.
        et_certbind_id.setEnabled(false);
    }

    @Override
    public boolean checkPeopledetailName(String certName) {
        // Every certificate name is accepted on this screen.
        return true;
    }

    @Override
    public void setSelectedData(String showType, IDataMapping certificate) {
        // Picks with any other show type are dropped. The certificate passed in must not be null,
        // since its label is read at once.
        if (StringUtil.equals(showType, "CERTIFICATE_TYPE")) {
            selectedCertificate = certificate;
            tv_certbind_id_type_value.setText(certificate.getMappingInfo());
        }

    }

    @Override
    public boolean isIdentityCard() {
        if (CertificateUtil.isIdentityCard(selectedCertificate)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isVerifyBirthDay() {
        return CertificateUtil.isGAT(selectedCertificate.getMappingCode());
    }

    @Override
    public String getIdentityType() {
        // Returns an empty string, not null, while no type is selected.
        if (selectedCertificate != null) {
            return selectedCertificate.getMappingCode();
        } else {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter after the base class handles it, whatever the
        // request code.
        mPresent.iStartParserResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override calls the instrumentation's begin or started hook before super and
     * its end hook after super. This brackets only the framework's work.
     */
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
