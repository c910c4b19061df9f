package com.dravinex.secret.view.processbutton;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求进行中时让按钮的进度逐步前进（不超过 99），结果到达后由 setProgress 定为 100 或 -1
 */
public class ProgressGenerator {

	private static final int STEP_DELAY = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ActionProcessButton button;
	private int progress;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (progress >= 0 && progress < 99) {
				progress += (99 - progress) / 5 + 1;
				button.setProgress(progress);
				handler.postDelayed(this, STEP_DELAY);
			}
		}
	};

	public void setProgress(int progress) {
		this.progress = progress;
		if (button != null) {
			handler.removeCallbacks(step);
			button.setProgress(progress);
		}
	}

	public void start(ActionProcessButton button) {
		this.button = button;
		handler.removeCallbacks(step);
		handler.post(step);
	}
}
