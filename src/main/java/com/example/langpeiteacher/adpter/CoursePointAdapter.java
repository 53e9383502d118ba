/*
 * Fills a list of lesson points. Each row is inflated once from item_course_point and paired with
 * a CoursePointHolder kept in the view's tag. When the list recycles a row, it is filled again
 * from the PREPARECOURSENAME at its position.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CoursePointHolder;
import com.example.langpeiteacher.protocol.PREPARECOURSENAME;

import java.util.ArrayList;

/**
 * The written points of a prepared lesson: a title and its text per row.
 */
public class CoursePointAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PREPARECOURSENAME> pointList;

    public CoursePointAdapter(Context context, ArrayList<PREPARECOURSENAME> pointList) {
        this.context = context;
        // The list is held, not copied, and must not be null, because getCount reads its size.
        this.pointList = pointList;
    }

    @Override
    public int getCount() {
        return pointList.size();
    }

    @Override
    public Object getItem(int position) {
        return pointList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when points are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoursePointHolder holder;
        if (convertView == null) {
            holder = new CoursePointHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_point, null);
            // The ids tell the holder which views show the content and which show the title. Their
            // order matches setInfo(content, title) below.
            holder.initView(convertView, R.id.tv_course_point_content, R.id.tv_course_point_title);
            convertView.setTag(holder);
        } else {
            // A recycled view always comes from the branch above, so its tag is a
            // CoursePointHolder.
            holder = (CoursePointHolder) convertView.getTag();
        }
        PREPARECOURSENAME point = pointList.get(position);
        holder.setInfo(point.content, point.title);
        return convertView;
    }
}
