/*
 * Lists PUSH_INFO messages in the received-message chat row layout and fills only each row's
 * timestamp and content text. The caller creates the adapter with a key that is handed to every
 * PushDetailHolder, then supplies the messages through bindData. getView looks up the four row
 * views only when a row is first inflated and caches them on the view's tag.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.PushDetailHolder;
import com.example.langpeiteacher.protocol.PUSH_INFO;
import com.example.langpeiteacher.view.CircularImage;

import java.util.List;

public class PushDetailAdpter extends BaseAdapter {
    private Context context;
    private List<PUSH_INFO> pushInfoList;
    private String key;
    public PushDetailAdpter(Context context,String key) {
        this.context = context;
        this.key=key;
    }

    /**
     * Must be called before the list asks for its count, because getCount reads this list and
     * nothing else sets it.
     */
    public void bindData(List<PUSH_INFO> pushInfoList) {
        this.pushInfoList = pushInfoList;
    }

    @Override
    public int getCount() {
        return pushInfoList.size();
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
        PUSH_INFO pushInfo = pushInfoList.get(position);
        final PushDetailHolder holder;
        if(convertView == null) {
            holder = new PushDetailHolder(context,key);
            convertView = LayoutInflater.from(context).inflate(R.layout.row_received_message, null);
            // These lookups happen only for a newly inflated row; recycled rows reuse the
            // references stored in the tag.
            holder.userhead = (CircularImage) convertView.findViewById(R.id.iv_userhead);
            holder.timesTamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.chatContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_userid);
            convertView.setTag(holder);
        } else {
            holder = (PushDetailHolder) convertView.getTag();
        }
        holder.setInfo(pushInfo.createTime, pushInfo.content);
        return convertView;
    }
}
