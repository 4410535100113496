package cn.lansatec.libproject.live;

/**
 * Stand-in for the LansaTec liveness engine: told when a step of the run (1 ready, 2 left, 4 right,
 * 8 blink, 16 mouth) is done.
 */
public interface LiveActionCallback {
    void onActionFinished(int actionType);
}
