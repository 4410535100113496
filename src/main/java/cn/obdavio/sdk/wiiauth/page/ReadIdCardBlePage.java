/*
 * Screen for reading the ID card over BLE. initViews finds the progress text and the read button;
 * after that, setProgress replaces the shown text on each call and setBtnClickListener hands the
 * button's clicks to the caller. The page does no reading itself: whatever drives the reader feeds
 * its progress in.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;

/**
 * Reading the ID card on the BLE reader: the reader's progress or error, and the read button.
 */
public class ReadIdCardBlePage extends BasePage {
    private TextView progressText;
    private Button readButton;

    public ReadIdCardBlePage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_read_idcard_ble;
    }

    @Override
    public void initViews() {
        super.initViews();
        progressText = findViewById(R.id.tv_progress);
        readButton = findViewById(R.id.btn_read);
    }

    public void setProgress(String text) {
        progressText.setText(text);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        readButton.setOnClickListener(listener);
    }
}
