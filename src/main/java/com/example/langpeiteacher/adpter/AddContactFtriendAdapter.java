/*
 * Lists users who can be added as friends, showing picture, a name label and a friend flag per
 * row. Each row's add button sends a contact request through the chat SDK on a worker thread. On
 * success the adapter records the friend through AddressBookModel, and results are reported as
 * toasts on the UI thread. Data arrives through bindData.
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
import com.example.langpeiteacher.component.AddcontactFriendHolder;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.USERINFO;

import java.util.ArrayList;

public class AddContactFtriendAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because the worker-thread callbacks cast it to call runOnUiThread.
     */
    private Context context;
    private ArrayList<USERINFO> userinfoArrayList;
    private AddressBookModel model;
    /**
     * Each tap creates a new dialog and stores it here; callbacks dismiss whichever dialog is
     * stored when they run.
     */
    private ProgressDialog progressDialog;

    public AddContactFtriendAdapter(Context context,AddressBookModel model) {
        this.context = context;
        this.model = model;
    }

    /**
     * The list is kept as given; this must be called before the adapter is used, since getCount
     * reads its size without a null check.
     */
    public void bindData(ArrayList<USERINFO> userinfoArrayList) {
        this.userinfoArrayList = userinfoArrayList;
    }

    @Override
    public int getCount() {
        return userinfoArrayList.size();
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
    	
        AddcontactFriendHolder holder = null;
        // A new row gets its holder stored as the view tag, and a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_friend_contact, null);
            holder = new AddcontactFriendHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddcontactFriendHolder) convertView.getTag();
        }
        final USERINFO userinfo = userinfoArrayList.get(position);//子项list
        
        // The listener is replaced on every bind so a recycled row sends the request for the user
        // it now shows.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(context);
				String text = context.getResources().getString(R.string.Is_sending_a_request);
				progressDialog.setMessage(text);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							// The request is sent with an empty reason. Any exception jumps to the
							// catch, which shows the failure text followed by the exception
							// message.
							EMContactManager.getInstance().addContact(userinfo.phone, "");
							// 下面是更新UI的
							((Activity)context).runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String text = context.getResources().getString(R.string.send_successful);
									Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
								}
							});
							// Runs only if addContact did not throw, and still on the worker
							// thread after the success toast is posted.
							model.addFriend("", userinfo.phone);
						} catch (final Exception e) {
							((Activity)context).runOnUiThread(new Runnable() {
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
        String nameAndphone = "";
        // When the nickname equals the phone, only the nickname is shown; otherwise nickName "Amy"
        // and phone "555" give "Amy(555)".
        if(userinfo.phone.equals(userinfo.nickName)){
        	nameAndphone = userinfo.nickName;
        }else{
        	nameAndphone = userinfo.nickName+"("+userinfo.phone+")";
        }
        holder.setInfo(userinfo.pic, nameAndphone,userinfo.isFriend);
        return convertView;
    }

}
