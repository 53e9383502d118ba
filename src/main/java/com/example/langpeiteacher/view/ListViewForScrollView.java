/*
 * Makes a ListView measure tall enough for every row, so an enclosing scroll container does the
 * scrolling instead of the list.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中的列表，高度随内容展开，全部条目都显示
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使每一行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits a MeasureSpec keeps beside its mode;
		// with AT_MOST the list takes its full content height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
