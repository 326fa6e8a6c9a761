package de.belmevan.milebox.milebox2.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over ready-made page views; callers add the views and then call notifyDataSetChanged.
 */
public class MainPagerAdapter extends PagerAdapter {

    private List<View> mViews = new ArrayList<>();

    /**
     * Inserts the view as page position, shifting later pages.
     */
    public void addView(View view, int position) {
        // position must be from 0 to getCount(); anything else throws IndexOutOfBoundsException.
        mViews.add(position, view);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // The same view object is reused, so it must not still have a parent here, or addView
        // throws.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
