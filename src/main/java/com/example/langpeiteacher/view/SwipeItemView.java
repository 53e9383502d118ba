package com.example.langpeiteacher.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.langpeiteacher.R;

/**
 * 可左滑的列表行：内容在左，右侧藏着删除区域（R.id.holder），左滑露出
 *
 * The row gets its touches from CustomSwipeListView, which passes those of the row under the
 * finger to onRequireTouchEvent.
 */
public class SwipeItemView extends LinearLayout {

	/** 滑动结束时回调：status 为 2 表示删除区域已完全打开，0 表示已收起 */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private final View holder;
	private final int touchSlop;
	private OnSlideListener onSlideListener;
	/** x of the down event, or -1 once the gesture has turned out vertical */
	private int downX, downY, lastX;
	private boolean sliding;

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		holder = LayoutInflater.from(context).inflate(R.layout.swipe_item_view, this, false);
		addView(holder);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 设置行的内容，占满整行宽度，删除区域在其右侧屏幕之外 */
	public void setContentView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		onSlideListener = listener;
	}

	/** 收起删除区域 */
	public void shrink() {
		scrollTo(0, 0);
	}

	/** Follows a horizontal drag; returns true while the row is being slid. */
	boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int max = holder.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && downX >= 0) {
				if (Math.abs(y - downY) > touchSlop) {
					downX = -1; // 竖向滚动，不再滑动本行
				} else if (Math.abs(x - downX) > touchSlop) {
					sliding = true;
				}
			}
			if (sliding) {
				scrollTo(Math.max(0, Math.min(max, getScrollX() + lastX - x)), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				sliding = false;
				boolean open = getScrollX() > max / 2;
				scrollTo(open ? max : 0, 0);
				if (onSlideListener != null) {
					onSlideListener.onSlide(this, open ? 2 : 0);
				}
				return true;
			}
			break;
		}
		return sliding;
	}
}
