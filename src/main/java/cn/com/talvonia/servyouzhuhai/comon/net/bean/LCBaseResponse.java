package cn.com.talvonia.servyouzhuhai.comon.net.bean;

/**
 * Reply with no body beyond success and message.
 */
public class LCBaseResponse extends NetCertBase {
}
