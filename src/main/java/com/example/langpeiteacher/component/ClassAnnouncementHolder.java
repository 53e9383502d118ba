/*
 * Holds one class-announcement row. init binds the time, delete icon, teacher and content views by
 * fixed ids, and setInfo writes the formatted time, the teacher name and the text.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;

public class ClassAnnouncementHolder {
	public TextView classAnnouncemntTime;
	public ImageView deleteClassAnnouncement;
	public TextView classAnnouncementTeacher;
	public TextView classAnnouncementContent;
	private Context context;

	public ClassAnnouncementHolder(Context context) {
		this.context = context;
	}

	public void init(View v) {
		classAnnouncemntTime = (TextView) v
				.findViewById(R.id.tv_time_anouncement);
		deleteClassAnnouncement = (ImageView) v
				.findViewById(R.id.iv_delete_announcement);
		classAnnouncementTeacher = (TextView) v.findViewById(R.id.tv_teacher);
		classAnnouncementContent = (TextView) v
				.findViewById(R.id.tv_announcement_content);
	}

	public void setInfo(String classAnnouncemntTime, String classAnnouncementTeacher, String classAnnouncementContent) {
		// Appending "000" multiplies the timestamp by 1000, from seconds to milliseconds, before
		// formatting; for example "1500000000" becomes "1500000000000".
		this.classAnnouncemntTime.setText(Utility.timeTransformYYMMdd(classAnnouncemntTime + "000"));
		this.classAnnouncementTeacher.setText(classAnnouncementTeacher);
		this.classAnnouncementContent.setText(classAnnouncementContent);
	}
}
