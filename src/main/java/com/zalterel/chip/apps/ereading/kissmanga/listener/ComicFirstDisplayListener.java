package com.zalterel.chip.apps.ereading.kissmanga.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalterel.base.listener.DialogListener;

/**
 * Puts a loaded page into a zoomable view and hides the loading image. A failed load shows the
 * error image, except when memory ran out: then the listener is asked, once, to retry (id 1).
 */
public class ComicFirstDisplayListener extends SimpleImageLoadingListener {
    private ImageView loading;
    private SubsamplingScaleImageView view;
    private String errorUri;
    private DialogListener listener;
    private float rotation;
    private boolean retried;

    public ComicFirstDisplayListener(ImageView loading, SubsamplingScaleImageView view, String errorUri, DialogListener listener, float rotation) {
        this.loading = loading;
        this.view = view;
        this.errorUri = errorUri;
        this.listener = listener;
        this.rotation = rotation;
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        view.setImage(ImageSource.bitmap(loadedImage));
        view.setRotationY(rotation);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
        if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY && !retried) {
            retried = true;
            listener.onListen(null, 1);
            return;
        }
        loading.setVisibility(View.GONE);
        view.setImage(ImageSource.uri(errorUri));
    }
}
