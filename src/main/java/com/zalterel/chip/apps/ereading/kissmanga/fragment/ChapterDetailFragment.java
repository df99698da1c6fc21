/*
 * Displays one comic page image in a zoomable view, with one fragment per page. newInstance puts
 * the EpisodesItem and its index in the arguments. onCreateView prepares the views, resource URIs
 * and a ComicFirstDisplayListener, and onActivityCreated starts handlerData. handlerData shows a
 * loading animation and asks Universal Image Loader for the page's stream URL. The listener
 * reports back through mListener, where id 1 clears the cache and loads again. downloadImage
 * instead saves the file through DownloadFileBiz and shows it from disk, and displayedImages
 * limits its fade-in to the first showing of each URL.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.AdsListener;
import com.zalterel.base.biz.DownloadFileBiz;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.MyFileHelper;
import com.zalterel.chip.apps.ereading.kissmanga.ChapterDetailActivity;
import com.zalterel.chip.apps.ereading.kissmanga.listener.ComicFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChapterDetailFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set from the arguments in handlerData. downloadImage dereferences it, so it must run after
     * handlerData.
     */
    private EpisodesItem mEpisodesItem;
    private static final String ARG_EPISODE = "section_number";
    private static final String ARG_SECTION_INDEX = "section_index";
    ImageView loadingGif;
    SubsamplingScaleImageView myZoomageView;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    String loading_gif;
    String urlImageError;
    public float rotation;
    public int index;
    /**
     * Static, so one list is shared by every page fragment in the process. The synchronized
     * wrapper guards each single call, and contains scans every URL shown so far.
     */
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    View rlWrapper;
    public ChapterDetailFragment() {
        super();
    }

    public static ChapterDetailFragment newInstance(EpisodesItem item,int index) {
        ChapterDetailFragment fragment = new ChapterDetailFragment();
        Bundle args = new Bundle();
        // Dereferences item, so a null item throws here.
        LogUtils.e("newInstance",item.stream_url);
        args.putSerializable(ARG_EPISODE, item);
        args.putInt(ARG_SECTION_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chapter_detail_layout, container, false);
        myZoomageView = rootView.findViewById(R.id.myZoomageView);
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and EXACTLY scales to the
        // target size. Empty URIs and failures get resource images, and a 300 ms fade is set.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading_gif)
                .showImageOnFail(R.drawable.error_outline_red)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        loadingGif = rootView.findViewById(R.id.loadingGif);
        // These android.resource URIs, built from the package name and drawable id, let Glide and
        // the image view load bundled drawables like any other URI.
        loading_gif = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.loading_gif;
        urlImageError = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.error_print_red;
        // The activity's static rotation is read once here, so the listener gets whatever value it
        // holds when this view is created.
        animateFirstListener = new ComicFirstDisplayListener(loadingGif, myZoomageView, urlImageError, mListener,ChapterDetailActivity.rotation);
        rlWrapper = rootView.findViewById(R.id.rlWrapper);
        // The arguments exist only when the fragment was built through newInstance; the bare
        // constructor would leave them null and this call would throw.
        index=getArguments().getInt(ARG_SECTION_INDEX);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handlerData();
        // Ads are permitted only when both the current package and the ad helper are set.
        if (LipConst.getCurrentPackage() != null && LipConst.getCurrentAdsUils() != null) {
            LipConst.getCurrentAdsUils().permitshowAds();
        }
        LogUtils.e("rotation 7",rotation+" onActivityCreated " +index);
    }

    /**
     * Fills a MemoryInfo from ActivityManager. lowMemory is the system's own low-memory flag, and
     * availMem is in bytes.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
    private void handlerData() {
        loadingGif.setVisibility(View.VISIBLE);
        // Glide plays the bundled loading animation until the display listener hides it.
        Glide.with(this).load(Uri.parse(loading_gif)).into(loadingGif);
        mEpisodesItem=(EpisodesItem) getArguments().getSerializable(ARG_EPISODE);
        // Without an episode, no image is requested and the loading animation stays visible.
        if (mEpisodesItem != null) {
            ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();
            LogUtils.e("MemoryInfo",""+memoryInfo.availMem);
            // When the system reports low memory, the memory cache is cleared before the image is
            // requested. A retry comes through mListener with id 1.
            if (memoryInfo.lowMemory)
                ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().loadImage(mEpisodesItem.getStreamUrl(), animateFirstListener);
        }
        // Set on every call, so a reload just replaces the handler. Taps before the image is ready
        // are ignored; after that they call the activity's fadeInOrFadeOut.
        myZoomageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myZoomageView.isReady())
                    ((ChapterDetailActivity) getActivity()).fadeInOrFadeOut();
            }
        });

    }

    /**
     * Only the object-and-id overload acts. Id 1 clears the memory cache and restarts the load,
     * while other ids and the other overloads do nothing.
     */
    public DialogListener mListener = new DialogListener() {
        @Override
        public void onListen(String value, String key, int id) {

        }

        @Override
        public void onListen(String[] values, int[] ids) {

        }
        @Override
        public void onListen(Object obj, int id) {
            if (id == 1) {
                ImageLoader.getInstance().clearMemoryCache();
                handlerData();
            }
        }
    };
    /**
     * Downloads the page file and shows it from the saved result. A null result or a failed
     * download shows the red outline error image instead.
     */
    private void downloadImage() {
        DownloadFileBiz biz = new DownloadFileBiz(getContext(), new AdsListener() {
            @Override
            public void onSucces(String data) {

            }
            @Override
            public void onSucces(Object data) {
                loadingGif.setVisibility(View.GONE);
                MyFileHelper.SaveResult ret = (MyFileHelper.SaveResult) data;
                if (ret != null) {
                    ImageSource imsrc = ImageSource.uri(ret.data);
                    if (imsrc != null) {
                        // The first display of a URL in the process fades in over 500 ms. Later
                        // fragments showing the same URL skip the animation.
                        if (!displayedImages.contains(mEpisodesItem.stream_url)) {
                            FadeInBitmapDisplayer.animate(myZoomageView, 500);
                            displayedImages.add(mEpisodesItem.stream_url);
                        }
                        myZoomageView.setImage(imsrc);
                        if (loadingGif != null)
                            loadingGif.setVisibility(View.GONE);
                    } else {
                        String url = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.error_outline_red;
                        myZoomageView.setImage(ImageSource.uri(url));
                    }
                } else {
                    String url = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.error_outline_red;
                    myZoomageView.setImage(ImageSource.uri(url));
                }
            }
            @Override
            public void onFail(int msgNo) {
                loadingGif.setVisibility(View.GONE);
                String url = "android.resource://" + getContext().getPackageName() + "/" + R.drawable.error_outline_red;
                myZoomageView.setImage(ImageSource.uri(url));
            }
        });
        biz.execute(mEpisodesItem.stream_url);
    }

    @Override
    public void onClick(View v) {
    }
    @Override
    public void onRefresh() {


    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("rotation onResume"," "+index);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Sets a rotation about the vertical axis, but only once the image has loaded. Before that, or
     * when there is no view yet, the call is only logged.
     */
    public void doRotarion(float rotation) {
        if (myZoomageView == null){
            LogUtils.e("rotation 5",rotation+" IMAGE NULL " +index);
        }else if (myZoomageView.isReady()) {
            LogUtils.e("rotation 3",rotation+" "+index);
            myZoomageView.setRotationY(rotation);
        }else{
            LogUtils.e("rotation 4",rotation+" IMAGE NOT READY "+index);
        }
    }
}
