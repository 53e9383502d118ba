/*
 * Lets a teacher compose a homework item made of a description and up to 9 pictures, either new or
 * edited from an existing one. Selected local pictures live in the shared Bimp.tempSelectBitmap
 * list, filled by the camera result here or by AlbumActivity, and are shown by PicturesAdapter.
 * Publishing first uploads the local paths through UploadFileModel. Its response builds a
 * semicolon-joined picture string and calls CourseModel.createPrepareLessons. That response
 * returns result 2 and resets the shared Bimp and PublicWay state. Every exit path that discards
 * work clears that shared state too.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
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
import com.example.langpeiteacher.adpter.WorkImagesRemoutAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.model.UploadFileModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.StaticConstantsDynamicAndClassImage;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.MyDialog;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布作业 点选图片界面
 */
public class CreateClassWorkImageActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private GridView image;
	private RelativeLayout locationLayout;
	private TextView commitText, topTitle;
	private EditText contentEdit;

	private LinearLayout backBtn;
	private TextView registerBtn;
	/**
	 * Public and static; each onCreate replaces it with the decoded add-picture icon.
	 */
	public static Bitmap bimap;
	private MyDialog myDialog;
	private PicturesAdapter picturesAdapter;
	private LangPeiStyleDialog dialog;
	private View parentView;
	/**
	 * Request code passed by photo() and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private ArrayList<String> list = new ArrayList<String>();
	private UploadFileModel uploadFileModel;
	private CourseModel model;
	/**
	 * Holds the local paths before upload; the upload response replaces it with the model's
	 * returned URL list.
	 */
	private List<String> fileUrlList = new ArrayList<String>();
	private String courseId;
	private GridView remoutImageGridView;
	private WorkImagesRemoutAdapter workImagesRemoutAdapter;
	private ArrayList<String> picList;
	/**
	 * Only the exact value "edit" turns on edit mode; any other value, including a missing extra,
	 * means create mode.
	 */
	private String editOrCreate;
	private String content;
	private TextView locationText;
	private LangPeiStyleDialog langPeiStyleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.btn_fabu_addpic);
		parentView = getLayoutInflater()
				.inflate(R.layout.activity_add_new_trend, null);
		setContentView(parentView);
		initView();
		setListener();
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage =0;
		// On API 19 and later the bars are made translucent, so the title bar is padded by the
		// status bar height to keep it below the status bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title =(RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		remoutImageGridView = (GridView) findViewById(R.id.gv_pic_remout);
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage=3;
		courseId = this.getIntent().getStringExtra("courseId");
		registerBtn = (TextView) findViewById(R.id.tv_register_btn);
		registerBtn.setText("发布");
		registerBtn.setVisibility(View.VISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		topTitle =(TextView) findViewById(R.id.tv_titletext);
		topTitle.setText("发布作业");
		contentEdit = (EditText) findViewById(R.id.et_trend_content);
		contentEdit.setHint("请输入题目描述");
		locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
		locationText = (TextView) findViewById(R.id.tv_location);
		commitText = (TextView) findViewById(R.id.tv_commit);
		image = (GridView) findViewById(R.id.gv_pic);
		editOrCreate = getIntent().getStringExtra("editOrCreate");
		// In edit mode the remote pictures count against the limit of 9: with 3 of them,
		// PublicWay.num becomes 6. This mode expects a picList extra.
		if("edit".equals(editOrCreate)){
			picList = getIntent().getStringArrayListExtra("picList");
			PublicWay.num =9-picList.size();
			picturesAdapter.setCountImage(PublicWay.num);
			picturesAdapter = new PicturesAdapter(this);
			picturesAdapter.update();
			content = getIntent().getStringExtra("content");
			contentEdit.setText(content);
			remoutImageGridView.setVisibility(View.VISIBLE);
			// The remote grid shows the already-uploaded pictures and is given the local adapter
			// as well.
			workImagesRemoutAdapter = new WorkImagesRemoutAdapter(this, picturesAdapter);
			workImagesRemoutAdapter.bindData(picList);
			remoutImageGridView.setAdapter(workImagesRemoutAdapter);

		}
		
		// Create mode reaches here with no adapter and starts from the full limit of 9; edit mode
		// has already built one.
		if(picturesAdapter == null){
			PublicWay.num = 9;
			PicturesAdapter.setCountImage(9);
			picturesAdapter = new PicturesAdapter(this);
			picturesAdapter.update();
		}
		image.setAdapter(picturesAdapter);
		// Both models report to OnMessageResponse, where the upload response starts the create
		// request.
		uploadFileModel = new UploadFileModel(this);
		uploadFileModel.addResponseListener(this);
		model = new CourseModel(this);
		model.addResponseListener(this);

		// The chooser's first button opens the camera through photo() and the second opens
		// AlbumActivity; each dismisses the dialog afterwards.
		myDialog = new MyDialog(this) {
			@Override
			public void setExitLogin() {
				super.setExitLogin();
				photo();

				myDialog.dismiss();
			}

			public void setExitAccount() {

				super.setExitAccount();
				Intent intent = new Intent(CreateClassWorkImageActivity.this,
						AlbumActivity.class);

				startActivity(intent);
				myDialog.dismiss();

			};
		};
		// Stretches the chooser dialog to the full display width.
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		myDialog.getWindow().setAttributes(lp);
	}

	private void setListener() {
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		commitText.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The cell whose index equals the selection count is the add-picture cell. With 2
				// pictures, position 2 opens the chooser, while positions 0 and 1 open
				// GalleryActivity at that index.
				if (position == Bimp.tempSelectBitmap.size()) {
					myDialog.show();
					myDialog.setColor(getResources().getColor(
							R.color.picture_dialog_color));
					myDialog.setTexts("拍照", "本地相册");
				} else {
					Intent intent = new Intent(CreateClassWorkImageActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back_btn:
    		// With no text and no pictures the screen closes at once. Otherwise a confirm dialog
    		// asks first, and confirming clears the shared selection and Bimp.max so the next
    		// screen starts empty.
    		if(TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0){
    			Bimp.tempSelectBitmap.clear();
	    	    Bimp.max = 0;
    			finish();
    		}else{
    			langPeiStyleDialog = new LangPeiStyleDialog(CreateClassWorkImageActivity.this){
    				@Override
    				public void setSureBtn() {
    					super.setSureBtn();
    					Bimp.tempSelectBitmap.clear();
    		    	    Bimp.max = 0;
    					langPeiStyleDialog.dismiss();
    					CreateClassWorkImageActivity.this.finish();
    				}
    			};
    			langPeiStyleDialog.show();
    			langPeiStyleDialog.setHint("是否放弃当前编辑?");
    			langPeiStyleDialog.setChangeTitle("提示");
    			langPeiStyleDialog.setEnabled();
    			
    		}
            break;
        case R.id.tv_register_btn:
        	String content = contentEdit.getText().toString();
        	
        	// Publishing is refused only when both the text and the pictures are empty, so text
        	// alone or pictures alone pass. A text-only post still goes through uploadFile with an
        	// empty list.
        	if(Bimp.tempSelectBitmap.size() <= 0 && content.equals("")){
        		Toast.makeText(this, "题目描述不能为空", Toast.LENGTH_SHORT).show();
        	}else{
        		// Emptied first, so a second tap or a retry sends each picture once.
        		fileUrlList.clear();
        		for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
    	    		fileUrlList.add(Bimp.tempSelectBitmap.get(i).getImagePath());
    	    	}
        		// Nothing is created here; OnMessageResponse continues once the upload answers.
        		uploadFileModel.uploadFile(fileUrlList, "上传图片中...");
        	}
            break;
            
        default:
            break;
        }
    }

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * A photo is kept only with RESULT_OK and fewer than 9 pictures selected. The returned
	 * thumbnail is saved under a millisecond timestamp name, and the path SDPATH + name + ".png"
	 * is stored with the bitmap.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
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
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Refreshes the grid on return, since the album, gallery and camera screens change
	 * Bimp.tempSelectBitmap.
	 */
	protected void onRestart() {
		picturesAdapter.update();
		super.onRestart();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handles the hardware back key the same way as the back button, and always returns false.
    	switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
    		if(TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0){
    			Bimp.tempSelectBitmap.clear();
	    	    Bimp.max = 0;
    			finish();
    		}else{
    			langPeiStyleDialog = new LangPeiStyleDialog(CreateClassWorkImageActivity.this){
    				@Override
    				public void setSureBtn() {
    					super.setSureBtn();
    					Bimp.tempSelectBitmap.clear();
    		    	    Bimp.max = 0;
    					langPeiStyleDialog.dismiss();
    					CreateClassWorkImageActivity.this.finish();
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
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Create response: passes courseId back with result code 2 and resets the shared selection
		// and picture limit before closing.
		if (url.endsWith(ProtocolConst.CREATE_PREPARE_COURSE)) {
			Intent in = new Intent(CreateClassWorkImageActivity.this,
					CoursePointActivity.class);
			in.putExtra("courseId", courseId);
			setResult(2, in);
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			PublicWay.num=9;
			finish();
		} else if(url.endsWith(ProtocolConst.UPLOAD_FILE)){
			// Upload response: the uploaded URLs come first, each followed by ";".
			fileUrlList = uploadFileModel.urlList;
			StringBuilder picList = new StringBuilder();
			for(int i =0;i<fileUrlList.size();i++){
				picList.append(fileUrlList.get(i)+";");
			}
			if("edit".equals(editOrCreate)){
				// In edit mode the kept remote pictures are added by the part after "langpei/", so
				// "x/langpei/a.png" adds "a.png;".
				for(String picPath:WorkImagesRemoutAdapter.picList){
					String []temp = picPath.split("langpei/");
					picList.append(temp[1]+";");
				}
			}
			// Drops the trailing separator: "u1;u2;" becomes "u1;u2"; text-only homework sends "".
			picList.setLength(Math.max(picList.length()-1, 0));
			String content = contentEdit.getText().toString();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			// A single object is sent with an empty title, the description and the joined picture
			// string, together with type "2".
			jsonObject.put("title", "");
			jsonObject.put("content", content);
			jsonObject.put("pic", picList);
			jsonArray.put(jsonObject);
			model.createPrepareLessons(courseId, "2", jsonArray);
		}

	}
}
