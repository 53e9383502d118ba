/*
 * Shows a course's teaching points or its homework to the teacher, and leads to the screens that
 * create or edit them. onCreate binds the views and reads the course id, status, class name and
 * finish time from the launching intent. It then asks CourseModel for points (type "1"), and the
 * model answers through OnMessageResponse, which fills one of three layouts (word points, picture
 * points or homework) or an empty-state panel. The two switch icons flip POINT_OR_WORK and request
 * the other type, while the publish and edit buttons start editor activities with request codes 1
 * to 4. onActivityResult reloads the matching type once an editor returns.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.CourseImageAdapter;
import com.example.langpeiteacher.adpter.CoursePointAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.PREPARECOURSENAME;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.MyGridView;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own CourseModel's response listener and as the click listener for every
 * tappable view, so one onClick switch and one OnMessageResponse drive the whole screen.
 */
public class CoursePointActivity extends BaseActivity implements BusinessResponse , View.OnClickListener{

    //布局顶部
    private LinearLayout backBtn;
    private TextView titleText;
    //有重点时显示的四个部件
    private ListView conrsePointListView;
    private LinearLayout existPointLinearLayout;
    /**
     * Rebuilt on each word-point response, wrapping the model's prepareCourseList directly.
     */
    private CoursePointAdapter coursePointAdapter;
    private GridView imagePointGridView;
    /**
     * Used for both the picture-point grid and the homework grid; a fresh adapter is created on
     * each response for whichever grid is being filled.
     */
    private CourseImageAdapter courseImageAdapter;
    private TextView edit;
    //图片重点所需要的控件
    private TextView imagePointTitle, imagePointTeacherName;
    private TextView imagePointYMD, imagePointHM, imagePointContent;
    //作业所需要的组件
    private ScrollView workShowLinearLayout;
    private TextView workMonth, workDay, workWeek, workContent, workCourseName;
    private TextView workTime;
    private MyGridView workImage;
    //空布局
    private TextView hintNoPoint;
    private LinearLayout existNullPointLinearlayout;
    private TextView createPointTextView;
    private ImageView workSwitchImageView;
    private ImageView pointSwitchImageView;
    //获取有关活动信息
    private CourseModel model;
    /**
     * Both come from intent extras, and courseStatus is compared with "1", "2" and "3" to decide
     * whether edit and publish stay visible. OnMessageResponse calls equals on courseStatus, so
     * the launching intent has to supply the "status" extra.
     */
    private String courseId, courseStatus;
    private String className; //课程名称
    private LinearLayout pointImageLinearLayout;
    private ScrollView workScrollView;
    private int heardviewHeight;
    private int height;
    private TextView courseName;
    private TextView teacherName;
    private TextView courseYMD;
    private TextView courseHM;
    private Intent intent;
    /**
     * Read with a default of 0, so when the extra is absent, homework on a status "3" course
     * counts as already past its finish time.
     */
    private long workFinishTime;
    private int w, h, i = 0;
    private LinearLayout imagePointLinearLayout;
    private RelativeLayout rl_title;
    private String type = "";

