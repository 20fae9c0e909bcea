/*
 * Supplies one PageFragment per title to a view pager, and keeps a list of the live fragments
 * indexed by page position. getItem creates a new fragment, and instantiateItem records whichever
 * fragment the pager returns at its position, padding the list with nulls. destroyItem clears that
 * slot again. Both getItem and instantiateItem give the fragment a "PageIndex" argument holding
 * its position.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {
    private List<String> pageTitles;
    /**
     * Public, and its index equals the page position. A slot is null where no fragment has been
     * created or where it was destroyed.
     */
    public ArrayList<PageFragment> fragments;
    private Context context;

    public PageFragmentAdapter(Context context, FragmentManager fm,List<String> pageTitles) {
        super(fm);
        // With a null list the constructor returns before any field is set, so pageTitles and
        // fragments stay null.
        if (pageTitles == null) {
            new IllegalArgumentException("The list cannot be null");
            return;
        }
        this.pageTitles = pageTitles;
        fragments = new ArrayList<PageFragment>();
        this.context = context;
    }

    //清除该位置缓存的碎片
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
        // This relies on the slot already existing, which instantiateItem ensures for every
        // position it has handled.
        fragments.set(position,null);
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageFragment fragment = (PageFragment) super.instantiateItem(container,position);
        // A fragment whose view exists but has been detached is added back to the container.
        if (fragment.getView() != null && fragment.getView().getParent() == null){
            container.addView(fragment.getView());
        }
        Bundle bundle = new Bundle();
        // The position is cast to a byte, so positions above 127 wrap to negative values.
        bundle.putByte("PageIndex",(byte)position);
        fragment.setArguments(bundle);
        // Fills any gap before this position so the list index equals the page position. With 1
        // entry and position 3, entries 1 and 2 are added as null first.
        if (position >= fragments.size()){
            for (int i=fragments.size();i<position;i++){
                fragments.add(i,null);
            }
            fragments.add(position,fragment);
        }else {
            fragments.set(position,fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putByte("PageIndex",(byte)position);
        // Each call creates a new PageFragment with its position as the argument.
        return Fragment.instantiate(context, PageFragment.class.getName(),bundle);
    }
}
