/** Stand-in for the (not served) youth Banner 1.4 OnBannerListener: told which image was tapped. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
