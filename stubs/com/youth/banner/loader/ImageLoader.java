/*
 * Stand-in for the banner library's image loader base class (com.youth.banner 1.x, not served):
 * the one method that a loader overrides to show a banner page's image.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
