// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): only the members this app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * Listener of a TwinklingRefreshLayout; every method is a no-op unless overridden. onRefresh and
 * onLoadMore forward to their short names a and b, so either name can be overridden.
 */
public class RefreshListenerAdapter {

    public RefreshListenerAdapter() {
    }

    /** A pull-down refresh started. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        a(refreshLayout);
    }

    /** A pull-up load-more started. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        b(refreshLayout);
    }

    /** Short name of onRefresh. */
    public void a(TwinklingRefreshLayout refreshLayout) {
    }

    /** Short name of onLoadMore. */
    public void b(TwinklingRefreshLayout refreshLayout) {
    }

    /** A refresh finished. */
    public void a() {
    }

    /** A load-more finished. */
    public void c() {
    }

    /** The content is being pulled down; fraction 1 is the refresh threshold. */
    public void a(TwinklingRefreshLayout refreshLayout, float fraction) {
    }

    /** The content is being pulled up; fraction 1 is the load-more threshold. */
    public void c(TwinklingRefreshLayout refreshLayout, float fraction) {
    }
}
