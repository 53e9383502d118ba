/*
 * Lists the comments under a mood post. getView inflates item_friend_circle_comment only when no
 * recycled view is given, keeps a FriendCircleCommentHolder in the view tag, and passes it the
 * sender name, content, a relative time from TimeUtil.timeAgo and, for replies, the receiver name.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ZalteZa.Utils.TimeUtil;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.FriendCircleCommentHolder;
import com.example.langpeiteacher.protocol.COMMENTS;

import java.util.List;

public class MoodDetailAdpter extends BaseAdapter {

    private Context context;
    private List<COMMENTS> list;
    int i=0;
    public MoodDetailAdpter(Context context, List<COMMENTS> list) {
        super();
        this.context = context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // Reads the list handed to the constructor; changes to it show only after
        // notifyDataSetChanged.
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
        FriendCircleCommentHolder holder;
        if(convertView==null){
            holder=new FriendCircleCommentHolder(context);
            convertView= LayoutInflater.from(context).inflate(R.layout.item_friend_circle_comment,null);
            // The five ids are handed to the holder, which looks up its views from them once per
            // inflated row.
            holder.initView(convertView,R.id.tv_reply_name,R.id.comment,R.id.tv_time,R.id.tv_reciver,R.id.tv_for);
            convertView.setTag(holder);
        }else{
            holder = (FriendCircleCommentHolder)convertView.getTag();
        }
        COMMENTS comments=list.get(position);
        String name = comments.sender.name;
        String time = TimeUtil.timeAgo(comments.createTime);
        String content = comments.content;
        // Stays null for a comment with no receiver, and that null goes to setInfo.
        String reciver=null;
        if(comments.receiver != null){
            reciver = comments.receiver.name;
        }
        holder.setInfo(name,content,time,reciver);
        return convertView;
    }
}
