/*
 * Searches for users by the text in the search box, shows the matches in a list and opens a user's
 * detail screen when a row is tapped. A tap on the search icon registers this activity as the
 * model's listener and sends the trimmed text. OnMessageResponse then reads
 * model.userInfoSearchList: when the list is empty it hides the result panel, otherwise it binds
 * the list to the adapter and shows the panel. Every edit of the box empties that shared list and
 * refreshes the adapter, so results from an earlier query are not left beside new text.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.SearchGoodFriendAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodFriendActivity extends BaseActivity implements BusinessResponse,View.OnClickListener,TextWatcher{

	private LinearLayout userSearch;
	private ImageView backBtn;
	private EditText etSearch;
	private ListView userList;
	private AddressBookModel model;
	private SearchGoodFriendAdapter searchGoodFriendAdapter;
	private ImageView searchFriend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_good_friend);
		
		init();
		OnClickListener();
		
		// On API 19 and later the status and navigation bars are made translucent, so content
		// starts under the status bar; padding the title bar by the status bar's height keeps its
		// contents below that bar.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(SearchGoodFriendActivity.this);
            rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	
	private void init(){
		userSearch = (LinearLayout)findViewById(R.id.ll_user_search);
		etSearch = (EditText)findViewById(R.id.tv_search_friend);
		backBtn = (ImageView)findViewById(R.id.iv_return_myself);
		userList = (ListView)findViewById(R.id.lv_search_user);
		
		model = new AddressBookModel(this);
		// The adapter is built around the same model, but it is only set on the ListView after the
		// first search that returns matches.
		searchGoodFriendAdapter = new SearchGoodFriendAdapter(this, model);
		
		searchFriend = (ImageView)findViewById(R.id.iv_search_friend);  
	}

	private void OnClickListener(){
		backBtn.setOnClickListener(this); 
		searchFriend.setOnClickListener(this);
		etSearch.addTextChangedListener(this);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchGoodFriendActivity.this, FriendDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row position indexes model.userInfoSearchList directly, so that list must
				// still match what is displayed; the id string is parsed to an int, and a
				// non-numeric id throws NumberFormatException.
				bundle.putInt("user_id", Integer.parseInt(model.userInfoSearchList.get(position).id));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_friend:
			model.addResponseListener(this);
			// The text is trimmed first, so leading and trailing spaces are never part of the
			// query.
			model.searchGoodFriend(etSearch.getText().toString().trim());
			break;
		case R.id.iv_return_myself:
			finish();
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies are told apart by the end of the request URL.
		if(url.endsWith(ProtocolConst.SEARCH_GOOD_FRIEND)) {
			if(model.userInfoSearchList.size() == 0) {
				Toast.makeText(this, "对不起没有找到匹配信息", Toast.LENGTH_SHORT).show();
				userSearch.setVisibility(View.GONE);
			}else {
				Toast.makeText(this, "查询成功", Toast.LENGTH_SHORT).show();
				userSearch.setVisibility(View.VISIBLE);
				searchGoodFriendAdapter.bindFriendData(model.userInfoSearchList);
				// The adapter is set on the list again after every search with matches, which
				// redraws the whole list.
				userList.setAdapter(searchGoodFriendAdapter);
			}
		}else if(url.endsWith(ProtocolConst.ADD_CONTACT)) {
			
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		// Clearing in place keeps the model and the adapter pointing at the same list object;
		// before any successful search the adapter is not yet on the ListView, so this only resets
		// its data.
		model.userInfoSearchList.clear();
		searchGoodFriendAdapter.bindFriendData(model.userInfoSearchList);
		searchGoodFriendAdapter.notifyDataSetChanged();
	}
}
