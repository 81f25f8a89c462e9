/** Stand-in for the (not served) youth Banner 1.4 BannerConfig: the indicator styles. */
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}
