package cn.lansatec.libproject.callback;

import cn.lansatec.libproject.entity.LiveInfo;

/**
 * Stand-in for the LansaTec liveness engine: the end of a liveness run.
 */
public interface FrontDetectCallback {
    void onLivenessSuccess(LiveInfo info);

    void onLivenessFail(int errorCode);

    void onLivenessCancel(int errorCode);
}
