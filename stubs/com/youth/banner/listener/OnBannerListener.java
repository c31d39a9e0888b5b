// Stand-in for youth Banner 1.x's OnBannerListener (not served): told which page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
