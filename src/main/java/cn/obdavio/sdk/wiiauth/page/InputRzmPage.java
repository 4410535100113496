/*
 * Asks for an eight-character code typed twice, and passes it on only when both entries match. A
 * TextWatcher on the field drives two stages. When the first entry is complete it is stored, a
 * page transition plays, the page asks for the code again and the next button appears. When the
 * second entry is complete the button is enabled. onClick compares the two entries and either
 * sends the code to the InputCallback, or plays the transition back to the first stage and shows a
 * tip. After lockInput, the page takes a single entry and sends it as soon as eight characters are
 * typed.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.callback.InputCallback;
import cn.obdavio.sdk.wiiauth.base.BaseActivity;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.KeyboardHelper;
import cn.obdavio.sdk.wiiauth.widget.RzmEditText;
import cn.obdavio.sdk.wiiauth.widget.anim.AnimationEndCallback;
import cn.obdavio.sdk.wiiauth.widget.PageTransitionAnimation;

/**
 * 认证码输入页
 */

public class InputRzmPage extends BasePage implements View.OnClickListener {

    /**
     * Must be set before a confirmed code is submitted, because the matching branch of onClick
     * calls it directly.
     */
    private InputCallback<String> nextListener;
    private TextView titleText;
    RzmEditText rzmEdit;
    Button nextButton;
    /**
     * Set only by lockInput, which switches the page to single-entry mode; nothing here clears it
     * again.
     */
    private boolean inputLocked;
    KeyboardHelper keyboardHelper;
    /**
     * True while the page waits for the first entry. It turns false once that entry is stored, and
     * true again after a mismatch resets the page.
     */
    boolean awaitingFirst = true;
    String firstInput;
    String secondInput;
    /**
     * Copy of the matched code that is sent to the listener; it is cleared along with the other
     * inputs on a mismatch.
     */
    String confirmedRzm;
    public InputRzmPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InputRzmPage(Context context) {
        this(context, null);
    }

