/*
 * Shows a list of FANSORFOLLOWED entries, one row each, and turns taps on a row's two buttons into
 * follow or unfollow requests on the shared AddressBookModel. getView inflates
 * my_fans_followed_item only when no view is recycled, keeps a MyFansFollowedHolder in the view's
 * tag, and fills it from the entry at that position. The adapter only passes the entry's id to the
 * model.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.MyFansFollowedHolder;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.FANSORFOLLOWED;

import java.util.List;

public class MyFansFollowedAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the row count follows any change its owner makes to this list before
     * the next redraw.
     */
    private List<FANSORFOLLOWED> list;
    private AddressBookModel model;

    public MyFansFollowedAdapter(Context context, List<FANSORFOLLOWED> list, AddressBookModel model) {
        this.context = context;
        this.list = list;
        this.model = model;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FANSORFOLLOWED fansorfollowed = list.get(position);
        final MyFansFollowedHolder holder;
        if(convertView == null) {
            holder = new MyFansFollowedHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.my_fans_followed_item, null);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyFansFollowedHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so a reused view never keeps the previous entry's
        // name, state or picture.
        holder.setInfo(fansorfollowed.nickName, fansorfollowed.followed, fansorfollowed.pic);
        final FANSORFOLLOWED fansorfollowedtemp = fansorfollowed;
        // Listeners are replaced on every bind, so a recycled row's buttons always act on the id
        // of the entry the row now shows.
        holder.fansFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.deleteAttention(fansorfollowedtemp.id);
            }
        });
        holder.notFansFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.attentionUser(fansorfollowedtemp.id);
            }
        });
        return convertView;
    }
}
