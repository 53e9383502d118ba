/*
 * Feeds a grid of group members' pictures. bindData stores the member list with the group detail
 * and owner, and getView inflates item_group_detail_grideview only when no recycled cell is given,
 * keeps a GroupDetailHolder in the view tag and passes that member's pic to it. Only the member
 * list is read when drawing.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.GroupDetailHolder;
import com.example.langpeiteacher.protocol.GROUPDETAIL;
import com.example.langpeiteacher.protocol.GROUPUSER;

import java.util.ArrayList;

public class GroupDetailAdapter extends BaseAdapter {


    private ArrayList<GROUPUSER> groupuserArrayList;
    private GROUPDETAIL groupdetail;
    private Context context;
    private GROUPUSER owner;

    public GroupDetailAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Must run before the adapter is attached, because getCount reads groupuserArrayList.size().
     */
    public void bindData(ArrayList<GROUPUSER> groupuserArrayList,GROUPDETAIL groupdetail,GROUPUSER owner){

        this.groupuserArrayList = groupuserArrayList;
        this.groupdetail=groupdetail;
        this.owner=owner;

    }


    @Override
    public int getCount() {
        return groupuserArrayList.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position, not the GROUPUSER.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }


    @Override
    public View getView(int index, View view, ViewGroup group) {

        GroupDetailHolder holder;
        if(view==null){
            holder=new GroupDetailHolder();

            view = LayoutInflater.from(this.context).inflate(R.layout.item_group_detail_grideview, null);
            holder.init(view);
            view.setTag(holder);
        }else{
            holder = (GroupDetailHolder)view.getTag();
        }

        // Index comes from the grid and stays below getCount, so it is within the bound list.
        final GROUPUSER groupuser = groupuserArrayList.get(index);

        holder.setIonfo(groupuser.pic);

        return view;
    }
}
