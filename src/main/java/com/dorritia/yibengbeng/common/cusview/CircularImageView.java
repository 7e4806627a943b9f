/*
 * Draws the image clipped to the largest circle centred in the view, for round pictures such as
 * avatars; the ImageView's own drawing, including scaling, runs inside that clip.
 */
package com.dorritia.yibengbeng.common.cusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView：图片按View中心的内切圆裁剪后绘制（如用户头像）
 */
public class CircularImageView extends ImageView {
	/**
	 * Kept as a field and reset on each draw, so onDraw does not allocate a new path every frame.
	 */
	private final Path clipPath = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable or a zero size there is nothing to clip, so the image drawing is
		// skipped.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		clipPath.reset();
		// The radius is half the shorter side, so a 120x80 view gets a circle of radius 40 centred
		// at (60, 40).
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring limits the clip to this image drawing.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
