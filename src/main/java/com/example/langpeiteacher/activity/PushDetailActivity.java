/*
 * Lists the cached push notices of one category, chosen by the "valueKey" extra, for the signed-in
 * chat user. Notices live in ACache: the entry under key plus user name holds the highest index,
 * and each notice sits under its index followed by key and user name. Opening the screen marks the
 * category's cached notices read, loads them into the adapter and scrolls to the last one. While
 * the receiver is registered, a broadcast whose action equals the category key reloads the list,
 * scrolls to the end and marks new notices read.
 */
package com.example.langpeiteacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.PushDetailAdpter;
import com.example.langpeiteacher.protocol.PUSH_INFO;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PushDetailActivity
 * @Description: 系统推送信息详情
 */
public class PushDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backBtn;
    private TextView titleText;
    private ListView listView;
    private PushDetailAdpter adpter;
    private ACache mCache;
    private String valueKey;
    /**
     * Read when the activity object is created; it is part of every cache key, so each user's
     * notices are kept apart.
     */
    private String hxId=LangPeiApp.getInstance().getUserName();
    private List<PUSH_INFO> pushInfoList=new ArrayList<>();

    private IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_list);

        init();
        OnClickListener();

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {

            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(PushDetailActivity.this);
            rl_title.setPadding(0,statusBarHeight,0,0);
        }
    }

    private void init() {
        mCache= ACache.get(this);
        valueKey=getIntent().getStringExtra("valueKey");
        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_titletext);
        if (valueKey.equals("systemPush"))
            titleText.setText(R.string.systemPush);
        if (valueKey.equals("schoolPush"))
            titleText.setText(R.string.schoolPush);
        if (valueKey.equals("classPush")) {
        }
        listView=(ListView)findViewById(R.id.lv_course);
        adpter=new PushDetailAdpter(this,valueKey);
        // Marking read runs before loading, so the list is read from the cache after the read
        // flags have been written back.
        setHadRead(valueKey);
        setMsg(valueKey);
        listView.setAdapter(adpter);
        // Scrolls to the newest notice, which is the last index read.
        listView.setSelection(pushInfoList.size()-1);

        intentFilter = new IntentFilter();
        // Only broadcasts whose action equals the category key reach the receiver, so refreshes
        // for other categories are ignored.
        intentFilter.addAction(valueKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onStop, so refreshes are received only between onResume
        // and onStop.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    private void OnClickListener() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_btn:
                finish();
                break;
        }

    }



    /**
     * Rebuilds pushInfoList from the cache: a stored count of "2" reads indices 0, 1 and 2 under
     * keys formed as index + key + hxId. With no count stored, the previous list is kept and bound
     * again.
     */
    public void setMsg(String key){
        if (mCache.getAsString(key+hxId)!=null) {
            int nunber=Integer.parseInt(mCache.getAsString(key+hxId));
            pushInfoList.clear();
            for (int j = 0; j < nunber+1; j++) {
                PUSH_INFO pushInfo=(PUSH_INFO)mCache.getAsObject(j+key+hxId);
                // an entry the cache no longer holds is left out
                if (pushInfo!=null)
                    pushInfoList.add(pushInfo);
            }
        }
        adpter.bindData(pushInfoList);
    };

    /**
     * Walks the same indices as setMsg and writes back only notices whose read flag is still
     * false, leaving missing and already read entries untouched.
     */
    public void setHadRead(String key){
        if (mCache.getAsString(key+hxId)!=null) {
            int nunber=Integer.parseInt(mCache.getAsString(key+hxId));
            for (int j = 0; j < nunber+1; j++) {
                PUSH_INFO pushInfo=(PUSH_INFO)mCache.getAsObject(j+key+hxId);
                if (pushInfo!=null&&!pushInfo.getHasRed()){
                    pushInfo.setHasRed(true);
                    mCache.put(j+key+hxId,pushInfo);
                }
            }
        }
    };

    /**
     * 刷新页面
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The list is reloaded and shown before the new notices are marked read in the cache.
            if (action.equals(valueKey)) {
                if(adpter != null) {
                    setMsg(valueKey);
                    adpter.notifyDataSetChanged();
                    listView.setSelection(pushInfoList.size()-1);
                }
                setHadRead(valueKey);
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
