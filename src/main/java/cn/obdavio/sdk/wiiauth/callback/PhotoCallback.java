package cn.obdavio.sdk.wiiauth.callback;

/**
 * 从拍照获取到图片后的回调
 */
public interface PhotoCallback {

    /**
     * 图片获取失败
     */
    void onFailed(int errcode);

    /**
     * 返回拍照得到的数据
     */
    void onPhotoTaken(byte[] bytes, String filename);
}
