/*
 * Drives the on-screen side of a face liveness check: a camera preview under a round mask,
 * per-action text and animation prompts, a countdown, voice cues and a failure dialog, while the
 * base fragment runs the detection and calls these overrides. initView wires every view once from
 * onCreateView, so each override that touches roundMaskView, tipsTextSwitcher or timeoutTextView
 * expects that to have happened. Delayed work shares the base class's handler: an optional color
 * flash set up in onAttach, a 500 ms "detecting" loop started by showHackDialog and stopped by
 * dismissHackDialog, and failure dialogs posted by dispatchFail and shown in
 * dispatchHandleMessage. Restarting from the dialog resets the per-attempt flags around
 * restartActionDetect.
 */
package cn.lansatec.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.lansatec.DialogClickListener;
import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveResultActivity;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.libproject.live.LiveActionCallback;
import cn.lansatec.libproject.view.RoundMaskView;
import cn.lansatec.util.VoiceUtil;
import cn.lansatec.LiveTimeOutDialog;
import cn.obdavio.sdk.wiiauth.R;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Locale;

/**
 * 业务UI界面
 *
 */
@NBSInstrumented
public class CwLiveFragment extends CwBaseLiveFragment {
    /**
     * Message what codes this class posts to the shared handler; super.dispatchHandleMessage sees
     * every message first, so these values should stay distinct from any codes the base class
     * handles.
     */
    private static final int MESSAGE_UPDATE_TIPS_TEXT = 3001;
    private static final int MESSAGE_SOHW_TIPS_DIALOG = 3002;
    /**
     * Milliseconds between steps of the "detecting" dots loop; with three dot states, one full
     * cycle takes 1500 ms.
     */
    private static final int UODATE_TIPS_PERIOD = 500;
    public NBSTraceUnit _nbs_trace;
    /**
     * 动作语音提示状态
     */
    private boolean isPlayedAgainVoice;

    /**
     * 根布局
     */
    private View rootView = null;

    /**
     * Cast from the base config's UI config in initView; a config of any other type would throw
     * ClassCastException there.
     */
    private CwLiveUiConfig cwLiveUiConfig;
    /**
     * Countdown maximum recorded by setMaxProgress; updateProgressBar compares the current value
     * against half of it to switch the countdown to its big, warning style.
     */
    private int maxProjress; // 活体检测时间
    private TextView timeoutTextView;  // 超时提示
    private ImageView tipsImageView;  // 动作提示图片
    private TextSwitcher tipsTextSwitcher;  // 活体检测提示
    private TextView liveDialogTitle;

