/*
 * Holds one photo's file path; equality is by instance, not by path.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean;

/**
 * 一张待提交的图片：本地文件路径。
 */
public class PhotoBean {

    public final String path;

    public PhotoBean(String path) {
        this.path = path;
    }
}
