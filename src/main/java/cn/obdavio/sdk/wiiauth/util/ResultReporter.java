/*
 * Static helpers shared by the screens: result broadcasts, ID-number and date checks, request
 * parts built from a read card, and small view utilities. Every report overload ends in send,
 * which wraps the token, code and message in an AuthResultContent and broadcasts it locally under
 * one of two actions. The validators work on strings only and are independent of the broadcast
 * path.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;

/**
 * Hands results back to the host app (the local broadcasts WiiAuthService forwards to the bound
 * client: WIIAUTH for ID auth, NIAWIIAUTH for the national auth channel) and holds the small helpers
 * the screens share. The screens report each result twice, to the app and to the server side:
 * reportToApp / report / reportResult go out on WIIAUTH, reportToServer / log on NIAWIIAUTH, so a
 * host listening for NIA results only (an outland document) hears its flow's result too. A result
 * without a text carries an empty message, never null.
 */
public final class ResultReporter {
    private static final String ACTION_AUTH = "cn.obdavio.sdk.android.WIIAUTH";
    private static final String ACTION_NIA_AUTH = "cn.obdavio.sdk.android.NIAWIIAUTH";
    /**
     * Weights for the first 17 digits of an ID number. The weighted sum modulo 11 indexes ID_CHECK
     * to give the expected last character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private ResultReporter() {
    }

    public static final class ViewSize {
        public final int width;
        public final int height;

        ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static IDAuthApplResp getApplResp(Bundle bundle) {
        // Expects the response as JSON text under "idAuthAppResp". A missing key gives null from
        // getString, and Gson turns that into a null result.
        return new Gson().fromJson(bundle.getString("idAuthAppResp"), IDAuthApplResp.class);
    }

    /**
     * Copies the four fields as read, with no validation.
     */
    public static IdInfoEntity toIdInfo(BadgeInfo badge) {
        IdInfoEntity info = new IdInfoEntity();
        info.setFullName(badge.name);
        info.setIdNum(badge.idNum);
        info.setIdStartDate(badge.startDate);
        info.setIdEndDate(badge.endDate);
        return info;
    }

    /** Where and on what the portrait was collected. */
    public static Map<String, String> getCollectionInfo() {
        // Insertion-ordered, so the keys keep this order when iterated or serialized.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("deviceModel", Build.MODEL);
        info.put("deviceBrand", Build.BRAND);
        info.put("osVersion", Build.VERSION.RELEASE);
        // Local time as yyyyMMddHHmmss, taken at the moment of the call.
        info.put("collectTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new java.util.Date()));
        return info;
    }

    /** yyyyMMdd, a real date; "00000000" stands for long-term validity. */
    public static boolean isValidDate(String date) {
        // Null, or anything other than exactly eight digits, fails before parsing.
        if (date == null || !date.matches("\\d{8}")) return false;
        if ("00000000".equals(date)) return true;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects a month of 13 or a day of 32 instead of rolling it into the next
        // month or year.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** An 18-character resident ID number with a valid birth date and check character. */
    public static boolean isValidIdNum(String idNum) {
        if (idNum == null || !idNum.matches("\\d{17}[\\dXx]")) return false;
        // Characters 6 to 13 hold the birth date. It must be a real date, and the long-term marker
        // that isValidDate accepts is refused here.
        if (!isValidDate(idNum.substring(6, 14)) || "00000000".equals(idNum.substring(6, 14))) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNum.charAt(i) - '0') * ID_WEIGHTS[i];
        // A lowercase x is accepted as well. For example, a remainder of 0 requires '1' and a
        // remainder of 2 requires 'X'.
        return Character.toUpperCase(idNum.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }

    public static void reportToApp(String certToken, int code) {
        reportToApp(certToken, code, null);
    }

    public static void reportToApp(String certToken, int code, String msg) {
        send(ACTION_AUTH, certToken, code, msg);
    }

    public static void reportToServer(String certToken, int code) {
        reportToServer(certToken, code, null);
    }

    public static void reportToServer(String certToken, int code, String msg) {
        send(ACTION_NIA_AUTH, certToken, code, msg);
    }

    public static void report(String certToken, int code) {
        report(certToken, code, null);
    }

    public static void report(String certToken, int code, String msg) {
        send(ACTION_AUTH, certToken, code, msg);
    }

    public static void reportResult(String certToken, int code) {
        reportResult(certToken, code, null);
    }

    public static void reportResult(String certToken, int code, String msg) {
        send(ACTION_AUTH, certToken, code, msg);
    }

    public static void log(String requestId, int code) {
        log(requestId, code, null);
    }

    public static void log(String requestId, int code, String msg) {
        Logger.log("result", requestId, code, msg);
        // Also logs the request id, code and message at info level before broadcasting; the
        // request id travels in the certToken slot.
        send(ACTION_NIA_AUTH, requestId, code, msg);
    }

    private static void send(String action, String certToken, int code, String msg) {
        AuthResultContent result = new AuthResultContent();
        result.setCertToken(certToken);
        result.setRetCode(code);
        result.setRetMessage(msg == null ? "" : msg);
        Intent intent = new Intent(action);
        intent.putExtra("authResultContent", result);
        // Uses the shared manager if set, otherwise builds one from the app context; with neither
        // set, the result is silently dropped.
        LocalBroadcastManager manager = AppContext.broadcastManager != null ? AppContext.broadcastManager
                : AppContext.appContext != null ? LocalBroadcastManager.getInstance(AppContext.appContext) : null;
        if (manager != null) manager.sendBroadcast(intent);
    }

    public static ViewSize measure(View view) {
        // An unspecified spec lets the view report its natural size, which works even before
        // layout.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new ViewSize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static void focusView(View view) {
        // The view is made focusable first because requestFocus fails on a view that is not
        // focusable. The system keyboard is then hidden, so focus moves without it opening.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
