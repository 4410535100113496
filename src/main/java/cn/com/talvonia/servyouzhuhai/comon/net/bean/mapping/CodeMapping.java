/*
 * Maps authorization status codes and taxpayer identity codes to their Chinese descriptions, and
 * back again, using pairs of parallel arrays. Entry i of a code array goes with entry i of its
 * value array. Each lookup scans linearly, returns the partner of the first equal entry, and
 * returns an empty string, never null, when there is no match. getPermissionsType is separate: it
 * maps an identity description to one of two permission labels.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.mapping;

import com.app.baseframework.util.StringUtil;

/**
 * 网厅接口返回的状态码和描述映射
 */
public class CodeMapping {

    public static final String STATUS_VALUE_NEGATIVE_2 = "金三征管";
    public static final String STATUS_CODE_NEGATIVE_2 = "-2";
    public static final String STATUS_VALUE_NEGATIVE_1 = "前台绑定";
    public static final String STATUS_CODE_NEGATIVE_1 = "-1";
    public static final String STATUS_VALUE_0 = "保存";
    public static final String STATUS_CODE_0 = "0";
    public static final String STATUS_VALUE_1 = "提交";
    public static final String STATUS_CODE_1 = "1";
    public static final String STATUS_VALUE_2 = "申请通过";
    public static final String STATUS_CODE_2 = "2";
    public static final String STATUS_VALUE_3 = "申请不通过";
    public static final String STATUS_CODE_3 = "3";
    public static final String STATUS_VALUE_4 = "解除授权";
    public static final String STATUS_CODE_4 = "4";
    public static final String STATUS_VALUE_5 = "撤销";
    public static final String STATUS_CODE_5 = "5";

    /**
     * This array's order must match status_value exactly. Inserting a code without its description
     * at the same index shifts every later mapping.
     */
    private static final String[] status_code = new String[]{STATUS_CODE_NEGATIVE_2, STATUS_CODE_NEGATIVE_1,
            STATUS_CODE_0, STATUS_CODE_1, STATUS_CODE_2, STATUS_CODE_3, STATUS_CODE_4, STATUS_CODE_5};

    private static final String[] status_value = new String[]{STATUS_VALUE_NEGATIVE_2, STATUS_VALUE_NEGATIVE_1,
            STATUS_VALUE_0, STATUS_VALUE_1, STATUS_VALUE_2, STATUS_VALUE_3, STATUS_VALUE_4, STATUS_VALUE_5};

    public static final String IDENTITY_VALUE_01 = "法人";
    public static final String IDENTITY_CODE_01 = "01";
    public static final String IDENTITY_VALUE_02 = "财务负责人";
    public static final String IDENTITY_CODE_02 = "02";
    public static final String IDENTITY_VALUE_03 = "办税员";
    public static final String IDENTITY_CODE_03 = "03";
    public static final String IDENTITY_VALUE_04 = "涉税服务组织员工";
    public static final String IDENTITY_CODE_04 = "04";
    public static final String IDENTITY_VALUE_05 = "普通管理员";
    public static final String IDENTITY_CODE_05 = "05";
    public static final String IDENTITY_VALUE_06 = "企业";
    public static final String IDENTITY_CODE_06 = "06";

    /**
     * Index-aligned with identity_value, in the same way as the status arrays.
     */
    private static final String[] identity_code = new String[]{IDENTITY_CODE_01, IDENTITY_CODE_02, IDENTITY_CODE_03,
            IDENTITY_CODE_04, IDENTITY_CODE_05, IDENTITY_CODE_06};

    private static final String[] identity_value = new String[]{IDENTITY_VALUE_01, IDENTITY_VALUE_02, IDENTITY_VALUE_03,
            IDENTITY_VALUE_04, IDENTITY_VALUE_05, IDENTITY_VALUE_06};

    /**
     * The 03 and 05 in these names mirror the identity codes, but getPermissionsType matches on
     * descriptions, not on codes.
     */
    public static final String PERMISSIONS_TYPE_03 = "办税权限";
    public static final String PERMISSIONS_TYPE_05 = "管理权限";

    /**
     * Example: "提交" is found at index 3 of status_value, so this returns status_code[3], which is
     * "1". Matching is exact, so surrounding spaces give "".
     */
    public static String getStatusCode(String value) {//根据状态描述获取状态码
        if (StringUtil.isNotEmpty(value)) {
            for (int i = 0; i < status_value.length; i++) {
                if (value.equals(status_value[i])) {
                    return status_code[i];
                }
            }
        }
        return "";
    }

    /**
     * Example: "-1" sits at index 1, so this returns "前台绑定". A numeric code like "01" does not
     * match "1".
     */
    public static String getStatusValue(String code) {//根据状态码获取状态描述
        if (StringUtil.isNotEmpty(code)) {
            for (int i = 0; i < status_code.length; i++) {
                if (code.equals(status_code[i])) {
                    return status_value[i];
                }
            }
        }
        return "";
    }

    /**
     * Example: "办税员" is at index 2, so this returns "03".
     */
    public static String getIdentityCode(String value) {//根据纳税人身份描述获取身份码
        if (StringUtil.isNotEmpty(value)) {
            for (int i = 0; i < identity_value.length; i++) {
                if (value.equals(identity_value[i])) {
                    return identity_code[i];
                }
            }
        }
        return "";
    }

    /**
     * Example: "06" returns "企业". "6" returns "" because the comparison is on strings.
     */
    public static String getIdentityValue(String code) {//根据纳税人身份码获取身份描述
        if (StringUtil.isNotEmpty(code)) {
            for (int i = 0; i < identity_code.length; i++) {
                if (code.equals(identity_code[i])) {
                    return identity_value[i];
                }
            }
        }
        return "";
    }

    /**
     * 办税员 maps to 办税权限. 法人, 财务负责人 and 普通管理员 map to 管理权限. 涉税服务组织员工, 企业 and any other text map to
     * "".
     */
    public static String getPermissionsType(String value) {//根据纳税人身份描述获取权限类型
        if (StringUtil.isNotEmpty(value)) {
            if (value.equals(CodeMapping.IDENTITY_VALUE_03)) {
                return CodeMapping.PERMISSIONS_TYPE_03;
            } else if (value.equals(CodeMapping.IDENTITY_VALUE_05)
                    || value.equals(CodeMapping.IDENTITY_VALUE_01)
                    || value.equals(CodeMapping.IDENTITY_VALUE_02)) {
                return CodeMapping.PERMISSIONS_TYPE_05;
            }
        }
        return "";
    }

}
