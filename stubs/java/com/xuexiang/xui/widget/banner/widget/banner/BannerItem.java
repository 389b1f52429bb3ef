package com.xuexiang.xui.widget.banner.widget.banner;

/** Stand-in for XUI's BannerItem (not served by any registry): one banner image and its title. */
public class BannerItem {
    public String imgUrl;
    public String title;

    public BannerItem() {
    }
}
