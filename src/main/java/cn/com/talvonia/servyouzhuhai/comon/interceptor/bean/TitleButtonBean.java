/*
 * Serializable holder of one title-bar button's text and target address, read only through its two
 * getters.
 */
package cn.com.talvonia.servyouzhuhai.comon.interceptor.bean;

import java.io.Serializable;

/**
 * A title-bar button of a web page: its text and the URL it opens.
 */
public class TitleButtonBean implements Serializable {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
