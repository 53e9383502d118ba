/*
 * Drives a swipe-to-delete conversation list on ArrayAdapter of EMContact. getView inflates
 * item_message inside a new SwipeItemView per row, keeps one row slid open at a time, and fills
 * name, unread count, avatar, last-message digest, time and a failed-send marker from the
 * EMChatManager conversation. A row's delete area opens a ChangeNameDialog whose confirm deletes
 * the conversation and its invite messages and removes the contact. A contact named "10000" is
 * purged whenever its row is drawn.
 */
package com.example.langpeiteacher.adpter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.chatuidemo.utils.MessageSmileUtils;
import com.easemob.util.DateUtils;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.ContactUtils;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.example.langpeiteacher.view.SwipeItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<EMContact> {


	/**
	 * 用于缓存布局的viewholder
	 */
	private static class ViewHolder {
		TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		CircularImage avatar;
		View msgState;
		LinearLayout list_item_layout;
		ViewGroup deleteHolder;
	}

	private LayoutInflater inflater;
	private Context mContext;
	private boolean isNotice=false;
	public ImageLoader loader;
	public DisplayImageOptions option;
	private InviteMessgeDao dao;
	private List<InviteMessage> msgs;

	public MessageAdapter(Context context, int res, List<EMContact> conversationList) {
		super(context, res, conversationList);
		inflater = LayoutInflater.from(context);
		mContext= context;
		loader=ImageLoader.getInstance();
		// Avatars fall back to pic_nav_head for an empty or failed URL, are cached in memory and
		// on disk, start loading after 300 ms, and decode as RGB_565, two bytes per pixel instead
		// of four for ARGB_8888.
		option=new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.pic_nav_head)
				.showImageOnFail(R.mipmap.pic_nav_head).resetViewBeforeLoading(false)
				.delayBeforeLoading(300).cacheOnDisc(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		dao=new InviteMessgeDao(context);
		msgs = dao.getMessagesList();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// a new item view is built for every row; convertView is not reused
		SwipeItemView slideView = null;
		if (slideView == null) {
			 View itemView = inflater.inflate(R.layout.item_message, parent, false);
			slideView=new SwipeItemView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder();
			holder.name = (TextView) slideView.findViewById(R.id.name);
			holder.unreadLabel = (TextView) slideView.findViewById(R.id.unread_msg_number);
			holder.message = (TextView) slideView.findViewById(R.id.message);
			holder.time = (TextView) slideView.findViewById(R.id.time);
			holder.avatar = (CircularImage) slideView.findViewById(R.id.avatar);
			holder.msgState = slideView.findViewById(R.id.msg_state);
			holder.list_item_layout = (LinearLayout) slideView.findViewById(R.id.list_item_layout);
			holder.deleteHolder= (ViewGroup) slideView.findViewById(R.id.holder);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// Sliding any row closes the one left open before, so at most one row is open;
					// rows only closing do not replace the remembered row because only status 2 is
					// stored.
					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// status 2: the item has been slid open
					if (status == 2) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});

			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// The static focused item is closed on every bind, so redrawing the list folds back an
		// open row.
		if(CustomSwipeListView.mFocusedItemView != null){
			CustomSwipeListView.mFocusedItemView.shrink();
		}



		// position is captured when the row is bound; the contact removed is whatever
		// getItem(position) returns when the user confirms.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeNameDialog dialog = new ChangeNameDialog(mContext) {
					@Override
					public void setSureBtn() {
						super.setSureBtn();

						// The worker thread only posts back to the UI thread, so deletion itself
						// runs on the main thread; mContext must be an Activity or the cast
						// throws.
						new Thread(new Runnable() {
							public void run() {
								((Activity) MessageAdapter.this.mContext).runOnUiThread(new Runnable() {
									public void run() {
										EMContact tobeDeleteUser = MessageAdapter.this.getItem(position);
										boolean isGroup = false;
										if (tobeDeleteUser instanceof EMGroup) {
											isGroup = true;
										}
										// 删除此会话
										EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUsername(), isGroup);
										InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(MessageAdapter.this.mContext);
										inviteMessgeDao.deleteMessage(tobeDeleteUser.getUsername());
										MessageAdapter.this.remove(tobeDeleteUser);
										MessageAdapter.this.notifyDataSetChanged();
									}
								});

							}
						}).start();
						// dismiss runs right after the thread starts, so the dialog may close
						// before the row is removed.
						dismiss();
					}

					@Override
					public void setCancelBtn() {
						super.setCancelBtn();
						// Cancel folds back the row last slid open, which is the one whose delete
						// area was tapped.
						mLastSlideViewWithStatusOn.shrink();
					}
				};
				dialog.show();
				dialog.setChangeTitle("聊天删除");
				dialog.setHint("这将删除你的聊天记录");
				dialog.setEnabled();
			}
		});


		EMContact user=getItem(position);
		String imgUrl="";
		// A username missing from messagerList throws inside the lookup; the exception is caught
		// and imgUrl stays the empty string.
		try {
			imgUrl = ContactUtils.messagerList.get(user.getUsername()).getAvatar();

		}catch (Exception e){
			e.printStackTrace();
		}

		String username=user.getUsername();

		// This conversation is deleted as a group, removed from the adapter and its invite
		// messages dropped, yet the current row is still filled and returned below.
		if(username.equals("10000")){
			EMChatManager.getInstance().deleteConversation(username, true);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(mContext);
			inviteMessgeDao.deleteMessage(username);
			remove(user);
			MessageAdapter.this.notifyDataSetChanged();
		}

		// The conversation supplies both the unread count and the last message used below.
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);

		// 获取用户username显示的名字
		holder.name.setText(user.getNick() != null ? user.getNick() : username);
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		}else{
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		// The value "no" selects the built-in avatar; otherwise a group in ContactUtils.grouplist
		// uses the group's avatar, and anyone else uses imgUrl.
		if(imgUrl!=null&&imgUrl.equals("no")){
			holder.avatar.setImageResource(R.mipmap.pic_nav_head);
		}else{
			if(ContactUtils.grouplist.containsKey(username)){

				loader.displayImage(ContactUtils.grouplist.get(user.getUsername()).getAvatar(), holder.avatar, option);
			}else{
				loader.displayImage(imgUrl, holder.avatar, option);
			}
		}

		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			// A digest equal to that fixed word is shown as the bracketed voice label instead of
			// the raw text.
			if(MessageSmileUtils.getSmiledText(getContext(), CommonUtils.getMessageDigest(lastMessage, (this.getContext())))
					.toString().equals("声音")){
				holder.message.setText("[语音]");
			}else{
				// SPANNABLE keeps the smiley image spans that getSmiledText puts in the text.
				holder.message.setText(MessageSmileUtils.getSmiledText(getContext(), CommonUtils.getMessageDigest(lastMessage, (this.getContext()))),
						TextView.BufferType.SPANNABLE);
			}
			lastMessage.getMsgTime();

			// 时间
			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			// The marker shows only for outgoing messages whose send failed; incoming or sent ones
			// hide it.
			if(lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL){
				holder.msgState.setVisibility(View.VISIBLE);
			}else{
				holder.msgState.setVisibility(View.GONE);
			}
		}

		return slideView;
	}

	/**
	 * Shared across all rows so onSlide can close the previously opened row.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	/**
	 * Set through setOnRightItemClickListener; getView does not read it.
	 */
	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public static interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
