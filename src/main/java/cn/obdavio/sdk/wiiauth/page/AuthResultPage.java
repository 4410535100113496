/*
 * Result screen built on BasePage. initViews looks up the title, result, fail-reason and finish
 * views, and the setters then fill them, so initViews must run before any setter. The three
 * setAuth66 methods all write the given string into the same result view and differ only in which
 * flow calls them. setAuthFailReason turns the page into a failure page, and clicks on the finish
 * button go to whichever listener was set last.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;

/**
 * The auth result: the server's result string, the fail reason if any, and the finish button.
 */
public class AuthResultPage extends BasePage {
    private TextView titleText;
    private TextView resultText;
    private TextView failReasonText;
    private Button finishButton;

    public AuthResultPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_auth_result;
    }

    @Override
    public void initViews() {
        super.initViews();
        titleText = findViewById(R.id.tv_result_title);
        resultText = findViewById(R.id.tv_result);
        failReasonText = findViewById(R.id.tv_fail_reason);
        finishButton = findViewById(R.id.btn_finish);
    }

    /** Result of the liveness auth (mode 66/18). */
    public void setAuth66Result(String resStr) {
        resultText.setText(resStr);
    }

    /** Result of the typed identity plus portrait photo. */
    public void setAuth66InputAndPicture(String resStr) {
        resultText.setText(resStr);
    }

    /** Result of the read ID card plus portrait photo. */
    public void setAuth66DecAndPicture(String resStr) {
        resultText.setText(resStr);
    }

    public void setAuthFailReason(String reason) {
        titleText.setText(R.string.wa_auth_fail);
        // Opaque red in ARGB form; the title keeps this colour afterwards because nothing on this
        // page sets it back.
        titleText.setTextColor(0xFFD93025);
        // A null or empty reason leaves the fail-reason view as the layout declares it.
        if (!TextUtils.isEmpty(reason)) {
            failReasonText.setText(reason);
            failReasonText.setVisibility(VISIBLE);
        }
    }

    /**
     * Wraps the BtnListener in a click listener; like the other overload, it replaces any listener
     * set before.
     */
    public void setBtnListener(final BtnListener listener) {
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRight(v);
            }
        });
    }

    public void setBtnListener(View.OnClickListener listener) {
        finishButton.setOnClickListener(listener);
    }

    public interface BtnListener {
        void onClickRight(View v);
    }
}
