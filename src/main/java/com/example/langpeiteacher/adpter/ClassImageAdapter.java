/*
 * Lists class images, each row showing title, nickname, creation time and picture. A date header
 * appears above the first row and wherever the day changes from the row before. Deleting goes
 * through a ChangeNameDialog and GetClassImageModel.delClassImageAndAnnouncement by
 * classContentId.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.ClassImageHolder;
import com.example.langpeiteacher.model.GetClassImageModel;
import com.example.langpeiteacher.protocol.CLASSIMAGEANDANNOUNCEMENT;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;

import java.util.List;

public class ClassImageAdapter extends BaseAdapter {

    private Context context;
    private List<CLASSIMAGEANDANNOUNCEMENT> list;
    private CLASSIMAGEANDANNOUNCEMENT classImageAndannouncement;
    /**
     * Package-private; holds the latest delete dialog so its sure button can dismiss it.
     */
    ChangeNameDialog dialog;

    private GetClassImageModel model;

    public ClassImageAdapter(Context context, List<CLASSIMAGEANDANNOUNCEMENT> list, GetClassImageModel model) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ClassImageHolder holder;
        classImageAndannouncement = list.get(position);
        // 本条目对应的图片，删除时使用
        final CLASSIMAGEANDANNOUNCEMENT item = classImageAndannouncement;

        if (null == convertView) {
            holder = new ClassImageHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_image_parent, null);
            holder.init(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ClassImageHolder) convertView.getTag();
        }

        //显示时间
        try {
        // Appending "000" scales createTime by 1000 as text before Utility checks or formats it;
        // for example, "123" becomes "123000".
        if(position == 0) {
            //第一条直接显示
            holder.classImageTimePerList.setVisibility(View.VISIBLE);
            // Row 0 always shows a header: "一周内" when Utility.oneWeek accepts the time, otherwise
            // the string from timeTransformYYMMdd.
            if(Utility.oneWeek(classImageAndannouncement.createTime + "000")) {
                holder.classImageTimePerList.setText("一周内");
            }else{
                holder.classImageTimePerList .setText(Utility.timeTransformYYMMdd(classImageAndannouncement.createTime + "000"));
            }
        }else{
            //根据情况显示
            if(!Utility.timeTransformYYMMdd(classImageAndannouncement.createTime + "000").equals(Utility.timeTransformYYMMdd(list.get(position - 1).createTime + "000"))) {
                // Reached when this row's formatted date differs from the previous row's, so rows
                // of one day must sit together. For example, days A, A, B give headers on rows 0
                // and 2.
                holder.classImageTimePerList  .setVisibility(View.VISIBLE);
                holder.classImageTimePerList  .setText(Utility.timeTransformYYMMdd(classImageAndannouncement.createTime + "000"));
            }else{
                // The explicit GONE matters because a recycled view may arrive with its header
                // visible.
                holder.classImageTimePerList.setVisibility(View.GONE);
            }
        }
        }catch (Exception e) {
            // Any error from the time handling is only printed, and the row is still bound below.
            e.printStackTrace();
        }


        // Rebound on every call with the captured item, so a recycled row deletes the image it
        // currently shows.
        holder.deleteClassImageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ChangeNameDialog(context) {

                    @Override
                    public void setSureBtn() {
                        super.setSureBtn();
                        ClassImageAdapter.this.model.delClassImageAndAnnouncement(item.classContentId);
                        ClassImageAdapter.this.dialog.dismiss();
                    }
                };
                dialog.show();
                dialog.setTitle("删除图片");
                dialog.setEnabled();
                dialog.setHint("你确定要删除图片");
            }
        });

        holder.setInfo(
                classImageAndannouncement.title,
                classImageAndannouncement.nickName,
                classImageAndannouncement.createTime ,
                classImageAndannouncement.pic
        );

        return convertView;
    }

}
