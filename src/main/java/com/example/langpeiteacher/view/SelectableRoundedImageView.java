/*
 * Clips ImageView's drawing to a rounded rectangle whose four corner radii are given in dp and
 * stored in px. The clip path is rebuilt from the current size on each draw, so radii set before
 * layout still apply.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四个角可分别设置圆角半径的ImageView
 */
public class SelectableRoundedImageView extends ImageView {

	/** x/y radii in px, clockwise from the top-left corner, as Path.addRoundRect takes them */
	private final float[] radii = new float[8];
	private final Path corners = new Path();
	private final RectF bounds = new RectF();

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置四个角的圆角半径（单位dp） */
	public void setCornerRadiiDP(float leftTop, float rightTop, float leftBottom, float rightBottom) {
		float density = getResources().getDisplayMetrics().density;
		// Each corner gets the same x and y radius; 8 dp at density 2 gives 16 px. The path
		// expects bottom-right before bottom-left, so the last two arguments are stored in swapped
		// order.
		radii[0] = radii[1] = leftTop * density;
		radii[2] = radii[3] = rightTop * density;
		radii[4] = radii[5] = rightBottom * density;
		radii[6] = radii[7] = leftBottom * density;
		// Redraws so that the new radii take effect at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		corners.reset();
		corners.addRoundRect(bounds, radii, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(corners);
		super.onDraw(canvas);
		canvas.restore();
	}
}
