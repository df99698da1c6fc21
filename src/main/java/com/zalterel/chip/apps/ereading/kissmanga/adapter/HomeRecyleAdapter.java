/*
 * Binds ComicItems to search_row views and loads each cover with Universal Image Loader from
 * APP_URL plus the item's image path. The list is the caller's own List: updateDataSet appends to
 * it and clearDataSet empties it, and each is followed by a full redraw. A tap looks the comic up
 * in ComicItemDataSource and starts ComicItemActivity with REQUEST_FOR_COMIC, and updateByItem
 * later swaps in the refreshed comic by id.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalterel.chip.apps.ereading.kissmanga.AppData;
import com.zalterel.chip.apps.ereading.kissmanga.ComicItemActivity;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.List;

/**
 * Comic list of the home screen: name and cover per row. A tap opens ComicItemActivity for a
 * result, so the host activity can refresh that row with updateByItem when it comes back.
 */
public class HomeRecyleAdapter extends RecyclerView.Adapter<HomeRecyleAdapter.ViewHolder> {
    /**
     * Request code given to startActivityForResult; it comes back to the host activity's
     * onActivityResult.
     */
    public static final int REQUEST_FOR_COMIC = 1220;
    private List<ComicItem> mDataset;
    private Activity mContext;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public HomeRecyleAdapter(List<ComicItem> myDataset, Activity mContext) {
        mDataset = myDataset;
        this.mContext = mContext;
        // One option set is shared by every row: placeholders for loading, an empty uri and a
        // failure, plus memory and disk caching so that scrolling back does not fetch the image
        // again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_ring)
                .showImageForEmptyUri(R.drawable.image_grey)
                .showImageOnFail(R.drawable.error_outline_red)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public void updateDataSet(List<ComicItem> dataSet) {
        // Appends rather than replaces, so repeated calls grow the list; two pages of 20 give 40
        // rows, and clearDataSet must run first to start over.
        mDataset.addAll(dataSet);
        notifyDataSetChanged();
    }

    public void clearDataSet() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the row holding a comic with the same id; a comic not in the list is ignored.
     */
    public void updateByItem(ComicItem item) {
        for (int i = 0; i < mDataset.size(); i++) {
            // Ids are compared with equals, and only the first matching row is replaced and
            // redrawn.
            if (mDataset.get(i).id.equals(item.id)) {
                mDataset.set(i, item);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTagView;
        ImageView imActivity;
        ComicItem item;

        public ViewHolder(View v) {
            super(v);
            mTagView = (TextView) v.findViewById(R.id.mTagView);
            imActivity = (ImageView) v.findViewById(R.id.imActivity);
            v.setOnClickListener(this);
        }

        public void setData(ComicItem item) {
            this.item = item;
            mTagView.setText(item.name);
            // The url is APP_URL, a slash and the stored path; the path covers/a.jpg gives
            // APP_URL/covers/a.jpg.
            ImageLoader.getInstance().displayImage(AppData.APP_URL + "/" + item.image, imActivity, options, animateFirstListener);
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(mContext, ComicItemActivity.class);
            // The stored row keeps the local flags (favourite, rotation) that a server list lacks.
            ComicItem stored = ComicItemDataSource.getInstance(mContext).get_by_id(item.id);
            i.putExtra(AppData.INPUT_TRACKINGITEM, stored != null ? stored : item);
            // The screen is started from the activity, so the result reaches that activity's
            // onActivityResult rather than a fragment's.
            mContext.startActivityForResult(i, REQUEST_FOR_COMIC);
        }
    }
}
