/*
 * Shows one user's posts: the user id comes from the intent, and page "1" is requested through
 * CheckFriendSaySayModel. When the response arrives, the header is filled with the nickname, the
 * total post count and the avatar, and the header and an adapter over the model's list are
 * attached to the XListView. Pull-to-refresh and load-more are switched off, so only that first
 * page is shown. initImageLoader runs in onCreate after initView and sets up the loader and
 * options that the response handler needs.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.AllTrendsAdapter;
import com.example.langpeiteacher.model.CheckFriendSaySayModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.view.CircularImage;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部动态
 */
public class AllTrendsActivity extends BaseActivity implements BusinessResponse{
    private ImageView topReturn;
    private TextView topTitle;
    private XListView trendsListView;
    private View header;
    private TextView nameText;
    private TextView trendsNumText;
    private CircularImage userImg;
    private Intent intent;
    /**
     * 0 is the intent's default and is treated as no user.
     */
    private int user_id;
    private CheckFriendSaySayModel model;
    private AllTrendsAdapter allTrendsAdapter;
    private DisplayImageOptions option;
    private ImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangPeiApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_all_trends);
        initView();
        initImageLoader();
    }

    private void initView(){
        topReturn = (ImageView) findViewById(R.id.iv_return_myself);
        topTitle = (TextView) findViewById(R.id.tv_titletext);
        trendsListView = (XListView) findViewById(R.id.list_all_trends);

        topTitle.setText(getString(R.string.all_trends));

        topReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllTrendsActivity.this.finish();
            }
        });

        header = LayoutInflater.from(this).inflate(R.layout.item_header_all_trends, null);

        nameText = (TextView) header.findViewById(R.id.tv_name);
        trendsNumText = (TextView) header.findViewById(R.id.tv_number);
        userImg = (CircularImage) header.findViewById(R.id.iv_img);

        intent = getIntent();
        user_id = intent.getIntExtra("user_id",0);

        model = new CheckFriendSaySayModel(this);
        model.addResponseListener(this);

        // With no user id, no request is sent: the login screen opens and this one finishes.
        if (user_id == 0){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else{
            // The id is sent as a string, with "1" as the second argument.
            model.checkFriendSaySay(user_id+"", "1");
        }


    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.CHECK_FRIEND_SAY_SAY)){
            // The first entry of model.user supplies the header's name and avatar.
            nameText.setText(model.user.get(0).nickName);
            // For example, a totalEntityNum of 12 shows "12条动态".
            trendsNumText.setText(model.pagination.totalEntityNum+"条动态");
            loader.displayImage(model.user.get(0).pic, userImg, option);

            // Both pull gestures are turned off, so the list never asks for more than the page
            // already loaded.
            trendsListView.setPullLoadEnable(false);
            trendsListView.setPullRefreshEnable(false);
            // The header is added before setAdapter, because ListView on older platform versions
            // accepts header views only before an adapter is set.
            trendsListView.addHeaderView(header);
            allTrendsAdapter = new AllTrendsAdapter(this, model.list);
            trendsListView.setAdapter(allTrendsAdapter);
        }
    }

    /**
     * Empty or failed image URIs fall back to default_image; images load after a 300 ms delay, are
     * cached in memory and on disc, and decode as RGB_565, which uses 2 bytes per pixel instead of
     * 4 for ARGB_8888.
     */
    public void initImageLoader() {
        loader = ImageLoader.getInstance();
        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(300)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
