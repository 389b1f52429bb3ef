/** Stand-in for youth banner 1.4's OnBannerListener (the served 2.x has another API). */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A click on the image at position (0-based, in the order given to setImages). */
    void OnBannerClick(int position);
}
