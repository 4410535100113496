/*
 * Shows a failure page with a title, a hint that depends on the configured liveness vendor, and a
 * retry button whose click listener the caller supplies. setTvTitleHint and setFailTips change the
 * texts for a given failure, and resetHints restores the default title and hint.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.SdkConfig;

import java.util.Locale;

public class LvdtFailPage extends BasePage {
    private Button detectAgainButton;
    private TextView hintText;
    private TextView titleHintText;

    public LvdtFailPage(Context context) {
        super(context);
    }

    public LvdtFailPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LvdtFailPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_lvdt_fail;
    }

    @Override
    public final void initViews() {
        super.initViews();
        detectAgainButton = findViewById(R.id.btn_detect_again);
        hintText = findViewById(R.id.tv_hint);
        titleHintText = findViewById(R.id.tv_title_hint);
        // Only the two known vendor strings set the hint here, and any other value keeps the text
        // from the layout. resetHints instead falls back to the default reason.
        switch ((SdkConfig.getLivenessVendor())) {
            case "lansaTec":
                hintText.setText(R.string.wa_lvdt_fail_reason_by_cloud_walk);
                break;
            case "senseTime":
                hintText.setText(R.string.wa_lvdt_fail_reason);
                break;
        }
    }

    public final void resetHints() {
        titleHintText.setText(getContext().getString(R.string.wa_default_lvdt_fail_title_hint));
        switch ((SdkConfig.getLivenessVendor())) {
            case "lansaTec":
                hintText.setText(R.string.wa_lvdt_fail_reason_by_cloud_walk);
                break;
            case "senseTime":
            default:
                hintText.setText(R.string.wa_lvdt_fail_reason);
                break;
        }

        // Undoes the centering that setTvTitleHint applies for codes 711 and 712.
        hintText.setGravity(Gravity.NO_GRAVITY);
    }

    public void setTvTitleHint(int errorCode) {
        // Codes 711 and 712 replace the hint with the cancel text, centred, and leave the title
        // unchanged.
        if (errorCode == 711 || errorCode == 712) {
            hintText.setGravity(Gravity.CENTER_HORIZONTAL);
            hintText.setText(getContext().getString(R.string.wa_lvdt_cancel));
            return;
        }
        // Any other code is appended to the title's current text, so a title T and code 500 give
        // T(500). Each call appends to what is already shown; resetHints puts back the plain
        // default title.
        titleHintText.setText(String.format(Locale.CHINA, "%s(%d)", titleHintText.getText(), errorCode));
    }

    public void setBtnListener(View.OnClickListener clickListener) {
        detectAgainButton.setOnClickListener(clickListener);
    }

    public void setFailTips(String failTips) {
        hintText.setText(failTips);
    }
}
