/*
 * Lets the user compose a class picture post from a description and pictures, shown in a grid
 * through PicturesAdapter. The pictures are taken with the camera or picked in the album. Group id
 * and type arrive as intent extras and are kept in the "groupId" preferences, so later steps read
 * them from there rather than from the intent. Tapping publish starts the request chain, and every
 * reply arrives in OnMessageResponse; the last reply opens ClassImageActivity for the saved group.
 * Both the back button and the back key ask before discarding unsaved input.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.langpeiteacher.model.GetClassImageModel;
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
 * Posting is two requests. UploadFileModel uploads the picked files first, then GetClassImageModel
 * posts the description with the first returned URL, or with none when no picture was picked. The picked images live in the static
 * Bimp.tempSelectBitmap, so every exit path must clear it and reset Bimp.max.
 */
public class AddClassImageActivity extends BaseActivity implements
		OnClickListener, BusinessResponse {
	private TextView registerBtn;
	private LinearLayout backBtn;
	private TextView topTitle;
	private EditText contentEdit;
	private RelativeLayout locationLayout;
	private TextView locationText;
	private TextView commitText;
	
	private UploadFileModel uploadFileModel;
	private GetClassImageModel model;



	/**
	 * Request code for the camera intent started in photo(); onActivityResult handles only this
	 * code.
	 */
	private static final int TAKE_PICTURE = 1;

	private GridView image;
	private View parentView;
	private LangPeiStyleDialog langPeiStyleDialog;
	/**
	 * Add-picture button bitmap, decoded again in every onCreate and held in a public static
	 * field.
	 */
	public static Bitmap bimap;

	private PicturesAdapter picturesAdapter;
	private MyDialog myDialog;
	
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Preferences file named "groupId" holding the "groupId" and "type" strings that the publish
	 * request and the follow-up screen use.
	 */
	private SharedPreferences groupId;
	/**
	 * Holds the local paths of the selected pictures before uploading, then is replaced by the URL
	 * list the upload model returns.
	 */
	private List<String> fileUrlList = new ArrayList<>();
	
	private SharedPreferences.Editor editor;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.btn_fabu_addpic);

		parentView = getLayoutInflater().inflate(
				R.layout.activity_add_new_trend, null);
		setContentView(parentView);
		initView();
		setListener();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		registerBtn = (TextView) findViewById(R.id.tv_register_btn);
		registerBtn.setText("发布");
		registerBtn.setVisibility(View.VISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		topTitle = (TextView) findViewById(R.id.tv_titletext);
		topTitle.setText("上传图片");
		contentEdit = (EditText) findViewById(R.id.et_trend_content);
		contentEdit.setHint("请输入图片描述");
		locationLayout = (RelativeLayout) findViewById(R.id.layout_location);

		locationText = (TextView) findViewById(R.id.tv_location);
		commitText = (TextView) findViewById(R.id.tv_commit);
		image = (GridView) findViewById(R.id.gv_pic);
		
		groupId = getSharedPreferences("groupId", MODE_PRIVATE);
		// The intent extras are saved whenever the screen is opened with them; without them the
		// groupId and type saved before are kept.
		if(getIntent().getStringExtra("groupId") != null){
			editor = groupId.edit();
			editor.putString("groupId",getIntent().getStringExtra("groupId"));
			editor.putString("type", getIntent().getStringExtra("type"));
			editor.commit();
		}
		
		// The shared flag is 0 while this screen is open and is set to -1 once the post reply
		// arrives.
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage = 0;
		picturesAdapter = new PicturesAdapter(this);
		// The static count is set before the first update() and before the adapter is attached to
		// the grid.
		PicturesAdapter.setCountImage(1);
		picturesAdapter.update();

		image.setAdapter(picturesAdapter);

		// Both models report to this activity, so OnMessageResponse tells their replies apart by
		// the URL suffix.
		uploadFileModel = new UploadFileModel(this);
		uploadFileModel.addResponseListener(this);
		model = new GetClassImageModel(this);
		model.addResponseListener(this);
		
		
		
		// Chooser dialog shown from the add cell: its first button opens the camera and its second
		// opens the album, and each closes the dialog afterwards.
		myDialog = new MyDialog(AddClassImageActivity.this) {

			public void setExitLogin() {
				super.setExitLogin();
				photo();
				myDialog.dismiss();
			}

			public void setExitAccount() {
				super.setExitAccount();
				// Limits the album picker to one selection. The other picture forms set their own
				// limit when they open.
				PublicWay.num = 1;
				Intent intent = new Intent(AddClassImageActivity.this,
						AlbumActivity.class);
				intent.putExtra("key", "classimage");
				startActivity(intent);
				myDialog.dismiss();
			}
		};
		
		

	}

	private void setListener() {
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		commitText.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		image.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 to size-1 are selected pictures, and position size is treated as the
				// add cell. With one picture selected, tapping position 1 opens the chooser and
				// tapping position 0 previews that picture.
				if (position == Bimp.tempSelectBitmap.size()) {
					myDialog.show();
					myDialog.setTexts("拍照", "本地相册");
				} else {
					Intent intent = new Intent(AddClassImageActivity.this,
							GalleryActivity.class);
					// The gallery receives the string "1" under "position" and the tapped index
					// under "ID".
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
			// With no description and no picture the screen closes at once. Otherwise a dialog
			// asks first, and its confirm button clears the shared selection and resets Bimp.max
			// before finishing.
			if (TextUtils.isEmpty(contentEdit.getText().toString())
					&& Bimp.tempSelectBitmap.size() <= 0) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				finish();
			} else {
				langPeiStyleDialog = new LangPeiStyleDialog(
						AddClassImageActivity.this) {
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
			// Publishing needs a picture or a non-empty description. The text is not trimmed, so a
			// description of one space with no picture still passes.
			if (Bimp.tempSelectBitmap.size()>0 || !content.equals("")) {
				// Emptied first, so a second tap or a retry sends each picture once.
				fileUrlList.clear();
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					fileUrlList.add(Bimp.tempSelectBitmap.get(i).getImagePath());
				}
				uploadFileModel.uploadFile(fileUrlList, "上传图片中...");
			}else{
				Toast.makeText(this, "图片描述和图片不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the camera without an output file; the result comes back to onActivityResult under
	 * TAKE_PICTURE.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is kept only while fewer than two images are
			// selected. Without EXTRA_OUTPUT the camera returns just a thumbnail Bitmap in the
			// "data" extra.
			if (Bimp.tempSelectBitmap.size() < 2 && resultCode == RESULT_OK) {
				// The same millisecond name is used to save the bitmap and to build the stored
				// path, so both name one file.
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
		for (int i = s.length()-1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}
	
	/**
	 * Refreshes the grid when this screen comes back to the front, so changes made to the shared
	 * selection while another screen was on top show up.
	 */
	protected void onRestart() {
		picturesAdapter.update();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (TextUtils.isEmpty(contentEdit.getText().toString())
					&& Bimp.tempSelectBitmap.size() <= 0) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				finish();
			} else {
				langPeiStyleDialog = new LangPeiStyleDialog(
						AddClassImageActivity.this) {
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
		}
		return false;
	}

	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Reply to the post request, matched by URL suffix only. It opens the picture list for the
		// saved group and type, finishes, and clears the shared state. finish() does not stop this
		// method, so the resets after it still run.
		if(url.endsWith(ProtocolConst.UPLOAD_IMAGE_OR_ANNOUNCET)){
			Intent bToClassImage = new Intent(AddClassImageActivity.this,ClassImageActivity.class);
			bToClassImage.putExtra("type", groupId.getString("type", null));
			bToClassImage.putExtra("groupId", groupId.getString("groupId", null));
			startActivity(bToClassImage);
			finish();
			StaticConstantsDynamicAndClassImage.classImageOrDynamicImage = -1;
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
		}else if(url.endsWith(ProtocolConst.UPLOAD_FILE)){
			// The URLs returned by the upload model replace the local paths. Only the first URL,
			// if any, is sent with the description and the saved type and group id.
			fileUrlList = uploadFileModel.urlList;
			String content = contentEdit.getText().toString();
			model.uploadImage(null,groupId.getString("type", null),content
					,groupId.getString("groupId", null),fileUrlList.isEmpty() ? null : fileUrlList.get(0));
			
		}
	}
	
}
