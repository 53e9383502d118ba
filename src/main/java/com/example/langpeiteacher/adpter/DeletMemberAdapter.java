/*
 * Lists members sorted by nameTitle, with a letter header on the first row of each group and a
 * choice mark on every row. isChoice maps each position to a chosen flag, and getIsChoice exposes
 * it so the caller can read the selection. Clicking a row flips its flag and refreshes the list.
 * The choice view is shown while the flag is false and hidden while it is true.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.InviteFriendHolder;
import com.example.langpeiteacher.protocol.MEMBER_LIST;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeletMemberAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keyed by position after sorting, so each key matches an index in friendsList.
	 */
	private Map<Integer, Boolean> isChoice = new HashMap<Integer, Boolean>();
	private List<MEMBER_LIST> friendsList;

	public DeletMemberAdapter(Context context) {
		this.context = context;

	}

	public void bindData(List<MEMBER_LIST> friendsList) {
		// Sorts the caller's list in place. Every member's nameTitle must be non-null, or
		// compareTo throws.
		Collections.sort(friendsList, new Comparator<MEMBER_LIST>() {
			@Override
			public int compare(MEMBER_LIST name1, MEMBER_LIST name2) {
				return name1.nameTitle.compareTo(name2.nameTitle);
			}
		});
		this.friendsList = friendsList;
		// Sets every current position to false.
		for (int i = 0; i < friendsList.size(); i++) {
			isChoice.put(i, false);
		}
	}

	public Map<Integer, Boolean> getIsChoice() {
		return isChoice;
	}

	@Override
	public int getCount() {
		// Requires bindData first.
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InviteFriendHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_add_menbers, null);
			holder = new InviteFriendHolder(context);
			holder.initView(convertView, R.id.iv_img, R.id.tv_name,
					R.id.tv_header, R.id.tv_my);
			convertView.setTag(holder);
		} else {
			holder = (InviteFriendHolder) convertView.getTag();
		}
		MEMBER_LIST user = friendsList.get(position);
		// A header is shown at position 0 or wherever the title differs from the row above. For
		// titles A, A, B, headers appear on rows 0 ("A") and 2 ("B").
		if (position == 0
				|| (user.nameTitle != null && !user.nameTitle
						.equals(friendsList.get(position - 1).nameTitle))) {
			// An empty title hides the header, even at the start of a group.
			if (TextUtils.isEmpty(user.nameTitle)) {
				holder.header.setVisibility(View.GONE);
			} else {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(user.nameTitle);
			}
		} else {
			// Always sets the visibility, because recycled views may still show a header from
			// another row.
			holder.header.setVisibility(View.GONE);
		}
		holder.setInfo(user.pic, user.nickName);
		// Unboxes the map value, so each position must have an entry from bindData.
		if (isChoice.get(position) == false) {
			holder.choice.setVisibility(View.VISIBLE);
		} else {
			holder.choice.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChoice.get(position) == false) {
					isChoice.remove(position);
					isChoice.put(position, true);
				} else {
					isChoice.remove(position);
					isChoice.put(position, false);
				}
				// Refreshing redraws the choice visibility for the flipped row.
				DeletMemberAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
