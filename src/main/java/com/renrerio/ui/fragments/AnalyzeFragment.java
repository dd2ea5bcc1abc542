/*
 * Hosts a two-tab pager with a Book page and an Engine page, and hands the two child fragments to
 * callers. The adapter is built in onCreateView on the child fragment manager, so both getters
 * return null until the view has been created; isCreated reports that this has happened at least
 * once.
 */
package com.renrerio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerio.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class AnalyzeFragment extends Fragment {
    /**
     * Set to true in onCreateView and never cleared afterwards.
     */
    boolean isCreated;
    FragmentPagerItemAdapter adapter;
    public AnalyzeFragment() {
        // Required empty public constructor
    }


    public static Fragment newInstance() {
        return new AnalyzeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analyze_fragment, container, false);
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.analyzeViewpager);
         // The order of these add calls fixes the page indexes the getters rely on: 0 is the book
         // page and 1 the engine page, so reordering them breaks the casts below.
         adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("Book", ChessBookFragment.class)
                .add("Engine", CpuFragment.class)
                .create());
        viewPager.setAdapter(adapter);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.analyzeViewpagerTab);
        viewPagerTab.setViewPager(viewPager);
        isCreated=true;
        return view;
    }

    public ChessBookFragment getChessBookFragment(){
        return adapter!=null ?  (ChessBookFragment)adapter.getPage(0) : null;
    }

    public CpuFragment getCpuFragment(){
        return adapter!=null ? (CpuFragment)adapter.getPage(1) : null;
    }

    public boolean isCreated() {
        return isCreated;
    }
}
