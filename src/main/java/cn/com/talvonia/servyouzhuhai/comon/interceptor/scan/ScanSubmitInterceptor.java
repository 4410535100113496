/*
 * Recognises scanned photo-submission codes and opens the submission screen for them: fit accepts
 * or rejects the text, then doAction reads uid from the same text again and passes it on as the
 * "uid" extra.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.imps.NewScanSubmitActivity;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.interceptor.define.IScanInterceptor;

/**
 * 扫码提交图片拦截器：匹配包含 static/scansubmit 与 uid 参数的 http(s) 地址（要用户拍照提交图片的业务码），
 * 打开扫描图片提交界面，uid 为待收图片的业务编号。
 */
public class ScanSubmitInterceptor implements IScanInterceptor {

    @Override
    public boolean fit(String scanResult) {
        // Short-circuit order keeps Uri.parse away from null text; a text with uid= but no value,
        // or with no uid at all, fails, so a true fit never leads to an empty uid extra.
        return scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))
                && scanResult.contains("static/scansubmit") && !TextUtils.isEmpty(Uri.parse(scanResult).getQueryParameter("uid"));
    }

    @Override
    public void doAction(Context context, String scanResult) {
        Intent intent = new Intent(context, NewScanSubmitActivity.class);
        intent.putExtra("uid", Uri.parse(scanResult).getQueryParameter("uid"));
        context.startActivity(intent);
    }
}
