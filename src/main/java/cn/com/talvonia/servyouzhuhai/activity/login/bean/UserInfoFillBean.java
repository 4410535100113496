package cn.com.talvonia.servyouzhuhai.activity.login.bean;

/**
 * sfxyh: 1 when the user's information is incomplete and must be filled in.
 */
public class UserInfoFillBean {
    public int sfxyh;
}