    public InputRzmPage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_input_rzm;
    }

    @Override
    public final void initViews() {
        super.initViews();
        titleText = findViewById(R.id.tv_title);
        rzmEdit = findViewById(R.id.edt_rzm);
        nextButton = findViewById(R.id.btn_next);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                InputRzmPage.this.rzmEdit.invalidate();

                // 输满8位：第一次输入后要求再次输入确认，第二次输入后允许提交
                if (s.toString().length() == 8) {
                    // awaitingFirst is cleared even in locked mode, but inputLocked keeps every
                    // later eight-character entry in this branch.
                    if (awaitingFirst || inputLocked) {
                        firstInput = s.toString();
                        awaitingFirst = false;
                        // Locked mode takes a single entry and passes it on immediately, with no
                        // confirmation round; an edited entry is passed on again.
                        if (inputLocked) {
                            keyboardHelper.hide();
                            if (inputLocked && nextListener != null) {
                                nextListener.onValue(firstInput);
                            }
                        } else {
                            // The second-stage setup runs only after the page transition has
                            // finished.
                            playAnimation(new AnimationEndCallback() {
                                @Override
                                public final void onEnd() {
                                    keyboardHelper.hide();
                                    titleText.setText("请再次输入认证码*");
                                    nextButton.setVisibility(VISIBLE);
                                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                                        @Override
                                        public final void onAnimationStart(Animation animation) {
                                            if (rzmEdit.getText() != null) {
                                                // Clearing the field fires this watcher again with
                                                // length 0. awaitingFirst is already false at that
                                                // point, so that pass disables the next button.
                                                rzmEdit.getText().clear();
                                            }
                                        }

                                        @Override
                                        public final void onAnimationEnd(Animation animation) {
                                            ResultReporter.focusView(rzmEdit);
                                        }

                                        @Override
                                        public final void onAnimationRepeat(Animation animation) {
                                        }
                                    };
                                    // Slides the parent down over 400 ms, from one of its own
                                    // heights above its place into its place. The field is cleared
                                    // when the slide starts and focused when it ends.
                                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                                    translateAnimation.setDuration(400);
                                    translateAnimation.setAnimationListener(listener);
                                    ((View) getParent()).startAnimation(translateAnimation);
                                }
                            });
                        }
                    } else {
                        // Second complete entry: it is stored for comparison in onClick. The
                        // highlight is cleared, the keyboard is reset and hidden, and the button
                        // is enabled so the code can be submitted.
                        secondInput = s.toString();
                        rzmEdit.clearHighlight();
                        keyboardHelper.reset();
                        nextButton.setEnabled(true);
                        keyboardHelper.hide();
                    }
                } else {
                    // Any length other than eight disables the button in the second stage or in
                    // locked mode. In the first stage the button is left as it is.
                    if (!awaitingFirst || inputLocked) {
                        nextButton.setEnabled(false);
                    }
                }
            }
        };
        rzmEdit.addTextChangedListener(textWatcher);
        nextButton.setOnClickListener(this);
    }

    private void playAnimation(AnimationEndCallback animationEndListener) {
        // Animates the grandparent view with a PageTransitionAnimation and hands it the callback
        // that carries the follow-up steps.
        View v = (View) ((View) getParent()).getParent();
        PageTransitionAnimation animation = new PageTransitionAnimation();
        animation.callback = animationEndListener;
        v.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            keyboardHelper.hide();
            // In locked mode the click resends the stored first entry.
            if (inputLocked) {
                if (nextListener != null) {
                    nextListener.onValue(firstInput);
                }
            } else {
                // The button is disabled before sending, so a further click cannot send the same
                // code again.
                if (firstInput.equals(secondInput)) {
                    nextButton.setEnabled(false);
                    confirmedRzm = secondInput;
                    this.nextListener.onValue(confirmedRzm);
                } else {
                    playAnimation(new AnimationEndCallback() {
                        @Override
                        public final void onEnd() {
                            // On a mismatch, all state returns to the first-entry stage once the
                            // transition ends. This clears both inputs, hides the button, resets
                            // the keyboard and asks for the first entry again.
                            rzmEdit.getText().clear();
                            titleText.setText(R.string.wa_input_rzm);
                            nextButton.setVisibility(GONE);
                            awaitingFirst = true;
                            firstInput = "";
                            secondInput = "";
                            confirmedRzm = "";
                            nextButton.setEnabled(false);
                            keyboardHelper.reset();
                            rzmEdit.clearHighlight();
                            Animation.AnimationListener listen = new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationStart(Animation animation) {

                                }


                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    rzmEdit.setFocusable(true);
                                    ResultReporter.focusView(rzmEdit);
                                }

                                @Override
                                public final void onAnimationRepeat(Animation animation) {

                                }
                            };
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                            translateAnimation.setDuration(400);
                            translateAnimation.setAnimationListener(listen);
                            ((View) getParent()).startAnimation(translateAnimation);
                        }
                    });
                    // The tip appears at once, while the transition is still running. The context
                    // is unwrapped by one ContextWrapper level to look for a BaseActivity. If none
                    // is found, a short toast shows the same message.
                    Context context = getContext();
                    if (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showTipDialog("两次输入的认证码不一致，请重新输入", null, null, null, false, true);
                    } else {
                        Toast.makeText(getContext(), "两次输入的认证码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public void setBtnText(@StringRes int resId) {
        nextButton.setText(resId);
    }

    /**
     * The watcher and onClick call the helper directly, so this must be called before the field
     * reaches eight characters or the button is clicked.
     */
    public final void setKeyboardHelper(@NonNull KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
        KeyboardHelper.Binding binding = new KeyboardHelper.Binding(rzmEdit, 11);
        // While the keyboard is shown the field is highlighted and redrawn, and when it is hidden
        // the highlight is cleared.
        binding.stateListener = new KeyboardHelper.Binding.StateListener() {

            @Override
            public final void onShown() {
                InputRzmPage.this.rzmEdit.highlighted = true;
                InputRzmPage.this.rzmEdit.invalidate();
            }

            @Override
            public final void onHidden() {
                InputRzmPage.this.rzmEdit.clearHighlight();
            }
        };
        this.keyboardHelper.bind(binding);
    }

    public void setNextListener(InputCallback<String> nextListener) {
        this.nextListener = nextListener;
    }

    /**
     * Enters single-entry mode. With the button hidden and disabled, the code is sent from the
     * watcher once eight characters are typed.
     */
    public final void lockInput() {
        inputLocked = true;
        nextButton.setEnabled(false);
        nextButton.setVisibility(GONE);
    }

    /**
     * Replaces the title text; the stage changes in the watcher and in onClick later overwrite it.
     */
    public void setTips(String tips) {
        titleText.setText(tips);
    }
}
