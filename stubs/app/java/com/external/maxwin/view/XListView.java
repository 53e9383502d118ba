/*
 * Stands in for the modified Maxwin XListView (pull to refresh, load more), which no package
 * registry serves. Written from the app's calls: a listener with an id, setRefreshTime() and
 * setFootText() without arguments. Header and footer are built in code.
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header at position 0 and a load-more footer. Pulling the
 * header down past its full height and letting go calls onRefresh(id); tapping the footer calls
 * onLoadMore(id).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private IXListViewListener listener;
	private int listenerId;

	/** the header's text; its height is how far the header is pulled out */
	private final TextView headerText;
	private final int refreshHeight;
	private final TextView footerText;
	private boolean pullRefreshEnable = true, pullLoadEnable = true, refreshing, loading;
	private String refreshTime = "";
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// The texts sit in containers: a list row is measured by its own height, so hiding or
		// shrinking must happen inside it.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerText.setPadding(0, 0, 0, refreshHeight / 6);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footerBox = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footerText.setText("查看更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading && listener != null) {
					loading = true;
					footerText.setText("正在加载...");
					listener.onLoadMore(listenerId);
				}
			}
		});
		footerBox.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		listener = l;
		listenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			showHeader(0, "");
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 显示“已全部加载”，不再加载更多 */
	public void setFootText() {
		footerText.setText("已经全部加载完毕");
		footerText.setVisibility(VISIBLE);
	}

	/** 记下刷新时间（现在），下拉时显示 */
	public void setRefreshTime() {
		refreshTime = "最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			showHeader(0, "");
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerText.setText("查看更多");
		}
	}

	private void showHeader(int height, String state) {
		headerText.getLayoutParams().height = Math.max(0, height);
		headerText.setText(state + "\n" + refreshTime);
		headerText.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int shown = headerText.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) { // the down went to a row
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				int height = (int) (shown + dy / 2);
				showHeader(height, height >= refreshHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && shown >= refreshHeight) {
				refreshing = true;
				showHeader(refreshHeight, "正在刷新...");
				if (listener != null) {
					listener.onRefresh(listenerId);
				}
			} else if (!refreshing) {
				showHeader(0, "");
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
