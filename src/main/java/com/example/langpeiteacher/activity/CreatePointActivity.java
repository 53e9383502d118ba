/*
 * Builds the form for publishing a course's teaching points as a vertical list of item views, each
 * with a title and a content field, and sends them to the server as a JSON array. initView fixes
 * the first three titles and calls addView three times. addView picks each item's title and
 * prefill from the running item index, and in edit mode it recurses until every saved item from
 * the intent is shown. pointListView and pointTitleList share that index, so the contents from
 * getContent line up with their titles when onClick builds the request. The server reply comes
 * back through OnMessageResponse, which returns the course extras to the caller and closes the
 * page.
 */
package com.example.langpeiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.CreatePointAdapter;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布教学重点
 */
public class CreatePointActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener {

	/**
	 * Parallel lists indexed by item position, filled from the intent only in edit mode; titles
	 * are read only for items from index 3 on, contents for every loaded item.
	 */
	private ArrayList<String> coursePointWordTitles = new ArrayList<String>();
	private ArrayList<String> coursePointWordContents = new ArrayList<String>();
	private LinearLayout pointLinearLayout;
	private TextView title, publishBtn, photoPublish;
	private LinearLayout backBtn;
	private String courseId;
	private CourseModel model;
	/** 标记退出对话框返回键 */
	private LangPeiStyleDialog myDialog;
	/** 修改大纲标题的对话框 */
	private ChangeNameDialog dialog;
	/** 标记保存发布教学重点文本内容，判断在这个页面是否编辑过，如果编辑过退出时弹出 */
	HashMap<Integer, String> mHashMap = new HashMap<Integer, String>();
	/**
	 * Number of saved items passed in edit mode; it stays 0 when creating, which turns off all
	 * prefilling in addView.
	 */
	private int count = 0;
	/**
	 * Index of the next item addView will build; each call raises it by one, so it is at least 3
	 * after initView.
	 */
	private int countPointItem = 0;
	private LangPeiStyleDialog langPeiStyleDialog;
	/**
	 * Holds only the "add more" button of the third item; items after it use a local of the same
	 * name inside addView.
	 */
	private LinearLayout addMorePointLinearLayout;
	private String courseStatus;
	private long workFinishTime;
	// 标记教学重点的名称
	private HashMap<Integer, String> pointTitleList = new HashMap<Integer, String>();
	// 保存教学重点条目
	private ArrayList<View> pointListView = new ArrayList<View>();

	private CreatePointAdapter adapter;
	private RelativeLayout rl_title;

	HashMap<String, String> titleAndContent;
	private ArrayList<String> contentAndTitleList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		// Pans the window so the focused content field stays visible when the keyboard opens,
		// instead of resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_create_point);
		initView();
		setListener();
		// On API 19 and above the translucent bars let content draw under the status bar, so the
		// title bar gets top padding equal to the status bar height to keep its contents below it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		// Edit mode needs "count" as a decimal string, since Integer.parseInt throws otherwise.
		// When count is not 0 it also needs a content list with at least three entries, because
		// items 0 to 2 read those indexes without checking.
		if ("edit".equals(getIntent().getStringExtra("editOrCreate"))) {
			count = Integer.parseInt(getIntent().getStringExtra("count"));// 标记最初有多少条目已经填充的教学重点内容
			coursePointWordTitles = getIntent().getStringArrayListExtra(
					"coursePointWordTitles");
			coursePointWordContents = getIntent().getStringArrayListExtra(
					"coursePointWordContents");
		}

		courseId = getIntent().getStringExtra("courseId");

		photoPublish = (TextView) findViewById(R.id.tv_photo_publish);

		title = (TextView) findViewById(R.id.tv_titletext);
		title.setText("发布教学重点");

		courseStatus = getIntent().getStringExtra("status");
		workFinishTime = getIntent().getLongExtra("finishTime", 0);

		publishBtn = (TextView) findViewById(R.id.tv_my);
		publishBtn.setText("发布");
		publishBtn.setVisibility(View.VISIBLE);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		adapter = new CreatePointAdapter(this);

		// Keys 0 to 2 hold the fixed titles, and addView adds one key for each item after them, so
		// size() equals the number of items.
		pointTitleList.put(0, "教学重点");
		pointTitleList.put(1, "教学难点");
		pointTitleList.put(2, "预期收获");

