package cn.lansatec.libproject.live;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;

/**
 * Stand-in for the LansaTec liveness engine's driver fragment: it runs the steps of a liveness run
 * (ready, then the config's actions, then the anti-hack check) through the UI hooks a subclass
 * overrides, counts each step's time down and ends the run on the config's callback. The camera
 * and the face detector are devices: their reports come in through {@link #onFaceTips},
 * {@link #onActionPassed}, {@link #onHackChecked} and {@link #onDetectFail}; it detects nothing.
 */
public abstract class CwBaseLiveFragment extends Fragment {
    public static final int STATUS_SUCCESS = 618;
    public static final int CODE_TIMEOUT = 703;
    /** Preview size of the stand-in camera. */
    private static final Size PREVIEW_SIZE = new Size(640, 480);

    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchHandleMessage(msg);
            return true;
        }
    });
    protected CwLiveConfig mConfig;
    protected CwCameraView cwCameraView;
    protected boolean isInterruptedLive;
    protected boolean isSetResult;
    protected boolean isStartActivity;

    private LiveActionCallback liveActionCallback;
    private final List<Integer> steps = new ArrayList<>();
    private int stepIndex;
    private int remaining;
    private int failCount;
    private byte[] bestFace;
    private boolean started;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            updateProgressBar(--remaining);
            if (remaining <= 0) {
                onDetectFail(CODE_TIMEOUT);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mConfig = Builder.getCwLiveConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            Point screen = new Point(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            adjustPreviewView(PREVIEW_SIZE, screen, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
            startPreviewAnim();
            restartActionDetect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(countdown);
        stopTipsVoice();
    }

    public void setCwLiveCallback(LiveActionCallback callback) {
        liveActionCallback = callback;
    }

    public int getCurrentAction() {
        return steps.isEmpty() ? 0 : steps.get(stepIndex);
    }

    /** Starts the run again at the ready step, with the actions in the config's order (shuffled when it says so). */
    public void restartActionDetect() {
        steps.clear();
        steps.add(1);
        List<Integer> actions = new ArrayList<>(mConfig.getActionList() == null ? new ArrayList<Integer>() : mConfig.getActionList());
        if (mConfig.isRandomAction()) {
            Collections.shuffle(actions);
        }
        steps.addAll(actions.subList(0, Math.min(mConfig.getActionCount(), actions.size())));
        bestFace = null;
        dismissProgress(View.VISIBLE);
        startStep(0);
    }

    private void startStep(int index) {
        stepIndex = index;
        int action = steps.get(index);
        updateStepView(action);
        startTipsVoice(action);
        remaining = action == 1 ? mConfig.getPrepareStageTimeout() : mConfig.getActionStageTimeout();
        setMaxProgress(remaining);
        updateProgressBar(remaining);
        handler.removeCallbacks(countdown);
        handler.postDelayed(countdown, 1000);
    }

    /** Face detector: the position or quality tip of the current frame. */
    public void onFaceTips(int tipsType) {
        if (!isInterruptedLive && !isSetResult) {
            updateTipsView(tipsType, 0);
        }
    }

    /** Face detector: the current step was done, in this camera frame (JPEG). */
    public void onActionPassed(byte[] frame) {
        if (isInterruptedLive || isSetResult || steps.isEmpty()) {
            return;
        }
        handler.removeCallbacks(countdown);
        bestFace = frame;
        if (liveActionCallback != null) {
            liveActionCallback.onActionFinished(getCurrentAction());
        }
        startTipsVoice(6);
        if (stepIndex + 1 < steps.size()) {
            startStep(stepIndex + 1);
        } else {
            dismissProgress(View.INVISIBLE);
            showHackDialog();
        }
    }

    /** Face detector: the anti-hack check of the run's frames passed, with its parameters. */
    public void onHackChecked(String hackParams) {
        if (isInterruptedLive || isSetResult || bestFace == null) {
            return;
        }
        dismissHackDialog();
        isSetResult = true;
        isStartActivity = true;
        start2ResultPage(STATUS_SUCCESS);
        FrontDetectCallback callback = mConfig.getFrontDetectCallback();
        if (callback != null) {
            callback.onLivenessSuccess(new LiveInfo(bestFace, hackParams));
        }
    }

    /** Face detector (or the step's countdown): the run failed with this code. */
    public void onDetectFail(int code) {
        if (isInterruptedLive || isSetResult) {
            return;
        }
        handler.removeCallbacks(countdown);
        isInterruptedLive = true;
        stopTipsVoice();
        if (dispatchFail(code, ++failCount)) {
            isSetResult = true;
            isStartActivity = true;
            start2ResultPage(code);
            FrontDetectCallback callback = mConfig.getFrontDetectCallback();
            if (callback != null) {
                callback.onLivenessFail(code);
            }
        }
    }

    public void finishActivity() {
        isInterruptedLive = true;
        handler.removeCallbacks(countdown);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Back from the host screen: the run stops and the screen closes. */
    public void onBackPressed() {
        stopTipsVoice();
        finishActivity();
    }

    /** Whether the run ends on this failure (true) or the subclass took it over (false). */
    public boolean dispatchFail(int errorcode, int total) {
        return true;
    }

    public void setMaxProgress(int progress) {
    }

    public void updateStepView(int actionType) {
    }

    public void updateTipsView(int tipsType, int faceHash) {
    }

    public void updateProgressBar(int pro) {
    }

    public void dismissHackDialog() {
    }

    public void showHackDialog() {
    }

    public void start2ResultPage(int status) {
    }

    public void startPreviewAnim() {
    }

    public void startTipsVoice(int type) {
    }

    public void stopTipsVoice() {
    }

    public void adjustPreviewView(Size size, Point point, int prevOrientation) {
    }

    public void dismissProgress(int visibility) {
    }

    public void dispatchHandleMessage(Message msg) {
    }
}
