/*
 * Runs an in-app keyboard from a KeyboardView and types into whichever EditText is bound. bind
 * makes a box current at once and again on each click, and a click also shows the keyboard; onKey
 * then edits that box's text. show and hide update the public showing flag and tell the current
 * binding's state listener. KeyboardTouchListener and KeyboardHideTask read showing or call hide,
 * so they share one helper with the screen.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.obdavio.sdk.wiiauth.R;

/**
 * Drives the SDK's own keyboard (kbview) for the bound input box.
 */
public class KeyboardHelper implements KeyboardView.OnKeyboardActionListener {
    private final KeyboardView keyboardView;
    public boolean showing;
    private Binding binding;

    public KeyboardHelper(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        // Loads the key layout, turns off key previews and routes key events to this object; a
        // helper drives only the KeyboardView passed here.
        keyboardView.setKeyboard(new Keyboard(keyboardView.getContext(), R.xml.wa_keyboard));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /** Binds an input box: touching it shows the keyboard, which then types into it. */
    public void bind(final Binding newBinding) {
        binding = newBinding;
        // Stops the system keyboard from opening when the box gains focus, so only this keyboard
        // appears.
        newBinding.editText.setShowSoftInputOnFocus(false);
        newBinding.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a box bound earlier makes it current again, so several boxes can share
                // one keyboard.
                binding = newBinding;
                show();
            }
        });
    }

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
        showing = true;
        if (binding != null && binding.stateListener != null) binding.stateListener.onShown();
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
        showing = false;
        if (binding != null && binding.stateListener != null) binding.stateListener.onHidden();
    }

    /** The keyboard back to its start state: keys released and hidden; the typed text stays. */
    public void reset() {
        keyboardView.invalidateAllKeys();
        hide();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // With nothing bound, key presses are ignored.
        if (binding == null) return;
        Editable text = binding.editText.getText();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Removes the last character, not the one at the cursor.
            if (text.length() > 0) text.delete(text.length() - 1, text.length());
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            hide();
        } else if (text.length() < binding.maxLength) {
            // Other codes are appended at the end as characters until maxLength. For example, with
            // maxLength 18 and 18 characters typed, further keys do nothing.
            text.append((char) primaryCode);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
        // A downward swipe hides the keyboard, as the done key does.
        hide();
    }

    @Override
    public void swipeUp() {
    }

    /** An input box on the keyboard, with its longest length. */
    public static class Binding {
        final EditText editText;
        final int maxLength;
        public StateListener stateListener;

        public Binding(EditText editText, int maxLength) {
            this.editText = editText;
            this.maxLength = maxLength;
        }

        public interface StateListener {
            void onShown();

            void onHidden();
        }
    }
}
