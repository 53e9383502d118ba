/*
 * Edits a list of outline points, each a map with "title" and "content" keys. Every getView
 * inflates a new row, and the row's text watcher writes typed text back by replacing the map at
 * its position. Rows from index 2 onward show an add area that appends a point with a default
 * title and empty content, then refreshes. Rows past index 2 also get an edit link that opens
 * ChangeNameDialog to rename the point. The shared fields inputContentEditText, pointTitle,
 * addMorepoint and dialog are overwritten by each getView, so they refer to the most recently
 * built row.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.ChangeNameDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatePointAdapter extends BaseAdapter {
	private Context context;
	private ChangeNameDialog dialog;
	/**
	 * Kept by reference, so the edits made here are visible in the caller's list.
	 */
	private ArrayList<HashMap> list;
	/**
	 * Holds the point most recently added by an add click.
	 */
	private HashMap<String, String> pointTitleAndContent = new HashMap<String, String>();
	// 添加大纲点的时候
	private EditText inputContentEditText;
	/**
	 * Assigned only for rows past index 2. The position 2 branch uses a local variable of the same
	 * name instead.
	 */
	LinearLayout addMorepoint;
	private TextView pointTitle;

	public CreatePointAdapter(Context context) {
		this.context = context;
	}

	public void bindData(ArrayList<HashMap> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored. A fresh view per call means no text watcher from another row
		// stays on the EditText.
		View view = LayoutInflater.from(context).inflate(
				R.layout.create_point_item, null);
		// 要点内容编辑框
		inputContentEditText = (EditText) view
				.findViewById(R.id.et_input_point_content);
		// 要点标题，可修改
		pointTitle = (TextView) view.findViewById(R.id.tv_point_title);
		// Values come from a raw HashMap and are cast to String.
		pointTitle.setText((String) list.get(position).get("title"));
		inputContentEditText.setText((String) list.get(position).get("content"));
		// 对编辑框作监听
		inputContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Replaces the entry and keeps its title. For example, typing "abc" into row 1
				// stores {title: row 1's title, content: "abc"} at index 1.
				HashMap<String, String> point = new HashMap<String, String>();
				point.put("title", (String) list.get(position).get("title"));
				point.put("content", s.toString());
				list.set(position, point);
			}
		});
		// 首先根据要点个数进行判断
		if (position == 2) {
			LinearLayout addMorepoint = (LinearLayout) view
					.findViewById(R.id.ll_add_more_point);
			addMorepoint.setVisibility(View.VISIBLE);
			inputContentEditText = (EditText) addMorepoint
					.findViewById(R.id.et_input_point_content);
			// 当点击添加更多要点时
			addMorepoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each added point is its own map.
					pointTitleAndContent = new HashMap<String, String>();
					pointTitleAndContent.put("title", "请输入大纲标题");
					pointTitleAndContent.put("content", "");
					// Appended at the end, so the new point's index is the old list size.
					list.add(pointTitleAndContent);
					addMorepoint.setVisibility(View.GONE);
					// The refresh rebuilds every row. The new row's index is above 2, so it gets
					// the rename link.
					CreatePointAdapter.this.notifyDataSetChanged();
				}
			});
		}

		// Rows from index 3 onward, which are the points added through the add area, can also be
		// renamed.
		if (position > 2) {
			addMorepoint = (LinearLayout) view
					.findViewById(R.id.ll_add_more_point);
			addMorepoint.setVisibility(View.VISIBLE);
			addMorepoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pointTitleAndContent = new HashMap<String, String>();
					pointTitleAndContent.put("title", "请输入大纲标题");
					pointTitleAndContent.put("content", "");
					// Shows the default title of the point just added.
					Toast.makeText(context, pointTitleAndContent.get("title").toString(), Toast.LENGTH_LONG).show();
					list.add(pointTitleAndContent);
					pointTitle.setText("请输入大纲标题");
					addMorepoint.setVisibility(View.GONE);
					CreatePointAdapter.this.notifyDataSetChanged();
				}
			});

			// 点击大纲名字编辑名称
			TextView edit = (TextView) view.findViewById(R.id.tv_edit);
			edit.setVisibility(View.VISIBLE);
			// 当点击编辑大纲点时
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the field so the overridden setSureBtn can read
					// dialog.getEditText().
					dialog = new ChangeNameDialog(context) {
						@Override
						public void setSureBtn() {
							super.setSureBtn();
							String name = dialog.getEditText();
							// An empty name shows a toast and leaves the dialog open, because
							// dismiss is called only in the else branch.
							if (name.equals("")) {
								Toast.makeText(context, "名称不能为空",
										Toast.LENGTH_SHORT).show();
							} else {
								pointTitle.setText(name);
								// As after an edit: a new map with the new title and this point's text.
								HashMap<String, String> point = new HashMap<String, String>();
								point.put("title", name);
								point.put("content", (String) list.get(position).get("content"));
								list.set(position, point);
								CreatePointAdapter.this.notifyDataSetChanged();
								dialog.dismiss();

							}
						}
					};
					dialog.show();// 显示自定义对话框
					// Hint and title are set after show().
					dialog.setHint("请输入大纲标题");
					dialog.setTitle("大纲标题");
				}
			});
		}
		return view;
	}
}
