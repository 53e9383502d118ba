/*
 * Lets a GridView grow to the height of all its rows, leaving the scrolling to the parent it sits
 * in.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 网格，高度随内容展开，全部显示（用于嵌套在可滚动的父布局中）
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使每一行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST with MAX_VALUE >> 2 lets GridView add up every row's height; the shift keeps the
		// size out of the mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
