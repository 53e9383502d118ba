/*
 * Loads the roll-call list for one group and course and lets the teacher mark students as in class
 * or finished class, row by row through the adapter or with two select-all boxes, then publishes
 * the result. init reads "courseId" and "groupId" from the intent and asks CourseModel for the
 * list. OnMessageResponse then either builds CallTheRollAdapter or disables the controls when
 * there is no list. Selection state lives in static maps reached through CallTheRollAdapter and
 * keyed by row index: one set drives the ticks on screen, and the ToServer set holds what is sent.
 * Publishing turns the ToServer maps into one JSON string per row, and the screen closes when the
 * publish response arrives.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.CallTheRollAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ListViewForScrollView;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTheRollActivity extends BaseActivity implements BusinessResponse,View.OnClickListener{
    private LinearLayout ll;
    private LinearLayout backBtn;
    private TextView titleText;
    private TextView publishBtn;
    private CheckBox allSelected;
    private CheckBox allNotSelected;
    private RelativeLayout rl_title;
    private TextView tvAllselected;
    private TextView tvAllNotSelected;
    /**
     * Set when either select-all box is ticked and cleared when that box is unticked; while it is
     * set, a tick on the other box is undone with a toast.
     */
    private boolean allBeginClassAndFinishClassAtTheSameTime = false;//全选上课后不能继续点全选下课，同样反过来也是
    private CallTheRollAdapter callTheRollAdapter;
    private ListViewForScrollView callTheRollListView;
    private CourseModel model;
    private String courseId;
    private String groupId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_roll);
        LangPeiApp.getInstance().addActivity(this);
        init();
        // Listeners are attached after init so every view field they use has already been found.
        OnClickListener();
    }

    private void init(){
        // ll and backBtn refer to the same view; ll is only used to make it visible.
        ll = (LinearLayout) findViewById(R.id.ll_back_btn);
        ll.setVisibility(View.VISIBLE);
        publishBtn = (TextView)findViewById(R.id.tv_my);
        publishBtn.setVisibility(View.VISIBLE);
        publishBtn.setText("发布");
        callTheRollListView = (ListViewForScrollView) findViewById(R.id.lv_call_of_roll);
        backBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
        titleText = (TextView)findViewById(R.id.tv_titletext);
        tvAllselected = (TextView) findViewById(R.id.textView7);
        tvAllNotSelected = (TextView) findViewById(R.id.textView8);
        titleText.setText("点名");
        allSelected = (CheckBox) findViewById(R.id.iv_class_all_begin);
        allNotSelected = (CheckBox) findViewById(R.id.iv_class_all_over);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window =getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            int height = Utility.getStatusBarHeight(this);
            rl_title.setPadding(0,height,0,0);
        }
        courseId = getIntent().getStringExtra("courseId");
        groupId = getIntent().getStringExtra("groupId");
        // The model reports back through OnMessageResponse, so the listener is added before the
        // list request. The response comes later, and until it does callTheRollAdapter stays null.
        model = new CourseModel(this);
        model.addResponseListener(this);
        model.getCallTheRollList(groupId,courseId);
    }

    private void OnClickListener(){
        backBtn.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
        allSelected.setOnClickListener(this);
        allNotSelected.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_class_all_begin:
                // Ticking shows every row as in class, but only rows whose inClass is not already
                // "1" are flagged to send. A row with inClass "1" shows ticked yet publishes "0",
                // while a row with "0" publishes "1".
                if (((CheckBox) v).isChecked()){
                    if (!allBeginClassAndFinishClassAtTheSameTime){
                        for (int i = 0; i < model.calltherolllistArrayList.size(); i++) {
                            CallTheRollAdapter.getInClassIsSelected().put(i, true);
                            if ("1".equals(model.calltherolllistArrayList.get(i).inClass)){
                                CallTheRollAdapter.getInClassIsSelectedToServer().put(i, false);
                            }else{
                                CallTheRollAdapter.getInClassIsSelectedToServer().put(i, true);
                            }
                        }
                        dataChanged();//将选择的状态更新到listview上
                        allBeginClassAndFinishClassAtTheSameTime = true;
                    }else{
                        ((CheckBox) v).setChecked(false);
                        // The other select-all is active, so the box is unticked again and the
                        // user is told both cannot be selected at once.
                        Toast.makeText(this,"不能同时全选上课和下课",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Unticking clears both the shown and the to-send in-class state for every row
                    // and lets the other select-all be ticked.
                    allBeginClassAndFinishClassAtTheSameTime = false;
                    for (int i = 0; i < model.calltherolllistArrayList.size(); i++) {
                        CallTheRollAdapter.getInClassIsSelected().put(i, false);
                        CallTheRollAdapter.getInClassIsSelectedToServer().put(i, false);
                    }
                    dataChanged();//将选择的状态更新到listview上
                }
                break;
            case R.id.iv_class_all_over:
                // The adapter decides whether select-all for class end is allowed. If it is not,
                // or the list has not arrived yet, the tick from this click is undone.
                if (callTheRollAdapter != null && callTheRollAdapter.getCanSelectAllFinishClass()){
                    // Every row shows ticked, but finish is sent only for rows already in class
                    // and not yet finished. finishClass "1" sends "0"; otherwise inClass "1" sends
                    // "1"; otherwise "0".
                    if (((CheckBox) v).isChecked()){
                        if (!allBeginClassAndFinishClassAtTheSameTime){
                            for (int i = 0; i < model.calltherolllistArrayList.size(); i++) {
                                CallTheRollAdapter.getFinishClassIsSelected().put(i, true);
                                if ("1".equals(model.calltherolllistArrayList.get(i).finishClass)){
                                    CallTheRollAdapter.getFinishClassIsSelectedToServer().put(i, false);
                                }else if ("1".equals(model.calltherolllistArrayList.get(i).inClass)){
                                    CallTheRollAdapter.getFinishClassIsSelectedToServer().put(i, true);
                                }else{
                                    CallTheRollAdapter.getFinishClassIsSelectedToServer().put(i, false);
                                }
                            }
                            dataChanged();//将选择的状态更新到listview上
                            allBeginClassAndFinishClassAtTheSameTime = true;
                        }else{
                            ((CheckBox) v).setChecked(false);
                            Toast.makeText(this,"不能同时全选上课和下课",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Unticking clears both finish maps for every row and lets the in-class
                        // select-all be ticked.
                        allBeginClassAndFinishClassAtTheSameTime = false;
                        for (int i = 0; i < model.calltherolllistArrayList.size(); i++) {
                            CallTheRollAdapter.getFinishClassIsSelected().put(i, false);
                            CallTheRollAdapter.getFinishClassIsSelectedToServer().put(i, false);
                        }
                        dataChanged();//将选择的状态更新到listview上
                    }
                }else{
                    ((CheckBox) v).setChecked(false);
                }
                break;
            case R.id.ll_back_btn:
                finish();
                break;
            case R.id.iv_return_myself:
                finish();
                break;
            case R.id.tv_my:
                // Each of the three ToServer maps must hold a Boolean for every row index, because
                // get(i) is unboxed straight into the ternary. userIdList supplies the id at the
                // same index.
                HashMap<Integer, Boolean> inClassIsSelectedToServer = CallTheRollAdapter.getInClassIsSelectedToServer();
                HashMap<Integer, Boolean> finishClassIsSelectedToServer = CallTheRollAdapter.getFinishClassIsSelectedToServer();
                HashMap<Integer, Boolean> leaveIsSelectedToServer = CallTheRollAdapter.getLeaveIsSelectedToServer();
                ArrayList<String> arrayList = new ArrayList<String>();
                JSONObject jsonObj;
                for (int i = 0;i < model.calltherolllistArrayList.size();i++){
                    jsonObj = new JSONObject();
                    try {
                        jsonObj.put("inClass",inClassIsSelectedToServer.get(i) ? "1" : "0");
                        jsonObj.put("finishClass",finishClassIsSelectedToServer.get(i) ? "1" : "0");
                        jsonObj.put("leave",leaveIsSelectedToServer.get(i) ? "1" : "0");
                        jsonObj.put("id",CallTheRollAdapter.userIdList.get(i));
                        jsonObj.put("courseId",courseId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayList.add(jsonObj.toString());
                }
                // The server's answer to this request arrives as CREATECALLTHEROLL in
                // OnMessageResponse, which closes the screen.
                model.callTheRoll(arrayList);
                break;
            default:
                break;
        }
    }
    //点名状态发生更改时，刷新（列表未返回时还没有adapter）
    private void dataChanged() {
        if (callTheRollAdapter != null) {
            callTheRollAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
        // Responses are told apart by the end of the request url. With no list, both select-all
        // boxes and publish are disabled and greyed and no adapter is built, so dataChanged does
        // nothing.
        if (url.endsWith(ProtocolConst.GET_NAMED_LIST)) {
            if (!model.getMHasCallTheRollList()){
                //没有点名列表时不能进行点名操作
                allSelected.setEnabled(false);
                tvAllselected.setTextColor(getResources().getColor(R.color.gray_pressed));
                allNotSelected.setEnabled(false);
                tvAllNotSelected.setTextColor(getResources().getColor(R.color.gray_pressed));
                publishBtn.setTextColor(getResources().getColor(R.color.gray_pressed));
                publishBtn.setEnabled(false);
            }else{
                // The adapter is built only here, from the model's list, so its rows line up index
                // for index with calltherolllistArrayList and the maps keyed by row.
                callTheRollAdapter = new CallTheRollAdapter(this,model.calltherolllistArrayList);
                callTheRollListView.setAdapter(callTheRollAdapter);
            }
        }
        // Any response to the publish request closes the screen; neither jo nor status is
        // examined.
        if (url.endsWith(ProtocolConst.CREATECALLTHEROLL)){
            finish();
        }
    }
}
