/*
 * Shows one mood post with its author, time, text, photos and comments, and lets the user comment
 * on it, or delete it when they wrote it. The post is drawn in a header view inflated before the
 * other views. That header is added to an XListView that has a null adapter and both refresh and
 * load-more turned off. GetMoodDetailModel fetches the post for the msg_id extra, and
 * OnMessageResponse fills the header from model.info. A sent comment refetches the detail, and a
 * delete reply closes the screen. mHandler drives the comment bar: message 1 opens it with the
 * keyboard, and message 2 closes it.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.Utils.TimeUtil;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.FriendCirclePhotoAdapter;
import com.example.langpeiteacher.adpter.MoodDetailAdpter;
import com.example.langpeiteacher.model.DeleteMoodModel;
import com.example.langpeiteacher.model.GetMoodDetailModel;
import com.example.langpeiteacher.model.SendCommentModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.FRIENDS;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.MyGridView;
import com.example.langpeiteacher.view.ShowAllitemListView;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MoodDetailActivity
 * @Description: 心情详情
 *
 */
public class MoodDetailActivity extends Activity implements BusinessResponse,View.OnClickListener{	//心情详情界面
    public TextView name;	//用户昵称
    public CircularImage img;	//用户头像
    /**
     * Null until the detail reply arrives; onClick checks for null before reading the author id.
     */
    private FRIENDS friends;	//心情详情数据
    public TextView content;	//内容
    public ImageView comment;
    public ShowAllitemListView  commentListView;	//评论列表
    public  MyGridView picturesGrid;	//图片列表
	private ImageLoader loader;	//图片加载类
	private DisplayImageOptions option;	//图片解析配置
	public TextView time;	//发布时间
    private MoodDetailAdpter friendCircleCommentAdapter;	//评论适配器
	private FriendCirclePhotoAdapter friendCirclePhotoAdapter;	//心情图片适配器
	private GetMoodDetailModel model;	//获取心情详情的模块类
	private int msg_id;	//心情ID
    private InputMethodManager imm;	//系统定义的一个服务，软件盘的manager
    private LinearLayout replyLayout;
    private LinearLayout backBtn;	//返回按钮
    private TextView topTitile;
	private SharedPreferences sharedPreferences;
	/**
	 * Parsed from the static UserModel.user_info.id and compared with the post author's id to
	 * decide whether delete is shown.
	 */
	private int currentUserId;
	private Button send;
	private SendCommentModel sendCommentModel;
	private EditText sendMessage;
	private DeleteMoodModel deleteMoodModel;
	/**
	 * Lives in the header and is shown only to the post's author.
	 */
	private ImageView delete;	//删除按钮
	private ImageView topReturn,send_mood;	//返回按钮，发表心情按钮
	/**
	 * Found in the activity layout, not in the header; the header's own R.id.iv_comment view is
	 * kept in comment.
	 */
	private TextView iv_comment;	//评论按钮
	/**
	 * Bound to R.id.layout_root; a tap on it closes the reply bar through message 2.
	 */
	private RelativeLayout pinlun_layout;	//评论布局
	private XListView xListView;

	int i = 0;
    private RelativeLayout rlComment;
    /**
     * Must be inflated before initViews runs, because initViews adds it to xListView.
     */
    private View header;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:

                    //设置回复布局params
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Gives the comment button a 55 dp bottom margin while the reply bar is open;
                    // message 2 sets it back to 0. dip2px turns the dp value into pixels for this
                    // screen.
                    params.setMargins(0, 0, 0, Utility.dip2px(MoodDetailActivity.this, 55));
                    iv_comment.setLayoutParams(params);
                    pinlun_layout.setVisibility(View.VISIBLE);
                    replyLayout.setVisibility(View.VISIBLE);
                    // toggleSoftInput switches the keyboard's current state rather than forcing it
                    // on.
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//切换键盘显示
                    // In touch mode requestFocus succeeds only on a view that is focusable in
                    // touch mode, so this flag is set first.
                    sendMessage.setFocusableInTouchMode(true);	//设置回复评论获取焦点
                    sendMessage.requestFocus();
                    break;
                case 2:
                    // Closing is skipped when the reply layout is already hidden, so extra taps on
                    // the background do nothing.
                    if (replyLayout.getVisibility() == View.VISIBLE) {
                        //设置回复布局params
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(0,0,0,0);
                        iv_comment.setLayoutParams(params2);
                        replyLayout.setVisibility(View.GONE);
                        pinlun_layout.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
                    }
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		// ADJUST_PAN moves the window so the focused input stays visible, instead of resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_mood_detail);
		init();
        setListener();

