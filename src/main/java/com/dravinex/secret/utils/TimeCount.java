package com.dravinex.secret.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时中按钮不可用并显示剩余秒数
 */
public class TimeCount extends CountDownTimer {

	private final TextView textView;
	private final View button;
	private final CharSequence label;

	public TimeCount(long millisInFuture, long countDownInterval, TextView textView, View button) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.button = button;
		this.label = textView.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		textView.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		textView.setText(label);
		button.setEnabled(true);
	}
}
