/*
 * Collects an ID number, a name and a validity period, and enables the next button only when all
 * three are valid. The two CheckEditText fields report their checks through onIdCheck and
 * onNameCheck. The validity period comes from an ExpiryDateDialog that the expiry row opens and
 * that reports back through onDatePicked. Each of these callbacks stores its flag and then calls
 * updateSubmitState. A click on the next button hands both field texts and the picked start and
 * end strings to the InputDataListener.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.KeyboardHelper;
import cn.obdavio.sdk.wiiauth.widget.CheckEditText;
import cn.obdavio.sdk.wiiauth.widget.ExpiryDateDialog;

import java.util.Locale;

/**
 * 信息采集页：身份证号、姓名、证件有效期
 */

public class GaInputDataPage extends BasePage implements View.OnClickListener, CheckEditText.OnCheckListener, ExpiryDateDialog.OnDatePickedListener {

    /**
     * Validity flags, one per input. All start false, so no single callback can enable the button
     * until the other two inputs have also been reported valid.
     */
    public boolean idValid;
    public boolean nameValid;
    public boolean dateValid;
    /**
     * Assigned from outside this class; onClick uses it only when it is set and its showing flag
     * is true.
     */
    public KeyboardHelper keyboardHelper;
    public LinearLayout idLayout;
    public CheckEditText idEdit;
    public RelativeLayout nameLayout;
    public RelativeLayout expiredTimeLayout;
    private CheckEditText nameEdit;
    private ExpiryDateDialog datePicker;
    private TextView expiredTimeText;
    private Button nextButton;
    private InputDataListener listener;
    /**
     * Both stay null until the first pick, and onClick passes them on as they are.
     */
    private String startTime, endTime;//yyyymmdd格式

    public GaInputDataPage(Context context) {
        this(context, null);
    }

    public GaInputDataPage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaInputDataPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so that onClick can build the date dialog with the context the page was created
        // with.
        this.context = context;
    }

    private final Context context;

    @Override
    public int getInflateView() {
        return R.layout.wa_page_ga_input_data;
    }

    @Override
    public final void initViews() {
        super.initViews();
        nameLayout = findViewById(R.id.rl_name);
        idLayout = findViewById(R.id.ll_id);
        idEdit = findViewById(R.id.edt_id);
        nameEdit = findViewById(R.id.edt_name);
        expiredTimeLayout=findViewById(R.id.rl_expiredTime);
        expiredTimeText=findViewById(R.id.tv_end_time);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        idEdit.setOnCheckListener(this);
        nameEdit.setOnCheckListener(this);
        expiredTimeLayout.setOnClickListener(this);
    }

    @Override
    public final void onNameCheck(boolean isOk) {
        this.nameValid = isOk;
        updateSubmitState();
    }

    @Override
    public final void onIdCheck(boolean isOk) {
        this.idValid = isOk;
        updateSubmitState();
    }

    public void setListener(InputDataListener listener) {
        this.listener = listener;
    }

    private void updateSubmitState() {
        // Needs all three flags, so any callback that reports false disables the button again.
        nextButton.setEnabled(idValid && nameValid&&dateValid);
    }

    @Override
    public void onClick(View v) {
        // A click on the next button with no listener set falls through to the else-if, whose id
        // test fails, so the click does nothing.
        if (v.getId() == R.id.btn_next &&
                listener != null) {
            listener.onDataSubmit(idEdit.getText().toString(), nameEdit.getText().toString(),startTime,endTime);
        }else if(v.getId()==R.id.rl_expiredTime){
            if (keyboardHelper != null && keyboardHelper.showing) {
                keyboardHelper.hide();
            }

            idEdit.clearFocus();

            // The dialog is built once and reused for later clicks until onDetachedFromWindow
            // drops it. The page registers itself to receive onDatePicked.
            if (datePicker == null) {
                datePicker = new ExpiryDateDialog(context);
                datePicker.datePickedListener = this;
            }

            datePicker.show();
        }
    }

    /**
     * 有效期选择完成后的回调
     */
    @Override
    public final void onDatePicked() {
        // Both values are read from the dialog. If either one is empty, the period counts as
        // invalid and the shown text keeps its previous value.
        endTime = datePicker.endDate;
        startTime = datePicker.startDate;
        Logger.log("zca", "idCardExpiredTime:" + endTime, "idCardStartTime:" + startTime);
        //判断是否符合要求
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            dateValid = true;
            // Shown as start-end, with each part passed through formatDate, so two yyyymmdd values
            // become yyyy.mm.dd-yyyy.mm.dd.
            expiredTimeText.setText(String.format(Locale.CHINA,"%s-%s",formatDate(startTime),formatDate(endTime)));
        } else {
            dateValid=false;
        }
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
        }

        updateSubmitState();

    }

    /**
     * Splits a yyyymmdd string at positions 4 and 6 and joins the parts with dots, so yyyymmdd
     * becomes yyyy.mm.dd. Null gives an empty string, and the exact string 00000000 gives the
     * long-term validity label instead of a date. Any other input needs at least six characters.
     */
    private static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        if (date.equals("00000000")){
            return "长期有效";
        }
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6);
        return year + "." + month + "." + day;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a dialog that is still on screen and clears the reference, so the next click
        // after the page is attached again builds a new dialog.
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.cancel();
        }
        datePicker = null;
    }

    /**
     * Receives the raw field texts and the start and end strings exactly as they were picked.
     */
    public interface InputDataListener {
        void onDataSubmit(String idCard, String realName,String startTime,String endTime);
    }
}
