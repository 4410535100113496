/*
 * Holds the person's fields as public members, which TaxAccountBean fills from JSON with Gson by
 * member name. A renamed member is therefore no longer filled from its key. The IRole getters map
 * straight onto these members.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

import java.io.Serializable;

/**
 * The personal (natural person) role: the "yhxx" user block of the login replies.
 */
public class PersonRole implements IRole, Serializable {
    public String yhid;

    public String yhm;

    public String xm;

    public String zjhm;

    public String zjlxDm;

    public String sjhm;

    public String smxxid;

    /**
     * No getter of the role reads this member.
     */
    public String sjly;

    /** 联系地址、电子邮箱（个人基本信息） */
    public String lxdz;

    public String dzyx;

    @Override
    public String getId() {
        return yhid;
    }

    @Override
    public String getName() {
        return xm;
    }

    @Override
    public String getCardIdNumber() {
        return zjhm;
    }

    @Override
    public String getCardType() {
        return zjlxDm;
    }

    @Override
    public String getUsername() {
        return yhm;
    }

    @Override
    public String getSmxxid() {
        return smxxid;
    }

    @Override
    public String getMobile() {
        return sjhm;
    }

    @Override
    public int getRoleType() {
        // Always 2, matching the PersonRole branch TaxAccountBean takes for any roleType other
        // than 1.
        return 2;
    }
}
