/*
 * Shows the shared selection full screen and edits it in place: deleting removes straight from
 * Bimp.tempSelectBitmap, not from a copy. current tracks the page shown. It is set from the extra,
 * then updated by page changes and by deletion, and both the title and deletion read it. The
 * adapter reads the shared list on every call, so after notifyDataSetChanged the count and pages
 * follow each removal.
 */
package com.ZalteZa.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.zoom.ViewPagerFixed;
import com.example.langpeiteacher.R;

/**
 * The picked pictures (Bimp.tempSelectBitmap) full screen, starting at the int extra "ID".
 * "删除" takes the one shown out of the selection; the screen closes when none is left.
 */
public class GalleryActivity extends Activity {
	private ViewPagerFixed pager;
	private TextView title;
	/**
	 * Index into Bimp.tempSelectBitmap of the page shown; 0 when the intent has no "ID".
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		current = getIntent().getIntExtra("ID", 0);

		TextView back = (TextView) findViewById(R.id.tv_gallery_back);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.tv_gallery_title);
		TextView delete = (TextView) findViewById(R.id.tv_gallery_delete);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal by index. With 3 pictures and the last one shown (2), deleting leaves
				// size 2, current is clamped to 1, and the title reads "2/2".
				Bimp.tempSelectBitmap.remove(current);
				if (Bimp.tempSelectBitmap.isEmpty()) {
					finish();
					return;
				}
				current = Math.min(current, Bimp.tempSelectBitmap.size() - 1);
				// The pager must learn the new count before the move; with POSITION_NONE every
				// page is rebuilt.
				pager.getAdapter().notifyDataSetChanged();
				pager.setCurrentItem(current, false);
				showTitle();
			}
		});

		// The delete listener reads pager only when clicked, after onCreate has assigned it here.
		pager = (ViewPagerFixed) findViewById(R.id.vp_gallery);
		pager.setAdapter(new PicturesPager());
		// The page listener is not yet set, so this first move shows no title; showTitle runs by
		// hand at the end of onCreate.
		pager.setCurrentItem(current, false);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				showTitle();
			}
		});
		showTitle();
	}

	private void showTitle() {
		// Shown as 1-based, for example "1/3" on the first of three pictures.
		title.setText((current + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	private class PicturesPager extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** After a deletion every page is built again from the selection. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
