// Stand-in for SmartRefreshLayout's RefreshLayout (not served): the layout as its listeners and header see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
