/*
 * Stand-in for SwipyRefreshLayout (the served 1.2.3 lacks setRefreshingDown()), written from the
 * app's callers: hands on to the support SwipeRefreshLayout, which refreshes on a pull from the
 * top and shows its spinner at the top, also while more is loaded at the bottom.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * Shows the spinner while the next page loads.
     */
    public void setRefreshingDown() {
        setRefreshing(true);
    }
}
