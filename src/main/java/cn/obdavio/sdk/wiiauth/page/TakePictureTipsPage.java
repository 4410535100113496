/*
 * Tips screen whose only behaviour is the photo button: initViews finds it, then
 * setBtnClickListener passes its clicks to the caller, and calling that setter before initViews
 * fails on the unset field.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;

/**
 * How to take the portrait photo, and the button that opens the camera.
 */
public class TakePictureTipsPage extends BasePage {
    private Button takeButton;

    public TakePictureTipsPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_take_picture_tips;
    }

    @Override
    public void initViews() {
        super.initViews();
        takeButton = findViewById(R.id.btn_take_photo);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        takeButton.setOnClickListener(listener);
    }
}
