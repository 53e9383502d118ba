/*
 * Backs a ViewPager with one ImageView per URL. The pager asks for a page, and instantiateItem
 * builds that view, adds it to the pager and loads the picture into it. The same view is the
 * page's key, so destroyItem can remove it again. bindData swaps in a whole new list and refreshes
 * the pages.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per picture URL, the whole picture fitted to the screen.
 */
public class BigPicturePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> urlList = new ArrayList<String>();

    public BigPicturePagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is held as it is, not copied. It must not be null, because getCount reads
     * its size.
     */
    public void bindData(ArrayList<String> urlList) {
        this.urlList = urlList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its ImageView itself, so a view matches only the object that
        // instantiateItem returned for it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Picasso loads the picture asynchronously into the view. position must be below
        // urlList.size(), or get throws.
        Picasso.with(context).load(urlList.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView made in instantiateItem, so removing it takes that page's
        // view out of the pager.
        container.removeView((View) object);
    }
}
