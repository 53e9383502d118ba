/*
 * Lists feed items that mention the user, each with its comments in a nested list. The
 * constructor's type and Handler are handed to each MentionedHodler. getView inflates
 * item_list_mentioned_me only when no recycled view is given, stores the child views in the
 * holder, and fills it when the item has both content and creation time. The delete_mood control
 * alternates between sending the Handler "userId/msgId" and an empty message with what 3.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.MentionedHodler;
import com.example.langpeiteacher.protocol.FRIENDS;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.ShowAllitemListView;

import java.util.List;

public class MentionedAdpter extends BaseAdapter {

    private Context context;
    private List<FRIENDS> list;
    private String type;
    private Handler hand;

    public MentionedAdpter(Context context, String  type, List<FRIENDS> list, Handler hand) {
        super();
        this.context = context;
        this.list=list;
        this.type=type;
        this.hand=hand;
    }

    @Override
    public int getCount() {
        // For any list the result is just list.size(); a null list throws here.
        return list.size()>0?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One counter for the whole adapter, not per row: tapping delete_mood on row A then on row B
     * sends the id message for A and then what 3, even though B was tapped.
     */
    int replyTapCount=0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FRIENDS friends=list.get(position);
        MentionedHodler holder;
        if(convertView==null){
                holder=new MentionedHodler(context,type,hand);
            convertView= LayoutInflater.from(context).inflate(R.layout.item_list_mentioned_me,null);
                holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_msgUser=(TextView) convertView.findViewById(R.id.tv_msgUser);
                holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
                holder.saySayContent=(TextView) convertView.findViewById(R.id.saySayContent);
                holder.iv_img=(CircularImage) convertView.findViewById(R.id.iv_img);
                holder.delete_mood=(TextView) convertView.findViewById(R.id.delete_mood);
                holder.gv_photo=(ImageView) convertView.findViewById(R.id.gv_photo);
                holder.commentListView=(ShowAllitemListView) convertView.findViewById(R.id.list_comment);
            convertView.setTag(holder);
        }else{
            holder=(MentionedHodler) convertView.getTag();
        }

        // Rebound on every getView so the closure uses the FRIENDS item the recycled row now
        // shows.
        holder.delete_mood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyTapCount++;
                if(replyTapCount%2 == 1){
                    Message message=new Message();
                    // The id message keeps what at 0 and carries user id and msgId joined by "/".
                    message.obj=friends.user.id+"/"+friends.msgId ;
                    hand.sendMessage(message);
                }else{
                    hand.sendEmptyMessage(3);
                }
            }
        });

        // Items lacking content or creation time are not passed to the holder, so a recycled row
        // keeps the previous item's text.
        if(friends.content != null && friends.creatTime != null){
            String pic="";
            // Only the first picture is shown; with no pictures an empty string is passed.
            if(friends.pic.size()>0){
                pic=friends.pic.get(0);
            }
            holder.setInfo(friends.msgUser,friends.user.nickName,friends.creatTime,friends.content,friends.msgContent,pic,friends.user.pic,friends.comments);
        }
        return convertView;
    }
}
