/*
 * Shows a ListView inside a SwipeRefreshLayout, inflated from a layout chosen by attribute, with a
 * progress view, a load-more progress view and an optional empty view filled into ViewStubs. The
 * progress view stays until setAdapter first shows the list. The scroll listener calls the
 * OnMoreListener once and sets isLoadingMore. Only dataChanged, run from the adapter observer or
 * from setAdapter, clears that flag and stops the refresh spinner, so the owner ends a load or a
 * refresh by changing the adapter's data.
 */
package com.raltaren.superlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltaren.superlistview.superlistview.R;

/**
 * A ListView inside a SwipeRefreshLayout, with a progress view shown until the first adapter is
 * set, an optional empty view and a load-more listener. Any change of the adapter's data ends a
 * refresh and a load-more.
 */
public class SuperListview extends FrameLayout {

    private ListView mList;
    private SwipeRefreshLayout mPtrLayout;
    private View mProgress;
    private View mMoreProgress;
    private View mEmpty;

    /**
     * Null means scrolling never asks for more; it is set together with the threshold by
     * setupMoreListener.
     */
    private OnMoreListener mOnMoreListener;
    /**
     * Distance in items from the end that triggers a request; 10 until setupMoreListener gives
     * another.
     */
    private int itemLeftToLoadMore = 10;
    /**
     * Set when a request is made and cleared by dataChanged, so at most one request is made per
     * data change.
     */
    private boolean isLoadingMore;

    /**
     * Registered only on the adapter currently set; both notifications end a refresh and a
     * load-more the same way.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.superlistview);
        try {
            // The main layout must hold the ptr_layout, list, progress and more_progress ids, plus
            // the empty stub when an empty layout is given; a missing one leaves a null that the
            // next call on it turns into a NullPointerException.
            LayoutInflater.from(context).inflate(a.getResourceId(R.styleable.superlistview_superlv_mainLayoutID,
                    R.layout.view_progress_listview), this);
            mPtrLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
            // Pulling does nothing until a refresh listener is set.
            mPtrLayout.setEnabled(false);
            mList = (ListView) findViewById(android.R.id.list);
            // Hidden until setAdapter, while the progress view shows in its place.
            mList.setVisibility(View.GONE);

            ViewStub progress = (ViewStub) findViewById(android.R.id.progress);
            progress.setLayoutResource(a.getResourceId(R.styleable.superlistview_superlv__progress, R.layout.view_progress));
            mProgress = progress.inflate();

            ViewStub moreProgress = (ViewStub) findViewById(R.id.more_progress);
            moreProgress.setLayoutResource(a.getResourceId(R.styleable.superlistview_superlv__moreProgress,
                    R.layout.view_more_progress));
            mMoreProgress = moreProgress.inflate();
            mMoreProgress.setVisibility(View.GONE);

            // 0 means no empty view: mEmpty stays null and setAdapter skips setEmptyView.
            int emptyId = a.getResourceId(R.styleable.superlistview_superlv__empty, 0);
            if (emptyId != 0) {
                ViewStub empty = (ViewStub) findViewById(R.id.empty);
                empty.setLayoutResource(emptyId);
                mEmpty = empty.inflate();
                mEmpty.setVisibility(View.GONE);
            }

            if (a.hasValue(R.styleable.superlistview_superlv__listSelector)) {
                mList.setSelector(a.getResourceId(R.styleable.superlistview_superlv__listSelector, 0));
            }
            if (a.hasValue(R.styleable.superlistview_superlv__listDivider)) {
                mList.setDivider(a.getDrawable(R.styleable.superlistview_superlv__listDivider));
            }
            if (a.hasValue(R.styleable.superlistview_superlv__listDividerHeight)) {
                mList.setDividerHeight(a.getDimensionPixelSize(R.styleable.superlistview_superlv__listDividerHeight, 0));
            }
            mList.setClipToPadding(a.getBoolean(R.styleable.superlistview_superlv__listClipToPadding, true));
            // -1 marks the attribute as absent; a single listPadding, such as 8 pixels, sets all
            // four sides and the per-side attributes are then ignored.
            int padding = a.getDimensionPixelSize(R.styleable.superlistview_superlv__listPadding, -1);
            if (padding != -1) {
                mList.setPadding(padding, padding, padding, padding);
            } else {
                mList.setPadding(
                        a.getDimensionPixelSize(R.styleable.superlistview_superlv__listPaddingLeft, 0),
                        a.getDimensionPixelSize(R.styleable.superlistview_superlv__listPaddingTop, 0),
                        a.getDimensionPixelSize(R.styleable.superlistview_superlv__listPaddingRight, 0),
                        a.getDimensionPixelSize(R.styleable.superlistview_superlv__listPaddingBottom, 0));
            }
            if (a.hasValue(R.styleable.superlistview_superlv__scrollbarStyle)) {
                mList.setScrollBarStyle(a.getInt(R.styleable.superlistview_superlv__scrollbarStyle, 0));
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even when an inflate or a cast
            // throws.
            a.recycle();
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks only when the list is longer than the screen and its end is within the
                // threshold, once per data change.
                int lastPosition = firstVisibleItem + visibleItemCount;
                // Example: 50 items, first visible 38 and 8 visible give lastPosition 46, and 50 -
                // 46 = 4 is below the default 10, so more is asked; a list of 8 items with 8
                // visible never asks.
                if (mOnMoreListener != null && !isLoadingMore && totalItemCount > visibleItemCount
                        && totalItemCount - lastPosition < itemLeftToLoadMore) {
                    // Set before the callback so scroll events during the load, or a listener that
                    // scrolls, do not ask again.
                    isLoadingMore = true;
                    mMoreProgress.setVisibility(View.VISIBLE);
                    mOnMoreListener.onMoreAsked(totalItemCount, itemLeftToLoadMore, lastPosition);
                }
            }
        });
    }

    /**
     * After this, the next scroll that meets the threshold can ask again.
     */
    private void dataChanged() {
        isLoadingMore = false;
        mMoreProgress.setVisibility(View.GONE);
        mPtrLayout.setRefreshing(false);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // The constructor disabled the layout, so pulling starts working only here.
        mPtrLayout.setEnabled(true);
        mPtrLayout.setOnRefreshListener(listener);
    }

    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        mOnMoreListener = onMoreListener;
        itemLeftToLoadMore = max;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public ListAdapter getAdapter() {
        return mList.getAdapter();
    }

    /**
     * Replaces the progress view with the list, which the empty view stands for while the adapter
     * is empty.
     */
    public void setAdapter(ListAdapter adapter) {
        // Read before the list takes the new adapter, so the old adapter stops notifying this
        // view.
        ListAdapter old = mList.getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(mObserver);
        }
        // The first call swaps the progress view for the list; later calls change nothing here.
        mProgress.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        mList.setAdapter(adapter);
        if (mEmpty != null) {
            mList.setEmptyView(mEmpty);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Clears any load-more or refresh still pending from the old adapter.
        dataChanged();
    }
}
