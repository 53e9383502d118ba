/*
 * Shows the detail screen for a group (a class) that the user owns, filled from a GROUPDETAIL and
 * a GROUPUSER owner passed in the launching intent. onCreate fills the views in init(), then
 * OnClickListener() wires every tap target, creates the GroupModel, registers this activity as its
 * response listener and asks for the member list. The description editors and the member screen
 * are started for a result; onActivityResult either writes edited text straight back or asks the
 * model for fresh group detail. That reply arrives in OnMessageResponse, which replaces the shared
 * groupdetail and owner fields and refills the same views. Confirming dissolve sends a delete
 * request and clears local chat data; the delete reply returns the user to MainActivity.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.GroupDetailAdapter;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.protocol.GROUPDETAIL;
import com.example.langpeiteacher.protocol.GROUPUSER;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.ClassDescDiallog;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.OnTouchBlankPositionGridView;
import com.example.langpeiteacher.view.SchoolDescDiallog;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that also receives every GroupModel reply through OnMessageResponse.
 */
public class LordGroupDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    /**
     * lordGroupDesc and schoolDescTextView both look up tv_input_school_desc, and lordClassDesc
     * and inputClassDesc both look up tv_input_class_desc. Each pair is one TextView, so text set
     * through either field shows in the same view.
     */
    private TextView lordGroupDesc,lordClassDesc;
    private LinearLayout backBtnLinearLayout;
    private ImageView addMenbers;
    private RelativeLayout classImages, announcement;
    private ImageLoader imageLoader;
    private ImageView classImageImageView,classIimageDetailRightArrow;
    private DisplayImageOptions displayImageOptions;
    private RelativeLayout classMembers;
    private ImageView announcementImageView,schoolDescModifyArrow,classDesRightArrow;
    private CircularImage classHeadCircularimage, classAdviserHead;
    private TextView classAdviserName,schoolDescTextView,inputClassDesc,classLocationTextView;
    private TextView memberNumber;
    private OnTouchBlankPositionGridView memberImage;
    private GroupDetailAdapter adapter;
    private GroupModel model;
    private ImageView backBtn;
    /**
     * Shared by every navigation branch and overwritten on each tap; it holds only the most recent
     * launch intent.
     */
    private Intent intent;
    private TextView titleText;
    private ClassDescDiallog classDescDiallog;
    private SchoolDescDiallog schoolDescDiallog;
    private TextView dissolveGroupBtn;
    private RelativeLayout createGroupName,myNameInGroup,groupMember;
    private TextView groupName;//群名称
    private TextView myselfName;//另一组的 我在群里的名称
    private LinearLayout invite_friend,delet_member;
    private int apply_way=0;
    private LangPeiStyleDialog dialog;
    /**
     * Starts as the intent extra and is replaced by model.groupdetail after each refresh;
     * listeners read it when tapped, so they always see the latest copy.
     */
    private GROUPDETAIL groupdetail;
    private GROUPUSER owner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lord_group_detail);
        LangPeiApp.getInstance().addActivity(this);
        init();
        // Translucent bars are requested only above API 18, where FLAG_TRANSLUCENT_STATUS exists.
        // The title bar is then padded down by the status bar height so it is not drawn underneath
        // the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(this);
            rlTitle.setPadding(0, statusBarHeight, 0, 0);
        }
        // Must follow init(), because it reads groupdetail.group, which init() loads from the
        // intent extras.
        OnClickListener();
    }

    private void init() {
        lordGroupDesc = (TextView) findViewById(R.id.tv_input_school_desc);//关于学校
        lordClassDesc = (TextView)findViewById(R.id.tv_input_class_desc);//关于班级
        backBtnLinearLayout = (LinearLayout) findViewById(R.id.ll_back_btn);
        addMenbers = (ImageView) findViewById(R.id.iv_all_trends);
        addMenbers.setVisibility(View.VISIBLE);
        backBtnLinearLayout.setVisibility(View.VISIBLE);
        classImages = (RelativeLayout) findViewById(R.id.rl_class_image);
        announcement = (RelativeLayout) findViewById(R.id.rl_announcement);
        imageLoader = ImageLoader.getInstance();
        classImageImageView = (ImageView) findViewById(R.id.iv_class_image);
        // A missing or failed picture falls back to default_image, loading waits 300 ms, and
        // results are cached on disc. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap
        // memory.
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
                .resetViewBeforeLoading(false).delayBeforeLoading(300)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        classMembers = (RelativeLayout) findViewById(R.id.ll_class_members);
        announcementImageView = (ImageView) findViewById(R.id.iv_gonggao);
        classHeadCircularimage = (CircularImage) findViewById(R.id.ci_group_head);
        classAdviserHead = (CircularImage) findViewById(R.id.ci_class_adviser_head);
        classAdviserName = (TextView) findViewById(R.id.tv_class_adviser_name);
        memberNumber = (TextView) findViewById(R.id.tv_member_number);
        memberImage = (OnTouchBlankPositionGridView) findViewById(R.id.gv_member_image);
        classIimageDetailRightArrow=(ImageView)findViewById(R.id.iv_class_image_detail_right_arrow);
        schoolDescModifyArrow=(ImageView)findViewById(R.id.right4);	//修改关于学校的小箭头。
        schoolDescTextView=(TextView)findViewById(R.id.tv_input_school_desc);
        inputClassDesc=(TextView)findViewById(R.id.tv_input_class_desc);
        classDesRightArrow=(ImageView)findViewById(R.id.right3);
        classLocationTextView=(TextView)findViewById(R.id.et_input_class_location);
        backBtn=(ImageView)findViewById(R.id.iv_return_myself);
        titleText=(TextView)findViewById(R.id.tv_titletext);
        titleText.setText(getResources().getText(R.string.class_detail));
        dissolveGroupBtn=(TextView)findViewById(R.id.tv_dissolve_group_btn);
        createGroupName=(RelativeLayout)findViewById(R.id.rl_create_group_name);
        groupMember=(RelativeLayout)findViewById(R.id.rl_group_member);
        groupName=(TextView)findViewById(R.id.tv_text_group_name);
        //通过过渡页面信息，得到你要显示的内容。
        groupdetail= (GROUPDETAIL) getIntent().getSerializableExtra("groupdetail");
        owner= (GROUPUSER) getIntent().getSerializableExtra("owner");
        // Only groupdetail is null-checked here, yet owner is dereferenced below, so both extras
        // have to be supplied together.
        if(groupdetail!=null){
            imageLoader.displayImage(groupdetail.group.pic, classHeadCircularimage, displayImageOptions);
            imageLoader.displayImage(owner.pic, classAdviserHead, displayImageOptions);
            groupName.setText(groupdetail.group.groupName);
            // peopleNum arrives as a string and is parsed to an int, so "12" is shown as " (
            // 12/150 )".
            memberNumber.setText(" ( " + Integer.parseInt(groupdetail.group.peopleNum) + "/150 )");
            classLocationTextView.setText(groupdetail.group.location);
            lordGroupDesc.setText(groupdetail.group.aboutSchool);
            inputClassDesc.setText(groupdetail.group.comment);
            classAdviserName.setText(owner.nickName);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void OnClickListener() {
        announcementImageView.setOnClickListener(this);
        backBtnLinearLayout.setOnClickListener(this);
        lordGroupDesc.setOnClickListener(this);
        addMenbers.setOnClickListener(this);
        classMembers.setOnClickListener(this);
        // The listener is added before getUserList, so the reply to that request reaches
        // OnMessageResponse.
        model = new GroupModel(this);
        model.addResponseListener(this);
        model.getUserList(groupdetail.group.id);//获取群成员列表
        inputClassDesc.setOnClickListener(this);
        schoolDescTextView.setOnClickListener(this);
        schoolDescModifyArrow.setOnClickListener(this);
        classDesRightArrow.setOnClickListener(this);
        // A touch on an empty cell of the member grid opens the same member screen as the member
        // rows, with request code 0. Its result is handled in onActivityResult.
        memberImage.setOnTouchInvalidPositionListener(new OnTouchBlankPositionGridView.OnTouchInvalidPositionListener() {
			
					@Override
					public boolean onTouchInvalidPosition(int action) {
						intent=new Intent(LordGroupDetailActivity.this , CheckGroupMemberActivity.class);
						intent.putExtra("group_id",""+groupdetail.group.id);
						intent.putExtra("hxgroupid", groupdetail.group.hxGroupName);
					intent.putExtra("aboutSchool", groupdetail.group.aboutSchool);
					intent.putExtra("comment", groupdetail.group.comment);
					startActivityForResult(intent, 0);
						return false;
					}
				});
        classImageImageView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        adapter = new GroupDetailAdapter(this);//适配器
        // The adapter receives the member list together with the whole group detail and the owner.
        // OnMessageResponse rebinds it with fresh objects after each refresh.
        adapter.bindData(groupdetail.group.groupuserArrayList,groupdetail,owner);//绑定数据；对群的访问。
        memberImage.setAdapter(adapter);
        dissolveGroupBtn.setOnClickListener(this);
        createGroupName.setOnClickListener(this);
        groupMember.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. Any screen that returns RESULT_CANCELED (0),
        // including a back press from the member screen, triggers a refetch of the group detail.
        // Result 1 writes the returned "content" into the class description, and result 2 writes
        // it into the school description.
        switch (resultCode) {
            case RESULT_CANCELED:
                // The reply to this call is handled by the GET_GROUP_DETAIL branch of
                // OnMessageResponse.
                model. getGroupDetail(""+groupdetail.group.id,"");
                break;
            case 1:
                inputClassDesc.setText(data.getStringExtra("content"));
                break;
            case 2:
                lordGroupDesc.setText(data.getStringExtra("content"));
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The arrow and the text of each description open the same editor. "classOrSchool"
            // selects the field, and both current texts are sent so the editor has the full pair.
            // Class edits use request code 2.
            case R.id.right3://关于班级
                intent=new Intent(this,EditClassDescActivity.class);
                intent.putExtra("classOrSchool","class");
                intent.putExtra("id",groupdetail.group.id);
                intent.putExtra("aboutSchool", lordGroupDesc.getText().toString());
                intent.putExtra("comment", inputClassDesc.getText().toString());
                startActivityForResult(intent,2);
                break;
            case R.id.tv_input_class_desc://关于班级
                intent=new Intent(this,EditClassDescActivity.class);
                intent.putExtra("classOrSchool","class");
                intent.putExtra("id",groupdetail.group.id);
                intent.putExtra("aboutSchool", lordGroupDesc.getText().toString());
                intent.putExtra("comment", inputClassDesc.getText().toString());
                startActivityForResult(intent,2);
                break;
            // School edits use "school" and request code 1. The rest of the extras match the class
            // branch.
            case R.id.right4://修改关于学校的小箭头。
                intent=new Intent(this,EditClassDescActivity.class);
                intent.putExtra("classOrSchool","school");
                intent.putExtra("id",groupdetail.group.id);
                intent.putExtra("aboutSchool", lordGroupDesc.getText().toString());
                intent.putExtra("comment", inputClassDesc.getText().toString());

                startActivityForResult(intent,1);
                break;
            case R.id.tv_input_school_desc://关于学校
                intent=new Intent(this,EditClassDescActivity.class);
                intent.putExtra("classOrSchool","school");
                intent.putExtra("id",groupdetail.group.id);
                intent.putExtra("aboutSchool", lordGroupDesc.getText().toString());
                intent.putExtra("comment", inputClassDesc.getText().toString());

                startActivityForResult(intent,1);
                break;
            // Opens the invite list. The owner's id, the chat group name (hxGroupName) and the
            // server group id are sent, the last one converted to a string.
            case R.id.iv_all_trends://邀请你的好友列表。
                intent = new Intent(LordGroupDetailActivity.this,
                        InviteFriendActivity.class);
                intent.putExtra("type","sure");
                intent.putExtra("ownerId",owner.id);
                intent.putExtra("hxGroupId", groupdetail.group.hxGroupName);
                intent.putExtra("groupId", ""+groupdetail.group.id);
                startActivity(intent);
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.iv_return_myself:
                finish();
                break;
            // The group type and id are sent as strings. This screen and the announcement screen
            // are not started for a result, so returning from them changes nothing here.
            case R.id.iv_class_image:
                intent = new Intent(LordGroupDetailActivity.this,
                        ClassImageActivity.class);
                intent.putExtra("type",""+groupdetail.group.type);
                intent.putExtra("groupId",""+groupdetail.group.id);
                startActivity(intent);
                break;
            case R.id.iv_gonggao:
                intent = new Intent(LordGroupDetailActivity.this,
                        ClassAnnouncementActivity.class);
                intent.putExtra("groupId", ""+groupdetail.group.id);
                startActivity(intent);
                break;
            // The header row and the class-members row open the member screen with identical
            // extras and request code 0. They match the blank-grid touch handler as well.
            case R.id.rl_group_member:
                intent=new Intent(LordGroupDetailActivity.this , CheckGroupMemberActivity.class);
                intent.putExtra("group_id",""+groupdetail.group.id);
                intent.putExtra("hxgroupid", groupdetail.group.hxGroupName);
                intent.putExtra("aboutSchool", groupdetail.group.aboutSchool);
                intent.putExtra("comment", groupdetail.group.comment);

                startActivityForResult(intent, 0);
                break;
            case R.id.ll_class_members://点击班级成员
                intent=new Intent(LordGroupDetailActivity.this , CheckGroupMemberActivity.class);
                intent.putExtra("group_id",""+groupdetail.group.id);
                intent.putExtra("hxgroupid", groupdetail.group.hxGroupName);
                intent.putExtra("aboutSchool", groupdetail.group.aboutSchool);
                intent.putExtra("comment", groupdetail.group.comment);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_dissolve_group_btn://解散群
                // The dialog is subclassed so that its confirm button runs the dissolve steps. The
                // delete request is sent first, and the reply triggers the DELETE_GROUP branch
                // below.
                dialog =new LangPeiStyleDialog(LordGroupDetailActivity.this) {
                    @Override
                    public void setSureBtn() {
                        super.setSureBtn();
                        model.deleteGroup(groupdetail.group.id);//删除群
                        model.addResponseListener(LordGroupDetailActivity.this);
                        // Local cleanup runs at once, without waiting for the server reply. It
                        // deletes the chat conversation for hxGroupName along with its messages,
                        // removes stored invite messages for that group, and broadcasts the
                        // "refresh" action so other listening screens can reload.
                        try {
                            EMChatManager.getInstance().deleteConversation(groupdetail.group.hxGroupName, true);
                            InviteMessgeDao dao = new InviteMessgeDao(LordGroupDetailActivity.this);
                            dao.deleteMessage(groupdetail.group.hxGroupName);
                            Intent intent = new Intent();
                            intent.setAction("refresh");
                            LordGroupDetailActivity.this.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LordGroupDetailActivity.this.dialog.dismiss();
                    }
                };
                // The hint and enabled state are set after show().
                dialog.show();
                dialog.setEnabled();
                dialog.setHint("确定要解散班级吗?");
                break;

        }
    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo,
                                  AjaxStatus status) throws JSONException {
            // Both checks match on the end of the request URL, and replies for any other URL are
            // ignored here. After a successful delete, MainActivity is started and this screen is
            // finished before the toast appears.
            if (url.endsWith(ProtocolConst.DELETE_GROUP)) {
                intent=new Intent(LordGroupDetailActivity.this , MainActivity.class);
                startActivity(intent);
                finish();
                Toast.makeText(LordGroupDetailActivity.this, "群解散成功", Toast.LENGTH_SHORT).show();
            }
            // Reads the refreshed owner and detail from fields the model filled before calling
            // back. It then repeats the view filling done in init() and rebinds the adapter;
            // notifyDataSetChanged redraws the member grid.
            if (url.endsWith(ProtocolConst.GET_GROUP_DETAIL)) {
                owner=model.groupuser;
                groupdetail=model.groupdetail;
                if(groupdetail!=null){
                    imageLoader.displayImage(groupdetail.group.pic, classHeadCircularimage, displayImageOptions);
                    imageLoader.displayImage(owner.pic, classAdviserHead, displayImageOptions);
                    groupName.setText(groupdetail.group.groupName);
                    memberNumber.setText(" ( " + Integer.parseInt(groupdetail.group.peopleNum ) + "/150 )");
                    classLocationTextView.setText(groupdetail.group.location);
                    lordGroupDesc.setText(groupdetail.group.aboutSchool);
                    inputClassDesc.setText(groupdetail.group.comment);
                    classAdviserName.setText(owner.nickName);
                    adapter.bindData(groupdetail.group.groupuserArrayList, groupdetail, owner);
                    adapter.notifyDataSetChanged();
                }
            }
    }

}
