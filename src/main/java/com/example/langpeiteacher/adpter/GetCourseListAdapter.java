/*
 * Backs a list of course rows. bindData supplies the COURSE list, and getView inflates course_item
 * only when no recycled view is given, caching a GetCourseListHolder in the view tag, then fills
 * it from the course at that index. Each row's roll-call button opens CallTheRollActivity for its
 * course, and after setCallTheRollGone the rows drawn hide their roll-call and preparation
 * controls.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.CallTheRollActivity;
import com.example.langpeiteacher.component.GetCourseListHolder;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.COURSE;

import java.util.ArrayList;

public class GetCourseListAdapter extends BaseAdapter {

	private ArrayList<COURSE> courseArrayList;
	private Context context;
	private CourseModel model;
	private TextView callTheRoll;
	private boolean callTheRollGone=false;

	public GetCourseListAdapter(Context context,CourseModel model) {
		super();
		this.context = context;
		this.model = model;
	}

	/**
	 * Must be called before the list is shown, since getCount reads the list size directly;
	 * nothing here calls notifyDataSetChanged.
	 */
	public void bindData(ArrayList<COURSE> courseArrayList){
		this.courseArrayList = courseArrayList;
	}

	@Override
	public int getCount() {
		return courseArrayList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself, not the COURSE at it.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * One-way switch: nothing resets the flag, so rows drawn after this call keep the controls
	 * hidden.
	 */
	public void setCallTheRollGone(){
		this.callTheRollGone=true;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {

		GetCourseListHolder holder=null;

		if(view==null){

			view = LayoutInflater.from(this.context).inflate(R.layout.course_item, null);
			holder=new GetCourseListHolder(context);
			holder.init(view);
			view.setTag(holder);
		}else{
			holder = (GetCourseListHolder)view.getTag();

		}

		final COURSE course = courseArrayList.get(index);

		holder.setInfo(course.status,course.name,course.prepareLessionStatus,course.location,course.inClssTime);

		// The listener is set again on every bind so a recycled row starts the activity for the
		// course it now shows.
		holder.callTheRoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toCallThRollListActivity = new Intent(context,CallTheRollActivity.class);
				toCallThRollListActivity.putExtra("groupId",course.groupId);
				// Concatenating with "" stores courseId as a String extra whatever its field type.
				toCallThRollListActivity.putExtra("courseId",course.courseId+"");
				context.startActivity(toCallThRollListActivity);
			}
		});
		// When the flag is false the controls keep whatever visibility the holder or layout gave
		// them.
		if(callTheRollGone){
			holder.callTheRoll.setVisibility(View.GONE);
			holder.callTheRollNotTime.setVisibility(View.GONE);
			holder.statusPrepareCourse.setVisibility(View.GONE);
		}

		return view;
	}
}
