/*
 * Pages through a fixed list of fragments and tracks the fragment currently instantiated at each
 * position. setList copies the given list, caches its size as the count and notifies the pager.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt on that notify. getItemId ties
 * each page's tag to the fragment object's identity rather than to its position.
 */
package com.app.playdate.utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private int mCount;
    private Context mContext;
    /**
     * Public and reassignable, but getCount reads the cached mCount, so a fragment added straight
     * to this list is not counted until setList runs.
     */
    public List<Fragment> mList = new ArrayList<>();

    private Map<Integer, Fragment> mCurrentFragmentList = new LinkedHashMap<>();

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
        mCount = mList.size();
    }

    public void setList(@NonNull List<Fragment> list) {
        mList = new ArrayList<>(list);
        mCount = mList.size();
        notifyDataSetChanged();
    }

    public List<Fragment> getList() {
        return mList;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

        // Entries are added here and removed in destroyItem, so the map holds only pages the pager
        // keeps alive and getFragment returns null for any other position.
        mCurrentFragmentList.put(position, createdFragment);
        return createdFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mCurrentFragmentList.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        if (mCurrentFragmentList.isEmpty()) {
            return null;
        } else {
            return mCurrentFragmentList.get(position);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Each fragment gets its own id, so pages are tagged by fragment and a fragment from an
     * earlier list is not attached again in place of a new one.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mList.get(position));
    }
}
