/*
 * Shows another user's profile, identified by the user_id and hx_num intent extras, and lets the
 * viewer send that user a friend request or remove them as a friend. An AddressBookModel fetches
 * the profile on every onResume. Its reply fills the views, chooses whether the add or the delete
 * action is visible, caches the avatar and registers the user in the shared message contact map.
 * Add and delete first call the EMContactManager chat service on a worker thread, then report to
 * the app server through the model. The delete reply closes the screen.
 */
package com.example.langpeiteacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.ContactUtils;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailActivity extends BaseActivity implements OnClickListener,BusinessResponse{

    /**
     * The click handlers for home page, add and delete all read model.userinfo, which the
     * GET_FRIEND_INFO reply fills in.
     */
    private AddressBookModel model;
    private LangPeiStyleDialog dialog;
    private TextView topTitile,phone,nameText,sexText,deleteFriendText,addFriendText,homePage;
    private CircularImage userImg;
    private RelativeLayout taHome;
    private LinearLayout topReturn;
    private Intent intent;
    /**
     * Starts as the intent extra; the profile reply overwrites it, and delFriend later uses the
     * overwritten value.
     */
    private int user_id;
    /**
     * Chat-service account name of the viewed user; starts as the intent extra and is replaced by
     * the server's hxNum when the profile reply arrives.
     */
    private String hx_num;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ProgressDialog progressDialog;
    /**
     * Replaced by the shared ContactUtils.messagerList map in the profile reply, so entries added
     * through it are visible to other code using that map.
     */
    private Map<String, User> eMContactList = new HashMap<String, User>();
    private RelativeLayout rlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		LangPeiApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_friendsdetail);
        initView();
        setListener();
    }
    private void initView() {
        taHome=(RelativeLayout)findViewById(R.id.rv_ta_home);
        homePage=(TextView) findViewById(R.id.tv_home_page);
        phone=(TextView)findViewById(R.id.tv_phone);
        addFriendText=(TextView)findViewById(R.id.tv_addFriend);
        topReturn=(LinearLayout)findViewById(R.id.ll_back_btn);
        topReturn.setVisibility(View.VISIBLE);
        topTitile=(TextView)findViewById(R.id.tv_titletext);
        topTitile.setText(getString(R.string.detail));
        userImg=(CircularImage)findViewById(R.id.mysef_image_head);
        nameText=(TextView)findViewById(R.id.tv_name);
        sexText=(TextView)findViewById(R.id.tv_sex);
        deleteFriendText=(TextView)findViewById(R.id.tv_deleteFriend);

        userImg.setImageResource(R.mipmap.head_connect);

        intent=getIntent();
        // The intent must carry extras, since getExtras is dereferenced directly; a missing
        // user_id reads as 0 from the Bundle.
        Bundle bundle=intent.getExtras();
        user_id=bundle.getInt("user_id");
        hx_num=bundle.getString("hx_num");
        // From API 19 up, the system bars are translucent, so the title bar is padded by the
        // status-bar height to stay below the status bar.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rlTitle= (RelativeLayout) findViewById(R.id.rl_title);

            int statusBarHeight = Utility.getStatusBarHeight(this);
            rlTitle.setPadding(0,statusBarHeight,0,0);
        }

    }
    private void setListener() {
        taHome.setOnClickListener(this);
        addFriendText.setOnClickListener(this);
        deleteFriendText.setOnClickListener(this);
        topReturn.setOnClickListener(this);
        // The model is created here during onCreate, so it exists before onResume issues the first
        // profile request.
        model=new AddressBookModel(this);
        model.addResponseListener(this);
        loader=ImageLoader.getInstance();
        // An empty URI and a failed load both fall back to the default head image; loaded images
        // are kept in the memory cache.
        options=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head_connect)
                .showImageForEmptyUri(R.mipmap.head_connect)
                .showImageOnFail(R.mipmap.head_connect)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .build();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so friend status and profile data are current after returning
        // from another screen.
        model.getUserInfo(user_id, hx_num);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_btn:// 返回
                finish();
                break;
            case R.id.rv_ta_home:// TA的主页
                intent=new Intent(this,FriendHomeActivity.class);
                intent.putExtra("userInfo", model.userinfo);
                startActivity(intent);
                break;
            case R.id.tv_addFriend://添加好友
                // Adding is only possible while the server reports isFriend as "0".
                if(model.userinfo.isFriend.equals("0")){
                    // Compares the logged-in chat user name with the hx_num extra and refuses a
                    // request to oneself.
                    if (LangPeiApp.getInstance().getUserName().equals(getIntent().getStringExtra("hx_num"))) {
                        String text = getString(R.string.not_add_myself);
                        new AlertDialog.Builder(this).setMessage(text).show();
                        return;
                    }

                    final String HXID=getIntent().getStringExtra("hx_num");
                    // A user already in the local contact list is refused. The blacklist check
                    // only chooses the message, telling the viewer that the friend is blacklisted
                    // rather than missing.
                    if (LangPeiApp.getInstance().getContactList().containsKey(HXID)) {
                        //提示已在好友列表中(在黑名单列表里)，不可重复添加
                        if (EMContactManager.getInstance().getBlackListUsernames().contains(HXID)) {
                            new AlertDialog.Builder(this).setMessage("此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可").show();
                            return;
                        }
                        String text = getString(R.string.This_user_is_already_your_friend);
                        new AlertDialog.Builder(this).setMessage(text).show();
                        return;
                    }

                    // The progress dialog ignores outside touches and is dismissed on both the
                    // success and the failure path below.
                    progressDialog = new ProgressDialog(this);
                    String text = getResources().getString(R.string.Is_sending_a_request);
                    progressDialog.setMessage(text);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // The chat-service request runs on a worker thread; every view and dialog
                    // change is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                EMContactManager.getInstance().addContact(hx_num, "");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        String text = getResources().getString(R.string.send_successful);
                                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Reached only if addContact did not throw, so the app server is
                                // told of the request after the chat service accepted it; this
                                // call runs on the worker thread.
                                model.addFriend("", hx_num);
                            } catch (final Exception e) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        String text = getResources().getString(R.string.Request_add_buddy_failure);
                                        // On failure the toast appends the exception's message to
                                        // the failure text.
                                        Toast.makeText(getApplicationContext(), text+e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.tv_deleteFriend://删除好友
                // Deleting is only offered while the server reports isFriend as "1".
                if(model.userinfo.isFriend.equals("1")){
                    // The anonymous subclass overrides setSureBtn, so the removal runs when the
                    // user confirms in the dialog.
                    dialog=new LangPeiStyleDialog(this){
                        public void setSureBtn() {
                            super.setSureBtn();
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // Removal from the chat service comes first; only if it
                                        // succeeds are the local contact row and the server record
                                        // removed, on the UI thread. The server's DEL_FRIEND reply
                                        // then closes this screen.
                                        EMContactManager.getInstance().deleteContact(hx_num);
                                        // 删除db中此好友的数据
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                UserDao dao = new UserDao(FriendDetailActivity.this);
                                                dao.deleteContact(hx_num);
                                                model.delFriend(user_id);
                                            }
                                        });
                                    } catch (final EaseMobException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    }
                                }
                            }).start();
                            // Closes the dialog right after starting the thread, without waiting
                            // for the deletion result.
                            dismiss();
                        };
                    };
                    dialog.show();
                    dialog.setEnabled();
                    dialog.setChangeTitle("提示");
                    dialog.setHint("将该联系人删除，同时会将我从对方好友列表中删除");
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Takes hx_num and user_id from the server's answer so later add and delete calls use the
        // server's identifiers.
        if(url.endsWith(ProtocolConst.GET_FRIEND_INFO)){
            hx_num=model.userinfo.hxNum;
            user_id=model.userinfo.id;
            // Caches the avatar URL under the user's chat account name.
            ACache mCache=ACache.get(this);
            mCache.put(model.userinfo.hxNum, model.userinfo.pic);
            // A sex value of "1" selects R.string.sex and "2" selects R.string.woman; any other
            // value leaves the layout's text as it is.
            if(model.userinfo.sex.equals("1")){
                sexText.setText(R.string.sex);
            }else if(model.userinfo.sex.equals("2")){
                sexText.setText(R.string.woman);
            }

            // The nickname wins over the remark name, and the home-page label becomes that name
            // plus "的主页". If both are null, both views keep their previous text.
            if(model.userinfo.nickName !=null) {
                nameText.setText(model.userinfo.nickName);
                homePage.setText(model.userinfo.nickName+"的主页");
            }else if(model.userinfo.remarkName !=null){
                nameText.setText(model.userinfo.remarkName);
                homePage.setText(model.userinfo.remarkName+"的主页");
            }

            phone.setText(model.userinfo.phone);
            loader.getInstance().displayImage(model.userinfo.pic, userImg, options);
            // Only "0" shows the add action; any other isFriend value shows the delete action
            // instead.
            if(model.userinfo.isFriend.equals("0")){
                addFriendText.setVisibility(View.VISIBLE);
                deleteFriendText.setVisibility(View.GONE);
            }else {
                addFriendText.setVisibility(View.GONE);
                deleteFriendText.setVisibility(View.VISIBLE);
            }
            // On one's own profile both actions are hidden, overriding the choice made just above.
            if(LangPeiApp.getInstance().getUserName().equals(hx_num)){
                addFriendText.setVisibility(View.GONE);
                deleteFriendText.setVisibility(View.GONE);
            }
            // Users already in the shared map are left unchanged; new ones get a User entry with
            // name, avatar and nickname. The map is the same object as messagerList, so the put
            // alone already updates it.
            eMContactList = ContactUtils.messagerList;
            if (!eMContactList.containsKey(model.userinfo.hxNum)) {
                User user=new User();
                user.setUsername(model.userinfo.hxNum);
                user.setAvatar(model.userinfo.pic);
                user.setNick(model.userinfo.nickName);
                eMContactList.put(user.getUsername(),user);
                ContactUtils.messagerList = eMContactList;
            }
        }else if(url.endsWith(ProtocolConst.DEL_FRIEND)){
            Toast.makeText(FriendDetailActivity.this, "已经将好友从你的列表中移除", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
