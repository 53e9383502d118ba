/*
 * Fills a grid with one cell per image path, taken from the first course entry's pic string.
 * bindData must run before the grid asks for its count. getView reuses recycled cells through a
 * CourseImagePointHolder stored in the view tag, and hands each path to that holder.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CourseImagePointHolder;
import com.example.langpeiteacher.protocol.PREPARECOURSENAME;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> picArrayList;
    public CourseImageAdapter(Context context) {
        this.context = context;
    }
    /**
     * Only the first entry's pic field is read; it holds image paths separated by ';'. For
     * example, "a.jpg;b.jpg" gives two grid cells, and "" (text-only homework) none. The list must
     * not be empty.
     */
    public void bindData(ArrayList<PREPARECOURSENAME> preparecoursenamesArrayList) {
        String[] picArray = preparecoursenamesArrayList.get(0).pic.equals("") ? new String[0] : preparecoursenamesArrayList.get(0).pic.split(";");
        // Arrays.asList wraps the array in a fixed-size list backed by it.
        picArrayList = Arrays.asList(picArray);
    }
    @Override
    public int getCount() {
        // Requires bindData first, because picArrayList starts out null.
        return picArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseImagePointHolder Holder;
        // A holder is created and tagged only when there is no recycled cell to reuse.
        if(convertView == null ){
            Holder = new CourseImagePointHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_get_grida, null);
            Holder.init(convertView);
            convertView.setTag(Holder);
        }else{
            Holder = (CourseImagePointHolder) convertView.getTag();
        }
        // Binds this cell's path on every call, so recycled cells show the right image.
        Holder.setIonfo(picArrayList.get(position));
        return convertView;
    }
}
