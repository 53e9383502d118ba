/*
 * Fills a list of course ratings. Each row is inflated once from item_course_comment and paired
 * with a CourseCommentHolder kept in the view's tag. When the list recycles a row, it is filled
 * again from the GETCOURSECOMMENTLIST at its position.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CourseCommentHolder;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.GETCOURSECOMMENTLIST;

import java.util.ArrayList;

/**
 * The students' ratings of a course, one row each. The model that loaded them is taken but not
 * needed to show them.
 */
public class CourseCommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GETCOURSECOMMENTLIST> commentList;

    public CourseCommentAdapter(Context context, ArrayList<GETCOURSECOMMENTLIST> commentList, CourseModel courseModel) {
        this.context = context;
        // The list is held, not copied. Changes made to it afterwards appear only after
        // notifyDataSetChanged is called on this adapter.
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a row's id changes if comments are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCommentHolder holder;
        if (convertView == null) {
            holder = new CourseCommentHolder(context);
            // The holder is initialised on the new view before it goes into the tag. This way
            // every recycled row carries a ready holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_comment, null);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always comes from the branch above, so its tag is a
            // CourseCommentHolder.
            holder = (CourseCommentHolder) convertView.getTag();
        }
        GETCOURSECOMMENTLIST comment = commentList.get(position);
        // Five fields of the comment go to the holder in this order: author nick, time, text,
        // score and picture.
        holder.setInfo(comment.nickName, comment.createTime, comment.commentContent, comment.score, comment.pic);
        return convertView;
    }
}
