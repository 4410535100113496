/*
 * Collects a person's real-name certification details (name, certificate type and number, expiry,
 * birth date and sex) and passes them to the presenter held in mPresent. The presenter validates
 * the input, runs the requests and reports back through the IViewPeopleDetail callbacks
 * implemented here. Picker windows and date dialogs call back into setSelectedData and iDateSet
 * with string tags, and each tag routes its result to one field. Changing the certificate type
 * clears the number and reruns setCertRelationOfView, which shows or hides the birth-date row and
 * decides whether sex comes from the ID number or from a manual pick. getViewData is the one read
 * path that both the submit button and the presenter use for field values.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.ICtrlPeopleDetail;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define.IViewPeopleDetail;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.manager.TimeManager;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.DateConvertUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.ListUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.PopExtKt;
import cn.com.talvonia.servyouzhuhai.comon.tools.RealNameAuthenticationUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.CountryFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.IDCardFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CertNumberMeditor;
import cn.com.talvonia.servyouzhuhai.comon.view.DateSelectDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.ISelectedCallBack;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerBean;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerWindow;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.DevicesResolutionUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.web.WebNewActivity;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 个人实名认证资料录入
 */
@ActivityFinder(R.layout.activity_cert_peopledetail)
@NBSInstrumented
public class PeopleDetailActivity extends TaxBaseActivity implements IViewPeopleDetail,
        DateSelectDialog.IDateSetListener, ISelectedCallBack, MenuItemView.OnCheckButtonChangedListener {

    /**
     * Used only by the tracing instrumentation; no code in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * 绑定
     */
    @ViewFinder(R.id.et_peopledetail_name)
    EditText et_peopledetail_name;

    @ViewFinder(R.id.et_peopledetail_id)
    EditText et_peopledetail_id;

    @ViewFinder(R.id.div_people_longexpire)
    MenuItemView div_people_longexpire;

    /**
     * Rows marked clickListener = true have their taps handled by the ids in onClick. This row is
     * also disabled while the long-term checkbox is checked.
     */
    @ViewFinder(value = R.id.div_people_expire, clickListener = true)
    ViewGroup div_people_expire;

    @ViewFinder(value = R.id.div_people_id_type, clickListener = true)
    ViewGroup div_people_id_type;

    @ViewFinder(value = R.id.div_people_born, clickListener = true)
    ViewGroup div_people_born;

    /**
     * This row has no clickListener flag; setSexView attaches this activity as its listener or
     * removes it, depending on the certificate type.
     */
    @ViewFinder(R.id.div_people_sex)
    ViewGroup div_people_sex;

    /**
     * Holds a date as year-month-day separated by '-'; onClick splits it on '-' to preset the date
     * dialog, and getViewData returns it as is.
     */
    @ViewFinder(R.id.tv_peopledetail_expire_value)
    TextView tv_peopledetail_expire_value;

    @ViewFinder(R.id.tv_peopledetail_id_type_value)
    TextView tv_peopledetail_id_type_value;

    @ViewFinder(R.id.iv_peopledetail_sex_arraw)
    ImageView iv_peopledetail_sex_arraw;

    @ViewFinder(R.id.tv_peopledetail_born_value)
    TextView tv_peopledetail_born_value;

    @ViewFinder(R.id.tv_peopledetail_country)
    TextView tvPeopleDetailCountry;

    @ViewFinder(R.id.tv_peopledetail_sex_value)
    TextView tv_peopledetail_sex_value;

    @ViewFinder(value = R.id.btn_peopledetail_next, clickListener = true)
    Button btn_peopledetail_next;

    @ViewFinder(R.id.cb_cert_peopledetail_confirm)
    CheckBox cb_cert_peopledetail_confirm;

    @ViewFinder(value = R.id.tv_cert_peopledetail_principle, clickListener = true)
    TextView tv_cert_peopledetail_principle;

    /**
     * 缓存用户选择，避免长期有效后日期被替换
     */
    private String mLastSelectExpire = "", mLastSelectBorn = "", mLastSelectSex = "";

    /**
     * These tags are passed to each DateSelectDialog and come back in iDateSet, so one listener
     * can tell the expiry dialog from the birth-date dialog.
     */
    private String DATA_SELECT_TAG_EXPIRE = "expire", DATA_SELECT_TAG_BORN = "born";

    private Handler handler = new Handler();

    /**
     * Built lazily on the first showGoSDKDialog call, reused after that, and dismissed in
     * onDestroy if it is still showing.
     */
    private TalvoniaAlertDialog goSDKDialog;

    /**
     * 返回页面时是否需要查询认证结果
     */
    private boolean waitForResult = false;

    /**
     * Built lazily in showAliAskDialog and reused; its two choice callbacks dismiss it before they
     * start a request.
     */
    private Dialog authenticationTypeDialog;
    /**
     * Created in initView before setCertRelationOfView first runs, because that method pushes the
     * certificate type code into it. requestNext later reads its country code.
     */
    private CountryFilter countryFilter;

    /**
     * Attached to both the name field and the ID field; it strips newlines, carriage returns and
     * spaces from the text after each edit.
     */
    private TextWatcher noSpaceTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < s.length(); i++) {
                // Example: typing "A B" leaves the space at index 1, which is deleted here, so the
                // field holds "AB".
                if (s.charAt(i) == '\n' || s.charAt(i) == '\r' || s.charAt(i) == ' ') {
                    s.delete(i, i + 1);
                }
                // This reads the ID field even when the name field fired the watcher, so the sex
                // label follows the current ID number whenever either field changes, but only for
                // identity-card types.
                if (CertificateUtil.isIdentityCard(selectedCertificate))
                    tv_peopledetail_sex_value
                            .setText(StringUtil.nullToBlank(UserUtil.getSexNameByCardNo(et_peopledetail_id
                                    .getText().toString())));
            }
        }
    };

    /**
     * The presenter is built when the activity object is constructed and receives this activity as
     * its view.
     */
    private ICtrlPeopleDetail mPresent = new CtrlPeopleDetailImp(this);

    /**
     * Types offered in the certificate-type picker; the constructor scans this list to choose the
     * default.
     */
    private List<IDataMapping> certificateTypeList = CertificateUtil.getCertificateTypeListOfFace();

    /**
     * Stays null when the list is empty or has no entry with code "201". In that case initView
     * skips the type setup and the next button shows a hint instead of submitting.
     */
    private IDataMapping selectedCertificate;

    private List<IDataMapping> sexList;

    /**
     * Runs before onCreate, so no views exist yet. It only chooses the default certificate and
     * builds the two sex choices for the picker.
     */
    public PeopleDetailActivity() {
        //设置默认选中的证件类型
        if (ListUtil.isNotEmpty(certificateTypeList)) {

            for (IDataMapping dataMapping : certificateTypeList) {
                // The loop has no break, so if several entries share this code, the last one
                // becomes the default.
                if (StringUtil.equals(dataMapping.getMappingCode(), "201")) {
                    selectedCertificate = dataMapping;
                }
            }

        }
        //性别数据
        sexList = new ArrayList<>();
        sexList.add(new PickerBean("男"));
        sexList.add(new PickerBean("女"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        initView();
        // Records the time this page was opened in the shared TimeManager.
        TimeManager.getInstance().setOpenPeopleDetail(System.currentTimeMillis());

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("bzbs", "N");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        // The flag is cleared before the presenter is asked for the result, so the query runs once
        // per flagged resume and not again on later resumes.
        if (waitForResult) {
            waitForResult = false;

            mPresent.requestZhimaResult();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initView() {
        onShowCenterTitle(R.string.title_people_detail);
        // The left title button uses the return icon with the tag "MENU_CLOSE".
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE");

        //长期有效设置选择监听
        div_people_longexpire.setCheckedChangedListener(this);

        //构造证件类型编辑联动流程
        CertNumberMeditor certNumberMeditor = new CertNumberMeditor();
        countryFilter = new CountryFilter(tvPeopleDetailCountry);
        // Links the ID field to the mediator. IDCardFilter receives the sex and birth-date labels,
        // and countryFilter receives the country label, so they can fill them from the typed
        // number.
        certNumberMeditor.bind(et_peopledetail_id, new IDCardFilter(tv_peopledetail_sex_value, tv_peopledetail_born_value), countryFilter);
        // When the name field loses focus, its text is trimmed so leading and trailing whitespace
        // does not persist.
        et_peopledetail_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    et_peopledetail_name.setText(et_peopledetail_name.getText().toString().trim());
                }
            }
        });


        et_peopledetail_name.addTextChangedListener(noSpaceTextWatcher);
        et_peopledetail_id.addTextChangedListener(noSpaceTextWatcher);


        // The default selection goes through the same steps as a user pick in setSelectedData:
        // clear the number, show the type name, adjust the form.
        if (selectedCertificate != null) {
            et_peopledetail_id.setText("");
            tv_peopledetail_id_type_value.setText(selectedCertificate.getMappingInfo());
            setCertRelationOfView();
        }
    }

    /**
     * 证件类型选择后触发的界面调整
     */
    private void setCertRelationOfView() {
        //表单联动
        countryFilter.setCertTypeCode(selectedCertificate.getMappingCode());
        // For types that pass isGAT, the birth-date row is shown and its value enabled. For other
        // types the row is hidden with GONE, so it takes no space.
        if (CertificateUtil.isGAT(selectedCertificate.getMappingCode())) {
            tv_peopledetail_born_value.setEnabled(true);
            div_people_born.setVisibility(View.VISIBLE);
        } else {
            tv_peopledetail_born_value.setEnabled(false);
            div_people_born.setVisibility(View.GONE);
        }
        // Precondition: selectedCertificate must be non-null, because its mapping code is read
        // above.
        setSexView();
    }

    private void setSexView() {
        // For identity cards, sex is derived from the card number, the row stops reacting to taps,
        // and the arrow is made INVISIBLE so the layout keeps its width.
        if (CertificateUtil.isIdentityCard(selectedCertificate)) {
            div_people_sex.setOnClickListener(null);
            tv_peopledetail_sex_value.setText(StringUtil.nullToBlank(UserUtil.getSexNameByCardNo(et_peopledetail_id
                    .getText().toString())));
            iv_peopledetail_sex_arraw.setVisibility(View.INVISIBLE);
        } else {
            div_people_sex.setOnClickListener(this);
            // For other types, the last manual pick is restored, so switching back from an
            // identity card brings back the earlier choice (empty if there was none).
            tv_peopledetail_sex_value.setText(mLastSelectSex);
            iv_peopledetail_sex_arraw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Both text fields give up focus and hide the keyboard before any picker or dialog opens,
        // so the keyboard does not cover them.
        closeKeyBord(et_peopledetail_name);
        closeKeyBord(et_peopledetail_id);
        switch (v.getId()) {
            case R.id.div_people_id_type:

                PickerWindow pw = new PickerWindow("CERTIFICATE_TYPE", certificateTypeList, this, this);
                pw.onShow();

                break;

            case R.id.div_people_sex:
                PickerWindow pw2;
                String sexContent = tv_peopledetail_sex_value.getText().toString();
                // When a sex is already shown, the picker opens with that value preselected;
                // otherwise it opens with no preset.
                if (TextUtils.isEmpty(sexContent)) {
                    pw2 = new PickerWindow("SEX", sexList, this, this);
                } else {
                    pw2 = new PickerWindow("SEX", sexList, new PickerBean(sexContent), this, this);
                }

                pw2.onShow();
                break;

            case R.id.div_people_expire: {

                DateSelectDialog dateSelectDialog = new DateSelectDialog(this, this, true, DATA_SELECT_TAG_EXPIRE);

                String content = tv_peopledetail_expire_value.getText().toString();

                // With no expiry yet, showLimitNow(1) is used. Otherwise the existing text presets
                // the dialog. Example: "2030-05-17" splits into 2030, 05 and 17 and calls
                // showInited(2030, 4, 17), because the picker month is zero-based.
                if (TextUtils.isEmpty(content)) {

                    dateSelectDialog.showLimitNow(1);
                } else {
                    try {
                        String param[] = content.trim().split("-");

                        dateSelectDialog.showInited(Integer.parseInt(param[0]),
                                Integer.parseInt(param[1]) - 1, Integer.parseInt(param[2]));
                    } catch (Exception e) {
                        // Text that is not three numeric parts, such as "2030-05", throws while it
                        // is split or parsed and falls back to the default expiry dialog.
                        dateSelectDialog.showLimitNow(1);
                        e.printStackTrace();
                    }
                }
            }
            break;

            case R.id.div_people_born: {

                DateSelectDialog dateSelectDialog = new DateSelectDialog(this, this, true, DATA_SELECT_TAG_BORN);

                String content = tv_peopledetail_born_value.getText().toString();

                // Unlike expiry, an empty birth date opens the dialog with plain show() and no
                // limit.
                if (TextUtils.isEmpty(content)) {

                    dateSelectDialog.show();
                } else {
                    try {
                        String param[] = content.trim().split("-");

                        dateSelectDialog.showInited(Integer.parseInt(param[0]),
                                Integer.parseInt(param[1]) - 1, Integer.parseInt(param[2]));
                    } catch (Exception e) {
                        dateSelectDialog.show();
                        e.printStackTrace();
                    }
                }
            }
            break;

            case R.id.tv_cert_peopledetail_principle: {
                //实名认证协议
                Bundle bundle = new Bundle();
                // Opens the agreement page in the in-app web activity, passing the url and title
                // through the bundle.
                bundle.putString("url", "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/xy_app_smrz.html");
                bundle.putString("title", "广东省电子税务局实名认证协议");
                openActivity(AcSwitchBean.obtain().addActivity(WebNewActivity.class).addBundle(bundle));
            }
            break;

            case R.id.btn_peopledetail_next: {

                // Each early return calls onClickEventExit itself, so the instrumentation enter
                // and exit stay paired on every path.
                if (selectedCertificate == null) {
                    iShowDialog(getString(R.string.no_select_cert_hint));
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The presenter validates all fields against the selected type code; on failure it
                // reports the problem itself and nothing is submitted.
                if (!mPresent.checkInputContent(selectedCertificate.getMappingCode(), getViewData(TAG_NAME), getViewData(TAG_ID), getViewData(TAG_EXPIRE),
                        getViewData(TAG_BORN), getViewData(TAG_SEX))) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The submit call includes the country code resolved by countryFilter and whether
                // the agreement checkbox is ticked.
                mPresent.requestNext(this, getViewData(TAG_NAME), getViewData(TAG_ID), selectedCertificate.getMappingCode(), countryFilter.getCountryCode(), getViewData(TAG_EXPIRE),
                        getViewData(TAG_BORN), getViewData(TAG_SEX), cb_cert_peopledetail_confirm.isChecked());
            }
            break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 收起键盘
     */
    private void closeKeyBord(EditText editText) {
        // Acts only on the field that holds focus. It clears focus and hides the keyboard using
        // that field's window token, and it skips the hide if the input service is unavailable.
        if (editText.hasFocus()) {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void iDateSet(DatePicker view, int year, int month, int dayOfMonth, String tag) {
        // DatePicker months are zero-based, so month + 1 is passed. Example: picking 2030, month
        // 4, day 17 formats 2030, 5, 17. The result is cached so the long-term checkbox can
        // restore it later.
        if (TextUtils.equals(DATA_SELECT_TAG_EXPIRE, tag)) {
            mLastSelectExpire = DateConvertUtil.getValuedDate(year, month + 1, dayOfMonth);
            tv_peopledetail_expire_value.setText(mLastSelectExpire);
        } else if (TextUtils.equals(DATA_SELECT_TAG_BORN, tag)) {
            mLastSelectBorn = DateConvertUtil.getValuedDate(year, month + 1, dayOfMonth);
            tv_peopledetail_born_value.setText(mLastSelectBorn);
        }
    }

    @Override
    public void setSelectedData(String type, IDataMapping value) {
        // The type string is the one given when each PickerWindow was created in onClick.
        if (StringUtil.equals(type, "SEX")) {
            mLastSelectSex = value.getMappingInfo();
            tv_peopledetail_sex_value.setText(value.getMappingInfo());
        } else if (StringUtil.equals(type, "CERTIFICATE_TYPE")) {
            this.selectedCertificate = value;
            // A new certificate type clears the number, because a number typed for the old type
            // may not fit the new one.
            et_peopledetail_id.setText("");
            tv_peopledetail_id_type_value.setText(value.getMappingInfo());
            setCertRelationOfView();
        }
    }

    @Override
    public boolean isIdentityCard() {
        return CertificateUtil.isIdentityCard(selectedCertificate);
    }

    /**
     * Uses the same isGAT test that shows the birth row in setCertRelationOfView, so the birth
     * date is checked exactly when that row is visible.
     */
    @Override
    public boolean isVerifyBirthDay() {
        return CertificateUtil.isGAT(selectedCertificate.getMappingCode());
    }

    @Override
    public String getIdentityType() {
        // Returns an empty string instead of null when no type is selected.
        return selectedCertificate != null ? selectedCertificate.getMappingCode() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded unchanged to the presenter, which decides what it
        // means.
        mPresent.iStartParserResult(requestCode, resultCode, data);
    }

    /**
     * 长期有效选择变化监听
     *
     * @param index
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(int index, boolean isChecked) {

        // Checking the box disables the expiry row and writes the fixed date 9999-12-31.
        // Unchecking re-enables the row and restores the last picked date, which is empty if the
        // user never picked one.
        if (isChecked) {
            div_people_expire.setEnabled(false);
            tv_peopledetail_expire_value.setText("9999-12-31");
        } else {
            div_people_expire.setEnabled(true);
            tv_peopledetail_expire_value.setText(mLastSelectExpire);
        }
    }

    @Override
    public boolean checkPeopledetailName(String serverName) {

        // Compares the trimmed name field with the name returned by the server; an exact,
        // case-sensitive match is required.
        if (et_peopledetail_name.getText().toString().trim().equals(serverName)) {

            return true;

        } else {

            // The error dialog is skipped while the activity is finishing, because a dialog cannot
            // be attached to a closing window.
            if (!isFinishing()) {
                new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                        .setContent("姓名与服务器不一致").show();
            }

            return false;
        }
    }

    @Override
    public void showFailureDialog(String message) {

        if (!isFinishing()) {

            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR).setContent(message).show();
        }
    }

    @Override
    public String getViewData(int viewName) {
        switch (viewName) {
            case TAG_NAME:
                // The name value is trimmed, but the other values are returned as they appear on
                // screen.
                return et_peopledetail_name != null ? et_peopledetail_name.getText().toString().trim() : "";
            case TAG_ID:
                // Only a lowercase x is changed. Example: an ID ending in "12x" is returned ending
                // in "12X". A tag not matched below returns null.
                return et_peopledetail_id != null ? et_peopledetail_id.getText().toString().replace("x", "X") : "";
            case TAG_EXPIRE:
                return tv_peopledetail_expire_value != null ? tv_peopledetail_expire_value.getText().toString() : "";
            case TAG_SEX:
                return tv_peopledetail_sex_value != null ? tv_peopledetail_sex_value.getText().toString() : "";
            case TAG_BORN:
                return tv_peopledetail_born_value != null ? tv_peopledetail_born_value.getText().toString() : "";
            default:
                return null;
        }
    }

    @Override
    public void showEditTextsEnnable() {
        // Disables every input row and the agreement checkbox, which locks the form against
        // further edits.
        et_peopledetail_name.setEnabled(false);

        et_peopledetail_id.setEnabled(false);

        div_people_longexpire.setEnabled(false);

        div_people_expire.setEnabled(false);

        div_people_born.setEnabled(false);

        div_people_sex.setEnabled(false);

        cb_cert_peopledetail_confirm.setEnabled(false);
    }

    @Override
    public void showGoSDKDialog(final String message) {
        if (goSDKDialog == null) {
            // The positive action reads the field values when the button is clicked, not when the
            // dialog is built, and starts the request in "FACE_SDK" mode.
            goSDKDialog = new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL)
                    .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                        @Override
                        public void onClickPositive() {
                            mPresent.startZhimaRequest(getViewData(TAG_ID),
                                    getViewData(TAG_NAME),
                                    getViewData(TAG_EXPIRE),
                                    getViewData(TAG_BORN),
                                    getViewData(TAG_SEX),
                                    "FACE_SDK");
                        }
                    });
        }

        // If the dialog is already visible, a new message is not applied, so the earlier text
        // stays on screen.
        if (!isFinishing() && !goSDKDialog.isShowing()) {
            goSDKDialog.setContent(message).show();
        }
    }

    @Override
    public void showAliAskDialog() {
        if (authenticationTypeDialog == null) {
            // The first choice starts the request with "FACE_ALIPAY_SDK" and the second with
            // "FACE_SDK"; both dismiss the dialog first.
            authenticationTypeDialog = RealNameAuthenticationUtil.createAuthenticationDialog(this, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    authenticationTypeDialog.dismiss();
                    mPresent.startZhimaRequest("FACE_ALIPAY_SDK");
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    authenticationTypeDialog.dismiss();
                    mPresent.startZhimaRequest("FACE_SDK");
                    return null;
                }
            });
        }
        // The dialog is centred at 80% of the screen width. Example: on a screen 1080 px wide it
        // is (int)(1080 × 0.8) = 864 px wide.
        PopExtKt.showCustomDialog(authenticationTypeDialog, Gravity.CENTER, (int) (DevicesResolutionUtil.getWidthPixels(this) * 0.8f), null);
    }

    @Override
    public void startCert() {
        // Types accepted by isCertTypeWithCTID go to the online confirmation step. Any other type
        // gets a message that phone certification is unavailable and the user must visit the tax
        // hall.
        if (CertificateUtil.isCertTypeWithCTID(selectedCertificate.getMappingCode())) {
            certWithCTID();
        } else {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL)
                    .setContent("暂不支持该证件类型通过手机进行实名，请到税务大厅前台办理实名采集！").show();
        }
    }

    /**
     * 联网认证
     */
    private void certWithCTID() {
        // The user must confirm with the "是" button before the presenter runs the online
        // certification for the selected type code.
        new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setConfrimText("是").setCancelText("否")
                .setContent("即将进行个人身份信息认证，请确认填写的信息是否准确！")
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        mPresent.certWithCTID(PeopleDetailActivity.this, selectedCertificate.getMappingCode());
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before destruction, so no window is left attached to the
        // destroyed activity.
        if (authenticationTypeDialog != null && authenticationTypeDialog.isShowing()) {
            authenticationTypeDialog.dismiss();
        }
        if (goSDKDialog != null && goSDKDialog.isShowing()) {
            goSDKDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void ShowAliDialog(String bizCode, String bizNo, String invokeUrl) {

    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass calls with tracing
     * hooks; they add no behaviour to the screen.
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
