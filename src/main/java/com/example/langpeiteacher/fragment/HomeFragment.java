/*
 * Drives a home screen with a header (avatar, background picture, fans, followed and score) and
 * two switchable lists: courses for a date derived from the current time, and the user's class
 * groups, both refreshed by pulling down. initView builds the three models and registers this
 * fragment as their response listener, onResume and onRefresh(int) send requests, and
 * OnMessageResponse takes every reply by URL suffix, binds the adapters and re-applies the layout
 * of whichever tab mIsCourseOrClass selects. The background can be replaced from the camera, via a
 * crop step, or from the gallery. The chosen bitmap is shown, written to external storage and
 * uploaded, and the replies then chain into a user-info edit and a broadcast. Left swipes on the
 * root layout, passed through a GestureDetector, open the side dialog.
 */
package com.example.langpeiteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.easemob.chatuidemo.domain.User;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.BalanceScoreActivity;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.CourseListActivity;
import com.example.langpeiteacher.activity.CoursePointActivity;
import com.example.langpeiteacher.activity.CreateClassActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.MyFansActivity;
import com.example.langpeiteacher.activity.MyFollowedActivity;
import com.example.langpeiteacher.activity.MySelfActivity;
import com.example.langpeiteacher.adpter.GetCourseListAdapter;
import com.example.langpeiteacher.adpter.MyClassesAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.ContactUtils;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.LateralSpreadDialog;
import com.example.langpeiteacher.view.MyDialog;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnTouchListener, GestureDetector.OnGestureListener,
        View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

    private ImageView lateralSpreadDialog;
    private TextView location;
    private TextView coursePrepare;
    private RelativeLayout myClassesRelativeLayout;
    GestureDetector mGestureDetector;
    /**
     * Pixel distance a fling must cover horizontally before onFling reacts; with minVelocity at 0,
     * any nonzero horizontal speed passes the velocity test.
     */
    private int horizontalMinDistance = 50;
    private int minVelocity = 0;
    private CircularImage circularHead;
    private RelativeLayout myFansRl;
    private RelativeLayout myFollowedRl;
    private RelativeLayout balanceScoreRl;
    private Intent intent;
    private TextView tvScore;
    private ImageView bgImageView;
    private TextView searchMoreCourse;
    private RelativeLayout rl;
    private View myClassesUnderline;
    private View CoursePrepareUnderline;
    private XListView myClassesListView;
    private XListView coursePrepareListView;
    private MyClassesAdapter myClassesAdapter;
    private GetCourseListAdapter courseListAdapter;
    private TextView createClass;
    private AddressBookModel model;
    /**
     * Selects the visible tab: true for the course list, false for the class-group list. onClick
     * sets it, and both onRefresh(int) and the end of OnMessageResponse branch on it.
     */
    private boolean mIsCourseOrClass = true;
    private CourseModel courseModel;
    private UserModel userModel;
    private LinearLayout nullPage;
    private TextView fans;
    private TextView followed;
    private TextView clickZone;
    private LinearLayout nullClassesPage;
    private Bitmap bitmap;
    private String imgUrl;
    private DisplayImageOptions displayImageOptions;
    private LateralSpreadDialog dialog;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView so other code
     * can reach this fragment without a reference.
     */
    public static HomeFragment homeFragment;
    public ImageLoader loader;
    public DisplayImageOptions option;
    private RelativeLayout rlSearchMore;
    private GroupModel groupModel;
    private String getFinishTime;
    private String courseTime;
    /**
     * Finish time of the tapped course as produced by Utility.timeStamp. It keeps its previous
     * value, starting at 0, when parsing fails, and that value is still sent to
     * CoursePointActivity.
     */
    private long workFinishTime;
    private MyDialog myDialog;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Shared by the camera intent's output and the crop input, so both steps work on the same file
     * in the external storage root.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set only in the camera branch of onActivityResult and deleted after a crop result arrives.
     */
    private File tempFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_page, null);
        // Published before initView so the static reference exists as soon as the view is being
        // built.
        homeFragment = this;
        initView(view);
        // Fed only from onTouch on the root layout, and reports flings back to this fragment's
        // onFling.
        mGestureDetector = new GestureDetector(this);
        setOnClick();
        // The translucent bars are requested only on API 19 and above. The title bar is then
        // padded by the status-bar height so its content is not drawn underneath the now
        // transparent status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getActivity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int statusBarHeight = Utility.getStatusBarHeight(getActivity());
            RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
            rl_title.setPadding(0, statusBarHeight, 0, 0);
        }
        return view;
    }

    public void onRefresh() {
        if (MainActivity.address != null) {
            // Shows the characters at indices 3 to 5 of the static address, which requires that
            // string to be at least six characters long. When no address is set, a fixed failure
            // text is shown instead.
            location.setText(MainActivity.address.substring(3, 6));
        } else {
            location.setText("定位失败");
        }
    }

    private void initView(View view) {
        location = (TextView) view.findViewById(R.id.tv_location);
        myFansRl = (RelativeLayout) view.findViewById(R.id.rl_my_fans);
        myFollowedRl = (RelativeLayout) view.findViewById(R.id.rl_my_followed);
        balanceScoreRl = (RelativeLayout) view.findViewById(R.id.rl_balance_score);
        tvScore = (TextView) view.findViewById(R.id.tv_balance);
        bgImageView = (ImageView) view.findViewById(R.id.iv_bg);
        searchMoreCourse = (TextView) view.findViewById(R.id.tv_search_more_one);
        coursePrepare = (TextView) view.findViewById(R.id.tv_couese_prepare);
        fans = (TextView) view.findViewById(R.id.tv_fans);
        followed = (TextView) view.findViewById(R.id.tv_followed);
        clickZone = (TextView) view.findViewById(R.id.tv_click_zone);
        // Filled from the static user info already loaded, before the GET_USER_INFO reply
        // refreshes it together with fans and score.
        followed.setText(UserModel.user_info.followedCount);
        nullClassesPage = (LinearLayout) view.findViewById(R.id.ll_core_classes_null);
        // Options for the background picture: a missing URL or a failed load falls back to the
        // default background. RGB_565 halves memory per pixel compared with ARGB_8888.
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.pic_main_bg)
                .showImageOnFail(R.mipmap.pic_main_bg).resetViewBeforeLoading(false).delayBeforeLoading(300).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(UserModel.user_info.backgroundPic, bgImageView, displayImageOptions);
        loader = ImageLoader.getInstance();
        // Avatar options are kept in a field because onResume reloads the avatar on every resume
        // with them; unlike the background, they also cache in memory.
        option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_icon).showImageOnFail(R.drawable.default_user_icon)
                .resetViewBeforeLoading(false).delayBeforeLoading(300).cacheOnDisc(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        circularHead = (CircularImage) view.findViewById(R.id.iv_head);
        lateralSpreadDialog = (ImageView) view.findViewById(R.id.iv_lateral_pread);
        rl = (RelativeLayout) view.findViewById(R.id.rl_home_page);
        myClassesRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_my_classes);
        myClassesUnderline = view.findViewById(R.id.tv_selected_two);
        CoursePrepareUnderline = view.findViewById(R.id.tv_selected_one);
        myClassesListView = (XListView) view.findViewById(R.id.lv_my_class);
        myClassesListView.setPullLoadEnable(false);
        myClassesListView.setPullRefreshEnable(true);
        // Both lists register this fragment with the same id 0, so onRefresh(int) cannot tell them
        // apart by id and uses mIsCourseOrClass instead.
        myClassesListView.setXListViewListener(this, 0);
        myClassesListView.setRefreshTime();
        coursePrepareListView = (XListView) view.findViewById(R.id.lv_course);
        coursePrepareListView.setPullRefreshEnable(true);
        coursePrepareListView.setPullLoadEnable(true);
        coursePrepareListView.setXListViewListener(this, 0);
        coursePrepareListView.setRefreshTime();
        // Footer under the course list that opens the full course list for the same courseTime,
        // just as the tv_search_more_one text does.
        rlSearchMore = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_more_item, null);
        rlSearchMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), CourseListActivity.class);
                intent.putExtra("courseTime", courseTime);
                startActivity(intent);
            }
        });
        coursePrepareListView.addFooterView(rlSearchMore);
        coursePrepareListView.setPullLoadEnable(false);
        nullPage = (LinearLayout) view.findViewById(R.id.ll_core_null);
        coursePrepareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), CoursePointActivity.class);
                // The XListView pull header sits at position 0, so the course at index n arrives
                // as position n + 1, hence position - 1.
                intent.putExtra("courseId", "" + courseModel.courses.get(position - 1).courseId);
                intent.putExtra("status", courseModel.courses.get(position - 1).status);
                intent.putExtra("className", courseModel.courses.get(position - 1).className);
                // Keeps the part after the first hyphen of the class time. For example,
                // "08:00-09:30" yields "09:30", which becomes "<date from Utility.getNextDate>
                // 09:30:00" before conversion to a timestamp.
                getFinishTime = courseModel.courses.get(position - 1).inClssTime.split("-")[1];
                try {
                    workFinishTime = Utility.timeStamp(Utility.getNextDate(courseTime) + " " + getFinishTime + ":00");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                intent.putExtra("finishTime", workFinishTime);
                startActivity(intent);
            }
        });
        myClassesAdapter = new MyClassesAdapter(getActivity());
        createClass = (TextView) view.findViewById(R.id.tv_create_class);
        // The models are created and subscribed here, before any request, so their replies reach
        // OnMessageResponse. onResume depends on userModel and courseModel already existing.
        userModel = new UserModel(getActivity());
        userModel.addResponseListener(this);
        courseModel = new CourseModel(getActivity());
        courseModel.addResponseListener(this);
        courseListAdapter = new GetCourseListAdapter(getActivity(), courseModel);
        model = new AddressBookModel(getActivity());
        model.addResponseListener(this);
        // The class-group list is requested once while the view is built and afterwards only by
        // pulling down on that tab. Courses are fetched again on every resume.
        model.getContactsPerson("getNormalGroup");
    }

    @Override
    public void onResume() {
        super.onResume();
        userModel.getUserInfo();
        // Recomputed on each resume from the current time, so the course list and the courseTime
        // sent to other screens follow the date at that moment.
        courseTime = Utility.timeTransformYYMMdd(System.currentTimeMillis() + "");
        courseModel.getCourseList(courseTime);
        loader.displayImage(UserModel.user_info.pic, circularHead, option);
    }

    private void setOnClick() {
        searchMoreCourse.setOnClickListener(this);
        rl.setOnTouchListener(this);
        // onDown returns false, so the touch listener returns false on ACTION_DOWN and the view's
        // own onTouchEvent decides. Being long-clickable makes it claim the gesture, so the later
        // move and up events still arrive and a fling can be detected.
        rl.setLongClickable(true);
        coursePrepare.setOnClickListener(this);
        myFollowedRl.setOnClickListener(this);
        myFansRl.setOnClickListener(this);
        balanceScoreRl.setOnClickListener(this);
        createClass.setOnClickListener(this);
        myClassesRelativeLayout.setOnClickListener(this);
        lateralSpreadDialog.setOnClickListener(this);
        circularHead.setOnClickListener(this);
        clickZone.setOnClickListener(this);
        // Two-button picture dialog. The first button starts the camera and the second the
        // gallery, matching the labels set when tv_click_zone is tapped, and each action dismisses
        // the dialog after launching.
        myDialog = new MyDialog(getActivity(), 1) {
            @Override
            public void setExitLogin() {
                super.setExitLogin();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to PHOTO_FILE_NAME only when external storage is mounted.
                // Otherwise no output path is given, and the camera branch of onActivityResult
                // will not crop.
                if (hasSdcard()) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                myDialog.dismiss();
            }

            @Override
            public void setExitAccount() {
                super.setExitAccount();
                // ACTION_PICK limited to image MIME types. The chosen URI comes back under
                // PHOTO_REQUEST_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                myDialog.dismiss();
            }
        };
    }

    private boolean hasSdcard() {
        // True only for the fully mounted state, so read-only or absent storage counts as missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A swipe to the left opens the side dialog
        if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            dialog = new LateralSpreadDialog(getActivity());
            // The side dialog takes 60% of the screen width at full height. On a 1080-pixel-wide
            // screen, for example, that is 648 pixels.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
            int height = getResources().getDisplayMetrics().heightPixels;
            dialog.getWindow().setLayout(width, height);
            dialog.show();
        } else if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
        }
        // Returning false leaves the event unconsumed. The dialog has already been shown by then.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lateral_pread:
                dialog = new LateralSpreadDialog(getActivity());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
                int height = getResources().getDisplayMetrics().heightPixels;
                dialog.getWindow().setLayout(width, height);
                dialog.show();
                break;
            case R.id.iv_head:
                intent = new Intent(getActivity(), MySelfActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_my_fans:
                intent = new Intent(getActivity(), MyFansActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_followed:
                intent = new Intent(getActivity(), MyFollowedActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_balance_score:
                intent = new Intent(getActivity(), BalanceScoreActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_click_zone:
                myDialog.show();
                // The colour and labels are set after show(), so the dialog's views exist when
                // they are changed.
                myDialog.setColor(getResources().getColor(R.color.picture_dialog_color1));
                myDialog.setTexts("拍照", "本地相册");
                break;
            case R.id.tv_couese_prepare:
                mIsCourseOrClass = true;
                myClassesUnderline.setVisibility(View.GONE);
                CoursePrepareUnderline.setVisibility(View.VISIBLE);
                coursePrepareListView.setVisibility(View.VISIBLE);
                myClassesListView.setVisibility(View.GONE);
                nullClassesPage.setVisibility(View.GONE);
                // Switching to the course tab with no courses loaded shows the empty page in place
                // of the list.
                if (courseModel.courses.size() == 0) {
                    coursePrepareListView.setVisibility(View.GONE);
                    nullPage.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_my_classes:
                mIsCourseOrClass = false;
                myClassesUnderline.setVisibility(View.VISIBLE);
                CoursePrepareUnderline.setVisibility(View.GONE);
                coursePrepareListView.setVisibility(View.GONE);
                nullPage.setVisibility(View.GONE);
                if (model.contactsPersonList.size() == 0) {
                    myClassesListView.setVisibility(View.GONE);
                    nullClassesPage.setVisibility(View.VISIBLE);
                } else {
                    myClassesListView.setVisibility(View.VISIBLE);
                    nullClassesPage.setVisibility(View.GONE);
                }
                // A new item listener is attached each time the class tab is selected and replaces
                // the previous one; it reads the current contactsPersonList at tap time.
                myClassesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        // Same offset as the course list: position - 1, because the XListView header
                        // occupies position 0.
                        intent.putExtra("groupId", model.contactsPersonList.get(position - 1).hxGroupName);
                        intent.putExtra("id", "" + model.contactsPersonList.get(position - 1).id);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.tv_search_more_one:
                intent = new Intent(getActivity(), CourseListActivity.class);
                intent.putExtra("courseTime", courseTime);
                startActivity(intent);
                break;
            case R.id.tv_create_class:
                intent = new Intent(getActivity(), CreateClassActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Writes the bitmap to temp.png in the external storage root and recycles it, so callers must
     * pass a bitmap that is not displayed. uploadPic runs even without storage, using whatever
     * imgUrl last held, which starts as null.
     */
    public void saveImg(Bitmap map) {
        if (hasSdcard()) {
            imgUrl = Environment.getExternalStorageDirectory() + "/temp.png";
            Utility.saveImage(imgUrl, map);
            if (!map.isRecycled()) {
                map.recycle();
            }
        }
        userModel.uploadPic(imgUrl);
    }

    /**
     * Decodes the full image (inSampleSize 1) in a config of the decoder's choosing. Any failure
     * is logged and yields null.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            // 读取uri所在的图片
            InputStream input = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false; // Disable Dithering mode
            options.inPreferredConfig = null;
            options.inSampleSize = 1;
            Bitmap picBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return picBitmap;
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                // The URI is decoded twice: one bitmap is displayed and the other is handed to
                // saveImg, which recycles it. The gallery branch ignores resultCode and relies on
                // data being null when nothing was picked.
                bgImageView.setImageBitmap(getBitmapFromUri(uri));
                saveImg(getBitmapFromUri(uri));
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {// 拍照（取消时不裁剪）
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                Uri uri=Uri.fromFile(tempFile);
                // The photo file goes through the crop intent built by Utility.crop, and its
                // result comes back under PHOTO_REQUEST_CUT.
                startActivityForResult(Utility.crop(uri), PHOTO_REQUEST_CUT);
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // A cancelled crop can leave data or its "data" extra null. The exception is caught,
            // so nothing is shown, uploaded or deleted.
            try {
                // 拿到剪切数据
                bitmap = data.getParcelableExtra("data");
                // As in the gallery branch, saveImg recycles its own copy, not the bitmap shown.
                bgImageView.setImageBitmap(bitmap);
                saveImg(bitmap.copy(bitmap.getConfig(), false));
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.GET_CONTACT_LIST)) {
            myClassesListView.stopRefresh();
            if (model.contactsPersonList.size() != 0 && model.contactsPersonList != null) {
                myClassesAdapter.bindData(model.contactsPersonList);
                myClassesListView.setAdapter(myClassesAdapter);
                if (model.contactsPersonList.size() > 0) {
                    // Each group is also registered in ContactUtils.grouplist under its
                    // hxGroupName, with its picture as avatar and groupName as nick. A repeated
                    // name overwrites the earlier entry.
                    for (int i = 0; i < model.contactsPersonList.size(); i++) {
                        User user = new User();
                        user.setUsername(model.contactsPersonList.get(i).hxGroupName);
                        user.setAvatar(model.contactsPersonList.get(i).pic);
                        user.setNick(model.contactsPersonList.get(i).groupName);
                        ContactUtils.grouplist.put(user.getUsername(), user);
                    }
                }
            }
        }
        if (url.endsWith(ProtocolConst.COURSE_LIST_ACCORDING_TIME)) {
            coursePrepareListView.stopRefresh();
            // An empty course reply shows the empty page. The adapter is still rebound so the list
            // holds the current, possibly empty, data.
            if (courseModel.courses.size() == 0) {
                coursePrepareListView.setVisibility(View.GONE);
                nullPage.setVisibility(View.VISIBLE);
            }
            courseListAdapter.bindData(courseModel.courses);
            coursePrepareListView.setAdapter(courseListAdapter);
            courseListAdapter.notifyDataSetChanged();
        }
        if(url.endsWith(ProtocolConst.UPLOAD_AND_GET_THUMB)){
            // The upload reply triggers an edit of user info that passes the first entry of
            // picList as the last argument, so picList must hold at least one item. The EDIT_INFO
            // reply then broadcasts "setIamgeView".
            userModel.editUserInfo(null, UserModel.user_info.sex, UserModel.user_info.phone,
                    UserModel.user_info.birthday, UserModel.user_info.pic,UserModel.user_info.bigPic,userModel.picList.get(0).pic);
        }
        if(url.endsWith(ProtocolConst.EDIT_INFO)){
            Intent intent = new Intent();
            intent.setAction("setIamgeView");
            getActivity().sendBroadcast(intent);
        }
        if (url.endsWith(ProtocolConst.GET_USER_INFO)) {
            fans.setText(UserModel.user_info.fansCount);
            followed.setText(UserModel.user_info.followedCount);
            tvScore.setText(UserModel.user_info.score);
        }
        // The course tab shows its list unless there are no courses, in which case it shows
        // nullPage. The class tab shows its list or nullClassesPage depending on whether
        // contactsPersonList is empty.
        if (mIsCourseOrClass) {
            myClassesUnderline.setVisibility(View.GONE);
            CoursePrepareUnderline.setVisibility(View.VISIBLE);
            coursePrepareListView.setVisibility(View.VISIBLE);
            myClassesListView.setVisibility(View.GONE);
            nullPage.setVisibility(View.GONE);
            nullClassesPage.setVisibility(View.GONE);
            if (courseModel.courses.size() == 0) {
                coursePrepareListView.setVisibility(View.GONE);
                nullPage.setVisibility(View.VISIBLE);
            }
        } else {
            myClassesUnderline.setVisibility(View.VISIBLE);
            CoursePrepareUnderline.setVisibility(View.GONE);
            coursePrepareListView.setVisibility(View.GONE);
            nullClassesPage.setVisibility(View.GONE);
            nullPage.setVisibility(View.GONE);
            if (model.contactsPersonList.size() == 0) {
                myClassesListView.setVisibility(View.GONE);
                nullClassesPage.setVisibility(View.VISIBLE);
            } else {
                myClassesListView.setVisibility(View.VISIBLE);
                nullClassesPage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onRefresh(int id) {
        if (mIsCourseOrClass) {
            courseModel.getCourseList(courseTime);
        } else {
            model.getContactsPerson("getNormalGroup");
        }
    }

    @Override
    public void onLoadMore(int id) {

    }
}
