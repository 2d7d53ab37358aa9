/*
 * Registers itself as its own scroll listener, so a later setOnScrollListener call by the owner
 * would replace it and stop load-more requests.
 */
package com.eltelix.edu.teacher.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener for more rows when scrolled to its last row, once until
 * onLoadMoreComplete; setIsEnable(false) stops asking.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener listener;
    /**
     * Set when a request is made and cleared only by onLoadMoreComplete. Without that call, no
     * further request ever follows.
     */
    private boolean loading;
    private boolean enable = true;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    public void setIsEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires only when the last row is on screen and not every row fits. With 20 rows, first 12
        // and 8 visible, it loads; with 5 rows all visible, it does not.
        if (listener != null && enable && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount < totalItemCount) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
