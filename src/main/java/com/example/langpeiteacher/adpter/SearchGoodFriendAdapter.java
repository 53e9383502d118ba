/*
 * Lists user search results and lets the user send a friend request to any of them. Each row is
 * filled through SeachGoodFriendHolder from the UERINFO_SEARCH at its position. Tapping the row's
 * add button shows a progress dialog, sends the contact request through the Easemob contact
 * manager on a new thread, and posts the outcome back to the UI thread as a toast. On success the
 * friend is also recorded through AddressBookModel.
 */
package com.example.langpeiteacher.adpter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.SeachGoodFriendHolder;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.UERINFO_SEARCH;

import java.util.List;

public class SearchGoodFriendAdapter extends BaseAdapter {
    private List<UERINFO_SEARCH> userList;
    private Context context;
    /**
     * One dialog per adapter: each tap replaces it, and the callbacks dismiss whichever dialog the
     * latest tap created.
     */
    private ProgressDialog progressDialog;
    private AddressBookModel model;
    public SearchGoodFriendAdapter(Context context,AddressBookModel model) {
        this.model=model;
        this.context=context;
    }

    /**
     * Must run before the list is drawn, because getCount and getView read this list directly.
     */
    public void bindFriendData(List<UERINFO_SEARCH> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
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
        final UERINFO_SEARCH userInfo = userList.get(position);
        SeachGoodFriendHolder holder;
        if (convertView == null) {
            holder = new SeachGoodFriendHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_layout, null);
            holder.init(convertView);
            // Both branches fill the holder from the current entry, so a recycled row shows the
            // new user rather than the old one.
            holder.setInfoSearchFriend(userInfo.userName,userInfo.pic,userInfo.isFriend);
            convertView.setTag(holder);
        } else {
            holder = (SeachGoodFriendHolder) convertView.getTag();
            holder.setInfoSearchFriend(userInfo.userName,userInfo.pic,userInfo.isFriend);
        }

        // The listener is set on every bind and captures the final userInfo, so the request always
        // goes to the user shown in the row.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(context);
                String text = context.getResources().getString(R.string.Is_sending_a_request);

                progressDialog.setMessage(text);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // The contact request runs on a new thread instead of the UI thread. The context
                // must be an Activity, because both outcomes are posted back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            //demo写死了个reason，实际应该让用户手动填入
                            EMContactManager.getInstance().addContact(userInfo.userName, "约吗");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String text = context.getResources().getString(R.string.send_successful);
                                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Runs after the success toast has been posted, not after it has
                            // shown, and only if addContact returned without throwing. An
                            // exception from addFriend itself would still reach the failure branch
                            // below.
                            model.addFriend("",userInfo.userName);
                        } catch (final Exception e) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    String text = context.getResources().getString(R.string.Request_add_buddy_failure);
                                    Toast.makeText(context, text + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        return convertView;
    }
}
