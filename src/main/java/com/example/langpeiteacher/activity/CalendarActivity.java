/*
 * Shows a date picker whose cells mark today, the selected day and the course dates passed in by
 * the caller, and returns the tapped day to the caller. onCreate lays out the screen and calls
 * initView, which sets the visible range, the title bar and the selection listener, then installs
 * SampleDecorator. SampleDecorator reads mCourseDateList each time a cell is drawn. Picking a day
 * puts a "yyyy-MM-dd" string under "courseTime" in the launching intent, sets RESULT_OK with it
 * and closes the screen.
 */
package com.example.langpeiteacher.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * 日历选择
 */
public class CalendarActivity extends BaseActivity {
    private TextView title;
    private CalendarPickerView calendar;
    private LinearLayout backBtn;
    private String TAG = "CalendarActivity+郎培";
    /**
     * Dates in "yyyy-MM-dd" form from the "mCourseList" extra; null when the caller sent none, a
     * case the decorator checks for.
     */
    private ArrayList<String> mCourseDateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initView();
        // Above API 18 the status and navigation bars turn translucent, so the title bar is padded
        // down by the status bar height to stay below the bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window =getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            int height = Utility.getStatusBarHeight(this);
            rl_title.setPadding(0,height,0,0);
        }
    }

    /**
     * Creates the decorators list and fills mCourseDateList before setDecorators, so both are
     * ready when SampleDecorator first draws.
     */
    private void initView(){
        //设置日历显示的时间范围
        Calendar rangeEnd = Calendar.getInstance();
        // With the day count added two steps below, rangeEnd becomes today plus one month plus the
        // days left in this month counting today. For April 10 (30 days) that is May 10 plus 30 -
        // 9 = 21 days, giving May 31.
        rangeEnd.add(Calendar.MONTH,1);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        final Date today = new Date();
        decorators = new ArrayList<CalendarCellDecorator>();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(today);
        //月底时一些计算
        rangeEnd.add(Calendar.DATE,mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - (today.getDate() - 1));
        // The start moves back one month and then back to day 1, so the range opens on the first
        // of last month: April 10 becomes March 10, then March 1.
        mCalendar.add(Calendar.MONTH,-1);
        mCalendar.add(Calendar.DATE,-today.getDate() + 1);
        // The range runs from the start just computed to rangeEnd, and today is the initial
        // selection.
        calendar.init(mCalendar.getTime(),rangeEnd.getTime())
                .withSelectedDate(today);

        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.tv_titletext);
        title.setText("日期选择");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCourseDateList = getIntent().getStringArrayListExtra("mCourseList");
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Reuses the launching intent as the result, so the extras it arrived with, such
                // as "mCourseList", go back along with "courseTime".
                Intent backToCourseListIntent = getIntent();
                SimpleDateFormat year = new SimpleDateFormat("yyyy");
                SimpleDateFormat month = new SimpleDateFormat("MM");
                SimpleDateFormat day = new SimpleDateFormat("dd");
                // Joins the three formatted parts with hyphens, so day 5 of month 3 gives
                // "yyyy-03-05" with the four-digit year in front.
                String courseTime = year.format(date) + "-" + month.format(date) + "-" + day.format(date);
                Log.d(TAG,"onDateSelected " + courseTime);
                backToCourseListIntent.putExtra("courseTime",courseTime);
                setResult(RESULT_OK,backToCourseListIntent);
                finish();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        // Only this one decorator is installed, and the picker calls it for each cell it draws.
        decorators.add(new SampleDecorator());
        calendar.setDecorators(decorators);
    }
    //重写CalendarCellDecorator的decorate(),可改变相应日期的背景或字体颜色等
    private ArrayList<CalendarCellDecorator> decorators;
    /**
     * Styles one cell per call, and later steps overwrite earlier ones, so the order sets
     * precedence: course date, then unselectable cell, then the today label, then selection, then
     * today again. As a result, today's colours win over the selection colour.
     */
    class SampleDecorator implements CalendarCellDecorator {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void decorate(CalendarCellView calendarCellView ,Date date) {
            Date currentDate = new Date();
            String dateString;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Each entry is parsed and compared by year, month and day only, so time of day is
            // ignored. A matching course date gets the basic colour background with white text,
            // and an entry that fails to parse is printed and skipped.
            if (mCourseDateList !=  null && mCourseDateList.size() > 0){
                Date tempDate;
                for (String course:mCourseDateList) {
                    try {
                        tempDate = formatter.parse(course);
                        if (tempDate.getYear() == date.getYear() && tempDate.getMonth() == date.getMonth() && tempDate.getDate() == date.getDate()){
                            calendarCellView.setBackgroundColor(getResources().getColor(R.color.basic_color));
                            calendarCellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.white_bg));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A cell the picker marks as not selectable gets the calendar background, which
            // overrides any course-date colour set above.
            if (!calendarCellView.isSelectable()){
                calendarCellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.white_bg));
                calendarCellView.setBackgroundColor(getResources().getColor(R.color.calendar_bg));
            }

            // Today shows the label "今天" in place of its day number; every other cell gets its
            // plain day number.
            if(currentDate.getYear() == date.getYear() && currentDate.getMonth() == date.getMonth() && currentDate.getDate() == date.getDate())
            {
                dateString = "今天";
                calendarCellView.setBackgroundColor(getResources().getColor(R.color.calendar_active_month_bg));
                calendarCellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.calendar_text_active));
                calendarCellView.getDayOfMonthTextView().setText(dateString);
            }else{
                dateString = Integer.toString(date.getDate());
                calendarCellView.getDayOfMonthTextView().setText(dateString);
            }

            if (calendarCellView.isSelected()){
                calendarCellView.setBackgroundColor(getResources().getColor(R.color.basic_color));
            }

            // Repeats the today styling after the selection step, so today keeps its own
            // background, text colour and label even while it is selected.
            if(currentDate.getYear() == date.getYear() && currentDate.getMonth() == date.getMonth() && currentDate.getDate() == date.getDate())
            {
                dateString = "今天";
                calendarCellView.setBackgroundColor(getResources().getColor(R.color.calendar_active_month_bg));
                calendarCellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.calendar_text_active));
                calendarCellView.getDayOfMonthTextView().setText(dateString);
            }
        }
    }
}
