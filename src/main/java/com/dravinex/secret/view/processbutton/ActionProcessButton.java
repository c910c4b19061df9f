package com.dravinex.secret.view.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravinex.secret.R;

/**
 * 显示请求进度的按钮：0 为常态，1~99 在底部画出进度条，100 为完成（绿），-1 为出错（红）
 */
public class ActionProcessButton extends Button {

	private int progress;
	private final Paint progressPaint = new Paint();

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setColor(getResources().getColor(R.color.orange));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progress == 100) {
			setBackgroundColor(getResources().getColor(R.color.green));
		} else if (progress == -1) {
			setBackgroundColor(getResources().getColor(R.color.red));
		} else {
			setBackgroundColor(getResources().getColor(R.color.blue));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress > 0 && progress < 100) {
			canvas.drawRect(0, getHeight() * 0.9f, getWidth() * progress / 100f, getHeight(), progressPaint);
		}
		super.onDraw(canvas);
	}
}
