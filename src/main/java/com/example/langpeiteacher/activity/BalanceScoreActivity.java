/*
 * Shows course comments page by page, with pull-to-refresh and load-more on an XListView. onResume
 * and onRefresh request page 1 and reset loadMoreCount; onLoadMore requests page loadMoreCount +
 * 2. Each response rebuilds the adapter over courseModel.getCourseCommentArraylist and turns
 * load-more off when the page is short or there is no next page. After a load-more it scrolls to
 * the first new row. isPullToRefresh records which kind of request was made, so the response
 * handler knows whether to count another loaded page.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.CourseCommentAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分详情
 */
public class BalanceScoreActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener {
    private LinearLayout backBtn;
    private TextView titleText;
    private XListView courseCommentsXlistView;
    private LinearLayout noScoreShow;
    private CourseCommentAdapter adapter;
    private CourseModel courseModel;

    /**
     * True after a page-1 request and false after a load-more; read only in OnMessageResponse.
     */
    private boolean isPullToRefresh = true;
    /**
     * Page size. It matches the "5" passed in every request.
     */
    private static final int numberPerpage = 5;
    /**
     * loadMoreCount counts pages loaded after the first. currentPage becomes loadMoreCount + 2, so
     * after one load-more (loadMoreCount = 1) the next request asks for page 3.
     */
    private int currentPage = 1, loadMoreCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangPeiApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_comment_list);
        init();
        OnClickListener();
    }

    private void init(){
        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_titletext);
        titleText.setText("评分详情");

        noScoreShow = (LinearLayout) findViewById(R.id.ll_core_null);
        courseCommentsXlistView = (XListView) findViewById(R.id.xlv_course_list);

        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window  =getWindow();
            window.setFlags(
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS ,
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
            window.setFlags(
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION );

            RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

            int statusBarHeight=Utility.getStatusBarHeight(this);
            rlTitle.setPadding(0,statusBarHeight,0,0);
        }

        courseCommentsXlistView.setPullRefreshEnable(true);
        courseCommentsXlistView.setPullLoadEnable(true);
        // The id 0 given here is the one passed back to onRefresh and onLoadMore.
        courseCommentsXlistView.setXListViewListener(this, 0);
        courseCommentsXlistView.setRefreshTime();

        courseModel = new CourseModel(this);
        courseModel.addResponseListener(this);
    }

    private void OnClickListener(){
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPullToRefresh = true;
        // The first argument is the page number, as onLoadMore shows, and "5" matches
        // numberPerpage.
        courseModel.getCourseCommentList("1", "1", "5", "");
        loadMoreCount = 0;
    }

    @Override
    public void onRefresh(int id) {
        courseModel.getCourseCommentList("1", "1", "5", "");
        isPullToRefresh = true;
        loadMoreCount = 0;
    }

    @Override
    public void onLoadMore(int id) {
        // Next page number: page 1 plus the loadMoreCount pages already added plus one.
        currentPage = loadMoreCount+2;
        courseModel.getCourseCommentList(currentPage+"", "1", "5", "");
        isPullToRefresh = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.GET_COURSE_COMMENT_LIST)) {
            courseCommentsXlistView.stopRefresh();
            courseCommentsXlistView.setRefreshTime();
            courseCommentsXlistView.stopLoadMore();

            // The empty placeholder replaces the list only when the result is empty and
            // currentPage is still 1, that is, before any load-more.
            if(courseModel.getCourseCommentArraylist.size()==0 && currentPage == 1){
                noScoreShow.setVisibility(View.VISIBLE);
                courseCommentsXlistView.setVisibility(View.GONE);
            }else {
                adapter = new CourseCommentAdapter(this, courseModel.getCourseCommentArraylist, courseModel);
                courseCommentsXlistView.setAdapter(adapter);
                courseCommentsXlistView.setPullLoadEnable(true);
                // For example, a result of 3 rows, or hasNext equal to 0, turns load-more off and
                // sets the footer text.
                if (courseModel.getCourseCommentArraylist.size() < numberPerpage || courseModel.pagination.hasNext == 0) {
                    courseCommentsXlistView.setPullLoadEnable(false);
                    courseCommentsXlistView.setFootText();
                }
                // Only load-more responses advance loadMoreCount; refresh responses leave it at
                // the 0 set when they were requested.
                if (!isPullToRefresh) {
                    loadMoreCount++;
                    // The adapter was just replaced, so this jumps to row loadMoreCount * 5 (row 5
                    // after the first load-more) instead of staying at the top.
                    courseCommentsXlistView.setSelection(loadMoreCount * numberPerpage);
                }
            }
        }
    }
}
