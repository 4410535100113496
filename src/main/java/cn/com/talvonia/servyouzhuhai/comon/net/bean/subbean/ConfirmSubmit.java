/*
 * Four public strings, result among them. Each is null until it is set.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean;

import java.io.Serializable;

/**
 * The confirmed real-name result of the current user.
 */
public class ConfirmSubmit implements Serializable {
    public String result;
    public String xm;
    public String zjhm;
    public String smxxid;
}
