/*
 * Serves a ViewPager an append-only set of prebuilt page views, each with a title. addPage appends
 * a view and its title at the same index. instantiateItem returns the stored view without
 * attaching it, so pages must already be children of the container. replaceSecondTitle swaps the
 * title at index 1 and needs at least two pages.
 */
package com.minotro.messenger2.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatLayerPagerAdapter extends PagerAdapter {
    private final List<View> views = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so an identity check is enough.
        return view == object;
    }

    /**
     * The container is not used; the view is looked up only by position.
     */
    public View getViewAt(ViewGroup container, int position) {
        return views.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getViewAt(container, position);
    }

    /**
     * Pages stay in the container, as instantiateItem does not add them either.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addPage(View view, String title) {
        views.add(view);
        titles.add(title);
    }

    public void replaceSecondTitle(String newTitle) {
        // Removing then inserting at index 1 keeps the other titles in place, and
        // notifyDataSetChanged makes the pager read the titles again.
        titles.remove(1);
        titles.add(1, newTitle);
        notifyDataSetChanged();
    }
}
