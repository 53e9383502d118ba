/*
 * Collects the fields for a new class (name, location, class description, school description and
 * one picture) and passes them on to InviteFriendActivity. Tapping a field posts a Message
 * carrying the target TextView id to the handler, which opens the bottom input bar; the send
 * button then copies the typed text into that TextView. The picture is kept in the shared static
 * list Bimp.tempSelectBitmap, which is filled by the camera result or by AlbumActivity and read
 * again in initView and onRestart. mIsChanged turns true on any text change or picture, and while
 * it is set, leaving asks for confirmation before the shared list is cleared.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.activity.GalleryActivity;
import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.FileUtils;
import com.ZalteZa.photo.util.ImageItem;
import com.ZalteZa.photo.util.PublicWay;
import com.ZalteZa.photo.util.Res;
import com.ZalteZa.view.RoundedWebImageView;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.PicturesAdapter;
import com.example.langpeiteacher.utils.StaticConstantsDynamicAndClassImage;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.MyDialog;

public class CreateClassActivity extends Activity implements View.OnClickListener,TextWatcher{

    private LinearLayout ll_back;
    private TextView backTextView;
    private TextView next;

    private RelativeLayout pinlun_layout,rl_classDesc,rl_schoolDesc;
    private EditText sendMessage;
    private Button send;
    /**
     * Written by the handler and read by the send case; it stays 0 until one of the field rows has
     * been tapped.
     */
    private int targetViewId;
    private CircularImage headImageCircle;
    private TextView title;
    private PicturesAdapter picturesAdapter;
    private MyDialog myDialog;
    /**
     * Request code for the camera intent started in photo(); onActivityResult only handles results
     * that carry this code.
     */
    private static final int TAKE_PICTURE = 1;
    private ChangeNameDialog dialog;


    private TextView className,classLocation,tv_classDesc,tv_schoolDesc;
    private ImageView iv_className,iv_classLocation,iv_classDesc,iv_shcoolDesc;
    private LangPeiStyleDialog langPeiStyleDialog;
    private RelativeLayout rl_upper;
    private RoundedWebImageView defaultHead;

    /**
     * Opens the reply bar for one field. msg.obj must be the view id of the TextView that will
     * receive the typed text. The id is kept in targetViewId for the send button. If the root view is
     * more than 100 px taller than the input box, the keyboard is shown; otherwise the bar and
     * keyboard are hidden again.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what is never checked: every message falls to default, so the code below runs
            // for each message posted.
            switch (msg.what) {
                default:
                    break;
            }
            targetViewId = (Integer) msg.obj;
            pinlun_layout.setVisibility(View.VISIBLE);
            sendMessage.requestFocus();
            InputMethodManager manager = ((InputMethodManager)CreateClassActivity.this.
                    getSystemService(Context.INPUT_METHOD_SERVICE));
            int ViewHigh = sendMessage.getHeight();
            int Higt = sendMessage.getRootView().getHeight();

            if (Higt- ViewHigh > 100)
            {
                pinlun_layout.setVisibility(View.VISIBLE);
                manager.showSoftInput(sendMessage, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                pinlun_layout.setVisibility(View.GONE);
                manager.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
            }
        }
    };
    /**
     * Once true it is never reset while the activity lives; it decides whether back and the back
     * button ask before closing.
     */
    private boolean mIsChanged=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_class);
        LangPeiApp.getInstance().addActivity(this);
        // Panning keeps the layout size and shifts the window so that the focused input bar stays
        // visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
        // From KitKat on, the status and navigation bars are made translucent, so the title bar is
        // padded down by the status bar height to keep it out from under the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(this);
            rlTitle.setPadding(0, statusBarHeight, 0, 0);
        }
        // Listeners are attached only after initView, because they need the views that initView
        // looks up.
        setClickListener();
        setTextWatcherListener();

    }

    private void initView() {
        Res.init(this);
        pinlun_layout= (RelativeLayout) findViewById(R.id.pinlun_layout);

        ll_back = (LinearLayout) findViewById(R.id.ll_back_btn);
        ll_back.setVisibility(View.VISIBLE);

        next= (TextView) findViewById(R.id.tv_my);
        next.setText("下一步");
        next.setVisibility(View.VISIBLE);

        title = (TextView) findViewById(R.id.tv_titletext);
        title.setText("新建班级");

        sendMessage= (EditText) findViewById(R.id.sendmessage);
        send= (Button) findViewById(R.id.send);

        className= (TextView) findViewById(R.id.et_input_class_name);
        iv_className=(ImageView) findViewById(R.id.right1);
        headImageCircle = (CircularImage) findViewById(R.id.ci_class_image);
        classLocation= (TextView) findViewById(R.id.et_input_class_location);
        iv_classLocation =(ImageView) findViewById(R.id.right2);
        tv_classDesc= (TextView) findViewById(R.id.tv_input_class_desc);
        iv_classDesc=(ImageView) findViewById(R.id.right3);
        tv_schoolDesc= (TextView) findViewById(R.id.tv_input_school_desc);
        iv_shcoolDesc=(ImageView) findViewById(R.id.right4);
        rl_upper= (RelativeLayout) findViewById(R.id.upper);

        send= (Button) findViewById(R.id.send);
        picturesAdapter = new PicturesAdapter(this);
        picturesAdapter.setCountImage(1);
        defaultHead = (RoundedWebImageView) findViewById(R.id.default_head_rwiv);
        // The value 4 is set just before AlbumActivity is opened. With any other value the shared
        // selection is emptied, so a newly created screen starts without a picture.
        if(StaticConstantsDynamicAndClassImage.classImageOrDynamicImage!=4){
            Bimp.tempSelectBitmap.clear();

        }

        // If a picture is already in the shared list, the first one is shown in the round image,
        // the placeholder is hidden and the form counts as changed.
        if(Bimp.tempSelectBitmap.size() != 0){
            if(Bimp.tempSelectBitmap.size() != 0){
                headImageCircle.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
                mIsChanged=true;
                defaultHead.setVisibility(View.GONE);
            }else{
                defaultHead.setVisibility(View.VISIBLE);
                headImageCircle.setImageBitmap(null);
            }
        }
        picturesAdapter.update();
        GridView sendImageGridView = new GridView(this);
        sendImageGridView.setAdapter(picturesAdapter);

        rl_classDesc = (RelativeLayout) findViewById(R.id.rl_class_desc);
        rl_schoolDesc= (RelativeLayout) findViewById(R.id.rl_school_desc);
        backTextView = (TextView) findViewById(R.id.tv_return_text);

        //头像点击提示框
        myDialog = new MyDialog(this,1){
            public void setExitLogin() {
                super.setExitLogin();
                photo();
                myDialog.dismiss();

            }

            public void setExitAccount() {
                super.setExitAccount();
                PublicWay.num=1;
                // Setting 4 means that, if this activity is created anew, initView keeps the
                // picture chosen in the album instead of clearing it.
                StaticConstantsDynamicAndClassImage.classImageOrDynamicImage=4;
                Intent intent = new Intent(CreateClassActivity.this,AlbumActivity.class);
                startActivity(intent);
                myDialog.dismiss();

            }
        };


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from AlbumActivity or GalleryActivity runs this, so the round image always
        // matches the shared list. An empty list brings the placeholder back, but mIsChanged keeps
        // any true value it already had.
        if(Bimp.tempSelectBitmap.size() != 0){
            headImageCircle.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
            mIsChanged=true;
            defaultHead.setVisibility(View.GONE);
        }else{
            defaultHead.setVisibility(View.VISIBLE);
            headImageCircle.setImageBitmap(null);
        }

    }

    private void setClickListener(){
        headImageCircle.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        className.setOnClickListener(this);
        classLocation.setOnClickListener(this);
        next.setOnClickListener(this);
        iv_className.setOnClickListener(this);
        iv_classLocation.setOnClickListener(this);
        iv_classDesc.setOnClickListener(this);
        iv_shcoolDesc.setOnClickListener(this);
        rl_upper.setOnClickListener(this);

        rl_classDesc.setOnClickListener(this);
        rl_schoolDesc.setOnClickListener(this);
        next.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    private void setTextWatcherListener(){
        className.addTextChangedListener(this);
        classLocation.addTextChangedListener(this);
        tv_classDesc.addTextChangedListener(this);
        tv_schoolDesc.addTextChangedListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Tapping the upper area only hides the input bar and leaves any half-typed text in
            // sendMessage.
            case R.id.upper:
                pinlun_layout.setVisibility(View.GONE);
                break;
            case R.id.ci_class_image:
                // Without a picture, the camera/album choice dialog is shown. With one,
                // GalleryActivity is opened to view the existing picture instead.
                if (Bimp.tempSelectBitmap.size() == 0){
                    myDialog.show();
                    myDialog.setColor(getResources().getColor(R.color.picture_dialog_color1));

                    myDialog.setTexts("拍照","本地相册");
                }else{
                    Intent intent = new Intent(this,GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", 0);
                    startActivity(intent);
                }
                break;
            // Each field case posts the id of the TextView that should receive the text. The two
            // description rows pass the id of their inner TextView rather than the row, because
            // the send case looks up its target by this id.
            case R.id.et_input_class_name:
                Message msgClassName = new Message();
                msgClassName.obj = R.id.et_input_class_name;
                handler.sendMessage(msgClassName);
                break;
            case R.id.et_input_class_location:
                Message msgClassLocation= new Message();
                msgClassLocation.obj = R.id.et_input_class_location;
                handler.sendMessage(msgClassLocation);
                break;
            case R.id.rl_class_desc:
                Message msgClassDesc= new Message();
                msgClassDesc.obj = R.id.tv_input_class_desc;
                handler.sendMessage(msgClassDesc);
                break;
            case R.id.rl_school_desc:
                Message msgSchoolDesc= new Message();
                msgSchoolDesc.obj = R.id.tv_input_school_desc;
                handler.sendMessage(msgSchoolDesc);

                break;
            case R.id.send:
                ((TextView)findViewById(targetViewId)).setText(sendMessage.getText().toString().trim());
                // The input is cleared so the next field opened does not start with the previous
                // field's text.
                sendMessage.setText("");
                pinlun_layout.setVisibility(View.GONE);
                Utility.hideKeyBoard(this);
                break;
            // Mirrors the hardware back handling in onKeyDown: confirmation is asked for only
            // after something has changed.
            case R.id.ll_back_btn:
                if(mIsChanged){
                    langPeiStyleDialog = new LangPeiStyleDialog(this){
                        @Override
                        public void setSureBtn() {
                            super.setSureBtn();
                            // On confirmation the shared picture list and Bimp.max are reset
                            // before finishing, so a later screen that reads Bimp does not get
                            // this screen's picture.
                            Bimp.tempSelectBitmap.clear();
                            Bimp.max=0;
                            langPeiStyleDialog.dismiss();
                            finish();
                        }
                    };
                    langPeiStyleDialog.show();
                    langPeiStyleDialog.setHint("是否放弃创建班级?");
                    langPeiStyleDialog.setChangeTitle("提示");
                    langPeiStyleDialog.setEnabled();
                }else{
                    finish();
                }
                break;
            case R.id.tv_my:
                // The checks run in order: name, picture, location, class description, school
                // description. The first empty one shows its toast and returns without starting
                // the next screen. Since send trims its input, a field that received only spaces
                // counts as empty here.
                Intent nextIntent = new Intent(this,InviteFriendActivity.class);
                if(TextUtils.isEmpty(className.getText().toString())){
                    Toast.makeText(this,"班级名字不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(Bimp.tempSelectBitmap.size()==0){
                    Toast.makeText(this,"班级图片不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(classLocation.getText().toString())){
                    Toast.makeText(this,"班级地址不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(tv_classDesc.getText().toString())){
                    Toast.makeText(this,"班级描述不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(tv_schoolDesc.getText().toString())){
                    Toast.makeText(this,"学校描述不能为空",Toast.LENGTH_LONG).show();
                    return;
                }
                nextIntent.putExtra("type","new");
                nextIntent.putExtra("className",className.getText().toString());
                // Only the file path of the first picture is passed, not the bitmap; the receiving
                // screen has to load the picture from that path.
                nextIntent.putExtra("pic",Bimp.tempSelectBitmap.get(0).getImagePath());
                nextIntent.putExtra("classLocation",classLocation.getText().toString());
                nextIntent.putExtra("classDesc",tv_classDesc.getText().toString());
                nextIntent.putExtra("schoolDesc",tv_schoolDesc.getText().toString());
                startActivity(nextIntent);
                break;
        }

    }
    /**
     * No output file is given to the camera intent, so the result holds only the small bitmap in
     * the "data" extra, which onActivityResult reads.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts; auto-repeated back events go straight to super. With
        // changes, the dialog is shown and true is returned to consume the key. Without changes,
        // finish() is called and the event then still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
            if(mIsChanged){
                langPeiStyleDialog = new LangPeiStyleDialog(this){
                    @Override
                    public void setSureBtn() {
                        super.setSureBtn();
                        Bimp.tempSelectBitmap.clear();
                        Bimp.max=0;
                        langPeiStyleDialog.dismiss();
                        finish();
                    }
                };
                langPeiStyleDialog.show();
                langPeiStyleDialog.setHint("是否放弃创建班级?");
                langPeiStyleDialog.setChangeTitle("提示");
                langPeiStyleDialog.setEnabled();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is taken in only while fewer than two pictures are in the list and the
                // camera returned RESULT_OK. The round image always shows index 0, so with an
                // empty list the new photo is the one displayed.
                if(Bimp.tempSelectBitmap.size() <2){
                    if (resultCode == RESULT_OK) {
                        // The current time in milliseconds names the file. The stored path is
                        // built from FileUtils.SDPATH, that name and ".png", so GalleryActivity
                        // and the next screen can find the saved image.
                        String fileName = String.valueOf(System.currentTimeMillis());
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        FileUtils.saveBitmap(bm, fileName);
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bm);
                        takePhoto.setImagePath(FileUtils.SDPATH+fileName+ ".png");
                        Bimp.tempSelectBitmap.add(takePhoto);
                        defaultHead.setVisibility(View.GONE);
                        headImageCircle.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
                        mIsChanged=true;
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for all four watched TextViews, including text set by the send button, so any edit
        // makes leaving ask for confirmation.
        mIsChanged=true;
    }
}
