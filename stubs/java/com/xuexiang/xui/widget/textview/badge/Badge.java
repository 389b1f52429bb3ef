package com.xuexiang.xui.widget.textview.badge;

/** Stand-in for XUI's Badge (not served by any registry): a number badge bound to a view. */
public interface Badge {
    /** Shows n on the badge; 0 hides it. */
    Badge setBadgeNumber(int n);
}
