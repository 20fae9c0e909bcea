/*
 * A RecyclerView adapter with exactly one row, which holds a pager and a color-tracking tab strip.
 * Binding that row gives the pager a new PageFragmentAdapter built from the activity, its support
 * fragment manager and the titles. The holder sizes the content area and links the tabs to the
 * pager. Detaching drops the activity and empties the titles, so rows must be created and bound
 * before that.
 */
package com.calmelin.remotecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zhy.view.ColorTrackTabLayout;

import app.ui.ScreenUtils;

import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity activity;
    private List<String> titles;

    public PageAdapter(FragmentActivity activity, List<String> titles){
        this.activity = activity;
        this.titles = titles;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.viewpage_layout, parent, false);
        return new PagerHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A new fragment adapter is built on every bind, using the activity's support fragment
        // manager and the same titles list.
        PageFragmentAdapter adapter = new PageFragmentAdapter(activity, activity.getSupportFragmentManager(), titles);
        ((PagerHolder) holder).viewPager.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, so there is a single pager per list.
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this runs, creating or binding a row would dereference the null activity. The
        // clear() empties the very list passed to the constructor, because no copy was taken.
        activity = null;
        if (titles != null) {
            titles.clear();
            titles = null;
        }
    }

    /**
     * This is a non-static inner class so that it can read the adapter's activity field.
     */
    public class PagerHolder extends RecyclerView.ViewHolder {
        public MyViewPager viewPager;
        public ColorTrackTabLayout tabLayout;
        public PagerHolder(View view) {
            super(view);
            RelativeLayout layout = (RelativeLayout)view.
            findViewById(R.id.layout_content);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Content fills the screen minus toolbar, status bar and navigation bar
            int height = ScreenUtils.getRealScreenSize(activity).height;
            int toolBarHeight = (int) activity.getResources().getDimension(R.dimen.toolbar_hei);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity);
            // For example, a screen of height 2400 with a toolbar of 168, a status bar of 72 and a
            // navigation bar of 144 leaves 2400-168-72-144 = 2016.
            params.height = height - toolBarHeight - statusBarHeight;
            params.height -=navigationBarHeight;
            layout.setLayoutParams(params);

            viewPager= view.findViewById(R.id.view_pager);
            tabLayout = view.findViewById(R.id.colortrack);
            tabLayout.setLastSelectedTabPosition(0);
            tabLayout.setCurrentItem(0);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The byte cast wraps tab positions above 127: position 128 becomes -128,
                    // which takes the toast branch.
                    final byte selectedPage = (byte) tab.getPosition();
                    if (selectedPage < 0 ) {
                        Toast.makeText(activity, R.string.error_page_outofrange, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tabLayout.setSelectedView(selectedPage);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        }
    }
}
