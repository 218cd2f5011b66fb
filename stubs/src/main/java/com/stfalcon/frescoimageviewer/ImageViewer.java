/*
 * Stand-in for com.stfalcon:frescoimageviewer, which the package registry does not serve.
 * Only the members the app calls: new ImageViewer.Builder<>(context, urls).setStartPosition(i).show().
 * It shows the images from their URLs full screen, one page each, from the given position on
 * (swipe for the next); Back closes it. Each image is downloaded on a worker thread.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Shows the pages as plain ImageViews in a full-screen dialog holding a ViewPager, with no pinch
 * zoom and no image cache, unlike the library, which displays them through Fresco; each page
 * starts its own download thread whenever the pager creates it.
 */
public class ImageViewer {

    public static class Builder<T> {
        private final Context context;
        private final List<T> urls;
        private int startPosition;

        public Builder(Context context, List<T> urls) {
            this.context = context;
            this.urls = urls;
        }

        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public void show() {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ViewPager pager = new ViewPager(context);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return urls.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    String url = String.valueOf(urls.get(position));
                    new Thread(() -> {
                        try (InputStream in = new URL(url).openStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            imageView.post(() -> imageView.setImageBitmap(bitmap));
                        } catch (Exception e) {
                            // the page stays empty
                        }
                    }).start();
                    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(startPosition);
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
