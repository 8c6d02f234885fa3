// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): only the members this app calls.
package com.lcodecore.tkrefreshlayout;

/**
 * The refresh listener under its short name; it is a RefreshListenerAdapter.
 */
public class g extends RefreshListenerAdapter {
}
