/*
 * Lets the banner widget load its images through Glide, binding each path to the target image view
 * with the application context instead of the caller's context.
 */
package com.calmelin.remotecontrol.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide加载图片简单用法
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
