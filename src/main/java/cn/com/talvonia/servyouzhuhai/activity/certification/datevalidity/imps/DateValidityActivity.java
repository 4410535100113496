/*
 * Shows a personal-information form filled from the stored CertRole and the user's saved dates,
 * and lets the user pick the expiry date, the long-term flag and, for some certificate types, the
 * sex. The values pass to the controller mCtrl. onCreate sets the title and hands the intent
 * extras to mCtrl; the IViewDateValidity overrides further down are how mCtrl reads the form and
 * opens dialogs. The next button needs a selected certificate type and a passing
 * mCtrl.checkInputContent before it calls mCtrl.requestNext. Picked dates go through iDateSet into
 * mLastSelectExpire and mLastSelectBorn, which onCheckedChanged uses when the long-term switch is
 * turned off.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps;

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

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CountryCodeBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.ICtrlDateValidity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.IViewDateValidity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.DateConvertUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.ListUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.PopExtKt;
import cn.com.talvonia.servyouzhuhai.comon.tools.RealNameAuthenticationUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.view.DateSelectDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.ISelectedCallBack;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerBean;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerWindow;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.DateUtil;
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
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 填写个人信息页面
 */
@ActivityFinder(R.layout.activity_cert_peopledetail)
@NBSInstrumented
public class DateValidityActivity extends TaxBaseActivity implements IViewDateValidity, DateSelectDialog.IDateSetListener, ISelectedCallBack, MenuItemView.OnCheckButtonChangedListener {

    public NBSTraceUnit _nbs_trace;

    @ViewFinder(R.id.et_peopledetail_name)
    EditText et_peopledetail_name;

    /**
     * getViewData upper-cases a lowercase 'x' in this number and does not trim it, unlike the name
     * and mobile fields.
     */
    @ViewFinder(R.id.et_peopledetail_id)
    EditText et_peopledetail_id;

    @ViewFinder(R.id.et_peopledetail_mobile)
    EditText et_peopledetail_mobile;

    /**
     * onClick reads this text as year-month-day joined by '-' to preset the picker, and
     * getViewData returns it unchanged as the expiry value.
     */
    @ViewFinder(R.id.tv_peopledetail_expire_value)
    TextView tv_peopledetail_expire_value;

    /**
     * Long-term switch for the expiry date; onCheckedChanged is its listener, set in initView.
     */
    @ViewFinder(R.id.div_people_longexpire)
    MenuItemView div_people_longexpire;

    @ViewFinder(R.id.tv_peopledetail_sex_value)
    TextView tv_peopledetail_sex_value;

    @ViewFinder(R.id.tv_peopledetail_born_value)
    TextView tv_peopledetail_born_value;

    /**
     * Keeps the default label set in initView unless the stored certificate type is found in the
     * face-certificate list.
     */
    @ViewFinder(R.id.tv_peopledetail_id_type_value)
    TextView tv_peopledetail_id_type_value;

    /**
     * The three fields marked clickListener = true are the ones onClick handles, together with the
     * sex row, whose listener setSexView sets by hand.
     */
    @ViewFinder(value = R.id.btn_peopledetail_next, clickListener = true)
    Button btn_peopledetail_next;

    //有效期
    @ViewFinder(value = R.id.div_people_expire, clickListener = true)
    ViewGroup div_people_expire;

    //性别
    @ViewFinder(R.id.div_people_sex)
    ViewGroup div_people_sex;

    //出生日期
    @ViewFinder(R.id.div_people_born)
    ViewGroup div_people_born;

    //确认勾选
    @ViewFinder(R.id.cb_cert_peopledetail_confirm)
    CheckBox cb_cert_peopledetail_confirm;

    @ViewFinder(R.id.iv_peopledetail_sex_arraw)
    ImageView iv_peopledetail_sex_arraw;

    @ViewFinder(R.id.iv_peopledetail_born_arraw)
    ImageView iv_peopledetail_born_arraw;

    @ViewFinder(R.id.rl_peopledetail_mobile)
    View rl_peopledetail_mobile;

    @ViewFinder(value = R.id.tv_cert_peopledetail_principle, clickListener = true)
    TextView tv_cert_peopledetail_principle;

    @ViewFinder(R.id.tv_peopledetail_country)
    TextView tvPeopleDetailCountry;

    /**
     * Set in initView from the stored certificate type and number; its mapping code is sent to
     * requestNext as the country value.
     */
    private CountryCodeBean countryCodeBean;

