/*
 * Shows a list of EpisodesItem rows in a RecyclerView. Each row loads the item's stream_url image
 * into a MyImageView while a bundled animated loading image plays in a separate ImageView. The
 * adapter keeps the caller's list by reference and edits it in place: updateDataSet appends,
 * changeAdapter replaces it when the sort type changes, and clearDataSet empties it. Each
 * ViewHolder builds its own image options and an AnimateFirstDisplayListener bound to its loading
 * view.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalterel.base.biz.HandlerDownloadThread;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.chip.apps.ereading.kissmanga.view.MyImageView;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ChapDetailRecyleAdapter extends RecyclerView.Adapter<ChapDetailRecyleAdapter.ViewHolder> {
    /**
     * This is the same list object the caller passed in, so appends and clears here change the
     * caller's list too.
     */
    private List<EpisodesItem> mDataset;
    /**
     * Starts at 0, so changeAdapter with sort type 0 does nothing until another type has been
     * applied.
     */
    private int currentSort;
    static boolean isLoading;
    public HandlerDownloadThread handler;
    private Context mContext;

    public ChapDetailRecyleAdapter(List<EpisodesItem> myDataset, Context mContext) {
        mDataset = myDataset;
        this.mContext = mContext;
    }

    public void updateDataSet(List<EpisodesItem> dataSet) {
        if (dataSet != null) {
            mDataset.addAll(dataSet);
            notifyDataSetChanged();
        }
    }

    public void clearDataSet() {
        // No notify here; the RecyclerView sees the empty list only after a later notify, such as
        // the one in updateDataSet.
        if (mDataset != null) mDataset.clear();
    }

    @Override
    public ChapDetailRecyleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episode_row, parent, false);
        ChapDetailRecyleAdapter.ViewHolder vh = new ChapDetailRecyleAdapter.ViewHolder(v, mContext);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ChapDetailRecyleAdapter.ViewHolder holder, int position) {
        EpisodesItem item = mDataset.get(position);
        holder.setData(item);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void resortAdapter(int currentSortType) {
    }

    public void changeAdapter(List<EpisodesItem> newList, int sortType) {
        // Example: with currentSort 1, a call with type 2 and a list replaces all rows and sets
        // currentSort to 2. A repeat call with type 2 is then ignored even if the list differs.
        if (currentSort != sortType && newList != null) {
            mDataset.clear();
            mDataset.addAll(newList);
            notifyDataSetChanged();
            currentSort = sortType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public EpisodesItem item;
        ImageView loadingGif;
        public ImageLoadingListener animateFirstListener;
        MyImageView myZoomageView;
        private Context mContext;
        private DisplayImageOptions options;

        public ViewHolder(View v, Context mContext) {
            super(v);
            // initData needs only the view, so it can run before mContext is set; handlerImage,
            // which needs the context, only runs from setData.
            initData(v);
            this.mContext = mContext;

            // These options cache on disk only; memory caching is not requested, unlike the
            // options in ChapterAdapter.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(0)
                    .showImageForEmptyUri(R.drawable.image_grey)
                    .showImageOnFail(R.drawable.error_outline_red)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // The listener is built after initData so that loadingGif has already been found.
            animateFirstListener = new AnimateFirstDisplayListener(loadingGif);
        }

        /**
         * The image load starts before item is set. onClick reads item, so a click reaches the
         * item of the last bind.
         */
        public void setData(EpisodesItem item) {
            handlerImage(item.stream_url);
            this.item = item;
        }

        public void initData(View v) {
            myZoomageView = (MyImageView) v.findViewById(R.id.myZoomageView);
            loadingGif = (ImageView) v.findViewById(R.id.loadingGif);
            v.setOnClickListener(this);
        }

        private void handlerImage(String display_thumb) {
            // Builds an android.resource URI pointing at the bundled loading_gif drawable by its
            // resource id, so Glide can load it like any other URI on each bind.
            String url = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    mContext.getPackageName() + "/" + R.drawable.loading_gif;
            LogUtils.e("handlerImage", url);
            Glide.with(mContext)
                    .load(Uri.parse(url))
                    .into(loadingGif);

            // The stream_url passed to setData arrives here as display_thumb.
            ImageLoader.getInstance().displayImage(display_thumb, myZoomageView
                    , options, animateFirstListener);
        }

        private void handlerStatus(String status) {
            switch (status) {
                case "Drop":
                    break;
                case "Ongoing":
                    break;
                case "Completed":
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            openComicItemActivity(item);
        }

        private void openComicItemActivity(EpisodesItem item) {
        }
    }
}
