/*
 * Builds URL- and Base64-encoded identity values for the logged-in user and the selected tax
 * company, read from the UserInfoManager singleton and the cert role in LocalStorageUtil. All
 * three methods apply the same gates in order: logged in, then cert status, and for the
 * company-based values a selected company. When a gate fails they return null or an empty string
 * instead of throwing. The organization id and the bean's first field are both taken from gszdjxh.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools

import android.text.TextUtils
import cn.com.talvonia.servyouzhuhai.comon.net.security.Base64
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.user.bean.GarnoviaBean
import java.net.URLEncoder

object GarnoviaUtil {
    /**
     * 根据所选企业和证书角色生成 GarnoviaBean，条件不满足时返回 null
     *
     * @return GarnoviaBean
     */
    fun getGarnoviaBean(): GarnoviaBean? {
        var eName: String
        var organizationName = ""
        var nsrsbh = ""
        var garnoviaBean: GarnoviaBean? = null
        var lszrr = ""
        var sfzjhm = ""
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            if (UserInfoManager.getInstance().onGetCertStatus()) {
                if (UserInfoManager.getInstance().onGetSelectedCompany() != null) {
                    val taxCompanyBean = UserInfoManager.getInstance().onGetSelectedCompany()
                    if (taxCompanyBean != null) {
                        eName = UserInfoManager.getInstance().getName()
                        // URL encoding first turns non-ASCII characters into %XX escapes, so
                        // Base64 then wraps plain ASCII text.
                        eName = Base64.encode(URLEncoder.encode(eName, "utf-8"))
                        organizationName = URLEncoder.encode(taxCompanyBean.nsrmc, "utf-8")
                        // TextUtils.isEmpty treats both null and "" as empty, so gsnsrsbh is used
                        // whenever shxydm is missing or blank.
                        nsrsbh = if (!TextUtils.isEmpty(taxCompanyBean.shxydm)) {
                            taxCompanyBean.shxydm
                        } else {
                            taxCompanyBean.gsnsrsbh
                        }
                        val certRole = LocalStorageUtil.getCertRole()
                        // Even with a selected company, the bean stays null unless a cert role
                        // with a name is stored.
                        if (certRole != null&&certRole.xm!=null) {
                            // The name is URL-encoded twice, and the outer call uses the
                            // single-argument overload with the platform default charset; a space
                            // becomes "+" and then "%2B".
                            lszrr = URLEncoder.encode(URLEncoder.encode(certRole.xm, "utf-8"))
                            sfzjhm = certRole.zjhm
                            // sfzjhm and nsrsbh are passed as stored, while the name fields are
                            // encoded.
                            garnoviaBean = GarnoviaBean(taxCompanyBean.gszdjxh, eName, organizationName, nsrsbh, lszrr, sfzjhm)
                        }
                    }
                }
            }
        }
        return garnoviaBean
    }

    fun getOrganizationId(): String {
        var organizationId = ""
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            if (UserInfoManager.getInstance().onGetCertStatus()) {
                if (UserInfoManager.getInstance().onGetSelectedCompany() != null) {
                    val taxCompanyBean = UserInfoManager.getInstance().onGetSelectedCompany()
                    if (taxCompanyBean != null) {
                        // Falls back to "" when any gate fails, so callers must check for an empty
                        // result rather than null.
                        organizationId = taxCompanyBean.gszdjxh
                    }
                }
            }
        }
        return organizationId
    }

    /**
     * This uses the same encoding as eName in getGarnoviaBean, and returns "" when not logged in or
     * without a cert.
     */
    fun getIndividualIdBase64(): String {
        var eName = ""
        if (UserInfoManager.getInstance().onGetLoginStatus()) {
            if (UserInfoManager.getInstance().onGetCertStatus()) {
                eName = UserInfoManager.getInstance().getName()
                eName = Base64.encode(URLEncoder.encode(eName, "utf-8"))

            }
        }
        return eName
    }
}
