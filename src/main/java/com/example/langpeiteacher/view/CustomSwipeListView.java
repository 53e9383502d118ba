/*
 * Routes each touch gesture to at most one swipeable row. On a down it finds the SwipeItemView
 * under the finger, shrinks the previously touched row if it is a different one, and keeps the new
 * one in a static field shared by every instance. Each later event goes to that row first; once
 * the row reports sliding, the list sends itself a single cancel and swallows the rest of the
 * gesture. Title rows, looked up in the list given by the set* methods, are never chosen.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.MEMBER_LIST;

import java.util.ArrayList;
import java.util.List;

/**
 * 行可左滑删除的列表：把横向滑动交给手指下的SwipeItemView，触摸别的行时收起已打开的行
 *
 * The set*List methods give it the list the adapter shows, so that the letter title rows
 * (hasTitle) among them are not slid.
 */
public class CustomSwipeListView extends ListView {

	/** 最近一次被触摸的行（可能已滑开） */
	public static SwipeItemView mFocusedItemView;

	private List<GET_CONTACTS_PERSON> contactList;
	private List<MEMBER_LIST> memberList;
	/** true once the list has been told to cancel because a row is being slid */
	private boolean rowSliding;

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 联系人列表（含分组标题行） */
	public void setContactList(List<GET_CONTACTS_PERSON> list) {
		contactList = list;
	}

	/** 班级成员列表（含分组标题行） */
	public void setMemberList(ArrayList<MEMBER_LIST> list) {
		memberList = list;
	}

	/** 成员搜索结果列表（含分组标题行） */
	public void setMemberSearchResultList(ArrayList<MEMBER_LIST> list) {
		memberList = list;
	}

	private boolean isTitleRow(int position) {
		// Adapter positions count header views; subtracting them gives the index into the data
		// list, so one header makes position 3 index 2.
		int index = position - getHeaderViewsCount();
		// When both lists are set, the contact list is consulted first for any index it covers.
		if (contactList != null && index >= 0 && index < contactList.size()) {
			return contactList.get(index).hasTitle;
		}
		if (memberList != null && index >= 0 && index < memberList.size()) {
			return memberList.get(index).hasTitle;
		}
		// Header positions (negative index) and positions past both lists count as ordinary rows.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reset on each down so that the cancel goes out only once per gesture.
			rowSliding = false;
			SwipeItemView touched = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && !isTitleRow(position)) {
				// getChildAt takes a visible-child index, hence the offset from the first visible
				// position.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SwipeItemView) {
					touched = (SwipeItemView) child;
				}
			}
			// Touching anything other than the open row, including empty space or a title row,
			// closes it.
			if (mFocusedItemView != null && mFocusedItemView != touched) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = touched;
		}
		// The row sees every event from the down onward, before it has decided to slide, so it can
		// record where the gesture started.
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			if (!rowSliding) {
				// 行在横向滑动：列表和行内控件收到取消，不再滚动或点击
				rowSliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// From here on the event is consumed, so neither the list nor the row's children see
			// the rest of the gesture.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
