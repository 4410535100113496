/*
 * Runs the resend count-down of a verification code button with a CountDownTimer. startCountDown
 * disables the button and the phone field and writes the seconds left into the button every tick.
 * finishCountDown, called by the timer at the end or by the screen, restores the field's earlier
 * enabled state and the button's first text. It then decides whether the button may be pressed
 * again. The timer field is the only marker of a running count-down.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.meditor;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.PhoneFilter;

/**
 * Count-down on the "get code" button: while counting the button shows the seconds left and is
 * disabled, and the phone field cannot be changed. When it ends (or is stopped) the button gets
 * its text back; with isReset (the number was given by the screen) it is enabled again, otherwise
 * only if the phone field still holds a number.
 */
public class CountDownMeditor {

    private final Button button;
    private final TextView phoneEdit;
    private final boolean isReset;
    private final int seconds;
    private final CharSequence originText;
    /**
     * The phone field's enabled state just before the count-down, restored when it ends.
     */
    private boolean phoneEnabled;
    /**
     * Non-null only while a count-down runs; finishCountDown does nothing when it is null.
     */
    private CountDownTimer timer;

    /**
     * The button is enabled again at the end only if the phone field holds a number.
     */
    public CountDownMeditor(Button button, TextView phoneEdit, int seconds) {
        this(button, phoneEdit, false, seconds);
    }

    public CountDownMeditor(Button button, TextView phoneEdit, boolean isReset, int seconds) {
        if (button == null || phoneEdit == null) {
            throw new IllegalStateException("CountDownMeditor needs the code button and the phone field");
        }
        this.button = button;
        this.phoneEdit = phoneEdit;
        this.isReset = isReset;
        this.seconds = seconds;
        // The text before any count-down is read once here and put back at every finish.
        this.originText = button.getText();
    }

    public void startCountDown() {
        if (timer != null) {
            // Stops a running count-down first so that two timers never write to the button.
            timer.cancel();
        }
        phoneEnabled = phoneEdit.isEnabled();
        phoneEdit.setEnabled(false);
        button.setEnabled(false);
        // Written at once so the label changes before the first tick.
        button.setText(seconds + "秒");
        // seconds * 1000L multiplies as long, so large second counts do not overflow an int.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division truncates, so 4,999 ms left shows "4秒".
                button.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                finishCountDown();
            }
        };
        timer.start();
    }

    public void finishCountDown() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        phoneEdit.setEnabled(phoneEnabled);
        button.setText(originText);
        // With isReset the button always comes back enabled; otherwise a fresh PhoneFilter
        // decides, e.g. "13812345678" enables it and an empty field leaves it disabled.
        button.setEnabled(isReset || new PhoneFilter().onProcess(phoneEdit.getText().toString()));
    }
}
