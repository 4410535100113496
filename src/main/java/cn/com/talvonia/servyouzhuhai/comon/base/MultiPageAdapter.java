/*
 * Backs a ViewPager with a plain fragment list that can be replaced as a whole. Every page is
 * reported as changed, so a swap rebuilds all pages instead of matching old pages to new
 * positions.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter over a list of fragments; setFragments swaps the list and redraws the pages.
 */
public class MultiPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public MultiPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so setFragments takes effect even when the positions stay the
        // same.
        return PagerAdapter.POSITION_NONE;
    }
}
