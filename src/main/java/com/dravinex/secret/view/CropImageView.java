package com.dravinex.secret.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravinex.secret.R;

/**
 * 在正方形裁剪框下显示图片，图片可拖动；getCroppedImage 取出框内的部分
 */
public class CropImageView extends View {

	private Bitmap bitmap;
	/** 图片缩放到至少盖满裁剪框 */
	private float scale;
	/** 图片左上角在视图中的位置 */
	private float offsetX, offsetY;
	private float lastX, lastY;
	private final Rect clip = new Rect();
	private final Paint maskPaint = new Paint();
	private final Paint clipPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setColor(getResources().getColor(R.color.crop_image_mask_area));
		clipPaint.setColor(getResources().getColor(R.color.crop_image_clip_area));
		clipPaint.setStyle(Paint.Style.STROKE);
		clipPaint.setStrokeWidth(2);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		layoutImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/** 裁剪框居中，边长为视图短边；图片居中并盖满裁剪框 */
	private void layoutImage() {
		int side = Math.min(getWidth(), getHeight());
		clip.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2,
				(getHeight() + side) / 2);
		if (bitmap == null || side == 0) {
			return;
		}
		scale = Math.max((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
		offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	/** 移动图片，裁剪框始终在图片之内 */
	private void moveBy(float dx, float dy) {
		offsetX = Math.max(clip.right - bitmap.getWidth() * scale, Math.min(clip.left, offsetX + dx));
		offsetY = Math.max(clip.bottom - bitmap.getHeight() * scale, Math.min(clip.top, offsetY + dy));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveBy(event.getX() - lastX, event.getY() - lastY);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);
		canvas.drawBitmap(bitmap, matrix, null);
		canvas.drawRect(0, 0, getWidth(), clip.top, maskPaint);
		canvas.drawRect(0, clip.bottom, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(0, clip.top, clip.left, clip.bottom, maskPaint);
		canvas.drawRect(clip.right, clip.top, getWidth(), clip.bottom, maskPaint);
		canvas.drawRect(clip, clipPaint);
	}

	/** 框内部分，按原图像素；没有图片时为 null */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		int x = Math.round((clip.left - offsetX) / scale);
		int y = Math.round((clip.top - offsetY) / scale);
		int side = Math.round(clip.width() / scale);
		side = Math.min(side, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}
}