		// The three calls build items 0, 1 and 2; in edit mode with count above 3, the third call
		// also recurses to load the remaining saved items.
		addView();
		addView();
		addView();
	}

	/**
	 * 添加一个教学重点条目到LinearLayout
	 */
	@SuppressLint("NewApi")
	private View addView() {
		// Each call sets the same params and orientation on ll_point and appends the new item at
		// its end.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_point);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		View pointView = LayoutInflater.from(this).inflate(
				R.layout.create_point_item, null);

		// Added before any branch, so an item's index in pointListView equals the countPointItem
		// value it is built with, which getContent relies on.
		pointListView.add(pointView);

		// Item 0 keeps the title from the item layout; only its content is prefilled.
		if (countPointItem == 0) {
			if (count != 0) {
				TextView pointWordContent = (TextView) pointView
						.findViewById(R.id.et_input_point_content);
				pointWordContent.setText(coursePointWordContents
						.get(countPointItem));
			}

			pointView.setLayoutParams(lp1);
			ll.addView(pointView);
			countPointItem += 1;
		} else {
			if (countPointItem == 1) {
				TextView pointName = (TextView) pointView
						.findViewById(R.id.tv_point_title);
				pointName.setText("教学难点");
				if (count != 0) {
					TextView pointWordContent = (TextView) pointView
							.findViewById(R.id.et_input_point_content);
					pointWordContent.setText(coursePointWordContents
							.get(countPointItem));
				}

				pointView.setLayoutParams(lp1);
				ll.addView(pointView);
				countPointItem += 1;

			} else if (countPointItem == 2) {
				TextView pointName = (TextView) pointView
						.findViewById(R.id.tv_point_title);

				pointName.setText("预期收获");
				if (count != 0) {
					TextView pointWordContent = (TextView) pointView
							.findViewById(R.id.et_input_point_content);
					pointWordContent.setText(coursePointWordContents
							.get(countPointItem));
				}

				// 标记显示“扩充教学重点”按钮
				addMorePointLinearLayout = (LinearLayout) pointView
						.findViewById(R.id.ll_add_more_point);
				addMorePointLinearLayout.setVisibility(View.VISIBLE);

				// Appends one empty item and hides this button, so only the newest item offers
				// "add more".
				addMorePointLinearLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addView();
								addMorePointLinearLayout
										.setVisibility(View.GONE);
							}
						});
				pointView.setLayoutParams(lp1);
				ll.addView(pointView);
				countPointItem += 1;
				// Worked example, count 5: here countPointItem becomes 3 and 5 >= 4, so the button
				// is hidden and addView builds item 3. That call raises it to 4 and recurses for
				// item 4. Then 5 >= 6 fails, so item 4 keeps its visible button and all five saved
				// items are shown.
				if (count > 3 && count >= countPointItem + 1) {
					addMorePointLinearLayout.setVisibility(View.GONE);
					addView();
				}
			} else if (countPointItem > 2) {
				TextView pointName = (TextView) pointView
						.findViewById(R.id.tv_point_title);

				pointName.setText("请输入大纲标题");

				// Only the loaded items (index below count) have a content and a title; an item
				// added later starts empty.
				if (countPointItem < count) {
					TextView pointWordContent = (TextView) pointView
							.findViewById(R.id.et_input_point_content);
					pointWordContent.setText(coursePointWordContents
							.get(countPointItem));
					pointName.setText(coursePointWordTitles.get(countPointItem));
				}

				// Keeps the keys contiguous and grows size() with each extra item: a loaded item
				// keeps its title, a new one is "" until renamed through the dialog below.
				pointTitleList.put(countPointItem, countPointItem < count ? coursePointWordTitles.get(countPointItem) : "");
				final TextView pName = pointName;
				final int temp = countPointItem;
				// temp and pName capture this item's index and label, so the rename dialog updates
				// the right entry.
				TextView editBtn = (TextView) pointView
						.findViewById(R.id.tv_edit);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog = new ChangeNameDialog(CreatePointActivity.this) {
							@Override
							public void setSureBtn() {
								super.setSureBtn();
								String changeName = dialog.getEditText();
								// An empty name only shows a toast and leaves the dialog open. A
								// valid name updates both the label and pointTitleList, so the
								// published title matches what is shown.
								if (changeName.equals("")) {
									Toast.makeText(CreatePointActivity.this,
											"名称不能为空", Toast.LENGTH_SHORT)
											.show();
								} else {

									pName.setText(changeName);
									pointTitleList.put(temp, changeName);
									dialog.dismiss();
								}

							}

						};
						dialog.show();
						dialog.setHint("请输入大纲标题");
						dialog.setTitle("大纲标题");

					}
				});
				// 标记显示“扩充教学重点”按钮
				final LinearLayout addMorePointLinearLayout = (LinearLayout) pointView
						.findViewById(R.id.ll_add_more_point);
				addMorePointLinearLayout.setVisibility(View.VISIBLE);
				addMorePointLinearLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addView();
								addMorePointLinearLayout
										.setVisibility(View.GONE);
							}
						});
				pointView.setLayoutParams(lp1);
				ll.addView(pointView);
				countPointItem += 1;
				// Same recursion as for the third item, one item per call, until countPointItem
				// reaches count.
				if (count > 3 && count >= countPointItem + 1) {
					addMorePointLinearLayout.setVisibility(View.GONE);
					addView();
				}

			}

		}

		// Returns the container, not the new item view.
		return ll;
	}

	/**
	 * 将DP转成PX
	 * 
	 * @param padding_in_dp
	 * @return
	 */
	private int calculateDpToPx(int padding_in_dp) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		final float scale = getResources().getDisplayMetrics().density;
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		return padding_in_px;
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		photoPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo_publish:

			// Switches to the image form with the same course extras. finish() keeps this page off
			// the back stack; the image form's result is forwarded to the screen that started this one.
			Intent intent = new Intent(this, CreateClassPointImageActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putExtra("status", courseStatus);
			intent.putExtra("finishTime", workFinishTime);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_back_btn:

			// Holds one entry per item, including empty ones. onKeyDown reads it the same way.
			mHashMap = getContent();// 获得所有条目内容,标记退出对话框

			// The confirm dialog is shown when the map has more than one entry or when an item was
			// added after the first three; confirming finishes the page.
			if ((mHashMap != null && mHashMap.size() > 1)
					|| pointTitleList.size() > 3) {
				myDialog = new LangPeiStyleDialog(this) {
					public void setSureBtn() {
						super.setSureBtn();
						myDialog.dismiss();
						CreatePointActivity.this.finish();
					};
				};
				myDialog.show();
				myDialog.setHint("是否放弃当前编辑?");
				myDialog.setEnabled();
				myDialog.setChangeTitle("提示");
			} else {
				finish();
			}
			break;
		case R.id.tv_my:
			mHashMap.clear();
			// A new model is created on each tap and registers this activity, so its reply arrives
			// in OnMessageResponse.
			model = new CourseModel(this);
			model.addResponseListener(this);

			// 获得所有条目内容
			mHashMap = getContent();

			JSONArray jsonArray = new JSONArray();

			// Title key i and content key i refer to the same item, so with four items the array
			// holds four objects in on-screen order, each with an empty "pic".
			for (int i = 0; i < pointTitleList.size(); i++) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("title", pointTitleList.get(i));
					jsonObject.put("content", mHashMap.get(i));
					jsonObject.put("pic", "");
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			model.createPrepareLessons(courseId, "1", jsonArray);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取每个条目的内容
	 * 
	 * @return
	 */
	private HashMap<Integer, String> getContent() {
		// Index i is the item's position in pointListView; the text is trimmed, so content of only
		// whitespace becomes "".
		HashMap<Integer, String> mHashMap = new HashMap<Integer, String>();
		for (int i = 0; i < pointListView.size(); i++) {
			TextView et = (TextView) pointListView.get(i).findViewById(
					R.id.et_input_point_content);
			mHashMap.put(i, et.getText().toString().trim());
		}
		return mHashMap;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled here; repeats and other keys go straight
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Reads every item's content, as the back button does.
			mHashMap = getContent();
			if ((mHashMap != null && mHashMap.size() > 1)
					|| pointTitleList.size() > 3) {
				langPeiStyleDialog = new LangPeiStyleDialog(this) {
					public void setSureBtn() {
						super.setSureBtn();
						CreatePointActivity.this.langPeiStyleDialog
								.dismiss();
						CreatePointActivity.this.finish();
					};
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setEnabled();
				// Returning true consumes the key, so the page stays open while the dialog is up.
				return true;
			} else {
				// With no dialog, finish() runs and the key still goes on to super.onKeyDown.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS.fromJson(jo.optJSONObject("status"));

		// Only the reply to the create request is handled; replies for other URLs are ignored.
		if (url.endsWith(ProtocolConst.CREATE_PREPARE_COURSE)) {
			Intent intent1 = new Intent(CreatePointActivity.this,
					CoursePointActivity.class);
			intent1.putExtra("courseId", courseId);
			intent1.putExtra("status", courseStatus);
			intent1.putExtra("finishTime", workFinishTime);
			// setResult does not start CoursePointActivity; the caller receives these extras with
			// RESULT_OK in onActivityResult.
			setResult(RESULT_OK, intent1);
			finish();
		}

	}

}
