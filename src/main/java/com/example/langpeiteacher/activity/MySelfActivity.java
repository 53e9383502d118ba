/*
 * Lets the user view and edit their own profile (name, sex, phone, birth date and avatar) and
 * commit it through UserModel. init requests the current info, and the GET_USER_INFO reply fills
 * the fields. Each edit dialog writes only into a TextView; the TextWatcher marks the form
 * changed, which makes the back button and back key ask before closing. The avatar path runs
 * camera or gallery, then the system crop activity, then saveImg, which uploads the image. The
 * upload reply stores the thumbnail URL that the commit button sends with editUserInfo, and a
 * successful edit reply reloads the info and closes the screen.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.USER_INFO;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.example.langpeiteacher.view.ChangeSexDialog;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.MyDialog;
import com.example.langpeiteacher.view.QrCodeDialog;
import com.example.langpeiteacher.view.TimePickerDialog;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfActivity extends BaseActivity implements OnClickListener, BusinessResponse, TextWatcher{
	
	private TextView registerBtn;
	private LinearLayout backBtn;
	private TextView titleText;
	private RelativeLayout changeHeadimage;
	private RelativeLayout changeName;
	private RelativeLayout changeSex;
	private RelativeLayout changeBirth;
	private RelativeLayout changePhone;
	private RelativeLayout changeIntroduction;
	private RelativeLayout changeMaxcard;
	private ImageView returnMyself;
	private CircularImage userImg;
	private TextView nameText;
	private TextView sexText;
	private TextView phoneText;
	private TextView birthDate;
	private TextView proFessional;
	private TextView inSchool;
	private MyDialog myDialog;
	private ChangeNameDialog changeNameDialog;
	private ChangeSexDialog changeSexDialog;
	private TimePickerDialog timePickerDialog;
	private QrCodeDialog dialog;
	private USER_INFO user_info;
	private UserModel userModel;
	/**
	 * Stays null until a crop result delivers an image.
	 */
	private Bitmap bitmap = null;
	/**
	 * Name of the camera output file on external storage; onActivityResult reopens the same file
	 * to crop it.
	 */
	private static final String PHOTO_FILE_NAME="temp_photo.jpg";
	/**
	 * Request codes that let onActivityResult tell apart a capture, a gallery pick and a crop.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Set only on the camera path of onActivityResult and deleted after the crop result.
	 */
	private File tempFile;
	private String imgUrl;
	private String userPic;
	private String userPicThumb;
	private LangPeiStyleDialog langPeiStyleDialog;
	/**
	 * For example 13912345678 matches, while 12345678901 has the right length but fails on its
	 * second digit.
	 */
	private String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_myself_layout);
		init();
		OnClickListener();
		// Watchers are attached before the server reply fills the fields, so those setText calls
		// also set mIsChanged. OnMessageResponse clears the flag after filling them.
		setTextWatcherListener();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        Window window = getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
	        int statusHeight = Utility.getStatusBarHeight(this);
	        rl_title.setPadding(0, statusHeight, 0, 0);
        }
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	private void init() {
		registerBtn = (TextView) findViewById(R.id.tv_register_btn);
		registerBtn.setText(getString(R.string.commite_btn));
		registerBtn.setVisibility(View.VISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(getString(R.string.myself_info));
		proFessional = (TextView) findViewById(R.id.tv_professional);
		changeHeadimage = (RelativeLayout) findViewById(R.id.rv_change_headimage);
		changeName = (RelativeLayout) findViewById(R.id.rv_change_name);
		changeSex = (RelativeLayout) findViewById(R.id.rv_change_sex);
		changeBirth = (RelativeLayout) findViewById(R.id.rv_change_birth);
		changePhone = (RelativeLayout) findViewById(R.id.rv_change_phone);
		changeMaxcard = (RelativeLayout) findViewById(R.id.rv_change_maxcard);
		returnMyself = (ImageView) findViewById(R.id.iv_return_myself);
		userImg = (CircularImage)findViewById(R.id.mysef_image_head);
		nameText = (TextView)findViewById(R.id.tv_name);
		inSchool = (TextView) findViewById(R.id.tv_inSchool); 
		sexText = (TextView)findViewById(R.id.tv_sex);
		phoneText = (TextView)findViewById(R.id.tv_phone);
		birthDate = (TextView)findViewById(R.id.tv_birth_date);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
		userModel.getUserInfo();
	}
	
	private void OnClickListener(){
		// The dialog built here serves the avatar row for the life of the activity: its first
		// button starts camera capture and its second the gallery picker, and each dismisses the
		// dialog after launching.
		myDialog = new MyDialog(MySelfActivity.this, 1) {
			
			@Override
			public void setExitLogin() {
				super.setExitLogin();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				// The full-size photo goes to temp_photo.jpg only when external storage is
				// mounted; onActivityResult reads that file back under the same check.
				if(hasSdcard()){
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				
				myDialog.dismiss();
			}
			
			public void setExitAccount() {
				super.setExitAccount();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				MySelfActivity.this.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				myDialog.dismiss();
			}
		};
		
		changeHeadimage.setOnClickListener(this);
		changeName.setOnClickListener(this);
		changeSex.setOnClickListener(this);
		changePhone.setOnClickListener(this);
		changeBirth.setOnClickListener(this);
		changeMaxcard.setOnClickListener(this);
		returnMyself.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Set by any change to a watched TextView or by a newly cropped avatar. It is cleared after
	 * each reply to the info request.
	 */
	private boolean mIsChanged = false;
	/**
	 * All six fields are watched, including proFessional and inSchool, which no dialog here edits,
	 * so only the info load changes them.
	 */
	private void setTextWatcherListener(){
		nameText.addTextChangedListener(this);
		sexText.addTextChangedListener(this);
		phoneText.addTextChangedListener(this);
		birthDate.addTextChangedListener(this);
		proFessional.addTextChangedListener(this);
		inSchool.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_back_btn:
			// With no pending edits the screen closes at once; otherwise it closes only through
			// the confirm dialog's sure button.
			if (mIsChanged) {
				langPeiStyleDialog = new LangPeiStyleDialog(this) {
					
					@Override
					public void setSureBtn() {
						super.setSureBtn();
						finish();
					}
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setEnabled();
			}else {
				finish();
			}
			break;
			
		case R.id.rv_change_headimage:
			myDialog.show();
			myDialog.setColor(getResources().getColor(R.color.picture_dialog_color1));
			myDialog.setTexts("拍照", "本地相册");
			break;
			
		case R.id.rv_change_name:
			changeNameDialog = new ChangeNameDialog(this) {
				
				@Override
				public void setSureBtn() {
					super.setSureBtn();
					String name = changeNameDialog.getEditText();
					// Empty input is rejected first. Otherwise the name must be 2 to 4 characters
					// long and Utility.containsChinese must accept it, so a 1- or 5-character name
					// is refused and the dialog stays open.
					if (name == null || name.equals("")) {
						Toast.makeText(MySelfActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
					}else {
						if (name.length() <= 4 && name.length() >= 2 && Utility.containsChinese(name)) {
							// Only the TextView changes here; the watcher sets mIsChanged, and the
							// server receives the name only on commit.
							nameText.setText(name);
							changeNameDialog.dismiss();
						}else {
							Toast.makeText(MySelfActivity.this, "请输入正确的名称", Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			changeNameDialog.show();
			changeNameDialog.setEdittextMaxLength();
			break;
			
		case R.id.rv_change_sex:
			// its own dialog: the avatar's stays for rv_change_headimage
			MyDialog myDialog = new MyDialog(this, 1) {
				@Override
				public void setExitLogin() {
					super.setExitLogin();
					sexText.setText("男");
					chooseMale();
					dismiss();
				}
				
				public void setExitAccount() {
					super.setExitAccount();
					sexText.setText("女");
					chooseFemale();
					dismiss();
				}
			};
			myDialog.show();
			myDialog.setColor(getResources().getColor(R.color.picture_dialog_color1));
			// The current label preselects the matching option. Anything other than 女, including
			// an empty label before the info loads, preselects male.
			if (sexText.getText().toString().equals("女")) {
				myDialog.chooseFemale();
			}else {
				myDialog.chooseMale();
			}
			myDialog.setTexts("男", "女");
			break;
			
		case R.id.rv_change_birth:
			timePickerDialog = new TimePickerDialog(MySelfActivity.this,R.style.SampleTheme_Light,new TimePickerDialog.PickerDialogButtonListener() {
                public void onClick(View v) {
                    String time = timePickerDialog.getTime();
                    
                    String nowTime = Utility.nowTime();
                    		
                    // When Utility.cmpareTime returns true, the date is refused with a toast and
                    // the picker stays open. Otherwise the picked time goes into birthDate.
                    if(Utility.cmpareTime(time,nowTime)) {
                         Toast.makeText(MySelfActivity.this, R.string.sure_birthday, Toast.LENGTH_SHORT).show();
                    } else {
                    	birthDate.setText(timePickerDialog.getTime());
                        timePickerDialog.dismiss();
                    }
                }
            },100);

            timePickerDialog.show();
            timePickerDialog.setChangeTitle("修改出生日期");
            break;
            
		case R.id.rv_change_phone:
			changeNameDialog = new ChangeNameDialog(this) {
				@Override
				public void setSureBtn() {
					super.setSureBtn();
					String name = changeNameDialog.getEditText();
					// The length is checked before telRegex. For example, 1381234567 (10 digits)
					// gets the length toast, and 12345678901 gets the format toast.
					if (name.length() != 11) {
						Toast.makeText(MySelfActivity.this, "请填写11位手机号", Toast.LENGTH_SHORT).show();
					}else{
						if (!name.matches(telRegex)) {  
						       Toast.makeText(MySelfActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();  
						    }else {
						    	phoneText.setText(name);
								changeNameDialog.dismiss();
							}
					}
				}
			};
			changeNameDialog.show();
			changeNameDialog.setChangeTitle("修改联系电话");
			changeNameDialog.setEditText();
			break;
		case R.id.tv_register_btn:
			// Values are read back from the TextViews, so loaded values the user never touched are
			// sent as well.
			String nameStr = nameText.getText().toString();
			String phoneStr = phoneText.getText().toString();
			String dateStr = birthDate.getText().toString();
			String sexStr = null;
			// Maps the label back to the codes that OnMessageResponse decodes: 男 becomes "1" and 女
			// becomes "2". Any other label sends null.
			if (sexText.getText().toString().equals("男")) {
				sexStr = "1";
			}else if (sexText.getText().toString().equals("女")) {
				sexStr = "2";
			}
			// userPicThumb is set only after an avatar upload reply. With a new avatar uploaded, the
			// thumbnail is passed for both picture parameters; with none picked, the loaded pictures
			// are sent back unchanged. A picked avatar whose upload has not answered gets the toast.
			// The background picture is taken unchanged from UserModel.user_info.
			if (userPicThumb != null && !userPicThumb.equals("")) {
				userModel.editUserInfo(nameStr, sexStr,
						phoneStr, dateStr, userPicThumb, userPicThumb, UserModel.user_info.backgroundPic);
			}else if (bitmap == null) {
				userModel.editUserInfo(nameStr, sexStr,
						phoneStr, dateStr, UserModel.user_info.pic, UserModel.user_info.bigPic, UserModel.user_info.backgroundPic);
			}else {
				Toast.makeText(this, "网络状况不良请重试！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * True only when external storage is mounted with read/write access.
	 */
	private boolean hasSdcard() {  
        String state = Environment.getExternalStorageState();  
        if(state.equals(Environment.MEDIA_MOUNTED)) {  
            return true;  
        }else {  
            return false;  
        }  
    }

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.GET_USER_INFO)) {
			// Data comes from the static UserModel.user_info filled by the model, not from jo; the
			// commit reads the same field.
			user_info = userModel.user_info;
			Picasso.with(this).load(user_info.pic).into(userImg);
			nameText.setText(user_info.nickName);
			birthDate.setText(user_info.birthday);
			// A sex code other than "1" or "2" leaves sexText unchanged.
			if (user_info.sex.equals("1")) {
				sexText.setText("男");
			}else if (user_info.sex.equals("2")) {
				sexText.setText("女");
			}
			phoneText.setText(user_info.phone);
			inSchool.setText(user_info.schoolName);
			proFessional.setText(user_info.job);
			// Field updates made by the load above do not count as user edits.
			mIsChanged = false;
		}
		
		// The info request is sent again and the activity finishes at once, so that reply can
		// arrive after finish().
		if (url.endsWith(ProtocolConst.EDIT_INFO)) {
			Toast.makeText(this, getString(R.string.edit_userinfo_sucess), Toast.LENGTH_SHORT).show();
			userModel.getUserInfo();
			finish();
		}
		
		// Only the first entry of picList is read. Once userPicThumb is non-empty, the commit
		// switches to sending the new avatar.
		if (url.endsWith(ProtocolConst.UPLOAD_AND_GET_THUMB)) {
			userPic = userModel.picList.get(0).pic;
			userPicThumb = userModel.picList.get(0).picThumb;
			
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // A cancelled pick returns null data, and nothing is cropped.
        if (requestCode == PHOTO_REQUEST_GALLERY) {   
            // 从相册返回的数据   
            if (data != null) {   
                // 得到图片的Uri   
                Uri uri = data.getData();   
                crop(uri);   
            }   
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {   
            // 从相机返回的数据   
            if (hasSdcard()) {   
                tempFile = new File(Environment.getExternalStorageDirectory(),   
                        PHOTO_FILE_NAME);   
                crop(Uri.fromFile(tempFile));   
            } else {   
            	Toast.makeText(MySelfActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();   
            }   
   
        } else if (requestCode == PHOTO_REQUEST_CUT) {   
            // 从剪切图片返回的数据   
            try {
            	// The cropped image arrives inline under "data" because crop() sets return-data.
            	// mIsChanged is set before the upload starts, so it holds even if no upload reply
            	// comes. tempFile is set only on the camera path; after a gallery pick it is null
            	// here, the delete throws, and the catch ends the branch after saveImg has already
            	// started the upload.
            	bitmap = data.getParcelableExtra("data");   
            	userImg.setImageBitmap(bitmap);   
            	mIsChanged = true;
            	saveImg(bitmap);
            	boolean deleteCopyFile = tempFile.delete();
            	System.out.println("delete = " + deleteCopyFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }   
        super.onActivityResult(requestCode, resultCode, data);   
    }   
	
	/**
	 * Writes the bitmap to temp.png on external storage and uploads it. PNG is lossless, so the
	 * quality value 100 has no effect. The upload reply sets userPicThumb, which the commit
	 * then sends.
	 */
	public void saveImg(Bitmap bitmap){
		// The path is assigned only when storage is mounted; otherwise imgUrl keeps its previous
		// value.
		if(hasSdcard()){
			imgUrl = Environment.getExternalStorageDirectory() + "/temp.png";
		}
 		File f = new File(imgUrl);
 		try {
 			f.createNewFile();
 		} catch (IOException e) {
 		}
 		FileOutputStream fOut = null;
 		try {
 			fOut = new FileOutputStream(f);
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 		}
 		// The stream is flushed and closed before uploadPic, so the upload reads the complete
 		// file.
 		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
 		try {
 			fOut.flush();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 		try {
 			fOut.close();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 		userModel.uploadPic(imgUrl);
 }

	private void crop(Uri uri) {   
        // Asks the system crop activity for a 1:1 area scaled to 250x250 and returned in the
        // result's "data" extra, which onActivityResult handles under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, "image/*");   
        intent.putExtra("crop", "true");   
        intent.putExtra("aspectX", 1);   
        intent.putExtra("aspectY", 1);   
        intent.putExtra("outputX", 250);   
        intent.putExtra("outputY", 250);   
        intent.putExtra("outputFormat", "JPEG");    
        intent.putExtra("noFaceDetection", true); //no face detection   
        intent.putExtra("return-data", true);
   
        startActivityForResult(intent, PHOTO_REQUEST_CUT);   
    }

	/**
	 * The reply refills every field and clears mIsChanged.
	 */
	public void reGetInfo() {
		userModel.getUserInfo();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every text change sets the flag, including setText calls from the dialogs and from the
		// info load. Only the GET_USER_INFO reply clears it.
		mIsChanged = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下返回键时，若有未保存的修改则提示是否放弃编辑，否则关闭当前页面
		if(keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (mIsChanged) {
				langPeiStyleDialog = new LangPeiStyleDialog(this) {
					
					@Override
					public void setSureBtn() {
						super.setSureBtn();
						finish();
					}
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setEnabled();
				return true;
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
