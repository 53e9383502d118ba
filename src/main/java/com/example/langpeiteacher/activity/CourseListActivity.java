/*
 * Lists the courses scheduled for one day, starting from the "courseTime" extra. Each date change,
 * whether previous day, next day or a date returned from the calendar, calls
 * CourseModel.getCourseList and rewrites the header from cutDate plus the weekday. The
 * COURSE_LIST_ACCORDING_TIME reply binds courseModel.courses into the adapter. Tapping the date
 * header sends checkCourse, whose reply opens CalendarActivity for a result. Tapping a course
 * opens CoursePointActivity with its id, status, class name and an end timestamp built from
 * nowDate.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.GetCourseListAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity implements
		BusinessResponse, OnClickListener {
	private RelativeLayout rl_title;

	private LinearLayout ll;

	private LinearLayout backBtn;

	private ListView courseListListView;

	private CourseModel courseModel;

	private GetCourseListAdapter courseListAdapter;

	private TextView nextDay;

	private TextView preDay;

	private LinearLayout dateSelectLinearLayout;

	private TextView selectedDate;

	/**
	 * The date currently shown, as a '-'-separated string with year, month and day parts, which
	 * cutDate and the Utility date helpers expect.
	 */
	private String nowDate;

	private ArrayList<String> mCourseDateList;

	private Intent intent;

	private String courseTime;

	private String getFinishTime;

	/**
	 * Timestamp returned by Utility.timeStamp for the tapped course's end time on nowDate.
	 */
	private long workFinishTime;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more_course_list);
		LangPeiApp.getInstance().addActivity(this);
		init();
		OnClickListener();
	}

	private void init() {
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("课程列表");
		preDay = (TextView) findViewById(R.id.tv_pre_day);
		nextDay = (TextView) findViewById(R.id.tv_next_day);
		dateSelectLinearLayout = (LinearLayout) findViewById(R.id.ll_date_select);
		courseListListView = (ListView) findViewById(R.id.lv_course);
		selectedDate = (TextView) findViewById(R.id.tv_time);
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
		courseModel = new CourseModel(this);
		courseTime = getIntent().getStringExtra("courseTime");
		nowDate = courseTime;
		String dayOfWeekByDate = Utility.getDayOfWeekByDate(nowDate);
		selectedDate.setText(cutDate(nowDate) + dayOfWeekByDate);
		courseModel.addResponseListener(this);
		// The reply arrives later in OnMessageResponse, which binds the courses into the adapter
		// created just below.
		courseModel.getCourseList(courseTime);
		courseListAdapter = new GetCourseListAdapter(this, courseModel);
		courseListAdapter.setCallTheRollGone();
		courseListListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						intent = new Intent(CourseListActivity.this,
								CoursePointActivity.class);
						// Concatenating with "" sends courseId as a String extra.
						intent.putExtra("courseId", ""
								+ courseModel.courses.get(position).courseId);
						intent.putExtra("status",
								courseModel.courses.get(position).status);
						intent.putExtra("className",
								courseModel.courses.get(position).className);
						// Takes the text after the first '-' of inClssTime, so "08:00-09:30" gives
						// "09:30". A value with no '-' makes this throw
						// ArrayIndexOutOfBoundsException.
						getFinishTime = courseModel.courses.get(position).inClssTime.split("-")[1];
						// The date part is the day on screen. For example, "<nowDate>
						// 09:30:00" is passed to timeStamp.
						workFinishTime = Utility.timeStamp(nowDate + " " + getFinishTime + ":00");
						intent.putExtra("finishTime", workFinishTime);
						startActivity(intent);
					}
				});

	}

	private void OnClickListener() {
		backBtn.setOnClickListener(this);
		preDay.setOnClickListener(this);
		nextDay.setOnClickListener(this);
		dateSelectLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_pre_day:
			try {
				// If parsing fails, nowDate keeps its old value and the same day is requested and
				// shown again.
				nowDate = Utility.getFormerDate(nowDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			courseModel.getCourseList(nowDate);
			selectedDate.setText(cutDate(nowDate)
					+ Utility.getDayOfWeekByDate(nowDate));
			break;
		case R.id.ll_date_select:
			// The calendar screen is opened only after this check's reply, in OnMessageResponse.
			courseModel.checkCourse();
			break;
		case R.id.tv_next_day:
			try {
				nowDate = Utility.getNextDate(nowDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			courseModel.getCourseList(nowDate);
			selectedDate.setText(cutDate(nowDate)
					+ Utility.getDayOfWeekByDate(nowDate));
			break;
		default:
			break;
		}
	}

	private String cutDate(String date) {
		// Parts 1 and 2 become month and day, so "A-B-C" gives "B月C日"; a date with fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		String[] cutDate = date.split("-");
		return cutDate[1] + "月" + cutDate[2] + "日";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked and requestCode is ignored; any result other than RESULT_OK,
		// such as backing out of the calendar, keeps the current date.
		switch (resultCode) {
		// The picked date replaces both nowDate and courseTime.
		case RESULT_OK:
			nowDate = courseTime = data.getStringExtra("courseTime");
			courseModel.getCourseList(nowDate);
			courseModel.addResponseListener(this);
			selectedDate.setText(cutDate(nowDate)
					+ Utility.getDayOfWeekByDate(nowDate));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.COURSE_LIST_ACCORDING_TIME)) {
			// The adapter is bound and set again on every reply, so switching days replaces the
			// shown rows with courseModel.courses.
			courseListAdapter.bindData(courseModel.courses);
			courseListListView.setAdapter(courseListAdapter);
			courseListAdapter.notifyDataSetChanged();
		}
		if (url.endsWith(ProtocolConst.CHECK_COURSE)) {
			mCourseDateList = new ArrayList<String>();
			intent = new Intent(CourseListActivity.this, CalendarActivity.class);
			intent.putExtra("courseTime", nowDate);
			// The "mCourseList" extra is added only when the model has at least one entry, so
			// CalendarActivity may receive no list at all.
			if (courseModel.mCourseList != null
					&& courseModel.mCourseList.size() > 0) {
				intent.putStringArrayListExtra("mCourseList",
						courseModel.mCourseList);
			}

			// The picked date comes back to onActivityResult under request code 0.
			startActivityForResult(intent, 0);
		}
	}
}
