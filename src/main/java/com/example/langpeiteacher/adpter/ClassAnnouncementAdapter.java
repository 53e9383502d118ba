/*
 * Shows class announcements, one recycled row per CLASSIMAGEANDANNOUNCEMENT, with its creation
 * time, author nickname and content plus a delete button. Confirming the delete dialog asks
 * GetClassImageModel to delete that row's classContentId. The adapter never changes its own list.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.ClassAnnouncementHolder;
import com.example.langpeiteacher.model.GetClassImageModel;
import com.example.langpeiteacher.protocol.CLASSIMAGEANDANNOUNCEMENT;
import com.example.langpeiteacher.view.LangPeiStyleDialog;

import java.util.List;

public class ClassAnnouncementAdapter extends BaseAdapter {

    private Context context;
    private List<CLASSIMAGEANDANNOUNCEMENT> list;
    /**
     * Overwritten on every getView, so it only describes the row most recently bound.
     */
    private CLASSIMAGEANDANNOUNCEMENT classImageAndannouncement;
    /**
     * Holds the most recently opened dialog, so setSureBtn can dismiss it through the adapter.
     */
    private LangPeiStyleDialog dialog;

    private GetClassImageModel model;

    public ClassAnnouncementAdapter(Context context, List<CLASSIMAGEANDANNOUNCEMENT> list, GetClassImageModel model) {
        this.context = context;
        this.list = list;
        this.model = model;
    }

    @Override
    public int getCount() {
        return list.size() <= 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row; data is read from list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ClassAnnouncementHolder holder;
        classImageAndannouncement = list.get(position);
        // 本条目对应的公告，删除时使用
        final CLASSIMAGEANDANNOUNCEMENT item = classImageAndannouncement;

        // A new view inflates class_announcement_item and keeps its holder in the tag; a recycled
        // view reuses that holder.
        if (null == convertView) {
            holder = new ClassAnnouncementHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.class_announcement_item, null);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassAnnouncementHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row still carries the listener of the row it
        // showed before. The listener captures item rather than the shared field.
        holder.deleteClassAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new LangPeiStyleDialog(context) {

                    @Override
                    public void setSureBtn() {
                        super.setSureBtn();
                        // Deletes by classContentId; the screen reloads on the delete's reply.
                        ClassAnnouncementAdapter.this.model.delClassImageAndAnnouncement(item.classContentId);
                        ClassAnnouncementAdapter.this.dialog.dismiss();
                    }
                };
                dialog.show();
                dialog.setChangeTitle("提示");
                dialog.setEnabled();
                dialog.setHint("你确定要删除公告吗?");
            }
        });

        holder.setInfo(
                classImageAndannouncement.createTime ,
                classImageAndannouncement .nickName,
                classImageAndannouncement.content);

        return convertView;
    }

}
