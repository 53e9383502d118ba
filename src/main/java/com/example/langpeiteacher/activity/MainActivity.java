package com.example.langpeiteacher.activity;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.fragment.ContentFragment;
import com.example.langpeiteacher.fragment.DynamicFragment;
import com.example.langpeiteacher.fragment.HomeFragment;
import com.example.langpeiteacher.fragment.MessageFragment;

/** The main screen: the four tabs (home, friend circle, messages, contacts). */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/** 未读的好友邀请数 */
	public static int inviteCount;
	/** 当前位置（省市…） */
	public static String address;

	private Fragment[] fragments;
	private TextView[] tabs;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		fragments = new Fragment[] { new HomeFragment(), new DynamicFragment(), new MessageFragment(),
				new ContentFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home),
				(TextView) findViewById(R.id.tv_tab_dynamic), (TextView) findViewById(R.id.tv_tab_message),
				(TextView) findViewById(R.id.tv_tab_contact) };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(R.id.fl_main_content, fragment).hide(fragment);
		}
		transaction.commit();
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		locate();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(fragments[currentTab]);
			tabs[currentTab].setTextColor(Color.parseColor("#333333"));
		}
		transaction.show(fragments[index]).commit();
		tabs[index].setTextColor(Color.parseColor("#1E90FF"));
		currentTab = index;
	}

	/** Fills address from the last known location and shows it on the home tab. */
	private void locate() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					location = last;
				}
			}
			if (location != null) {
				List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address found = addresses.get(0);
					address = found.getAdminArea() + found.getLocality();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (HomeFragment.homeFragment != null) {
			HomeFragment.homeFragment.onRefresh();
		}
	}
}
