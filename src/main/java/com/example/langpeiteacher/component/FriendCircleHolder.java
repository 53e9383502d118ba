/*
 * Binds one post row in a friend-circle list. initView looks up the row's views and adds a
 * see-more footer to the comment list, and setInfo then fills the row from a FRIENDS record and
 * sets its click listeners, so initView must run first. User actions go out as Messages on the
 * shared Handler: a reply target "senderId/msgId/position/senderName", a new comment
 * "0/msgId/position", or empty message 3. Deletes go through DeleteMoodModel, whose reply arrives
 * in OnMessageResponse, which sends empty message 1 and rebinds the comment adapter.
 */
package com.example.langpeiteacher.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.Utils.TimeUtil;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.FriendHomeActivity;
import com.example.langpeiteacher.activity.MoodDetailActivity;
import com.example.langpeiteacher.adpter.FriendCircleCommentAdapter;
import com.example.langpeiteacher.adpter.FriendCirclePhotoAdapter;
import com.example.langpeiteacher.model.DeleteMoodModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.COMMENTS;
import com.example.langpeiteacher.protocol.FRIENDS;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.USERINFO;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.MyDialog;
import com.example.langpeiteacher.view.MyGridView;
import com.example.langpeiteacher.view.ShowAllitemListView;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the response listener on each DeleteMoodModel it creates, so delete replies
 * come back to the holder that started them.
 */
public class FriendCircleHolder implements BusinessResponse {

	public CircularImage img;
	public TextView name;
	public TextView time;
	public TextView content;
	public ImageView comment;
	public ShowAllitemListView commentListView;
	public MyGridView picturesGrid;
	private TextView seeMore;
	private RelativeLayout pinlun_layout;
	private ImageView send_mood;
	private ImageView close_key;
	private LinearLayout hideInput;
	private EditText sendMessage1;
	private Button sendMsg;
	
	private ImageLoader loader;
	private DisplayImageOptions option;
	private FriendCircleCommentAdapter friendCircleCommentAdapter;
	private FriendCirclePhotoAdapter friendCirclePhotoAdapter;
	private Context context;
	private TextView iv_comment;
	int i = 0;
	/**
	 * 回复显示及隐藏定义的值
	 */
	int replyTapCount = 0;
	private SharedPreferences shared;
	/**
	 * Parsed once in the constructor and compared with the post author's id and each comment
	 * sender's id to choose which delete actions appear.
	 */
	private int currentUserId;
	private Handler handler;
	private String type;
	private USERINFO user;
	private ImageView deleteMsg;
	private int ViewHigh;
	/**
	 * Row position from the latest setInfo. Listeners read this field when clicked, not when
	 * created, so they report the row the holder shows at that moment.
	 */
	private int positions;
	/**
	 * When true, the footer's comment button is hidden and never gets a listener.
	 */
	private boolean isHistory;

	public FriendCircleHolder(Context context,String type,Handler handler,boolean isHistory)
	{
		this.context = context;
		this.type = type;
		this.handler = handler;
		initImageLoader();
		shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		// UserModel.user_info must be set before any holder is built; a non-numeric id makes
		// parseInt throw NumberFormatException here.
		currentUserId = Integer.parseInt(UserModel.user_info.id);
		this.isHistory = isHistory;
	}
	
	/**
	 * Each int argument is a view id inside itemView. The footer views and the input layout come
	 * from fixed resource ids instead. The same itemView is returned.
	 */
	public View initView(View itemView,int img,int name,int content,int time,int comment,int commentListView,int picturesGrid,int pinlun_lauout,int send_mood,int close_key,int delete)
	{
		this.img = (CircularImage) itemView.findViewById(img);
		this.name  = (TextView) itemView.findViewById(name);
		this.content = (TextView) itemView.findViewById(content);
		this.time = (TextView) itemView.findViewById(time);
		this.comment = (ImageView) itemView.findViewById(comment);
		this.commentListView = (ShowAllitemListView) itemView.findViewById(commentListView);
		this.picturesGrid = (MyGridView) itemView.findViewById(picturesGrid);
		pinlun_layout = (RelativeLayout) itemView.findViewById(pinlun_lauout);
		this.send_mood = (ImageView) itemView.findViewById(send_mood);
		this.deleteMsg = (ImageView) itemView.findViewById(delete);
		this.close_key = (ImageView) itemView.findViewById(close_key);
		View seeMoreFooter = LayoutInflater.from(context).inflate(R.layout.footview_see_more, null, true);
		seeMore = (TextView) seeMoreFooter.findViewById(R.id.tv_see_more);
		iv_comment = (TextView) seeMoreFooter.findViewById(R.id.iv_comment);
		// ListView.addFooterView adds one more footer per call, so initView belongs once per
		// inflated row.
		this.commentListView.addFooterView(seeMoreFooter);
		hideInput = (LinearLayout)itemView.findViewById(R.id.layout_content);
		if(isHistory)
		{
			iv_comment.setVisibility(View.GONE);
		}
		return itemView;
	}
	
