/*
 * Lists groups as contact rows with a picture and groupName. bindData supplies the list before
 * display, and getView reuses item_list_contact rows, hiding their call icon, and fills a
 * MyClassesHolder from each entry.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.MyClassesHolder;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;

import java.util.List;

public class MyClassesAdapter extends BaseAdapter {

    private List<GET_CONTACTS_PERSON> groupList;
    private Context context;
    public MyClassesAdapter(Context context) {
        super();
        this.context=context;
    }

    /**
     * Must be called before the adapter is shown, since getCount reads groupList.size().
     */
    public void bindData(List<GET_CONTACTS_PERSON> groupList){
        this.groupList=groupList;
    }
    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {

        // A holder is built on every call, and for a recycled view it is then replaced by the one
        // in the tag.
        MyClassesHolder holder = new MyClassesHolder(context);

        if(view==null){

            view = LayoutInflater.from(this.context).inflate(R.layout.item_list_contact,null);
            // The call icon is hidden only when the row is inflated; recycled rows keep it hidden.
            view.findViewById(R.id.iv_call_contact_icon).setVisibility(View.GONE);
            holder.initView(view,R.id.iv_img,R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (MyClassesHolder)view.getTag();
        }

        GET_CONTACTS_PERSON person = groupList.get(index);

        // Entries here are GET_CONTACTS_PERSON records, and groupName is used as the row's title.
        holder.setInfo(person.pic,person.groupName);

        return view;
    }
}
