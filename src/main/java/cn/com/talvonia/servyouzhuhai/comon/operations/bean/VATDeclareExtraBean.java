/*
 * A read-only holder for the display and access options of one entry, reached through
 * VATDeclareContentBean.getExtraInfo; no field is initialised here, so each getter returns null
 * when the data leaves it out.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations.bean;

import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.TitleButtonBean;

import java.io.Serializable;
import java.util.List;

/**
 * How a configured web entry opens: title, title buttons, video flag, login needs and the URL parser type.
 */
public class VATDeclareExtraBean implements Serializable {
    private String title;
    /**
     * Buttons for the title bar of the opened page, or null when none are configured.
     */
    private List<TitleButtonBean> titleButton;
    /**
     * The flags here are kept as text rather than booleans, so readers compare the string values
     * themselves.
     */
    private String containVideo;
    private String needLogin;
    private String userState;
    private String parserType;

    public String getTitle() {
        return title;
    }

    public List<TitleButtonBean> getTitleButton() {
        return titleButton;
    }

    public String getContainVideo() {
        return containVideo;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public String getUserState() {
        return userState;
    }

    public String getParserType() {
        return parserType;
    }
}
