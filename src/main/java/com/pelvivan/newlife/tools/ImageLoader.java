/*
 * Static wrappers around Glide that load an image from a URL, a resource id or a file path into an
 * ImageView. Glide.with ties each load to the Activity's lifecycle. The circle and rounded
 * variants decode to a bitmap, center-crop it, then set a RoundedBitmapDrawable in setResource
 * instead of the plain bitmap. The other URL variants show a placeholder while loading and the
 * same drawable on error. recycleImage is the teardown step that frees a bitmap already shown.
 */
package com.pelvivan.newlife.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelvivan.newlife.R;

import java.io.File;

/**
 * 通过glide显示图片
 */
public class ImageLoader {

    /**
     * 加载图片-圆形
     */
    public static void loadCircleImage(final Activity activity, String url, final ImageView imageView) {
        // The same head drawable covers both loading and failure, so a failed load still leaves a
        // picture.
        Glide.with(activity).load(url).asBitmap().centerCrop().placeholder(R.drawable.person_unlogin_head_iv).error(R.drawable.person_unlogin_head_iv).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                // setCircular rounds the decoded bitmap into a circle, replacing the square bitmap
                // Glide would otherwise set.
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    public static void loadRoundedImage(final Activity activity, String url, final ImageView imageView) {
        Glide.with(activity).load(url).asBitmap().centerCrop().placeholder(R.drawable.default_iv).error(R.drawable.default_iv).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                // The radius is in pixels, so 15 looks smaller on denser screens.
                bitmapDrawable.setCornerRadius(15);
                imageView.setImageDrawable(bitmapDrawable);
            }
        });
    }

    public static void loadResourceImage(Activity activity, Integer res, ImageView imageview) {
        Glide.with(activity).load(res).into(imageview);
    }

    public static void loadFileImage(Activity activity, String res, ImageView imageview) {
        // res is a file path, wrapped in a File so Glide reads it from disk.
        Glide.with(activity).load(new File(res)).into(imageview);
    }

    public static void loadUrlImage(Activity activity, String url, ImageView imageview) {
        Glide.with(activity).load(url).into(imageview);
    }


    /**
     * 加载图片 加载原始图片，默认图片为default_icon
     */
    public static void loadUrlWithIcon(Activity activity, String url, ImageView imageView) {
        Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .into(imageView);
    }

    /**
     * 加载图片_BANNER 加载原始图片，默认图片为default_banner_iv
     */
    public static void loadUrlWithBanner(Activity activity, String url, ImageView imageView) {
        Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.default_banner_iv)
                .error(R.drawable.default_banner_iv)
                .into(imageView);
    }
    /**
     * 加载图片_课程
     */
    public static void loadCourseImage(Activity activity, String url, ImageView imageView) {
        Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.course_top_iv)
                .error(R.drawable.course_top_iv)
                .into(imageView);
    }

    /**
     * 释放ImageView的内存
     */
    public static void recycleImage(ImageView imageView) {
        // Clears callbacks on the background and foreground drawables so they no longer hold the
        // view, then recycles the bitmap of a BitmapDrawable. Call it only when the view will not
        // draw that drawable again, because drawing a recycled bitmap throws.
        Drawable drawable;
        if (imageView.getBackground() != null) {
            imageView.getBackground().setCallback(null);
        }
        drawable = imageView.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }
}