    //上次手动选择的日期
    private String mLastSelectExpire = "";
    private String mLastSelectBorn = "";

    /**
     * These tags go into DateSelectDialog and come back to iDateSet, which compares them to decide
     * which text view gets the picked date.
     */
    private String DATA_SELECT_TAG_EXPIRE = "expire";
    private String DATA_SELECT_TAG_BORN = "born";

    private Handler handler = new Handler();

    /**
     * 蚂蚁识别等待结果
     */
    private boolean waitForResult = false;

    /**
     * Built during field initialization with this activity, so the controller holds the view
     * before onCreate runs.
     */
    private ICtrlDateValidity mCtrl = new CtrlDateValidityImp(this);

    /**
     * Stays null until initView matches the stored type. While it is null, the next button only
     * shows a hint and getIdentityType returns an empty string.
     */
    private IDataMapping selectedCertificate;

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The flag is cleared before requestZhimaResult, so a later resume does not repeat the
        // request unless the flag is set again.
        if (waitForResult) {
            waitForResult = false;
            mCtrl.requestZhimaResult();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        initTitle();
        // getExtras returns null when the intent has no extras, and that null goes to the
        // controller unchanged.
        mCtrl.iStartParserBundle(getIntent().getExtras());
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initTitle() {
        onShowCenterTitle(R.string.title_date_validity);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE");
    }

    /**
     * Only the id type label, the mobile row and the field setup run without a stored CertRole.
     * The values and the sex and born rows are filled only when one exists.
     */
    @Override
    public void initView(String zjyxqzDate, String csrqDate) {
        //长期值单击事件
        div_people_longexpire.setCheckedChangedListener(this);
        rl_peopledetail_mobile.setVisibility(View.VISIBLE);
        // Name, number, mobile and birth date are shown read-only, taken from the stored role.
        et_peopledetail_name.setEnabled(false);
        et_peopledetail_id.setEnabled(false);
        et_peopledetail_mobile.setEnabled(false);
        tv_peopledetail_born_value.setEnabled(false);
        // The watcher is added before the setText calls below, so the stored name also passes
        // through it.
        et_peopledetail_name.addTextChangedListener(noSpaceTextWatcher);


        tv_peopledetail_id_type_value.setText("居民身份证");
        if (LocalStorageUtil.getCertRole() != null) {
            CertRole certRole = LocalStorageUtil.getCertRole();
            // When the type code is not in the list, selectedCertificate stays null and the next
            // button will refuse to continue.
            IDataMapping certType = findCertType(certRole.getZjlx());
            if (certType != null) {
                selectedCertificate = certType;
                tv_peopledetail_id_type_value.setText(certType.getMappingInfo());
            }
            et_peopledetail_mobile.setText(certRole.getSjhm());
            et_peopledetail_name.setText(certRole.getXm());
            et_peopledetail_id.setText(certRole.getZjhm());
            tv_peopledetail_sex_value.setText(getSexName(certRole.getXb()));
            // An empty saved validity date falls back to today's date, formatted by DateUtil.
            if (StringUtil.isEmpty(UserUtil.getZjyxqz())) {
                tv_peopledetail_expire_value.setText(DateUtil.getDateFormat(new Date()));
            } else {
                tv_peopledetail_expire_value.setText(UserUtil.getZjyxqz());
            }

            //出生日期展示
            if (StringUtil.isEmpty(UserUtil.getCsrq())) {
                tv_peopledetail_born_value.setText(DateUtil.getDateFormat(new Date()));
            } else {
                tv_peopledetail_born_value.setText(UserUtil.getCsrq());
            }
            // The country is derived from both the certificate type and its number.
            countryCodeBean = CertificateUtil.getCountry(certRole.getZjlx(),certRole.getZjhm());
            tvPeopleDetailCountry.setText(countryCodeBean.getMappingInfo());
            // Runs after selectedCertificate is set, because the born and sex rows are chosen from
            // it.
            setSexAndBornView(certRole);
        }
    }

    /**
     * 设置性别、出生日期View的展示
     */
    private void setSexAndBornView(CertRole certRole) {
        // The birth date row is shown only for types CertificateUtil.isGAT accepts, and hidden when
        // no type is selected. isVerifyBirthDay uses the same test, so the row and birth date
        // checking stay in step.
        if (CertificateUtil.isGAT(getIdentityType())) {
            div_people_born.setVisibility(View.VISIBLE);
        } else {
            div_people_born.setVisibility(View.GONE);
        }
        setSexView(certRole);
    }

    /**
     * An identity card fixes the sex: the row gets no click listener and its arrow is hidden. For
     * any other type, a tap on the row opens the sex picker in onClick.
     */
    private void setSexView(CertRole certRole) {
        if (CertificateUtil.isIdentityCard(selectedCertificate)) {
            div_people_sex.setOnClickListener(null);
            iv_peopledetail_sex_arraw.setVisibility(View.INVISIBLE);
        } else {
            div_people_sex.setOnClickListener(this);
            iv_peopledetail_sex_arraw.setVisibility(View.VISIBLE);
        }
    }


    /**
     * "0" maps to 男 and "1" to 女. Any other code, null included, gives an empty string because
     * TextUtils.equals accepts null.
     */
    private String getSexName(String sex) {
        String name = "";
        if (TextUtils.equals(sex, "0")) {
            name = "男";
        } else if (TextUtils.equals(sex, "1")) {
            name = "女";

        }
        return name;
    }


    /**
     * 查找证件类型
     */
    private IDataMapping findCertType(String certType) {
        // Linear search by mapping code; the first match wins, and an empty list or no match
        // returns null.
        List<IDataMapping> certificateTypeListOfFace = CertificateUtil.getCertificateTypeListOfFace();
        if (ListUtil.isNotEmpty(certificateTypeListOfFace)) {
            for (IDataMapping certTypeMapping : certificateTypeListOfFace
            ) {
                if (StringUtil.equals(certTypeMapping.getMappingCode(), certType)) {
                    return certTypeMapping;
                }
            }
        }
        return null;
    }


    @Override
    public void onClick(View view) {
        // Every return path in this method calls onClickEventExit first, so each enter call is
        // paired with an exit.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        //先把软键盘隐藏
        closeKeyBord(et_peopledetail_id);
        // Focus is cleared and the keyboard hidden before any dialog or picker opens over the
        // fields.
        closeKeyBord(et_peopledetail_name);
        int id = view.getId();
        if (id == R.id.div_people_expire) {
            String selectDate = tv_peopledetail_expire_value.getText().toString();
            // The expire tag makes iDateSet route the picked date to the expiry field.
            DateSelectDialog dateSelectDialog = new DateSelectDialog(this, this, true, DATA_SELECT_TAG_EXPIRE);

            if (TextUtils.isEmpty(selectDate)) {
                dateSelectDialog.showLimitNow(1);
            } else {
                try {
                    // For example "2030-05-17" gives year 2030, month 4 and day 17. A missing part
                    // or a non-number throws, and the catch opens the unpreset dialog instead.
                    String[] dates = selectDate.trim().split("-");
                    int year = Integer.parseInt(dates[0]);
                    //月份从0开始
                    int month = Integer.parseInt(dates[1]) - 1;
                    int day = Integer.parseInt(dates[2]);
                    dateSelectDialog.showInited(year, month, day);
                } catch (Exception e) {
                    dateSelectDialog.showLimitNow(1);
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.div_people_sex) {
            String sexText = tv_peopledetail_sex_value.getText().toString();
            PickerWindow pickerWindow;
            // The picker preselects the current sex text when there is one.
            if (TextUtils.isEmpty(sexText)) {
                pickerWindow = new PickerWindow(sexList, this, this);
            } else {
                pickerWindow = new PickerWindow(sexList, new PickerBean(sexText), this, this);
            }
            pickerWindow.onShow();
        } else if (id == R.id.btn_peopledetail_next) {
            if (selectedCertificate == null) {
                iShowDialog(getString(R.string.no_select_cert_hint));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            //校验输入：1姓名 2证件号 3手机号 4有效期 5性别 6出生日期
            if (!mCtrl.checkInputContent(getViewData(TAG_NAME), getViewData(TAG_ID),
                    getViewData(TAG_MOBILE), getViewData(TAG_EXPIRE),
                    getViewData(TAG_SEX), cb_cert_peopledetail_confirm.isChecked())) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            //校验通过，请求下一步
            mCtrl.requestNext(this, getViewData(TAG_NAME),
                    getViewData(TAG_ID),
                    selectedCertificate.getMappingCode(),
                    countryCodeBean.getMappingCode(),
                    getViewData(TAG_MOBILE),
                    getViewData(TAG_EXPIRE),
                    getViewData(TAG_BORN),
                    getViewData(TAG_SEX),
                    cb_cert_peopledetail_confirm.isChecked());

        } else if (id == R.id.tv_cert_peopledetail_principle) {
            //打开说明协议
            Bundle bundle = new Bundle();
            // The page address and title go to WebNewActivity under the keys "url" and "title".
            bundle.putString("url", "http://etaxapp.guangdong.chinatax.gov.cn/gdgs/xy_app_smrz.html");
            bundle.putString("title", "广东省电子税务局实名认证协议");
            openActivity(AcSwitchBean.obtain().addActivity(WebNewActivity.class).addBundle(bundle));

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void closeKeyBord(EditText et) {
        // Only a focused field is handled: focus is cleared, then the keyboard is hidden through
        // that field's window token.
        if (et.hasFocus()) {
            et.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0); //隐藏键盘
            }
        }
    }


    /**
     * DatePicker months start at 0, so one is added before formatting. For example, a pick of
     * (2030, 4, 17) becomes getValuedDate(2030, 5, 17). The result is also saved so that
     * onCheckedChanged can restore it.
     */
    @Override
    public void iDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, String tag) {
        if (TextUtils.equals(DATA_SELECT_TAG_EXPIRE, tag)) {
            mLastSelectExpire = DateConvertUtil.getValuedDate(year, monthOfYear + 1, dayOfMonth);
            tv_peopledetail_expire_value.setText(mLastSelectExpire);
        } else if (TextUtils.equals(DATA_SELECT_TAG_BORN, tag)) {
            mLastSelectBorn = DateConvertUtil.getValuedDate(year, monthOfYear + 1, dayOfMonth);
            tv_peopledetail_born_value.setText(mLastSelectBorn);
        }
    }

    @Override
    public void setSelectedData(String tag, IDataMapping selectedData) {
        // The tag is ignored; the sex picker is the only picker this class opens, so the choice
        // always goes to the sex field.
        tv_peopledetail_sex_value.setText(selectedData.getMappingInfo());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the controller without filtering by request code.
        mCtrl.iStartParserResult(requestCode, resultCode, data);
    }


    @Override
    public void onCheckedChanged(int id, boolean flag) {
        // When checked, the expiry row is locked and "9999-12-31" becomes the expiry value that
        // getViewData returns.
        if (flag) {
            div_people_expire.setEnabled(false);
            tv_peopledetail_expire_value.setText("9999-12-31");
        } else {
            div_people_expire.setEnabled(true);
            // When unchecked, the last manual pick is restored. If nothing has been picked yet,
            // mLastSelectExpire is empty and the field goes blank, even if it showed a stored
            // date.
            tv_peopledetail_expire_value.setText(mLastSelectExpire);
        }
    }

    @Override
    public void showFailureDialog(String msg) {
        // No dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR).setContent(msg).show();
        }
    }

    /**
     * Name, mobile and birth date are trimmed; expiry and sex are returned as shown; the number
     * has 'x' turned into 'X', so "1234x" gives "1234X". A missing view gives "" and an unknown
     * tag gives null.
     */
    @Override
    public String getViewData(int inputType) {
        String result = null;
        switch (inputType) {
            case TAG_NAME:
                result = et_peopledetail_name != null ? et_peopledetail_name.getText().toString().trim() : "";
                break;
            case TAG_ID:
                result = et_peopledetail_id != null ? et_peopledetail_id.getText().toString().replace("x", "X") : "";
                break;
            case TAG_MOBILE:
                result = et_peopledetail_mobile != null ? et_peopledetail_mobile.getText().toString().trim() : "";
                break;
            case TAG_EXPIRE:
                result = tv_peopledetail_expire_value != null ? tv_peopledetail_expire_value.getText().toString() : "";
                break;
            case TAG_SEX:
                result = tv_peopledetail_sex_value != null ? tv_peopledetail_sex_value.getText().toString() : "";
                break;
            case TAG_BORN:
                result = tv_peopledetail_born_value != null ? tv_peopledetail_born_value.getText().toString().trim() : "";
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void showEditTextsEnnable() {
        // Locks the name, long-term, expiry, born, sex and confirm controls so that the form can
        // no longer be edited.
        et_peopledetail_name.setEnabled(false);
        div_people_longexpire.setEnabled(false);
        div_people_expire.setEnabled(false);
        div_people_born.setEnabled(false);
        div_people_sex.setEnabled(false);
        cb_cert_peopledetail_confirm.setEnabled(false);
    }

    @Override
    public void showGoSDKDialog(String msg) {
        // The dialog is built once and reused. Its button reads the form through getViewData when
        // it is tapped, so it sends the values current at that moment.
        if (goSDKDialog == null) {
            goSDKDialog = new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL);
            goSDKDialog.setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                @Override
                public void onClickPositive() {
                    mCtrl.startZhimaRequest(getViewData(TAG_ID),
                            getViewData(TAG_NAME), getViewData(TAG_EXPIRE),
                            getViewData(TAG_BORN), getViewData(TAG_SEX),
                            "FACE_SDK"
                    );
                }
            });
        }
        // If the dialog is already showing, the new message is not applied.
        if (!isFinishing() && !goSDKDialog.isShowing()) {
            goSDKDialog.setContent(msg).show();
        }
    }


    private TalvoniaAlertDialog goSDKDialog;

    @Override
    public void ShowAliDialog(String bizCode, String bizNo, String invokeUrl) {
    }

    private Dialog authenticationTypeDialog;

    /**
     * 弹框让用户选择面容识别方式
     */
    @Override
    public void showAliAskDialog() {
        // Built once and then reused. Each choice dismisses the dialog first and then starts the
        // request with its own mode string. The functions return null in place of Kotlin's Unit.
        if (authenticationTypeDialog == null) {
            authenticationTypeDialog = RealNameAuthenticationUtil.createAuthenticationDialog(this, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    authenticationTypeDialog.dismiss();
                    mCtrl.startZhimaRequest("FACE_ALIPAY_SDK");
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    authenticationTypeDialog.dismiss();
                    mCtrl.startZhimaRequest("FACE_SDK");
                    return null;
                }
            });
        }
        // The dialog is centred at 80% of the screen width; for example, 1080 pixels gives 864.
        PopExtKt.showCustomDialog(authenticationTypeDialog, Gravity.CENTER, (int) (DevicesResolutionUtil.getWidthPixels(this) * 0.8f), null);
    }

    @Override
    public void startCert() {
        //弹框提示用户确认填写的身份信息
        if (CertificateUtil.isCertTypeWithCTID(selectedCertificate.getMappingCode())) {
            certWithCTID();
        }
    }

    private void certWithCTID() {
        // A new dialog is made on each call, and only the positive button starts
        // mCtrl.certWithCTID with the selected type code.
        TalvoniaAlertDialog dialog = new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS);
        dialog.setConfrimText("是")
                .setCancelText("否")
                .setContent("即将进行个人身份信息认证，请确认填写的信息是否准确！")
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        mCtrl.certWithCTID(DateValidityActivity.this, selectedCertificate.getMappingCode());
                    }
                }).show();
    }

    @Override
    public boolean isVerifyBirthDay() {
        return CertificateUtil.isGAT(selectedCertificate.getMappingCode());
    }

    @Override
    public String getIdentityType() {
        // An empty string stands in for no selection, so callers such as setSexAndBornView never
        // get null from here.
        if (selectedCertificate != null) {
            return selectedCertificate.getMappingCode();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy, so no dialog window outlives the
        // activity.
        if (authenticationTypeDialog != null && authenticationTypeDialog.isShowing()) {
            authenticationTypeDialog.dismiss();
        }
        if (goSDKDialog != null && goSDKDialog.isShowing()) {
            goSDKDialog.dismiss();
        }
        super.onDestroy();
    }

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
        // onRestart, onStart and onStop only report to the instrumentation agent around the
        // superclass calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Removes newline, carriage-return and space characters from the name field in place as its
     * text changes.
     */
    private TextWatcher noSpaceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\n' || s.charAt(i) == '\r' || s.charAt(i) == ' ') {
                    s.delete(i, i + 1);
                }
            }
        }
    };


    /**
     * The initializer block below runs at construction, so both entries are in the list before any
     * picker opens.
     */
    private List<IDataMapping> sexList = new ArrayList<>();

    {
        // Entries are built from their display text, which setSelectedData later writes to the sex
        // field.
        sexList.add(new PickerBean("男"));
        sexList.add(new PickerBean("女"));
    }


}
