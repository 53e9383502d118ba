/*
 * Binds one course row. init looks up fixed view ids, and setInfo maps the string status codes for
 * teaching and preparation onto labels, colours and the roll-call buttons. init must run before
 * setInfo.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;

public class GetCourseListHolder {
	
	private Context context;
	public TextView statusTeachingIn;
	public TextView statusTeachingFinish;
	public TextView courseName;
	public TextView statusPrepareCourse;
	public TextView courseLocation;
	public TextView courseTime;
	public TextView callTheRoll;
	public TextView callTheRollNotTime;	

	public GetCourseListHolder(Context context){
		this.context = context;
	}
	public void init(View view)
	{
		
		statusTeachingIn = (TextView)view.findViewById(R.id.tv_status_teaching_in);
		statusTeachingFinish = (TextView)view.findViewById(R.id.tv_status_teaching_finish);
		courseName = (TextView)view.findViewById(R.id.tv_course_name);
		statusPrepareCourse = (TextView)view.findViewById(R.id.tv_status_prepare_course);
		courseLocation = (TextView)view.findViewById(R.id.tv_course_location);
		courseTime = (TextView)view.findViewById(R.id.tv_course_time);
		callTheRoll = (TextView)view.findViewById(R.id.tv_named);
		callTheRollNotTime = (TextView)view.findViewById(R.id.tv_named_not_time);
	}
	/**
	 * Teaching codes: "1" not started, "2" in class, "3" ended. Any other code leaves both status
	 * views as they were. A null code throws on equals.
	 */
	public void setInfo(String statusTeachingIn,String courseNameIn,
			String statusPrepareCourseIn,String courseLocationIn,
			String courseTimeIn){
		
		if (statusTeachingIn.equals("1")) {
			this.statusTeachingIn.setVisibility(View.GONE);
			this.statusTeachingFinish.setVisibility(View.VISIBLE);
			this.statusTeachingFinish.setText("还未开课");
		}else if (statusTeachingIn.equals("2")) {
			statusTeachingFinish.setVisibility(View.GONE);
			this.statusTeachingIn.setVisibility(View.VISIBLE);
			this.statusTeachingIn.setText("正在上课");
		}else if (statusTeachingIn.equals("3")) {
			this.statusTeachingIn.setVisibility(View.GONE);
			this.statusTeachingFinish.setVisibility(View.VISIBLE);
			this.statusTeachingFinish.setText("课程结束");
		}
		// Roll call is offered only while in class ("2"). Every other code, unknown ones included,
		// shows the not-yet view instead.
		if (!statusTeachingIn.equals("2")) {
			this.callTheRollNotTime.setVisibility(View.VISIBLE);
			this.callTheRoll.setVisibility(View.GONE);
		}else {
			this.callTheRollNotTime.setVisibility(View.GONE);
			this.callTheRoll.setVisibility(View.VISIBLE);
		}
		// Preparation codes: "1" unprepared, "2" prepared, each with its own colour resource.
		// Other values leave the previous text and colour on a reused row.
		if (statusPrepareCourseIn.equals("1")) {
			this.statusPrepareCourse.setText("未备课");
			this.statusPrepareCourse.setTextColor(context.getResources().getColor(R.color.prepare_cource_status_unprepared));
		}else if (statusPrepareCourseIn.equals("2")) {
			statusPrepareCourse.setText("已备课");
			statusPrepareCourse.setTextColor(context.getResources().getColor(R.color.prepare_cource_status_prepared));
		}
		this.courseName.setText(courseNameIn);
		this.courseLocation.setText(courseLocationIn);
		this.courseTime.setText(courseTimeIn);
	}

}
