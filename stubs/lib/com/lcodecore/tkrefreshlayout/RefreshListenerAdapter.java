// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): only the members this app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * Listener of a TwinklingRefreshLayout; every method is a no-op unless overridden.
 */
public class RefreshListenerAdapter {

    public RefreshListenerAdapter() {
    }

    /** A pull-down refresh started. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** A pull-up load-more started. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    /** A refresh finished. */
    public void onFinishRefresh() {
    }

    /** A load-more finished. */
    public void onFinishLoadMore() {
    }

    /** The content is being pulled down; fraction 1 is the refresh threshold. */
    public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    /** The content is being pulled up; fraction 1 is the load-more threshold. */
    public void onPullingUp(TwinklingRefreshLayout refreshLayout, float fraction) {
    }
}
