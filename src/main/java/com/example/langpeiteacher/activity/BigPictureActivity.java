/*
 * Shows full-screen images from the URL list in the intent, one per page of a ViewPagerFixed. The
 * "postion" extra and the title are 1-based while pager indices are 0-based, so the code converts
 * with plus or minus 1. Page changes update currentPostion and the "current/total" title. The save
 * button runs Utility.returnBitMap on the current URL in a new thread.
 */
package com.example.langpeiteacher.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.photo.zoom.ViewPagerFixed;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.BigPicturePagerAdapter;
import com.example.langpeiteacher.utils.Utility;

import java.util.ArrayList;

/**
 * 大图浏览页面
 */
public class BigPictureActivity extends BaseActivity {
    private TextView title;
    private ViewPagerFixed viewPager;
    /**
     * 1-based: pager index 0 corresponds to currentPostion 1.
     */
    private int currentPostion;
    private int totalNum;
    private ArrayList<String> urlList = new ArrayList<String>();
    private BigPicturePagerAdapter bigPicturePagerAdapter;
    private TextView mSaveImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture);
        initView();
        setListener();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPagerFixed) findViewById(R.id.vp_big_picture);

        // For example, "postion" 3 with 5 URLs shows "3/5" and selects pager index 2.
        currentPostion = getIntent().getIntExtra("postion", 0);
        urlList = getIntent().getStringArrayListExtra("urlList");
        totalNum = urlList.size();
        title.setText(currentPostion + "/" + totalNum);

        bigPicturePagerAdapter = new BigPicturePagerAdapter(this);
        bigPicturePagerAdapter.bindData(urlList);
        viewPager.setAdapter(bigPicturePagerAdapter);
        viewPager.setCurrentItem(currentPostion - 1);


        //保存图片的接口
        mSaveImage= (TextView) findViewById(R.id.tv_save_image);
        mSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work runs on a new thread, and the toast is shown right after the thread
                // starts, not when the save finishes.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // currentPostion - 1 turns the 1-based position back into a list index,
                        // read when the thread runs.
                        Utility.returnBitMap(BigPictureActivity.this,urlList.get(currentPostion-1));
                    }
                }.start();

                Toast.makeText(BigPictureActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setListener(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page back to the 1-based position used by the title and the
                // save button.
                currentPostion = position + 1;
                title.setText(currentPostion + "/" + totalNum);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
