/*
 * Shows contacts in an invite list with a tap-to-toggle selection mark. bindData sorts the list by
 * nameTitle and sets a false isChoice entry per position; getView draws a letter header on the
 * first row of each nameTitle run, and a row click flips that position's entry and redraws. The
 * row whose hxNum equals ownerId always shows the mark and ignores clicks. Callers read the
 * selection through getIsChoice, keyed by position in sorted order.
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
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendAdapter extends BaseAdapter {

	private List<GET_CONTACTS_PERSON> friendsList;
	private String ownerId;
	private Map<Integer, Boolean> isChoice = new HashMap<>();
	private Context context;

	public InviteFriendAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Sorts the caller's list in place, so positions in isChoice refer to the sorted order, not
	 * the order passed in.
	 */
	public void bindData(List<GET_CONTACTS_PERSON> friendsList, String ownerId){
		this.ownerId = ownerId;
		// sort contacts by their initial-letter header
		Collections.sort(friendsList, new Comparator<GET_CONTACTS_PERSON>() {
			@Override
			public int compare(GET_CONTACTS_PERSON lhs, GET_CONTACTS_PERSON rhs) {
				return lhs.nameTitle.compareTo(rhs.nameTitle);
			}
		});
		this.friendsList = friendsList;
		// The map is not cleared first; keys past the new size left from an earlier, longer bind
		// stay in it.
		for(int i=0;i<friendsList.size();i++){
			isChoice.put(i,false);
		}
	}

	/**
	 * Hands out the live map, so the caller sees later toggles.
	 */
	public Map<Integer, Boolean> getIsChoice() {
		return isChoice;
	}

	@Override
	public int getCount() {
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
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_add_menbers, null);
			holder=new InviteFriendHolder(context);
			holder.initView(convertView,R.id.iv_img,R.id.tv_name,R.id.tv_header,R.id.iv_add_menber);
			convertView.setTag(holder);
		}else{
			holder = (InviteFriendHolder)convertView.getTag();
		}

		GET_CONTACTS_PERSON user = friendsList.get(position);

		// show the letter header only on the first item of each group
		if(position==0 || user.nameTitle!=null && !user.nameTitle.equals(friendsList.get(position-1).nameTitle)){
			if(TextUtils.isEmpty(user.nameTitle)){
				holder.header.setVisibility(View.GONE);
			}else{
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(user.nameTitle);
			}
		}else{
			holder.header.setVisibility(View.GONE);
		}

		holder.setInfo(user.pic,user.nickName);

		// hxNum is turned into a String by concatenation so it can be compared with ownerId.
		if(!(""+user.hxNum).equals(ownerId)){
			if(!isChoice.get(position)){
				holder.choice.setVisibility(View.GONE);
			}else{
				holder.choice.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored flag for this position; the position is captured at bind
					// time, which matches the row because the listener is replaced on every bind.
					if(!isChoice.get(position)){
						isChoice.remove(position);
						isChoice.put(position,true);
					}else{
						isChoice.remove(position);
						isChoice.put(position,false);
					}
					notifyDataSetChanged();
				}
			});
		}else{
			// the owner is always marked as chosen, and a reused row's listener is dropped
			holder.choice.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}
}
