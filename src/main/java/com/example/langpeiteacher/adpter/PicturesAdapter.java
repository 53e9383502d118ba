package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ZalteZa.photo.util.Bimp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CourseImagePointHolder;

/**
 * The pictures picked for a post (Bimp.tempSelectBitmap), then one "add" cell at position
 * Bimp.tempSelectBitmap.size(). The add cell is left out once countImage pictures are picked.
 */
public class PicturesAdapter extends BaseAdapter {
    private static int countImage = 9;
    private Context context;

    public PicturesAdapter(Context context) {
        this.context = context;
    }

    public static void setCountImage(int count) {
        countImage = count;
    }

    /** Shows the current selection again, after the album, gallery or camera changed it. */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = Bimp.tempSelectBitmap.size();
        return size < countImage ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseImagePointHolder holder;
        if (convertView == null) {
            holder = new CourseImagePointHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_get_grida, null);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseImagePointHolder) convertView.getTag();
        }
        if (position == Bimp.tempSelectBitmap.size()) {
            holder.gridImage.setImageResource(R.mipmap.btn_fabu_addpic);
        } else {
            holder.gridImage.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
        }
        return convertView;
    }
}
