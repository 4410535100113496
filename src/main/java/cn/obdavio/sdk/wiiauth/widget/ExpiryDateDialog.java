package cn.obdavio.sdk.wiiauth.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks the ID card's validity: start date, end date or long-term ("00000000"), as yyyyMMdd.
 */
public class ExpiryDateDialog extends Dialog {
    public OnDatePickedListener datePickedListener;
    public String startDate;
    public String endDate;

    public ExpiryDateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        final DatePicker startPicker = new DatePicker(context);
        final DatePicker endPicker = new DatePicker(context);
        final CheckBox longTerm = new CheckBox(context);
        longTerm.setText("长期有效");
        TextView startLabel = new TextView(context);
        startLabel.setText("有效期起始日期");
        TextView endLabel = new TextView(context);
        endLabel.setText("有效期截止日期");
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        root.addView(startLabel);
        root.addView(startPicker);
        root.addView(endLabel);
        root.addView(endPicker);
        root.addView(longTerm);
        root.addView(ok);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = format(startPicker);
                endDate = longTerm.isChecked() ? "00000000" : format(endPicker);
                if (datePickedListener != null) datePickedListener.onDatePicked();
            }
        });
    }

    private static String format(DatePicker picker) {
        return String.format(Locale.CHINA, "%04d%02d%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    public interface OnDatePickedListener {
        void onDatePicked();
    }
}
