/** Stand-in for SmartRefreshLayout 1.x's RefreshHeader (not served by any registry); a header that is also a View is shown. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
