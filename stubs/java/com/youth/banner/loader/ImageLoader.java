/** Stand-in for the (not served) youth Banner 1.4 ImageLoader: the app fills each page's ImageView from an image path. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
