/*
 * Shows a two-button alert for a user without real-name certification, whose confirm button opens
 * CertSelectActivity.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.content.Context;
import android.content.Intent;

import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity;

/**
 * 未实名认证提示：确认后去选择证件进行实名认证。
 */
public class CertificationDialog extends TalvoniaAlertDialog {

    public CertificationDialog(final Context context) {
        super(context, TYPE_TWO_BUTTONS);
        setContent("您尚未完成实名认证，请先进行实名认证。");
        setConfrimText("去认证");
        setOnTalvoniaDialogClickListener(new OnTalvoniaDialogClick() {
            @Override
            public void onClickPositive() {
                // The alert has already dismissed itself here, since autoCancel is on by default.
                context.startActivity(new Intent(context, CertSelectActivity.class));
            }
        });
    }
}
