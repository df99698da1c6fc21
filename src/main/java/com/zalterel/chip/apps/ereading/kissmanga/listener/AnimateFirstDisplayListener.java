/*
 * Image-loader listener that hides an optional loading view when a load completes and fades an
 * image in only the first time its uri is displayed in the process; later loads of that uri appear
 * without the fade.
 */
package com.zalterel.chip.apps.ereading.kissmanga.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Shared by every instance for the process lifetime and only ever grows, so a uri fades in
     * once no matter which list shows it.
     */
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    public View loadDingView;

    public AnimateFirstDisplayListener() {
    }

    public AnimateFirstDisplayListener(View view) {
        loadDingView = view;
    }

    public void setLoadingView(View v) {
        loadDingView = v;
    }



    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadDingView != null) {
            loadDingView.setVisibility(View.GONE);
        }

        if (loadedImage != null) {
            // The loader's target view must be an ImageView here, or this cast throws.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                // A 500 ms fade.
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }
}
