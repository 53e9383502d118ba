/*
 * Extends GridView so that touches landing where no item is drawn, such as the space after the
 * last cell, can be reported to a listener. When no listener is set, the grid behaves exactly like
 * a plain GridView. When one is set, pointToPosition decides whether the touch hit an item. Misses
 * are still passed through the normal handling first, but the listener's answer decides whether
 * the event counts as consumed.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

public class OnTouchBlankPositionGridView extends GridView {
	// 空白位置touch监听接口
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public OnTouchBlankPositionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置事件监听者自定义的OnTouchInvalidPositionListener监听接口
	 * @param listener
	 */
	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener){
		mTouchInvalidPosListener = listener;
	}

	/**
	 * OnTouchInvalidPositionListener return true 用户处理并消耗点击事件 return false
	 * 用户未处理点击事件
	 */
	public interface OnTouchInvalidPositionListener {

		boolean onTouchInvalidPosition(int action);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// onTouchInvalidPosition在onTouchEvent中响应
		if (mTouchInvalidPosListener == null) {
			handled = super.onTouchEvent(event);
		} else {
			if (!isEnabled()) {
				// A disabled grid consumes the touch when it is clickable but does nothing with
				// it, the same way View handles disabled touches.
				return isClickable() || isLongClickable();
			} else {
				int motionPosition = pointToPosition((int) event.getX(),
						(int) event.getY());
				if (motionPosition == AbsListView.INVALID_POSITION) {
					// Default handling still runs so that scrolling and pressed state follow the
					// gesture. Its result is ignored.
					super.onTouchEvent(event);
					// getActionMasked strips the pointer index, so the listener sees plain values
					// such as ACTION_DOWN. If the listener returns false for ACTION_DOWN, the rest
					// of that gesture is not delivered here.
					handled = mTouchInvalidPosListener
							.onTouchInvalidPosition(event.getActionMasked());
				} else {
					handled = super.onTouchEvent(event);
				}
			}
		}
		return handled;
	}

}
