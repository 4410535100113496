/*
 * Wraps one shxydm string. The only constructor takes that value, so an instance built in code
 * always has it set.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean;

import java.io.Serializable;

/**
 * The company chosen at login, kept to preselect it next time.
 */
public class SelectCompanyBean implements Serializable {
    public String shxydm;

    public SelectCompanyBean(String shxydm) {
        this.shxydm = shxydm;
    }
}
