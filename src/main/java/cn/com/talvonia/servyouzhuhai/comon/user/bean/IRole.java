/*
 * Gives both kinds of logged-in role one set of getters, so code can read them without knowing the
 * kind; getRoleType tells the kind.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

/**
 * A logged-in role: 1 = company account (NRSRole), 2 = person (PersonRole).
 */
public interface IRole {

    String getId();

    String getName();

    String getCardIdNumber();

    String getCardType();

    String getUsername();

    String getSmxxid();

    String getMobile();

    int getRoleType();
}
