/*
 * Turns a list of contact persons into a swipeable list in which rows flagged hasTitle are letter
 * headers and all other rows are contacts with an avatar, a name, a call button and a delete area
 * revealed by swiping. bindData must be called before the list asks for rows, because contactList
 * starts out null. Each row's slide listener records the last opened row in
 * mLastSlideViewWithStatusOn, so opening another row collapses it. Deleting asks for confirmation
 * first. The chat server removal then runs on a worker thread, and on success the local database
 * record is removed and the model is told on the UI thread.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.ContactHolder;
import com.example.langpeiteacher.fragment.ContentFragment;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.SwipeItemView;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends BaseAdapter {
    
    /**
     * The two view types are 0 and 1. They stay inside the 0..getViewTypeCount()-1 range that
     * Android requires.
     */
    public static final int ITEM_TITLE = 0;
    public static final int ITEM_INTRODUCE = 1;
    
    private Context context;
    /**
     * Told through delFriend(user.id) once a contact has been removed from the server.
     */
    private AddressBookModel model;
    /**
     * Null until bindData is called.
     */
    private List<GET_CONTACTS_PERSON> contactList;
    
    /** 滑动 */
    private SwipeItemView mLastSlideViewWithStatusOn;
    
    public ContactAdapter(Context context,AddressBookModel model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Keeps the caller's list itself and does not refresh the list; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void bindData(List<GET_CONTACTS_PERSON> mcontactList) {
        this.contactList = mcontactList;
    }

    @Override
    public int getCount() {
        // Throws if bindData has not run yet.
        return contactList.size();
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Header rows report disabled so they can't be clicked. Positions outside the list, or a
    	// missing list, fall back to enabled.
    	boolean enabled = true;
    	if(contactList != null && position>=0 && position < getCount())
    	{
    		GET_CONTACTS_PERSON user = contactList.get(position);
    		if(user.hasTitle)
    			enabled = false;
    	}
    	return enabled;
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
        ContactHolder holder;
        SwipeItemView slideView = null;
        // 列表项视图每次都重新创建，不复用convertView
        int reuse = 0;
        // Final so that the click listeners below capture this row's person.
        final GET_CONTACTS_PERSON user = contactList.get(position);
        int type = getItemViewType(position);
        if(type == ITEM_INTRODUCE){
            if(reuse == 0){
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_contact, null);
                
                    // A new SwipeItemView wraps the inflated row. Its R.id.holder child is the
                    // area that the swipe reveals.
                    slideView  = new SwipeItemView(context);
                    slideView.setContentView(view);
                    holder = new ContactHolder(context);
                    holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.holder);
                    holder.initView(view, R.id.iv_img, R.id.tv_name, R.id.tv_header,R.id.iv_call_contact_icon);
                    slideView.setTag(holder);
                    slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                        @Override
                        public void onSlide(View view,int status) {
                        	//当另一个内容布置界面显示并且跟刚才显示不同列表项,它会隐藏
                        	//设置下一个列表项时将应该消除现在的列表项
                            if(mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn!= view) {
                                // Collapses the previously opened row when a different row is
                                // slid.
                                mLastSlideViewWithStatusOn.shrink();
                            }
                            
                          //如果删除布局控件是可视的，记录它
                            if (status == 2) {
                                mLastSlideViewWithStatusOn = (SwipeItemView) view;
                            }
                        }
                    });
                    
            }else{
                holder = (ContactHolder) slideView.getTag();
            }
            // Collapses CustomSwipeListView's static focused item each time a row is built.
            if(CustomSwipeListView.mFocusedItemView!=null ) {
                CustomSwipeListView.mFocusedItemView.shrink();
            }
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A contact whose hxNum equals the logged-in user name can't be deleted. hxNum
					// must be non-null here.
					if(user.hxNum.equals(LangPeiApp.getInstance().getUserName())){
                		Toast.makeText(context, "不能删除自己", Toast.LENGTH_SHORT).show();
                		mLastSlideViewWithStatusOn.shrink();
                	}else{
                	// The dialog is subclassed so that its sure and cancel callbacks carry the
                	// deletion.
                	LangPeiStyleDialog confirmDialog = new LangPeiStyleDialog(context){
                		@Override
                		public void setSureBtn() {
                			super.setSureBtn();
                			// deleteContact runs off the UI thread. Local cleanup is posted
                			// through ContentFragment.activity only after that call returns
                			// without EaseMobException, so ContentFragment.activity must be set.
                			new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										EMContactManager.getInstance().deleteContact(user.hxNum);
										ContentFragment.activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// 删除本地联系人记录
												UserDao userDao = new UserDao(context);
												userDao.deleteContact(user.hxNum);
												// The model is addressed by the person's id, while
												// the server and UserDao use hxNum.
												model.delFriend(user.id);
											}
										});
									} catch (EaseMobException e) {
										// On failure the local record and the model are left
										// unchanged.
										e.printStackTrace();
										ContentFragment.activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
											}
										});
									}
								}
							}).start();
                			// Dismisses the dialog at once, without waiting for the worker thread.
                			dismiss();
                		}
                		
                		@Override
                		public void setCancelBtn() {
                			super.setCancelBtn();
                			// Cancelling closes the row that was swiped open.
                			mLastSlideViewWithStatusOn.shrink();
                		}
                	};
                	// Title, hint and enabled state are applied after show().
                	confirmDialog.show();
                	confirmDialog.setChangeTitle("提示");
                	confirmDialog.setHint("将该联系人删除，同时会将我从对方的列表中删除");
                	confirmDialog.setEnabled();
                	}
					
				}
			});
            holder.setInfo(user.pic,user.nickName);
            // ACTION_CALL dials directly, without a confirmation screen.
            holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拨打电话
					Intent callIntent = new Intent();
					// 设置拨号行为
					callIntent.setAction(Intent.ACTION_CALL);
					// 设置拨号数据 tel:为协议头
					callIntent.setData(Uri.parse("tel:"+user.hxNum));// 设置tel:和电话号码
					context.startActivity(callIntent);
				}
			});
            return slideView;
        }else if(type == ITEM_TITLE) {
            if(reuse == 0){
            // Header rows are built fresh each call, like contact rows.
            View view = LayoutInflater.from(context).inflate(R.layout.name_title_item, null);
            slideView  = new SwipeItemView(context);
            //获取显示在TextView的字母
            TextView text = ((TextView) view.
                    findViewById(R.id.activity_name));
            // Shows the group letter from nameTitle.
            text.setText(user.nameTitle);
            slideView.setContentView(view);
            holder = new ContactHolder(context);
            holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.holder);
            // Disabled, matching isEnabled returning false for header positions.
            slideView.setEnabled(false);
            holder.initView(view, R.id.iv_img, R.id.tv_name, R.id.tv_header,R.id.iv_call_contact_icon);
            slideView.setTag(holder);
            }else{
                holder = (ContactHolder) slideView.getTag();
            }
            if(CustomSwipeListView.mFocusedItemView!=null ) {
                CustomSwipeListView.mFocusedItemView.shrink();
            }
        }
        // Header rows return here, because only the contact branch returns early.
        return slideView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the same hasTitle flag that isEnabled reads.
        if(contactList.get(position).hasTitle){
            return ITEM_TITLE;    
        }else{
            return  ITEM_INTRODUCE;
        }
       
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