	public void setInfo(String mContent,String createTime,String userName,final FRIENDS friends
			,final List<COMMENTS> comment,final int position){
		positions = position;
		time.setText(TimeUtil.timeAgo(createTime));
		content.setText(mContent);
		name.setText(userName);
		// Both branches set the visibility, so a reused row never keeps the previous post's delete
		// icon.
		if (currentUserId == friends.user.id) {
			deleteMsg.setVisibility(View.VISIBLE);
		}else {
			deleteMsg.setVisibility(View.GONE);
		}
		// With a null pic the placeholder shows (the empty-URI image), so a reused row drops the
		// earlier author's picture.
		if (friends.user.pic != null) {
			loader.displayImage(friends.user.pic, img, option);
		} else {
			loader.displayImage(null, img, option);
		}
		// A new adapter is built on every bind over friends.comments, and the click handler below
		// indexes that same list by position.
		friendCircleCommentAdapter = new FriendCircleCommentAdapter(context, friends.comments);
	
		commentListView.setAdapter(friendCircleCommentAdapter);
		// More than six comments shows the footer link with the full count, e.g. 9 comments gives
		// "查看全部9条评论". Exactly six hides it. The link opens MoodDetailActivity with the post's
		// msg_id.
		if (friends.comments.size() >6) {
			seeMore.setText("查看全部"+friends.comments.size()+"条评论");
			seeMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MoodDetailActivity.class);
					intent.putExtra("msg_id", friends.msgId);
					context.startActivity(intent);
				}
			});
			seeMore.setVisibility(View.VISIBLE);
		}else {
			seeMore.setVisibility(View.GONE);
		}
		commentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// replyTapCount counts taps on any comment in this holder. On another user's
				// comment, odd taps send the reply target and even taps send message 3, so taps
				// alternate between the two.
				replyTapCount++;
				// A tap on someone else's comment toggles reply mode. A tap on the user's own
				// comment asks to delete it.
				if (currentUserId != friends.comments.get(position).sender.id) {
					if (replyTapCount % 2 == 1) {
						Message message = new Message();
						// E.g. sender 12, post 40, row 3 gives "12/40/3/" followed by the sender's
						// name.
						message.obj = friends.comments.get(position).sender.id+"/"+friends.msgId+"/"+positions+"/"+friends.comments.get(position).sender.name;
						handler.sendMessage(message);
					}else {
						handler.sendEmptyMessage(3);
					}
				}else {
					// The dialog's setExitAccount override is the confirm action. It calls super,
					// sends the delete for the tapped comment's id, then dismisses.
					MyDialog myDialog = new MyDialog(context){
						@Override
						public void setExitAccount() {
							super.setExitAccount();
							DeleteMoodModel deleteCommentsModel = new DeleteMoodModel(context);
							deleteCommentsModel.addResponseListener(FriendCircleHolder.this);
							// The position used here is the onItemClick parameter, which shadows
							// setInfo's position.
							deleteCommentsModel.delComment(friends.comments.get(position).id);
							dismiss();
						}		
					};
					myDialog.show();
					myDialog.setTexts("确定删除评论？", "删除");
					myDialog.setColor();
				}
			}
		});
		//朋友圈图片集合
		friendCirclePhotoAdapter = new FriendCirclePhotoAdapter(context, friends.pic);
		picturesGrid.setAdapter(friendCirclePhotoAdapter);
		
		// Tapping the avatar opens FriendHomeActivity with the post author's user_id.
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendHomeActivity.class);
				intent.putExtra("user_id", friends.user.id);
				context.startActivity(intent);
			}
		});
		
		// The leading 0 takes the place of a sender id, marking a top-level comment. E.g. post 40
		// on row 3 gives "0/40/3".
		if (!isHistory) {
			iv_comment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					i++;
					Message message = new Message();
					message.obj = "0/"+friends.msgId+"/"+positions;
					handler.sendMessage(message);
				}
			});

		}
		// Deleting the post needs a confirm. The positive button calls deletemood with the post's
		// msgId, and the result comes back through OnMessageResponse.
		deleteMsg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Dialog myDialog = new AlertDialog.Builder(context)
        		.setMessage("确定删除该状态")
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteMoodModel deleteMoodModel = new DeleteMoodModel(context);
						deleteMoodModel.addResponseListener(FriendCircleHolder.this);
						deleteMoodModel.deletemood(friends.msgId);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
				myDialog.show();
			}
		});
	}

	
	/**
	 * Uses the ImageLoader singleton. pictures_no shows for an empty URI or a failed load, loads
	 * wait 300 ms, images are cached in memory and on disk, and bitmaps decode as RGB_565.
	 */
	public void initImageLoader()
	{
		loader = ImageLoader.getInstance();
		
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Acts on the URL suffix alone. Both delete kinds are handled the same way: empty message 1 to
	 * the handler, then the current comment adapter is set again and a refresh is deferred.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.DELETE_MOOD)) {
			handler.sendEmptyMessage(1);
			commentListView.setAdapter(friendCircleCommentAdapter);
			commentListView.deferNotifyDataSetChanged();
		}
		if (url.endsWith(ProtocolConst.DELETE_FRIENDS_COMMENT)) {
			handler.sendEmptyMessage(1);
			commentListView.setAdapter(friendCircleCommentAdapter);
			commentListView.deferNotifyDataSetChanged();
		}
	}

}
