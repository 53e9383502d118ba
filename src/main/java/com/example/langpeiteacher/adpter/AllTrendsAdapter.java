/*
 * Lists posts, showing each one's date, first picture and content in a recycled row. Tapping a row
 * opens MoodDetailActivity with that post's msgId as "msg_id".
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.MoodDetailActivity;
import com.example.langpeiteacher.component.AllTrendsHolder;
import com.example.langpeiteacher.protocol.FRIENDS;

import java.util.List;

public class AllTrendsAdapter extends BaseAdapter {

	private Context context;
	private List<FRIENDS> list;

	public AllTrendsAdapter(Context context, List<FRIENDS> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AllTrendsHolder holder = null;

		if (convertView == null) {
			holder = new AllTrendsHolder(context);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_all_trends, null);
			holder.initView(convertView, R.id.tv_time, R.id.iv_img,
					R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (AllTrendsHolder) convertView.getTag();
		}

		FRIENDS info = list.get(position);

		String img = "";
		// Only the first picture is shown; a null or empty pic list leaves the image URL as "".
		if (info.pic != null && info.pic.size() > 0) {
			img = info.pic.get(0);
		}

		// Keeps the first 10 characters of creatTime, so creatTime must have at least 10
		// characters or substring throws.
		holder.setInfo(info.creatTime.substring(0, 10), img, info.content);

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, MoodDetailActivity.class);
				// position is final, so the click reads the item at the position this row was
				// bound to.
				intent.putExtra("msg_id", list.get(position).msgId);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
