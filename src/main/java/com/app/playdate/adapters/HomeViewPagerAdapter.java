/*
 * Supplies the five home tabs to a ViewPager and also listens for page changes on it. Titles come
 * from string resources by position. On selection it records the position, calls the host
 * activity's removeFragment, then forwards the position to the selected page's fragment through
 * that fragment's own onPageSelected. Fragments are looked up in mList, which this class reads
 * from its base class.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.app.playdate.R;
import com.app.playdate.activity.HostActivity;
import com.app.playdate.fragments.CameraFragment;
import com.app.playdate.fragments.HomeFragment;
import com.app.playdate.fragments.MessageFragment;
import com.app.playdate.fragments.NotificationFragment;
import com.app.playdate.fragments.ProfileFragment;
import com.app.playdate.utility.BaseFragmentPagerAdapter;

public class HomeViewPagerAdapter extends BaseFragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final Context context;
    /**
     * Static, so it is shared by every instance of this adapter and outlives any single one;
     * onPageSelected writes it each time a page is chosen.
     */
    private static int currentItem = 0;

    public HomeViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, context);
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Delegates straight to the base adapter.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getFragment(int position) {
        // An empty mList gives null instead of an index error; otherwise position must lie within
        // mList's range.
        if (mList.isEmpty())
            return null;
        else
            return mList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 through 4 map to the five tab titles; any other position has no title and
        // returns null.
        switch (position) {
            case 0:
                return context.getString(R.string.home);
            case 1:
                return context.getString(R.string.message);
            case 2:
                return context.getString(R.string.camera);
            case 3:
                return context.getString(R.string.notification);
            case 4:
                return context.getString(R.string.profile);
            default:
                return null;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // removeFragment on the host runs before the selected page is notified.
        currentItem = position;
        ((HostActivity) context).removeFragment();
        Fragment fragment = getFragment(position);
        // Checked class by class; a null fragment, or one of any other class, matches no branch
        // and nothing is forwarded.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).onPageSelected(position);
        } else if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).onPageSelected(position);
        } else if (fragment instanceof CameraFragment) {
            ((CameraFragment) fragment).onPageSelected(position);
        } else if (fragment instanceof NotificationFragment) {
            ((NotificationFragment) fragment).onPageSelected(position);
        } else if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
