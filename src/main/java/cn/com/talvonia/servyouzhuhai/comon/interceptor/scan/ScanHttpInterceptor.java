/*
 * Decides whether a scanned text is a link to one of five fixed tax or invoice sites, and if so
 * opens it inside the app. A caller first asks fit with the raw scan result. Only when that
 * returns true is doAction expected to run with the same text. doAction may swap the main tax host
 * for ConstantValue.BUREAU_NET_ADDRESS, depending on a cached online config entry. It then logs an
 * analytics event and starts TaxWebActivity with the final URL.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.interceptor.define.IScanInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.StringUtil;
import com.talvonia.configlibrary.OnlineConfigUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanHttpInterceptor implements IScanInterceptor {

    private static String HTTP = "http://";
    private static String HTTPS = "https://";

    private final String URL_CHINA_TAX_ANOTHER = "http://etaxapp.guangdong.chinatax.gov.cn";
    private final String URL_CHINA_TAX = "https://etax.guangdong.chinatax.gov.cn";
    private final String URL_INVOICE1 = "https://invoice.etax-gd.gov.cn";
    private final String URL_INVOICE2 = "https://etaxdzwlfp.guangdong.chinatax.gov";
    private final String URL_INVOICE2_TEST = "https://etaxdzwlfptest.guangdong.chinatax.gov.xn";

    @Override
    public boolean fit(String scanResult) {

        try {
            // A null scanResult throws here, and the catch below turns that into false.
            if (scanResult.startsWith(HTTP) || scanResult.startsWith(HTTPS)) {
                String mainUrl = UrlUtil.getUrlAdress(scanResult);
                if (isAddress(mainUrl, URL_CHINA_TAX_ANOTHER)
                        || isAddress(mainUrl, URL_CHINA_TAX)
                        || isAddress(mainUrl, URL_INVOICE1)
                        || isAddress(mainUrl, URL_INVOICE2)
                        || isAddress(mainUrl, URL_INVOICE2_TEST)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 扫码地址的协议与主机是否即为该地址（可带端口）
     */
    private static boolean isAddress(String mainUrl, String address) {
        return mainUrl.equals(address) || mainUrl.startsWith(address + ":");
    }

    @Override
    public void doAction(Context context, String scanResult) {
        //广东网厅切换老域名
        if (scanResult.contains(URL_CHINA_TAX)) {
            String onlineParam = OnlineConfigUtils.Companion.getOnlineConfigCache();
            // Rewriting is on by default. A missing or unparsable config, or no matching entry,
            // keeps it on. Only an entry with key "replaceWithOldHost" and value "false" turns it
            // off, and no later entry turns it back on.
            boolean replaceWithOldHost = true;
            try {
                JSONArray array = new JSONArray(onlineParam);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here; the catch keeps whatever was decided from
                    // the earlier entries.
                    JSONObject object = (JSONObject) array.get(i);
                    if (StringUtil.equals(object.optString("onlineParamKey"), "replaceWithOldHost")
                            && StringUtil.equals(object.optString("onlineParamValue"), "false")) {
                        replaceWithOldHost = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (replaceWithOldHost) {
                scanResult = scanResult.replace(URL_CHINA_TAX, ConstantValue.BUREAU_NET_ADDRESS);
            }
        }

        // If the analytics call throws, the activity is not started, because both share this try.
        try {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", scanResult);
            MobclickAgent.onEvent(BaseApplication.app, "guangdong_scan_open_web", paramsMap);

            Bundle bundle = new Bundle();
            bundle.putString("url", scanResult);
            // The web page is asked to take its title automatically rather than from the caller.
            bundle.putBoolean("isAutoFillTitle", true);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, TaxWebActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
