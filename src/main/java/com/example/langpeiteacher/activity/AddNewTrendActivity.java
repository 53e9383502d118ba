/*
 * Lets the user compose a post from text plus up to 9 pictures, which are kept in the shared
 * Bimp.tempSelectBitmap list that the picture grid's adapter displays. Tapping the cell after the
 * last picture opens a dialog offering the camera or the album, and tapping a picture opens
 * GalleryActivity. Publishing writes each selected bitmap to external storage and uploads the
 * files through UploadFileModel. When the upload response arrives, OnMessageResponse sends the
 * text and the returned URLs through SendMyMoodModel, and the send response finishes the screen.
 * The title-bar back, the back key and a successful send each clear Bimp.tempSelectBitmap and
 * reset Bimp.max, so the next compose screen starts empty.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.activity.GalleryActivity;
import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.FileUtils;
import com.ZalteZa.photo.util.ImageItem;
import com.ZalteZa.photo.util.PublicWay;
import com.ZalteZa.photo.util.Res;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.PicturesAdapter;
import com.example.langpeiteacher.model.SendMyMoodModel;
import com.example.langpeiteacher.model.UploadFileModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.StaticConstantsDynamicAndClassImage;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.MyDialog;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布新的动态
 */
public class AddNewTrendActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{
    private TextView registerBtn;
    private LinearLayout backBtn;
    private TextView topTitle;
    private EditText contentEdit;
    private RelativeLayout locationLayout;
    private TextView locationText;
    private TextView commitText;
    private GridView image;
    private PicturesAdapter picturesAdapter;
    private LangPeiStyleDialog langPeiStyleDialog;
    private ArrayList<String> list = new ArrayList<String>();
    private MyDialog myDialog;

