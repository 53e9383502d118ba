/*
 * Publishes a course key point made of a description and up to nine pictures. Picked pictures live
 * in the shared static Bimp.tempSelectBitmap list, which is filled by the camera
 * (onActivityResult) or the album screen and shown through PicturesAdapter, refreshed in
 * onRestart. Publishing runs in two steps: first UploadFileModel uploads the local image paths,
 * then OnMessageResponse joins the returned URLs with ";" and sends them with the text through
 * CourseModel. When the create call answers, the screen returns a result to its caller and
 * finishes. Discarding and finishing after publishing both clear Bimp.tempSelectBitmap and
 * Bimp.max.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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

public class CreateClassPointImageActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private GridView image;
	private LinearLayout backBtn;
	private UploadFileModel uploadFileModel;
	private CourseModel model;
	private PicturesAdapter picturesAdapter;
	private WorkImagesRemoutAdapter workImagesRemoutAdapter;
	private TextView registerBtn, wordPointPublish;
	private TextView topTitle;
	private TextView locationText, commitText;
	private EditText contentEdit;
	private RelativeLayout locationLayout;
	private View parentView;
	/**
	 * Decoded from the add-picture icon in onCreate; it is public static, so it is reachable
	 * without an instance of this screen.
	 */
	public static Bitmap bimap;
	private MyDialog myDialog;
	private LangPeiStyleDialog langPeiStyleDialog;
	private String editOrCreate, content;
	/**
	 * Remote picture URLs passed in through the intent; only set in edit mode.
	 */
	private ArrayList<String> picList;
	/**
	 * Request code for the camera; onActivityResult matches on it.
	 */
	private static final int TAKE_PICTURE = 1;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * First holds the local paths sent to upload, then is replaced by the upload model's urlList
	 * once the upload answers.
	 */
	private List<String> fileUrlList = new ArrayList<String>();
	private GridView remoutImageGridView;
	private String courseStatus;
	private String courseId;
	private long workFinishTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_fabu_addpic);
		parentView = getLayoutInflater().inflate(R.layout.activity_add_new_trend, null);
		setContentView(parentView);
		initView();
		setListener();
		// initView has just set this flag to 2, and this line runs after it, so the value left in
		// place is 0.
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage = 0;
		// On API 19 and above the status and navigation bars are translucent, so the title bar is
		// padded down by the status bar height to keep it below the bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		remoutImageGridView = (GridView) findViewById(R.id.gv_pic_remout);
		StaticConstantsDynamicAndClassImage.classImageOrDynamicImage = 2;
		courseId = getIntent().getStringExtra("courseId");
		registerBtn = (TextView) findViewById(R.id.tv_register_btn);
		registerBtn.setText("发布");
		registerBtn.setVisibility(View.VISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		topTitle = (TextView) findViewById(R.id.tv_titletext);
		topTitle.setText("发布重点");
		courseStatus = getIntent().getStringExtra("status");
		workFinishTime = getIntent().getLongExtra("finishTime", 0);
		contentEdit = (EditText) findViewById(R.id.et_trend_content);
		contentEdit.setHint("请输入课程描述");
		locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
		locationText = (TextView) findViewById(R.id.tv_location);
		commitText = (TextView) findViewById(R.id.tv_commit);
		image = (GridView) findViewById(R.id.gv_pic);
		wordPointPublish = (TextView) findViewById(R.id.tv_word_publish);
		wordPointPublish.setVisibility(View.VISIBLE);
		editOrCreate = getIntent().getStringExtra("editOrCreate");
		// In edit mode the local slot limit is what remains of 9 after the remote pictures. For
		// example, 3 remote pictures leave 6 local slots.
		if ("edit".equals(editOrCreate)) {
			picList = getIntent().getStringArrayListExtra("picList");
			PublicWay.num = 9 - picList.size();
			PicturesAdapter.setCountImage(PublicWay.num);
			picturesAdapter = new PicturesAdapter(this);
			picturesAdapter.update();
			content = getIntent().getStringExtra("content");
			contentEdit.setText(content);
			remoutImageGridView.setVisibility(View.VISIBLE);
			workImagesRemoutAdapter = new WorkImagesRemoutAdapter(this, picturesAdapter);
			workImagesRemoutAdapter.bindData(picList);
			remoutImageGridView.setAdapter(workImagesRemoutAdapter);
		}
		// In create mode the edit branch is skipped, so the adapter is built here instead, with
		// the full limit of 9.
		if (picturesAdapter == null) {
			PublicWay.num = 9;
			PicturesAdapter.setCountImage(9);
			picturesAdapter = new PicturesAdapter(this);
			picturesAdapter.update();
		}
		image.setAdapter(picturesAdapter);
		uploadFileModel = new UploadFileModel(this);
		uploadFileModel.addResponseListener(this);
		model = new CourseModel(this);
		model.addResponseListener(this);
		// One dialog offers both picture sources: setExitLogin opens the camera and setExitAccount
		// opens AlbumActivity. Both dismiss the dialog afterwards.
		myDialog = new MyDialog(CreateClassPointImageActivity.this) {
			@Override
			public void setExitLogin() {
				super.setExitLogin();
				photo();
				myDialog.dismiss();
			}

			@Override
			public void setExitAccount() {
				super.setExitAccount();
				Intent intent = new Intent(CreateClassPointImageActivity.this, AlbumActivity.class);
				startActivity(intent);
				myDialog.dismiss();
			}
		};
	}

	private void setListener() {
		wordPointPublish.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		commitText.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell whose index equals the selected count lies just past the last picture;
				// for example, index 3 with three pictures selected. Tapping it opens the source
				// dialog. Any lower index opens GalleryActivity on that picture.
				if (position == Bimp.tempSelectBitmap.size()) {
					myDialog.show();
					myDialog.setTexts("拍照上传", "选择图片上传");
				} else {
					Intent intent = new Intent(CreateClassPointImageActivity.this, GalleryActivity.class);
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
			case R.id.tv_word_publish:
				// Switches to the text-only form for the same course; the forward-result flag
				// passes that form's result to whoever started this screen.
				Intent intent = new Intent(this, CreatePointActivity.class);
				intent.putExtra("courseId", courseId);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				// Finishing here makes the text form replace this screen rather than stack on top
				// of it; the text form's result is forwarded to the screen that started this one.
				finish();
				break;
			case R.id.ll_back_btn:
				// Leaves at once only when no text is typed and no picture is picked. Otherwise a
				// confirm dialog asks whether to give up the edit, and only its confirm button
				// leaves.
				if (TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					finish();
				} else {
					langPeiStyleDialog = new LangPeiStyleDialog(this) {
						@Override
						public void setSureBtn() {
							super.setSureBtn();
							// Confirming finishes the screen and empties the shared selection, so
							// the next picker starts with no pictures.
							CreateClassPointImageActivity.this.finish();
							Bimp.tempSelectBitmap.clear();
							Bimp.max = 0;
							langPeiStyleDialog.dismiss();
						}
					};
					langPeiStyleDialog.show();
					langPeiStyleDialog.setEnabled();
					langPeiStyleDialog.setTitle("提示");
					langPeiStyleDialog.setHint("是否放弃当前编辑?");
				}
				break;
			case R.id.tv_register_btn:
				String content = contentEdit.getText().toString();
				// Publishing needs both pictures and text. If both are missing, the picture check
				// comes first, so only the "choose a picture" toast shows.
				if (Bimp.tempSelectBitmap.size() > 0 && !content.equals("")) {
					// Emptied first, so a second tap or a retry sends each picture once.
					fileUrlList.clear();
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						fileUrlList.add(Bimp.tempSelectBitmap.get(i).getImagePath());
					}
					// The upload's answer arrives in OnMessageResponse under UPLOAD_FILE, which
					// then sends the create request.
					uploadFileModel.uploadFile(fileUrlList, "上传图片中...");
				} else if (Bimp.tempSelectBitmap.size() == 0) {
					Toast.makeText(this, "请选择图片上传", Toast.LENGTH_SHORT).show();
				} else if ("".equals(content)) {
					Toast.makeText(this, "请输入课程描述", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Starts the system camera; the photo comes back in onActivityResult under TAKE_PICTURE.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// Adds a photo only while fewer than 9 are picked and the camera returned OK. The
				// bitmap is the "data" extra, which the camera intent fills when no output file is
				// given. It is saved under the current millisecond count, and its path is that
				// name plus ".png" under FileUtils.SDPATH.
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

	@Override
	protected void onRestart() {
		// Coming back from another screen, such as the album or gallery, rebuilds the grid from
		// the shared selection, so pictures added there appear here.
		picturesAdapter.update();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Same rule as the on-screen back button: an empty form leaves at once, anything
				// typed or picked asks for confirmation first.
				if (TextUtils.isEmpty(contentEdit.getText().toString()) && Bimp.tempSelectBitmap.size() <= 0) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					finish();
				} else {
					langPeiStyleDialog = new LangPeiStyleDialog(this) {
						@Override
						public void setSureBtn() {
							super.setSureBtn();
							CreateClassPointImageActivity.this.finish();
							Bimp.tempSelectBitmap.clear();
							Bimp.max = 0;
							langPeiStyleDialog.dismiss();
						}
					};
					langPeiStyleDialog.show();
					langPeiStyleDialog.setEnabled();
					langPeiStyleDialog.setTitle("提示");
					langPeiStyleDialog.setHint("是否放弃当前编辑?");
				}
				break;
		}
		// Every key, back included, is reported as not handled.
		return false;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The create call succeeded: the result intent carries courseId, status and finishTime
		// back to the caller. The selection is cleared after finish so no pictures carry over.
		if (url.endsWith(ProtocolConst.CREATE_PREPARE_COURSE)) {
			Intent backToCoursePointActivityIntent = new Intent(this, CoursePointActivity.class);
			backToCoursePointActivityIntent.putExtra("courseId", courseId);
			backToCoursePointActivityIntent.putExtra("status", courseStatus);
			backToCoursePointActivityIntent.putExtra("finishTime", workFinishTime);
			setResult(RESULT_OK, backToCoursePointActivityIntent);
			finish();
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
		} else if (url.endsWith(ProtocolConst.UPLOAD_FILE)) {
			// From here on fileUrlList holds the server URLs, not the local paths that were
			// uploaded.
			fileUrlList = uploadFileModel.urlList;
			StringBuilder picList = new StringBuilder();
			for (int i = 0; i < fileUrlList.size(); i++) {
				// Each URL is followed by ";". For example, two uploads give "a;b;".
				picList.append(fileUrlList.get(i) + ";");
			}
			// When editing, keep the already uploaded remote images (their path from "web/" on)
			if ("edit".equals(editOrCreate)) {
				for (String s : WorkImagesRemoutAdapter.picList) {
					picList.append(s.substring(s.indexOf("web/")) + ";");
				}
			}
			// Drops the trailing separator, so "a;b;" becomes "a;b".
			picList.setLength(picList.length() - 1);
			String content = contentEdit.getText().toString();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			// The payload is one object with an empty title, the typed description, and the joined
			// picture list under "pic".
			jsonObject.put("title", "");
			jsonObject.put("content", content);
			jsonObject.put("pic", picList);
			jsonArray.put(jsonObject);
			model.createPrepareLessons(courseId, "1", jsonArray);
		}
	}
}
