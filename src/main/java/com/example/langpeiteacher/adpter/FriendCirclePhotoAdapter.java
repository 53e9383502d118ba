/*
 * Shows a mood's picture URLs in a grid. Each cell is inflated from item_get_grida and paired with
 * a CourseImagePointHolder in its tag. Each cell gets a click listener that starts
 * BigPictureActivity with the whole URL list and the tapped picture's place.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.BigPictureActivity;
import com.example.langpeiteacher.component.CourseImagePointHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a mood. Tapping one opens BigPictureActivity at it ("postion" is 1-based).
 */
public class FriendCirclePhotoAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;

    public FriendCirclePhotoAdapter(Context context, List<String> urls) {
        this.context = context;
        // The list is held, not copied, so the cells and the list sent on a tap both read its
        // current contents.
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseImagePointHolder holder;
        if (convertView == null) {
            holder = new CourseImagePointHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_get_grida, null);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseImagePointHolder) convertView.getTag();
        }
        // Recycled cells are filled again with the URL at their current position.
        holder.setIonfo(urls.get(position));
        // A new listener is set on every bind. This replaces a recycled cell's old listener, which
        // captured an old position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigPictureActivity.class);
                // Example: tapping the first picture, at position 0, sends 1.
                intent.putExtra("postion", position + 1);
                // Copied into an ArrayList because the extra needs that type, while urls may be
                // any List.
                intent.putStringArrayListExtra("urlList", new ArrayList<String>(urls));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