    private static final int TAKE_PICTURE = 1;
    /**
     * Public and static, so it can be read without an instance; it is set in onCreate by decoding
     * the add-picture drawable.
     */
    public static Bitmap bimap;
    private View parentView;
    private UploadFileModel uploadFileModel;
    private SendMyMoodModel sendMyMoodModel;
    /**
     * Holds the local file paths passed to the upload first, then is replaced by the server URLs
     * taken from uploadFileModel.urlList.
     */
    private List<String> fileUrlList = new ArrayList<String>();
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.btn_fabu_addpic);
        parentView = getLayoutInflater().inflate(R.layout.activity_add_new_trend, null);
        setContentView(parentView);
        initView();
        setListener();

        // Above API 18 the status and navigation bars are made translucent, so content draws under
        // the status bar; the title bar is padded by the status bar height to keep its contents
        // below it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window  = getWindow ();
            window . setFlags (
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS ,
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
            window . setFlags (
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION );

            RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight=Utility.getStatusBarHeight(this);

            rlTitle.setPadding(0,statusBarHeight,0,0);

        }

        //区分班级图片与动态图片的标记
        StaticConstantsDynamicAndClassImage.classImageOrDynamicImage=1;
    }

    private void initView() {
        registerBtn = (TextView) findViewById(R.id.tv_register_btn);
        registerBtn.setText("发布");
        registerBtn.setVisibility(View.VISIBLE);

        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        backBtn.setVisibility(View.VISIBLE);

        topTitle = (TextView) findViewById(R.id.tv_titletext);
        topTitle.setText(getString(R.string.edit_trend));

        contentEdit = (EditText) findViewById(R.id.et_trend_content);
        locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
        locationText = (TextView) findViewById(R.id.tv_location);

        commitText = (TextView) findViewById(R.id.tv_commit);

        image = (GridView) findViewById(R.id.gv_pic);
        // The grid limit is set statically before the adapter is built, matching the cap of 9
        // given to the album (PublicWay.num) and the camera check in onActivityResult; update()
        // loads the current shared selection.
        PicturesAdapter.setCountImage(9);
        picturesAdapter = new PicturesAdapter(this);
        picturesAdapter.update();
        image.setAdapter(picturesAdapter);

        uploadFileModel = new UploadFileModel(this);
        uploadFileModel.addResponseListener(this);

        sendMyMoodModel = new SendMyMoodModel(this);
        sendMyMoodModel.addResponseListener(this);

        // MyDialog's two buttons are reused for picking: each override calls super first, starts
        // its picker and then dismisses the dialog.
        myDialog = new MyDialog(this){
            //调用系统相机
            @Override
            public void setExitLogin() {
                super.setExitLogin();
                photo();
                myDialog.dismiss();
            }

            //调用系统相册
            @Override
            public void setExitAccount() {
                super.setExitAccount();
                // Sets the album's selection cap before opening it.
                PublicWay.num = 9;
                Intent intent = new Intent(AddNewTrendActivity.this, AlbumActivity.class);
                startActivity(intent);
                myDialog.dismiss();
            }
        };

        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        // The dialog's window width is set to the display width, so it spans the screen.
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        myDialog.getWindow().setAttributes(lp);
    }

    //给元素添加点击事件监听器
    private void setListener() {
        registerBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        commitText.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

        image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A position equal to the number of selected pictures is the cell after the last
                // picture; for example, with 3 selected, cells 0 to 2 are pictures and tapping
                // cell 3 opens the dialog. A lower position opens GalleryActivity with "position"
                // "1" and the picture index as "ID".
                if (position == Bimp.tempSelectBitmap.size()) {
                    myDialog.show();
                    myDialog.setColor(getResources().getColor(R.color.picture_dialog_color));
                    myDialog.setTexts("拍照", "本地相册");
                } else {
                    Intent intent = new Intent(AddNewTrendActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    //对控件上的点击事件进行判断
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back_btn:
                //判断文本和图片状态改变时才会弹出显示对话框
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0) {
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    finish();
                }else{
                    // Only the confirm button clears the shared selection and finishes; closing
                    // the dialog any other way leaves the draft as it is.
                    langPeiStyleDialog = new LangPeiStyleDialog(this) {
                        @Override
                        public void setSureBtn() {
                            super.setSureBtn();
                            Bimp.tempSelectBitmap.clear();
                            Bimp.max = 0;
                            langPeiStyleDialog.dismiss();
                            finish();
                        }
                    };
                    langPeiStyleDialog.show();
                    langPeiStyleDialog.setEnabled();
                    langPeiStyleDialog.setChangeTitle("提示");
                    langPeiStyleDialog.setHint("是否放弃当前编辑?");
                }
                break;
            case R.id.tv_register_btn:
                String content = contentEdit.getText().toString();
                // A post needs at least one picture or non-empty text; with text only, uploadFile
                // is still called, with an empty list, because the post itself is sent only from
                // the upload response.
                if (Bimp.tempSelectBitmap.size() > 0 || !content.equals("")){
                    // Each tap uploads the pictures selected now, not those of an earlier tap.
                    fileUrlList = new ArrayList<String>();
                    for (int i=0;i<Bimp.tempSelectBitmap.size();i++){
                        // Files are named by index in the external storage root, so 3 pictures
                        // write 0temp.png, 1temp.png and 2temp.png, and each publish writes over
                        // the same names.
                        String url = Environment.getExternalStorageDirectory() + "/" + i + "temp.png";

                        Utility.saveImage(url, Bimp.tempSelectBitmap.get(i).getBitmap());
                        fileUrlList.add(url);
                    }
                    uploadFileModel.uploadFile(fileUrlList, "上传图片中...");
                }else{
                    Toast.makeText(this,"发布内容不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //调用系统相机拍照
    public void photo(){
        Intent openCameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        // The result comes back to onActivityResult under request code TAKE_PICTURE.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    //界面执行完销毁时所携带的actitiyr的result对象
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is added only while fewer than 9 are selected.
                // Without EXTRA_OUTPUT, the camera returns a small bitmap in the "data" extra.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    // The path stored on the item is built as FileUtils.SDPATH plus this timestamp
                    // name plus ".png". The grid is not refreshed here; onRestart does that when
                    // the screen returns.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".png");
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        // Reloads the adapter from the shared selection when the screen comes back from the
        // camera, album or gallery, so pictures added or removed there appear in the grid.
        picturesAdapter.update();
        super.onRestart();
    }

    //按下键盘上的键时，判断照片和文字是否改变。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the title-bar back logic: it finishes at once when the draft is
        // empty and asks for confirmation otherwise.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //判断文本和图片状态改变时才会弹出显示对话框
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0){
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    finish();
                }else {
                    langPeiStyleDialog = new LangPeiStyleDialog(this) {
                        @Override
                        public void setSureBtn() {
                            super.setSureBtn();
                            Bimp.tempSelectBitmap.clear();
                            Bimp.max = 0;
                            langPeiStyleDialog.dismiss();
                            finish();
                        }
                    };
                    langPeiStyleDialog.show();
                    langPeiStyleDialog.setHint("是否放弃当前编辑?");
                    langPeiStyleDialog.setChangeTitle("提示");
                    langPeiStyleDialog.setEnabled();
                }
                break;
        }
        return false;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Responses are told apart by URL suffix, which gives the chain upload, then send, then
        // finish.
        if (url.endsWith(ProtocolConst.SEND_MY_MOOD)){
            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
            finish();
        }else if (url.endsWith(ProtocolConst.UPLOAD_FILE)){
            fileUrlList = uploadFileModel.urlList;
            // The text is read again at response time, so edits made while the upload was running
            // are included in the post.
            String content = contentEdit.getText().toString();
            sendMyMoodModel.sendMyMood(content, fileUrlList);
        }
    }

}
