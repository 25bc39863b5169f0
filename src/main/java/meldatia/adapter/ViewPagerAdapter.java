/*
 * Adapts an ObjectAdapter to a ViewPager by passing no view to reuse, so every page gets a fresh
 * createRowView followed by fillRowView.
 */
package meldatia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages made from an ObjectAdapter: page i is its row view of item i, made anew.
 */
public class ViewPagerAdapter extends PagerAdapter {
    protected ObjectAdapter<?> adapter;

    public ViewPagerAdapter(ObjectAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = adapter.getView(position, null, container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // here.
        return view == object;
    }
}
