/*
 * Taxpayer role: name, id and username come from nsrmc, shxydm and yhm, while card, real-name and
 * mobile fields are always null.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

import java.io.Serializable;

/**
 * 纳税人信息
 */
public class NRSRole implements IRole, Serializable {
    /**
     * 管辖税务机关代码
     */
    public String gszdjxh;

    /**
     * 社会信用代码
     */
    public String shxydm;

    /**
     * 纳税人识别号
     */
    public String nsrsbh;

    /**
     * 纳税人名称
     */
    public String nsrmc;
    /**
     * 登录用户名
     */
    public String yhm;

    public String qybdid;


    @Override
    public String getName() {
        return nsrmc;
    }

    @Override
    public String getId() {
        return shxydm;
    }

    @Override
    public String getUsername() {
        return yhm;
    }

    @Override
    public String getCardIdNumber() {
        // A null card number means UserInfoManager treats this role as lacking real-name
        // certification.
        return null;
    }

    @Override
    public String getCardType() {
        return null;
    }

    @Override
    public String getSmxxid() {
        return null;
    }

    @Override
    public String getMobile() {
        return null;
    }

    @Override
    public int getRoleType() {
        // Fixed at 1, so UserInfoManager.onSaveCertStatus never writes to this role, since it only
        // accepts type 2.
        return 1;
    }
}
