package cn.com.talvonia.servyouzhuhai.comon.operations;

import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareContentBean;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareRequestBean;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;

/**
 * Keeps VAT declaration settings in local preferences: a raw JSON data string, a tag, a timestamp
 * and five content entries such as the teaching video and web page links. Each content getter
 * first reads the entry saved under its own preference key, and when that is empty it searches the
 * item list of the stored data JSON for a fixed key. Setting an entry to null stores an empty
 * string, which brings back the fallback to the data list. Parse and lookup failures are swallowed
 * and show up as null.
 */
public class PreferencesVATDeclare {

    /**
     * Holds the raw JSON string that getData parses and that the content getters search when no
     * entry is stored separately.
     */
    private static final String KEY_VAT_DECLARE_DATA = "KEY_VAT_DECLARE_DATA";

    private static final String KEY_VAT_DECLARE_TAG = "KEY_VAT_DECLARE_TAG";

    private static final String KEY_VAT_DECLARE_TIMESTAMP = "KEY_VAT_DECLARE_TIMESTAMP";

    private static final String KEY_VAT_DECLARE_VIDEO_LINK = "KEY_VAT_DECLARE_VIDEO_LINK";

    private static final String KEY_VAT_DECLARE_WEBVIEW = "KEY_VAT_DECLARE_WEBVIEW";

    private static final String KEY_VAT_TAX_CONSULTANT = "KEY_VAT_TAX_CONSULTANT";

    private static final String KEY_VAT_TAX_AUTHMANAGE = "KEY_VAT_TAX_AUTHMANAGE";

    private static final String KEY_VAT_TAX_BINDCOMPANY = "KEY_VAT_TAX_BINDCOMPANY";

    /**
     * 设置本地存储data数据
     *
     * @param value 存储数据
     */
    public static void setData(String value) {
        // Stored as given without checking that it parses; a malformed value only shows later as
        // null from getData and from the content getters.
        PreferencesUtil.putString(KEY_VAT_DECLARE_DATA, value);
    }

    /**
     * 获取本地data数据
     */
    public static VATDeclareRequestBean getData() {
        // A parse exception gives null instead of propagating, so callers see null both for
        // missing data and for data that does not parse.
        try {
            return JsonUtil.getClazzByGson(
                    PreferencesUtil.getString(KEY_VAT_DECLARE_DATA),
                    VATDeclareRequestBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置本地标签
     *
     * @param value 标签
     */
    public static void setTag(String value) {
        PreferencesUtil.putString(KEY_VAT_DECLARE_TAG, value);
    }

    /**
     * 获取本地标签
     */
    public static String getTag() {
        // "0" is returned until setTag has stored a value.
        return PreferencesUtil.getString(KEY_VAT_DECLARE_TAG, "0");
    }

    /**
     * 设置存储时间戳
     *
     * @param value 时间戳
     */
    public static void setTimestamp(String value) {
        PreferencesUtil.putString(KEY_VAT_DECLARE_TIMESTAMP, value);
    }

    /**
     * 获取存储时间戳
     */
    public static String getTimestamp() {
        // "0" is returned until setTimestamp has stored a value.
        return PreferencesUtil.getString(KEY_VAT_DECLARE_TIMESTAMP, "0");
    }

    /**
     * 设置视频链接
     *
     * @param bean 视频链接对象
     */
    public static void setVideoLink(VATDeclareContentBean bean) {
        setVATDeclareContentBean(KEY_VAT_DECLARE_VIDEO_LINK, bean);
    }

    /**
     * 获取视频链接，根据 DeclarationTeachingVideo 关键字获取
     */
    public static VATDeclareContentBean getVideoLink() {
        // A link saved through setVideoLink takes precedence over the DeclarationTeachingVideo
        // item in the data list.
        return getVATDeclareContentBean(KEY_VAT_DECLARE_VIDEO_LINK, "DeclarationTeachingVideo");
    }

    /**
     * 设置网页链接
     *
     * @param bean 网页链接对象
     */
    public static void setWebview(VATDeclareContentBean bean) {
        setVATDeclareContentBean(KEY_VAT_DECLARE_WEBVIEW, bean);
    }

    /**
     * 获取网页链接，根据 SmallTaxpayerDeclarationURL 关键字获取
     */
    public static VATDeclareContentBean getWebview() {
        return getVATDeclareContentBean(KEY_VAT_DECLARE_WEBVIEW, "SmallTaxpayerDeclarationURL");
    }

    /**
     * 设置财税顾问
     */
    public static void setTaxConsultant(VATDeclareContentBean bean) {
        setVATDeclareContentBean(KEY_VAT_TAX_CONSULTANT, bean);
    }

    /**
     * 获取财税顾问
     */
    public static VATDeclareContentBean getTaxConsultant() {
        return getVATDeclareContentBean(KEY_VAT_TAX_CONSULTANT, "TaxConsultantURL");
    }

    /**
     * 设置财税顾问登录授权管理
     */
    public static void setTaxAuthManage(VATDeclareContentBean bean) {
        setVATDeclareContentBean(KEY_VAT_TAX_AUTHMANAGE, bean);
    }

    /**
     * 获取财税顾问登录授权管理
     */
    public static VATDeclareContentBean getTaxAuthManage() {
        return getVATDeclareContentBean(KEY_VAT_TAX_AUTHMANAGE, "TaxSqglButton");
    }

    /**
     * 设置财税顾问绑定企业
     */
    public static void setTaxBindCompany(VATDeclareContentBean bean) {
        setVATDeclareContentBean(KEY_VAT_TAX_BINDCOMPANY, bean);
    }

    /**
     * 获取财税顾问绑定企业
     */
    public static VATDeclareContentBean getTaxBindCompany() {
        return getVATDeclareContentBean(KEY_VAT_TAX_BINDCOMPANY, "TaxQybdButton");
    }

    /**
     * 设置本地存储对象内容
     *
     * @param key  关键字
     * @param bean 存储对象
     */
    private static void setVATDeclareContentBean(String key, VATDeclareContentBean bean) {
        try {
            // A null bean is written as an empty string, not removed, which the getter treats as
            // not set; if serialization throws, putString is skipped and the previous value stays.
            PreferencesUtil.putString(key, (bean != null) ? JsonUtil.getJsonStringByGson(bean) : "");
        } catch (Exception e) {
        }
    }

    /**
     * 取单独设置的对象内容，没有时从本地data数据中按关键字获取
     *
     * @param storedKey 单独设置时的存储关键字
     * @param key       data数据中的关键字
     * @return 本地对象
     */
    private static VATDeclareContentBean getVATDeclareContentBean(String storedKey, String key) {
        try {
            // A non-empty stored entry is parsed and returned directly; only an empty or missing
            // one falls through to the data list.
            String stored = PreferencesUtil.getString(storedKey, "");
            if (stored != null && !stored.isEmpty()) {
                return JsonUtil.getClazzByGson(stored, VATDeclareContentBean.class);
            }
            // With no stored data getData returns null, and the call on it throws; that exception,
            // like a null list or a null item, is caught and the lookup returns null. The first
            // item whose key matches wins.
            for (VATDeclareContentBean itemBean : getData().getDataList()) {
                if (key.equals(itemBean.getKey()))
                    return itemBean;
            }
        } catch (Exception e) {
        }
        // Reached when no item matches or when any step above threw.
        return null;
    }
}
