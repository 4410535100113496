package cn.obdavio.sdk.wiiauth.widget.anim;

/**
 * Told when an SDK animation has ended.
 */
public interface AnimationEndCallback {
    void onEnd();
}
