/*
 * Reads an ID card through the base cloud-decode screen, returns the outcome to the host app as a
 * local broadcast, then finishes. A successful read sends 10000 with the identity serialized as
 * JSON. Leaving by the back key or the back listener sends 10005 with no message or identity.
 */
package cn.obdavio.sdk.wiiauth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BaseCloudDecodeActivity;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.entities.DecodeResultContent;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * ID-card decode (business token + decode mode): reads the card and hands its identity back to the
 * host app as a decode result (WIIAUTH_DECODE / "decodeResult").
 */
public class DecodeActivity extends BaseCloudDecodeActivity {

    @Override
    public void initView() {
        super.initView();
        titleBar.setVisibility(View.GONE);
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(10005, null, null);
            }
        });
    }

    @Override
    public void onCardRead(BadgeInfo info, String photoBase64) {
        // The loading dialog is closed before the result goes out, because finish follows right
        // after.
        LoadingDialog.dismiss();
        sendResult(10000, getString(R.string.wa_decode_success), new Gson().toJson(ResultReporter.toIdInfo(info)));
    }

    @Override
    public void onBackPressed() {
        sendResult(10005, null, null);
    }

    private void sendResult(int code, String message, String idInfo) {
        DecodeResultContent result = new DecodeResultContent();
        result.setRetCode(code);
        result.setRetMessage(message);
        result.setIdInfo(idInfo);
        // Only receivers registered through LocalBroadcastManager in this process get the intent,
        // under this action, with the result as the decodeResult parcelable.
        Intent intent = new Intent("cn.obdavio.sdk.android.WIIAUTH_DECODE");
        Bundle extras = new Bundle();
        extras.putParcelable("decodeResult", result);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // Every result ends the screen, whether it is a success or a cancel.
        finish();
    }

    @Override
    public void onPageChanged(BasePage page) {
    }
}