        // Translucent status and navigation flags need API 19 or later. The title bar then gets
        // top padding equal to the status bar height so it is not drawn under the bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //透明状态栏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            int statusBarHeight = Utility.getStatusBarHeight(this);
            RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            rl_title.setPadding(0,statusBarHeight,0,0);
        }
	}

	/**
	 * @Title: init
	 * @Description: 初始化页面
	 */
	private void init() {
		// Header first, because initViews adds the header to the list and binds listeners that use
		// header views.
		initHeaderView();
		initImgLoader();
        initViews();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		 backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		 imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			sharedPreferences = getSharedPreferences("session", MODE_PRIVATE);
			currentUserId = Integer.parseInt(UserModel.user_info.id);
			topReturn = (ImageView) findViewById(R.id.iv_return_myself);
		    topTitile = (TextView) findViewById(R.id.tv_titletext);
	        topTitile.setText(getString(R.string.comment_detail));
	        
			
			 Intent intent =getIntent();
			 // msg_id is 0 when the intent has no msg_id extra.
			 msg_id = intent.getIntExtra("msg_id", 0);
			
			send_mood = (ImageView) findViewById(R.id.send_mood);
			sendMessage = (EditText) findViewById(R.id.sendmessage);
			send = (Button) findViewById(R.id.send);
			rlComment = (RelativeLayout) findViewById(R.id.rl_comment);

			rlComment.setVisibility(View.VISIBLE);
			pinlun_layout = (RelativeLayout) findViewById(R.id.layout_root);
			replyLayout = (LinearLayout) findViewById(R.id.layout_reply);
		
			xListView = (XListView) findViewById(R.id.lv_moood_detail);
			// The list holds a single post in its header, so pulling to refresh or load more is
			// disabled.
			xListView.setPullLoadEnable(false);
			xListView.setPullRefreshEnable(false);

			model = new GetMoodDetailModel(this);
			model.addResponseListener(this);
			model.getMoodDetail(msg_id);

			xListView.setAdapter(null);
			xListView.addHeaderView(header);
			// Both models report to OnMessageResponse, which tells their replies apart by URL
			// suffix.
			sendCommentModel = new SendCommentModel(this);
			sendCommentModel.addResponseListener(this);
			deleteMoodModel = new DeleteMoodModel(this);
			deleteMoodModel.addResponseListener(this);
	}

	/**
	 * @Title: initImgLoader
	 * @Description: 图片加载类，解析options
	 */
	private void initImgLoader() {
		loader = ImageLoader.getInstance();
		// The default image is shown for an empty URI or a failed load. Loading waits 300 ms,
		// caches on disk and in memory, and downsamples by powers of two. RGB_565 uses 2 bytes per
		// pixel instead of ARGB_8888's 4.
		option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image)
					.showImageOnFail(R.drawable.default_image).resetViewBeforeLoading(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).delayBeforeLoading(300).cacheOnDisc(true)
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * @Title: initHeaderView
	 * @Description: 列表的头部，心情内容
	 */
	private void initHeaderView() {
		// With a null parent the root's layout params are dropped; the list gives the header its
		// own when it is added.
		header = LayoutInflater.from(this).inflate(R.layout.item_list_friend_circle, null);
		img = (CircularImage) header.findViewById(R.id.iv_img);
		name = (TextView) header.findViewById(R.id.tv_name);
		content = (TextView) header.findViewById(R.id.tv_content);
		time = (TextView) header.findViewById(R.id.tv_time);
		commentListView= (ShowAllitemListView) header.findViewById(R.id.list_comment);
		picturesGrid = (MyGridView) header.findViewById(R.id.gv_photo);
		delete = (ImageView) header.findViewById(R.id.delete_mood);
		comment =  (ImageView) header.findViewById(R.id.iv_comment);
		iv_comment = (TextView) findViewById(R.id.iv_comment);
	}
	
	/**
	 * @Title: setListener
	 * @Description: 设置监听器
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);

		// The top return icon closes the screen, the same as backBtn.
		topReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_comment.setOnClickListener(this);
		delete.setOnClickListener(this);
		pinlun_layout.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.CHECK_MOOD_DETAIL)) {//获取心情详情
			// Every detail reply rebuilds both adapters, so a refetch after sending a comment
			// shows the new comment list.
			friends = model.info;
			name.setText(friends.user.nickName);
			time.setText(TimeUtil.timeAgo(friends.creatTime));
			content.setText(friends.content);
			loader.displayImage(friends.user.pic, img, option);
			friendCircleCommentAdapter = new MoodDetailAdpter(this, friends.comments);
			friendCirclePhotoAdapter = new FriendCirclePhotoAdapter(this, friends.pic);
			commentListView.setAdapter(friendCircleCommentAdapter);
			picturesGrid.setAdapter(friendCirclePhotoAdapter);
			// Delete appears only when the logged-in user's id equals the post author's id.
			if (currentUserId == friends.user.id) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
		} else if (url.endsWith(ProtocolConst.SEND_COMMENT)) {//发表评论的返回结果
			// Refetches the post so that the new comment appears.
			model.getMoodDetail(msg_id);
		}else if(url.endsWith(ProtocolConst.DELETE_MOOD)){//删除心情
			// Leaves the screen once the delete reply arrives.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send:		//点击回复评论后,点击发送消息
			String replyStr = sendMessage.getText().toString();
			// Empty text sends nothing and only shows a toast.
			if(replyStr != null && replyStr.length() > 0) {
				 //发送评论接口
				// Until the detail has arrived the author is not known, so it is a plain comment.
                sendCommentModel.sendComment(replyStr, friends == null ? 0 : friends.user.id, msg_id);
				// The bar closes right after the request is sent, without waiting for the reply.
				mHandler.sendEmptyMessage(2);
			}else{
                Toast.makeText(MoodDetailActivity.this, "评论内容不可为空", Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.ll_back_btn:
			finish();
			break;
			case R.id.layout_root:
			mHandler.sendEmptyMessage(2);
			break;
		case R.id.iv_comment:
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.delete_mood:
			// The reply comes back under DELETE_MOOD, which finishes the activity.
			deleteMoodModel.deletemood(msg_id);
			break;
		}
	}
}