    /**
     * Refilled from the model just before the word-point editor is launched; the lists are cleared
     * first so repeated edits do not pile up old entries.
     */
    private ArrayList<String> coursePointWordTitles = new ArrayList<String>();
    private ArrayList<String> coursePointWordContents = new ArrayList<String>();
    /**
     * Reused for both the picture-point and the homework editor, and cleared before each fill.
     */
    private ArrayList<String> picList = new ArrayList<String>();
    //发布的是重点还是作业。true是重点，false是作业
    private boolean PUBLISH_IMAGE_OR_WORD_POINT_FLAG = true;
    //是老师获取重点活着获取得是作业。true是重点，false是作业
    private boolean POINT_OR_WORK = true;
    //老师端接受的是图片形式的重点还是文字重点。true是文字重点，false是图片重点
    private boolean REVEIVE_IMAGE_WORD_POINT_FLAG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangPeiApp.getInstance().addActivity(this);
        // ADJUST_PAN makes the window pan instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_point_work);
        // initView looks up views and also sends the first request whose response touches those
        // views, so it has to run after setContentView.
        initView();
        setListener();
        // Only above API 18 are the status and navigation bars made translucent. The title bar is
        // then padded down by the status bar height so its contents are not drawn underneath the
        // bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(this);
            rl_title.setPadding(0, statusBarHeight, 0, 0);
        }
    }
    private void initView() {
        imagePointLinearLayout = (LinearLayout) findViewById(R.id.ll_point_image);
        hintNoPoint = (TextView) findViewById(R.id.tv_hint_no_point);
        pointImageLinearLayout = (LinearLayout) findViewById(R.id.ll_point_image);
        pointSwitchImageView = (ImageView) findViewById(R.id.iv_titletext_point);
        workSwitchImageView = (ImageView) findViewById(R.id.iv_titletext_work);
        createPointTextView = (TextView) findViewById(R.id.tv_create_point);

        existNullPointLinearlayout = (LinearLayout) findViewById(R.id.ll_point_null);
        existPointLinearLayout = (LinearLayout) findViewById(R.id.ll_exist_point);
        courseName = (TextView) findViewById(R.id.tv_course_point_name);
        imagePointTitle = (TextView) findViewById(R.id.tv_course_point_image_name);
        imagePointTeacherName = (TextView) findViewById(R.id.tv_course_image_teacher_name);
        imagePointYMD = (TextView) findViewById(R.id.tv_image_year_month_day);
        imagePointHM = (TextView) findViewById(R.id.tv_image_hour_minute);
        imagePointGridView = (GridView) findViewById(R.id.gv_point_pic);
        imagePointContent = (TextView) findViewById(R.id.tv_point_text);
        workShowLinearLayout = (ScrollView) findViewById(R.id.ll_work_exits);
        workMonth = (TextView) findViewById(R.id.tv_work_month);
        workDay = (TextView) findViewById(R.id.tv_work_day);
        workWeek = (TextView) findViewById(R.id.tv_course_week);
        workTime = (TextView) findViewById(R.id.tv_work_time);
        workCourseName = (TextView) findViewById(R.id.tv_course_name);
        workContent = (TextView) findViewById(R.id.tv_work_content);
        workImage = (MyGridView) findViewById(R.id.gv_work_image);
        edit = (TextView) findViewById(R.id.tv_my);
        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        conrsePointListView = (ListView) findViewById(R.id.lv_course_point);
        teacherName = (TextView) findViewById(R.id.tv_course_teacher_name);
        courseYMD = (TextView) findViewById(R.id.tv_year_month_day);
        courseHM = (TextView) findViewById(R.id.tv_hour_minute);
        // All four values are read once here and then forwarded unchanged to every editor activity
        // this screen starts.
        courseId = getIntent().getStringExtra("courseId");
        courseStatus = getIntent().getStringExtra("status");
        className = getIntent().getStringExtra("className");
        workFinishTime = getIntent().getLongExtra("finishTime", 0);

        model = new CourseModel(this);
        // The first load fetches teaching points (type "1"), which matches the initial true values
        // of POINT_OR_WORK and PUBLISH_IMAGE_OR_WORD_POINT_FLAG.
        model.getPrepareLesson(courseId, "1");
        model.addResponseListener(this);
        // The homework header shows the class name passed in the intent, not a name taken from the
        // server response.
        workCourseName.setText(className);
    }

    private void setListener() {
        pointSwitchImageView.setOnClickListener(this);
        workSwitchImageView.setOnClickListener(this);
        createPointTextView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        edit.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 3 come from the point editors (create and edit), and codes 2 and 4 come from
        // the homework editors. Each code reloads its own type. resultCode is not checked, so the
        // data is fetched again even when the editor was closed without saving.
        switch (requestCode) {
            case 1:
                model.getPrepareLesson(courseId, "1");
                break;
            case 2:
                model.getPrepareLesson(courseId, "2");
                break;
            case 3:
                model.getPrepareLesson(courseId, "1");
                break;
            case 4:
                model.getPrepareLesson(courseId, "2");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_point:
                //发布重点或者发布作业
                if (PUBLISH_IMAGE_OR_WORD_POINT_FLAG) {
                    Intent intent = new Intent(this, CreatePointActivity.class);
                    intent.putExtra("editOrCreate", "create");
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("status", courseStatus);
                    intent.putExtra("finishTime", workFinishTime);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this, CreateClassWorkImageActivity.class);
                    intent.putExtra("editOrCreate", "create");
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("status", courseStatus);
                    intent.putExtra("finishTime", workFinishTime);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            // Tapping the point icon moves to homework mode. The icons swap, the point layouts are
            // hidden, POINT_OR_WORK becomes false and type "2" is fetched. The response handler
            // then sets the homework empty-state texts if nothing has been published.
            case R.id.iv_titletext_point:
                PUBLISH_IMAGE_OR_WORD_POINT_FLAG = false;
                pointSwitchImageView.setVisibility(View.GONE);
                workSwitchImageView.setVisibility(View.VISIBLE);
                existNullPointLinearlayout.setVisibility(View.GONE);
                hintNoPoint.setText("你还未发布任何教学重点哦");
                createPointTextView.setText("发布重点");
                existPointLinearLayout.setVisibility(View.GONE);
                pointImageLinearLayout.setVisibility(View.GONE);
                POINT_OR_WORK = false;
                model.getPrepareLesson(courseId, "2");
                break;
            // The reverse switch back to points: both flags return to true and type "1" is
            // fetched, and the homework panel is hidden before the reply fills the point layouts.
            case R.id.iv_titletext_work:
                POINT_OR_WORK = true;
                PUBLISH_IMAGE_OR_WORD_POINT_FLAG = true;
                pointSwitchImageView.setVisibility(View.VISIBLE);
                workSwitchImageView.setVisibility(View.GONE);
                workShowLinearLayout.setVisibility(View.GONE);
                existNullPointLinearlayout.setVisibility(View.GONE);
                hintNoPoint.setText("你还未发布任何教学重点哦");
                createPointTextView.setText("发布重点");
                model.getPrepareLesson(courseId, "1");
                break;
            case R.id.tv_my:
                // Editing branches on the current mode and, for points, on
                // REVEIVE_IMAGE_WORD_POINT_FLAG as set by the last response. It reads
                // model.preparecourse directly, and the response handler hides this button
                // whenever preparecourse is null.
                if (POINT_OR_WORK) {
                    if (REVEIVE_IMAGE_WORD_POINT_FLAG) {
                        Intent intent = new Intent(this, CreatePointActivity.class);
                        coursePointWordTitles.clear();
                        coursePointWordContents.clear();
                        for (PREPARECOURSENAME preparecourse : model.preparecourse.prepareCourseList) {
                            coursePointWordTitles.add(preparecourse.title);
                            coursePointWordContents.add(preparecourse.content);
                        }
                        // The count travels as a string; for example, three points give "3".
                        intent.putExtra("count", model.preparecourse.prepareCourseList.size() + "");
                        intent.putExtra("editOrCreate", "edit");
                        intent.putStringArrayListExtra("coursePointWordTitles", coursePointWordTitles);
                        intent.putStringArrayListExtra("coursePointWordContents", coursePointWordContents);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("status", courseStatus);
                        intent.putExtra("finishTime", workFinishTime);
                        startActivityForResult(intent, 3);
                    } else {
                        Intent intent = new Intent(this, CreateClassPointImageActivity.class);
                        intent.putExtra("editOrCreate", "edit");
                        // Picture points keep all their URLs in the first item's pic field, joined
                        // by ';'. For example, "a.jpg;b.jpg" becomes two picList entries.
                        String[] split = model.preparecourse.prepareCourseList.get(0).pic.split(";");
                        picList.clear();
                        for (String picurl : split) {
                            picList.add(picurl);
                        }
                        intent.putStringArrayListExtra("picList", picList);
                        intent.putExtra("content", model.preparecourse.prepareCourseList.get(0).content);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("status", courseStatus);
                        intent.putExtra("finishTime", workFinishTime);
                        startActivityForResult(intent, 3);
                    }

                } else {
                    Intent intent = new Intent(this, CreateClassWorkImageActivity.class);
                    // Homework is read from the first item only, with the same ';'-joined pic
                    // field, which is empty for text-only homework.
                    String[] split = model.preparecourse.prepareCourseList.get(0).pic.split(";");
                    picList.clear();
                    for (String picurl : split) {
                        // Empty pieces are dropped. An empty pic field splits into a single empty
                        // string, so it yields an empty picList rather than one blank entry.
                        if (!picurl.equals("")) {
                            picList.add(picurl);
                        }
                    }
                    intent.putExtra("editOrCreate", "edit");
                    intent.putStringArrayListExtra("picList", picList);
                    intent.putExtra("content", model.preparecourse.prepareCourseList.get(0).content);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("status", courseStatus);
                    intent.putExtra("finishTime", workFinishTime);
                    startActivityForResult(intent, 4);
                }
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The view is built from model.preparecourse, not from jo itself; only the URL suffix
        // picks which replies this handler reacts to.
        STATUS.fromJson(jo.optJSONObject("status"));
        if (url.endsWith(ProtocolConst.GET_PREPARE_COURSE)) {
            // The reply does not say whether it holds points or homework. POINT_OR_WORK, set when
            // the request was made, decides which layouts the data goes into.
            if (POINT_OR_WORK) {
                // A null preparecourse means nothing has been published yet. For a status "2" or
                // "3" course the publish button is hidden as well, leaving only the empty hint.
                if (model.preparecourse == null) {
                    existPointLinearLayout.setVisibility(View.GONE);
                    existNullPointLinearlayout.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                    if (courseStatus.equals("2") || courseStatus.equals("3")) {
                        createPointTextView.setVisibility(View.GONE);
                    }
                } else if (model.preparecourse.prepareCourseList.get(0).title != null && !model.preparecourse.prepareCourseList.get(0).title.equals("")) {
                    //这是文字重点
                    REVEIVE_IMAGE_WORD_POINT_FLAG = true;
                    // A non-empty title on the first item marks word points, and any other
                    // non-null reply is shown as picture points. REVEIVE_IMAGE_WORD_POINT_FLAG
                    // records that choice so the edit button opens the matching editor.
                    existPointLinearLayout.setVisibility(View.VISIBLE);
                    existNullPointLinearlayout.setVisibility(View.GONE);
                    courseName.setText(model.preparecourse.courseName);
                    teacherName.setText(model.preparecourse.nickName);

                    // Edit is shown only for status "1" and hidden for "2" or "3". Any other value
                    // leaves edit as it was.
                    if (courseStatus.equals("1")) {
                        edit.setVisibility(View.VISIBLE);
                    } else if (courseStatus.equals("2") || courseStatus.equals("3")) {
                        edit.setVisibility(View.GONE);
                    }
                    // Appending "000" scales the stored time by 1000 as text before the Utility
                    // formatters read it; for example, 1500000000 becomes 1500000000000.
                    courseYMD.setText(Utility.timeTransformYYMMdd(model.preparecourse.createTime + "000"));
                    courseHM.setText(Utility.timeTransformHHMM(model.preparecourse.createTime + "000"));
                    coursePointAdapter = new CoursePointAdapter(this, model.preparecourse.prepareCourseList);
                    conrsePointListView.setAdapter(coursePointAdapter);
                } else {
                    //这是图片重点
                    existPointLinearLayout.setVisibility(View.GONE);
                    // Picture points show the course name, teacher, time and the first item's
                    // content beside a grid bound to the whole list.
                    pointImageLinearLayout.setVisibility(View.VISIBLE);
                    existNullPointLinearlayout.setVisibility(View.GONE);
                    REVEIVE_IMAGE_WORD_POINT_FLAG = false;
                    if (courseStatus.equals("1")) {
                        edit.setVisibility(View.VISIBLE);
                    } else if (courseStatus.equals("2") || courseStatus.equals("3")) {
                        edit.setVisibility(View.GONE);
                    }
                    courseImageAdapter = new CourseImageAdapter(this);
                    courseImageAdapter.bindData(model.preparecourse.prepareCourseList);
                    imagePointTitle.setText(model.preparecourse.courseName);
                    imagePointTeacherName.setText(model.preparecourse.nickName);
                    imagePointYMD.setText(Utility.timeTransformYYMMdd(model.preparecourse.createTime + "000"));
                    imagePointHM.setText(Utility.timeTransformHHMM(model.preparecourse.createTime + "000"));
                    imagePointGridView.setAdapter(courseImageAdapter);
                    imagePointContent.setText(model.preparecourse.prepareCourseList.get(0).content);
                }
            } else {
                // The homework empty state sets its own hint and button text and always shows
                // publish, unlike the points empty state, which hides it for status "2" or "3".
                if (model.preparecourse == null) {
                    existNullPointLinearlayout.setVisibility(View.VISIBLE);
                    hintNoPoint.setText("你还未发布任何作业哦");
                    createPointTextView.setText("发布作业");
                    createPointTextView.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                } else {
                    // All point layouts are hidden so that only the homework panel is visible,
                    // even if a points reply had filled them earlier.
                    existNullPointLinearlayout.setVisibility(View.GONE);
                    existPointLinearLayout.setVisibility(View.GONE);
                    imagePointLinearLayout.setVisibility(View.GONE);
                    workShowLinearLayout.setVisibility(View.VISIBLE);
                    // For status "3", homework stays editable only while its finish time lies
                    // ahead. A finish time one hour from now shows edit, while a past time or the
                    // default 0 hides it. Every other status always shows edit.
                    if ("3".equals(courseStatus)) {
                        if (workFinishTime > System.currentTimeMillis()) {
                            edit.setVisibility(View.VISIBLE);
                        } else {
                            edit.setVisibility(View.GONE);
                        }
                    } else {
                        edit.setVisibility(View.VISIBLE);
                    }
                    // Month, day and clock time are each cut from the same scaled createTime with
                    // their own pattern.
                    workMonth.setText(Utility.timeTransform(model.preparecourse.createTime + "000", "MM") + "月");
                    workDay.setText(Utility.timeTransform(model.preparecourse.createTime + "000", "dd") + "日");
                    // The weekday is derived by first turning createTime into a date string and
                    // then passing that string to getWeekVersion2.
                    workWeek.setText(Utility.getWeekVersion2(Utility.timeTransformYYMMdd(model.preparecourse.createTime + "000")));
                    workTime.setText(Utility.timeTransform(model.preparecourse.createTime + "000", "HH:mm"));
                    // Homework text comes from the first item only, while the grid adapter
                    // receives the whole list for its pictures.
                    workContent.setText(model.preparecourse.prepareCourseList.get(0).content);
                    courseImageAdapter = new CourseImageAdapter(this);
                    courseImageAdapter.bindData(model.preparecourse.prepareCourseList);
                    workImage.setAdapter(courseImageAdapter);
                }
            }
        }
    }


}
