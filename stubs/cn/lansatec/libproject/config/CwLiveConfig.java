package cn.lansatec.libproject.config;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.ui.CwLiveUiConfig;

/**
 * Stand-in for the LansaTec liveness engine: the run's settings (chainable) and the start of its
 * screen with them.
 */
public class CwLiveConfig {
    private int facing;
    private int hackMode;
    private List<Integer> actionList;
    private int actionCount;
    private boolean randomAction;
    private int prepareStageTimeout;
    private int actionStageTimeout;
    private boolean playSound;
    private boolean showSuccessResultPage;
    private boolean showFailResultPage;
    private boolean showReadyPage;
    private boolean returnActionPic;
    private String saveLogoPath;
    private String bottomTipsString;
    private boolean checkRoot;
    private boolean checkEmulator;
    private FrontDetectCallback frontDetectCallback;
    private String licence;
    private boolean liveByFlashColors;
    private boolean errorDialog;
    private final CwLiveUiConfig cwBaseUiConfig = new CwLiveUiConfig();

    public CwLiveConfig facing(int facing) {
        this.facing = facing;
        return this;
    }

    public CwLiveConfig hackMode(int hackMode) {
        this.hackMode = hackMode;
        return this;
    }

    public CwLiveConfig actionList(List<Integer> actionList) {
        this.actionList = actionList;
        return this;
    }

    public CwLiveConfig actionCount(int actionCount) {
        this.actionCount = actionCount;
        return this;
    }

    public CwLiveConfig randomAction(boolean randomAction) {
        this.randomAction = randomAction;
        return this;
    }

    public CwLiveConfig prepareStageTimeout(int seconds) {
        this.prepareStageTimeout = seconds;
        return this;
    }

    public CwLiveConfig actionStageTimeout(int seconds) {
        this.actionStageTimeout = seconds;
        return this;
    }

    public CwLiveConfig playSound(boolean playSound) {
        this.playSound = playSound;
        return this;
    }

    public CwLiveConfig showSuccessResultPage(boolean show) {
        this.showSuccessResultPage = show;
        return this;
    }

    public CwLiveConfig showFailResultPage(boolean show) {
        this.showFailResultPage = show;
        return this;
    }

    public CwLiveConfig showReadyPage(boolean show) {
        this.showReadyPage = show;
        return this;
    }

    public CwLiveConfig returnActionPic(boolean returnActionPic) {
        this.returnActionPic = returnActionPic;
        return this;
    }

    public CwLiveConfig saveLogoPath(String path) {
        this.saveLogoPath = path;
        return this;
    }

    public CwLiveConfig bottomTipsString(String tips) {
        this.bottomTipsString = tips;
        return this;
    }

    public CwLiveConfig checkRuntimeEnvironment(boolean checkRoot, boolean checkEmulator) {
        this.checkRoot = checkRoot;
        this.checkEmulator = checkEmulator;
        return this;
    }

    public CwLiveConfig frontDetectCallback(FrontDetectCallback callback) {
        this.frontDetectCallback = callback;
        return this;
    }

    public CwLiveConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    public FrontDetectCallback getFrontDetectCallback() {
        return frontDetectCallback;
    }

    public int getFacing() {
        return facing;
    }

    public List<Integer> getActionList() {
        return actionList;
    }

    public int getActionCount() {
        return actionCount;
    }

    public boolean isRandomAction() {
        return randomAction;
    }

    public int getPrepareStageTimeout() {
        return prepareStageTimeout;
    }

    public int getActionStageTimeout() {
        return actionStageTimeout;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public boolean isShowSuccessResultPage() {
        return showSuccessResultPage;
    }

    public boolean isShowFailResultPage() {
        return showFailResultPage;
    }

    /** Whether the run checks for spoofing (any hack mode but 0). */
    public boolean isFrontHack() {
        return hackMode != 0;
    }

    public boolean isLiveByFlashColors() {
        return liveByFlashColors;
    }

    public boolean isErrorDialog() {
        return errorDialog;
    }

    public Object getCwBaseUiConfig() {
        return cwBaseUiConfig;
    }

    public String getLicence() {
        return licence;
    }

    /** Starts the liveness screen with this configuration (the screen checks the licence). */
    public void startActivty(Activity activity, Class<? extends Activity> screen) {
        Builder.setCwLiveConfig(this);
        activity.startActivity(new Intent(activity, screen));
    }
}
