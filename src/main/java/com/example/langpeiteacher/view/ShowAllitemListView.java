/*
 * A ListView that measures to the full height of its content, for use inside a scrolling parent
 * that shows every row.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的列表，高度随内容展开（用于嵌套在可滚动的父布局中）
 */
public class ShowAllitemListView extends ListView {

	public ShowAllitemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使每一行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the parent's width spec passes through unchanged, and
		// the AT_MOST bound is large enough that no rows are cut off.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
