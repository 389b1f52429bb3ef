/*
 * Runs a CountDownTimer that disables a RoundButton and shows the seconds left on each tick, then
 * restores the button's saved text and enables it at the end.
 */
package com.zendanor.app.utils;

import android.os.CountDownTimer;

import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

/**
 * Countdown for a "get code" button: while it runs the button is disabled and shows the seconds
 * left; at the end the original text returns and the button is enabled again.
 */
public class MyCountdown extends CountDownTimer {

    private final RoundButton button;
    private final CharSequence text;

    public MyCountdown(RoundButton button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // The label is saved at construction, so the button must still show its normal text when
        // this is built.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up, so 59,990 ms left shows as 60s and 1 ms shows as 1s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
