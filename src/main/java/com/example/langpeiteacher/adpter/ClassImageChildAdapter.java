/*
 * A fixed two-row adapter for the class image child layout. Each new row inflates
 * item_class_image_child and caches its name, teacher-name, time and image views in a
 * ClassImageChildHolder stored as the tag. getView sets no text or image on those views.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.ClassImageChildHolder;

public class ClassImageChildAdapter extends BaseAdapter {

    private Context context;

    public ClassImageChildAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Always two rows, whatever data exists elsewhere.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ClassImageChildHolder holder;

        if(null == convertView) {
            holder = new ClassImageChildHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_image_child,null);

            holder.classImageName = (TextView )convertView.findViewById(R.id.tv_image_name);
            holder.classImageTeacherName = (TextView)convertView.findViewById(R.id.tv_image_class_teacher_name);
            holder.classImageTime = (TextView)convertView.findViewById(R.id.tv_image_time);
            holder.classImageImageView = (ImageView)convertView.findViewById(R.id.iv_class_image);

            convertView.setTag(holder);
        } else {
            holder = (ClassImageChildHolder)convertView.getTag();
        }

        return convertView;
    }

}