    /**
     * Becomes true only once action type 1 finishes (see the callback in onAttach); from then on,
     * the flash runnable recolors the root view every second.
     */
    private boolean mEnableColorFlash = false;
    /**
     * Index into the four-color array, kept in the range 0 to 3.
     */
    private int     mColorIndex       = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Flashing is set up only when the global config exists and asks for color flashing;
        // onDetach checks the same condition before clearing the handler.
        CwLiveConfig cwLiveConfig = Builder.getCwLiveConfig();
        if (cwLiveConfig != null && cwLiveConfig.isLiveByFlashColors()) {
            // The runnable reposts itself every 1000 ms for as long as the handler holds it, even
            // before mEnableColorFlash is set, so it idles until the first action finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEnableColorFlash) {
                        Integer[] colors = {Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
                        // rootView is assigned in onCreateView; the first tick comes 1000 ms after
                        // attach and relies on the view being inflated by then.
                        rootView.setBackgroundColor(colors[mColorIndex]);
                        // Pre-increment then modulo: index 3 becomes 4 % 4 = 0, so the colors
                        // cycle red, yellow, blue, green, then red again.
                        mColorIndex = ++mColorIndex % colors.length;
                    }

                    handler.postDelayed(this, 1000);
                }
            }, 1000);

            // The callback only reacts to action type 1, turning flashing on; other finished
            // actions leave it unchanged.
            setCwLiveCallback(new LiveActionCallback() {
                @Override
                public void onActionFinished(int actionType) {
                    if (1 == actionType) {
                        mEnableColorFlash = true;
                    }
                }
            });

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        CwLiveConfig cwLiveConfig = Builder.getCwLiveConfig();
        if (cwLiveConfig != null && cwLiveConfig.isLiveByFlashColors()) {
            // Passing null removes every pending runnable and message on the handler, including
            // the flash loop, the detecting-text loop and any queued dialog message.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * UI初始化
     */
    private void initView(View view) {
        cwLiveUiConfig = (CwLiveUiConfig) mConfig.getCwBaseUiConfig();
        view.setBackgroundColor(cwLiveUiConfig.liveBackgroundColor);

        View actionBarView = view.findViewById(R.id.cw_live_action_bar);
        cwCameraView = (CwCameraView) view.findViewById(R.id.cw_live_preview_view);
        roundMaskView = (RoundMaskView) view.findViewById(R.id.cw_live_mask_view);
        timeoutTextView = (TextView) view.findViewById(R.id.cw_live_time_out);
        tipsImageView = (ImageView) view.findViewById(R.id.cw_live_tips_imageview);
        tipsTextSwitcher = (TextSwitcher) view.findViewById(R.id.cw_live_tips_textswitcher);

        // The standalone back button and the action bar are shown in opposite states, and the
        // action bar's left image performs the same back action, so one back control is always
        // visible.
        if (cwLiveUiConfig.showActionbar) {
            view.findViewById(R.id.cw_live_back).setVisibility(View.INVISIBLE);
            actionBarView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.cw_live_back).setVisibility(View.VISIBLE);
            actionBarView.setVisibility(View.INVISIBLE);
        }

        // The TextSwitcher needs this factory to build its child views before updateStepView calls
        // setText; each child gets the configured size and color and stays on a single centered
        // line.
        tipsTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tipsText = new TextView(getContext());
                tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.actionTipsTextSize);
                tipsText.setTextColor(cwLiveUiConfig.actionTipsTextColor);
                tipsText.setGravity(Gravity.CENTER);
                tipsText.setSingleLine();
                FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tipsText.setLayoutParams(mParams);
                return tipsText;
            }

        });

        // The dialog is built once per view, and its title, content and button views are cached so
        // showTipsDialog only has to change texts and the click listener.
        liveTimeOutDialog = new LiveTimeOutDialog(getContext(), R.layout.dialog_cw_live_time_out);
        liveDialogTitle = (TextView) liveTimeOutDialog.getContentView().findViewById(R.id.cw_live_dialog_title);
        liveDialogContent = (TextView) liveTimeOutDialog.getContentView().findViewById(R.id.cw_live_dialog_content);
        // The buttons are looked up from the content view's root, i.e. the dialog's own view
        // hierarchy.
        liveDialogExit = (TextView) liveDialogContent.getRootView().findViewById(R.id.cw_live_cancel);
        liveDialogRestart = (TextView) liveDialogContent.getRootView().findViewById(R.id.cw_live_restart);

        timeoutTextView.setPadding(0, 0, 0, cwLiveUiConfig.timeoutTextMarginBottom);
        roundMaskView.setRoundColor(cwLiveUiConfig.liveBackgroundColor);

        // Both back controls share this listener, which routes to onBackPressed and therefore also
        // reports a cancel to the front detect callback.
        View.OnClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                onBackPressed();
            }
        };
        view.findViewById(R.id.cw_live_back).setOnClickListener(listener);
        actionBarView.findViewById(R.id.cw_action_bar_left_image).setOnClickListener(listener);

        final ImageView voiceControl = (ImageView) actionBarView.findViewById(R.id.cw_action_bar_right_image);
        voiceControl.setImageResource(mConfig.isPlaySound() ? R.drawable.cw_live_voice_open : R.drawable.cw_live_voice_close);
        voiceControl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Toggles sound in the shared config; turning it off also stops any prompt already
                // playing, while turning it on plays nothing until the next prompt.
                mConfig.playSound(!mConfig.isPlaySound());
                if (mConfig.isPlaySound()) {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_open);
                } else {
                    voiceControl.setImageResource(R.drawable.cw_live_voice_close);
                    VoiceUtil.stopVoice();
                }
            }
        });

        int facing = mConfig.getFacing();

        // Only facing 0 is passed to the camera view; any other value leaves the camera view's own
        // facing setting in place.
        if (facing == 0) cwCameraView.setFacing(facing);
    }

    /**
     * 第一次显示活体界面的时候，是否只显示了动画，一次性的
     */
    private boolean showPrepareViewAnim = true;

    /**
     * 动作提示动画
     */
    private AnimationDrawable actionAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "cn.lansatec.ui.CwLiveFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_cw_live, container, false);
        initView(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "cn.lansatec.ui.CwLiveFragment");
        return rootView;
    }

    /**
     * 超时提示对话框
     */
    private LiveTimeOutDialog liveTimeOutDialog;

    /**
     * Dialog UI
     */
    private TextView liveDialogContent, liveDialogExit, liveDialogRestart;

    @Override
    public boolean dispatchFail(final int errorcode, final int total) {
        // When error dialogs are enabled, every failure shows the dialog and returns false; when
        // disabled, only code 703 does, and other codes return true so the caller continues.
        // Example: dialogs off, code 705 gives true with no dialog, while code 703 gives a dialog
        // and false.
        boolean needContinue = !mConfig.isErrorDialog();
        if (errorcode == 703
                || mConfig.isErrorDialog()) {
            // The dialog is shown later through the handler rather than directly; arg1 carries the
            // error code, and arg2 carries total, which dispatchHandleMessage does not read.
            handler.obtainMessage(MESSAGE_SOHW_TIPS_DIALOG, errorcode, total).sendToTarget();
            needContinue = false;
        }
        return needContinue;
    }

    @Override
    public void setMaxProgress(int progress) {
        super.setMaxProgress(progress);
        maxProjress = progress;
    }

    @Override
    public void updateStepView(int actionType) {
        super.updateStepView(actionType);
        // Each new action clears the reminder flag, so updateProgressBar can play its half-time
        // reminder once per action.
        isPlayedAgainVoice = false;
        roundMaskView.setTipsMessage("");
        // Types 1, 2, 4, 8 and 16 each set the prompt text from their string resource; type 1
        // hides the image, and any other type leaves the text and image as they were.
        switch (actionType) {
            case 1:
                tipsImageView.setVisibility(View.GONE);
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_ready));
                break;
            case 2:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_left));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_left_anim);
                break;
            case 4:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_head_right));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_head_right_anim);
                break;
            case 8:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_blink_eye));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_eye_anim);
                break;
            case 16:
                tipsTextSwitcher.setText(getString(R.string.cw_live_action_open_mouth));
                tipsImageView.setVisibility(View.VISIBLE);
                tipsImageView.setImageResource(R.drawable.cw_live_mouth_anim);
                break;
        }
        // If the image's drawable is null or not an AnimationDrawable, the exception is swallowed,
        // and roundMaskView.startAnim(1) is skipped along with it.
        try {
            // The previous action's animation is stopped first so only the current action's frames
            // run.
            if (actionAnimation != null && actionAnimation.isRunning()) {
                actionAnimation.stop();
            }
            actionAnimation = (AnimationDrawable) tipsImageView.getDrawable();
            actionAnimation.start();
            // 开启进度动画
            roundMaskView.startAnim(1);
        } catch (Exception e) {
        }
    }

    /**
     * 环状提示View
     */
    private RoundMaskView roundMaskView;

    @Override
    public void updateTipsView(int tipsType, int faceHash) {
        super.updateTipsView(tipsType, faceHash);
        // Known types set the tip shown on the mask: type 0 clears it, and 4, 8 and 9 share the
        // not-centered text; unknown types return early and keep the current tip.
        String tips = "";
        switch (tipsType) {
            case 0:
                tips = "";
                break;
            case 2:
                tips = getString(R.string.cw_live_tips_too_far);
                break;
            case 3:
                tips = getString(R.string.cw_live_tips_too_close);
                break;
            case 6:
                tips = getString(R.string.cw_live_tips_too_dark);
                break;
            case 7:
                tips = getString(R.string.cw_live_tips_too_bright);
                break;
            case 5:
                tips = getString(R.string.cw_live_tips_not_stable);
                break;
            case 4:
            case 8:
            case 9:
                tips = getString(R.string.cw_live_tips_not_center);
                break;
            case 10:
                tips = getString(R.string.cw_live_tips_occlusion);
                break;
            case 15:
                tips = getString(R.string.cw_live_tips_balck_glass);
                break;
            case 16:
                tips = getString(R.string.cw_live_tips_mask);
                break;
            default:
                // 其他类型不更新提示
                return;
        }
        roundMaskView.setTipsMessage(tips);
    }

    @Override
    public void updateProgressBar(int pro) {
        super.updateProgressBar(pro);
        String tipsStr;
        // 设置超时提示显示颜色
        int level = 1;
        // Integer division: with maxProjress 9, half is 4, so pro values of 4 or below use the big
        // color and size and set level to 0.
        if (pro <= maxProjress / 2) {
            timeoutTextView.setTextColor(cwLiveUiConfig.timeoutTextBigColor);
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.timeoutBigTextSize);
            level = 0;
        } else {
            timeoutTextView.setTextColor(cwLiveUiConfig.timeoutTextNormalColor);
            timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cwLiveUiConfig.timeoutNormalTextSize);
        }
        // Locale.CHINA fixes the number formatting regardless of the device locale.
        tipsStr = String.format(Locale.CHINA,"超时提示：%dS", pro);
        timeoutTextView.setText(tipsStr);
        int type = getCurrentAction();
        // 倒计时一半的时候，再次提示
        // 张嘴动作提示张大嘴巴
        if (type != 1 && level == 0 && !isPlayedAgainVoice) {
            if (mConfig.isPlaySound()) {
                isPlayedAgainVoice = true;
                if (type == 16) {
                    VoiceUtil.playVoice(getContext(), R.raw.lansatec_open_widely);
                } else {
                    VoiceUtil.playVoice(getContext(), R.raw.lansatec_again);
                }
            }
        }
    }

    @Override
    public void dismissHackDialog() {
        // Removing MESSAGE_UPDATE_TIPS_TEXT ends the self-reposting loop started in
        // showHackDialog; without it the dots would keep cycling over later prompts.
        super.dismissHackDialog();
        // 停止进度动画
        roundMaskView.stopAnim();
        // 消息队列移除掉，消息
        handler.removeMessages(MESSAGE_UPDATE_TIPS_TEXT);
    }

    @Override
    public void showHackDialog() {
        super.showHackDialog();
        // 开启进度动画
        roundMaskView.startAnim(2);

        // 循环刷新"正在检测"提示
        Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, 0, 0);
        // The loop starts with counter 0, so the first update, 500 ms later, shows one dot.
        handler.sendMessageDelayed(message, UODATE_TIPS_PERIOD);
    }

    @Override
    public void start2ResultPage(int status) {
        super.start2ResultPage(status);

        FragmentActivity activity = getActivity();

        // The fragment may already be detached, in which case nothing is shown or finished.
        if (null == activity) {
            return;
        }

        // Status 618 follows the success setting and every other status follows the failure
        // setting; whichever result page is shown, the hosting activity is finished afterwards.
        if (status == 618 && !mConfig.isShowSuccessResultPage()) {
            activity.finish();
            return;
        }

        if (status != 618 && !mConfig.isShowFailResultPage()) {
            activity.finish();
            return;
        }

        LiveResultActivity.start2LiveFrontResultActivity(activity, status, mConfig.isFrontHack());
        activity.finish();
    }

    /**
     * 启动动作动画
     */
    @Override
    public void startPreviewAnim() {
        super.startPreviewAnim();
        // One-shot: only the first call starts mask animation 0, and later previews, such as after
        // a restart, skip it.
        if (showPrepareViewAnim) {
            showPrepareViewAnim = false;
            roundMaskView.startAnim(0);
        }
    }

    @Override
    public void startTipsVoice(int type) {
        super.startTipsVoice(type);
        // isInterruptedLive is managed by the base class; the restart path in showTipsDialog sets
        // it back to false.
        if (!mConfig.isPlaySound() || isInterruptedLive) {
            return;
        }
        switch (type) {
            case 1:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_main);
                break;
            case 8:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_eye);
                break;
            case 2:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_left);
                break;
            case 16:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_mouth);
                break;
            case 4:
                VoiceUtil.playVoice(getContext(), R.raw.lansatec_live_right);
                break;
            case 6:
                // Type 6 plays its cue only when the current action is not 1.
                if (getCurrentAction() != 1) {
                    VoiceUtil.playVoice(getContext(), R.raw.lansatec_good);
                }
                break;

        }
    }

    @Override
    public void stopTipsVoice() {
        super.stopTipsVoice();
        VoiceUtil.stopVoice();
    }

    @Override
    public void adjustPreviewView(Size size, Point point, int prevOrienta) {
        super.adjustPreviewView(size, point, prevOrienta);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cwCameraView.getLayoutParams();
        // The preview's short side is three quarters of the smaller point dimension. Example:
        // point 1080x1920 gives min 1080 and px 810; in portrait with a 1280x720 size, the width
        // is 810 and the height is 810 * 1280 / 720 = 1440. Landscape swaps which side gets px.
        int min = Math.min(point.x, point.y);
        int px = 3 * min / 4;
        if (prevOrienta == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = (int) (px * 1.0 * size.getWidth() / size.getHeight());
            layoutParams.height = px;
        } else {
            layoutParams.width = px;
            layoutParams.height = (int) (px * 1.0 * size.getWidth() / size.getHeight());
        }
        cwCameraView.setLayoutParams(layoutParams);
        // The mask receives the same layout params, so its bounds always match the preview.
        roundMaskView.setLayoutParams(layoutParams);
        cwCameraView.roundPreview(R.drawable.cw_live_round_mask, R.color.cw_black, null);
    }

    @Override
    public void dismissProgress(int visibility) {
        super.dismissProgress(visibility);
        timeoutTextView.setVisibility(visibility);
    }

    @Override
    public void dispatchHandleMessage(Message msg) {
        super.dispatchHandleMessage(msg);

        switch (msg.what) {
            case MESSAGE_UPDATE_TIPS_TEXT:
                // arg1 counts ticks, and modulo 3 cycles one, two and three dots; the trailing
                // spaces keep every variant the same length, so the centered text does not shift.
                int showType = msg.arg1 % 3;
                switch (showType) {
                    case 0:
                        tipsTextSwitcher.setCurrentText("正在检测.  ");
                        break;
                    case 1:
                        tipsTextSwitcher.setCurrentText("正在检测.. ");
                        break;
                    case 2:
                        tipsTextSwitcher.setCurrentText("正在检测...");
                        break;
                    default:
                        break;
                }
                // ++msg.arg1 carries the incremented counter into the next message; the loop runs
                // until dismissHackDialog removes it or the handler is cleared.
                Message message = handler.obtainMessage(MESSAGE_UPDATE_TIPS_TEXT, ++msg.arg1, 0);
                handler.sendMessageDelayed(message, UODATE_TIPS_PERIOD);
                break;
            case MESSAGE_SOHW_TIPS_DIALOG:
                // arg1 holds the error code posted by dispatchFail.
                showTipsDialog(msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the running action animation and closes any open dialog as the view goes away.
        if (actionAnimation != null && actionAnimation.isRunning()) {
            actionAnimation.stop();
        }

        if (liveTimeOutDialog != null && liveTimeOutDialog.isShowing()) {
            liveTimeOutDialog.dismiss();
        }
    }

    /**
     * 显示Dialog
     */
    private void showTipsDialog(final int errorcode) {
        // While a dialog is open, later failures are dropped, so the listener keeps the first
        // error code.
        if (liveTimeOutDialog.isShowing()) {
            return;
        }

        // Unlisted codes fall to the default texts; 707 and 708 show the generic failure text in
        // both title and content.
        switch (errorcode) {
            case 703:
                liveDialogTitle.setText(R.string.cw_live_tips_dialog_timeout);
                liveDialogContent.setText(R.string.cw_live_tips_dialog_tips);
                break;
            case 705:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_action_restart_live);
                break;
            case 704:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_action_not_standard_2);
                break;
            case 702:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_change_face);
                break;
            case 700:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_no_face);
                break;
            case 714:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText("请检查您的授权码");
                break;
            case 707:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_result_fail);
                break;
            case 708:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_result_fail);
                break;
            default:
                liveDialogTitle.setText(R.string.cw_live_result_fail);
                liveDialogContent.setText(R.string.cw_live_tips_dialog_tips);
                break;
        }

        // The listener is replaced on every show, so it captures the current error code for both
        // buttons.
        liveTimeOutDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, int id) {
                // Exiting finishes the activity first and then reports the failure code to the
                // front detect callback, if one is set.
                if (id == R.id.cw_live_cancel) {
                    finishActivity();
                    if (mConfig.getFrontDetectCallback() != null) {
                        mConfig.getFrontDetectCallback().onLivenessFail(errorcode);
                    }

                } else if (id == R.id.cw_live_restart) {
                    // 授权码错误时对话框保持显示
                    if (errorcode != 714) {
                        dialog.dismiss();
                    }
                    // Per-attempt flags are cleared before restartActionDetect, and
                    // isInterruptedLive only afterwards, so any voice prompt triggered
                    // synchronously inside the restart would still be suppressed.
                    isPlayedAgainVoice = false;
                    isSetResult = false;
                    isStartActivity = false;
                    restartActionDetect();
                    isInterruptedLive = false;
                }
            }
        });
        liveTimeOutDialog.showDialog(1);
    }


    @Override
    public void onCreate(Bundle bundle) {
        // NBS tracing hooks wrap the lifecycle calls here and in the methods below; they do not
        // change the fragment's own behavior.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "cn.lansatec.ui.CwLiveFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "cn.lansatec.ui.CwLiveFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "cn.lansatec.ui.CwLiveFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "cn.lansatec.ui.CwLiveFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, a cancel is reported with code 712 to the global config's
        // front detect callback, if one is set.
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(712);
        }

    }
}
