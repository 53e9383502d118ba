/*
 * Shows the server-side pictures of a post being edited and lets the user drop them one at a time.
 * picList is static, so the remaining list can be read without this adapter. Each removal raises
 * the local picture limit, kept in PublicWay.num and PicturesAdapter's count, and refreshes both
 * grids.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ZalteZa.photo.util.PublicWay;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CourseImagePointHolder;

import java.util.ArrayList;

/**
 * While editing, the pictures already on the server. Tapping one takes it out of picList (the ones
 * kept when publishing) and gives its place back to the local pictures: with 9 in all, n remote
 * pictures leave 9 - n local ones.
 */
public class WorkImagesRemoutAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it. Each call to bindData replaces it.
     */
    public static ArrayList<String> picList = new ArrayList<String>();
    private Context context;
    private PicturesAdapter picturesAdapter;

    public WorkImagesRemoutAdapter(Context context, PicturesAdapter picturesAdapter) {
        this.context = context;
        this.picturesAdapter = picturesAdapter;
    }

    public void bindData(ArrayList<String> urls) {
        // Copied, so removals made here leave the caller's list untouched.
        picList = new ArrayList<String>(urls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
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
        // The cell loads the remote URL at its position.
        holder.setIonfo(picList.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time. The notifyDataSetChanged below binds every
                // row again, so the rows after the removed one get new positions and listeners.
                picList.remove(position);
                // Example: with 3 remote pictures, one tap leaves 2, so num becomes 7 and the
                // local grid may hold 7 pictures.
                PublicWay.num = 9 - picList.size();
                PicturesAdapter.setCountImage(PublicWay.num);
                // The local grid is refreshed so its add cell appears or disappears under the new
                // limit.
                picturesAdapter.update();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
