package com.valvitix.fad3.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the instructions pager: one fragment of the list per page, count pages in all.
 */
public class InstructionsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> list;
    private int count;

    public InstructionsAdapter(FragmentManager fm, List<Fragment> list, int count) {
        super(fm);
        this.list = list;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
