/*
 * Lists ChapterItem rows by episode name in a RecyclerView and colours the row whose id matches
 * the chapter being read. That id lives in a static field, so it is shared by every instance and
 * reset to empty by each new adapter. A tap on a row hands its chapter to the hosting
 * ComicItemActivity for confirmation.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.ComicItemActivity;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.List;

public class ChapRecyleAdapter extends RecyclerView.Adapter<ChapRecyleAdapter.ItemViewHolder> {
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;
    /**
     * Static, so setCurrentReadingId on any instance changes the highlight for all; rows recolour
     * only when they are rebound.
     */
    public static String currnetReadingChap;
    private List<ChapterItem> mDataset;
    private int currentSort;
    private Activity mContext;

    public void setCurrentReadingId(String chapter_id) {
        currnetReadingChap = chapter_id;
    }

    public ChapRecyleAdapter(List<ChapterItem> myDataset, Activity mContext) {
        mDataset = myDataset;
        this.mContext = mContext;
        currnetReadingChap = "";
    }

    public void updateDataSet(List<ChapterItem> dataSet) {
        if (dataSet != null) {
            // Appends without a notify call, so new rows appear only after a notify is triggered
            // from elsewhere.
            mDataset.addAll(dataSet);
        }
    }

    public void clearDataSet() {
        if (mDataset != null) mDataset.clear();
    }

    @Override
    public ChapRecyleAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses chapter_item_layout whatever the viewType is.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chapter_item_layout, parent, false);
        ChapRecyleAdapter.ItemViewHolder vh = new ChapRecyleAdapter.ItemViewHolder(v, mContext);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ChapRecyleAdapter.ItemViewHolder holder, int position) {
        ChapterItem item = mDataset.get(position);
        holder.setData(item);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void resortAdapter(int currentSortType) {
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ChapterItem item;
        public View rlWrapper;
        public TextView tvItemTitle;
        private Activity mContext;

        public ItemViewHolder(View v, Activity mContext) {
            super(v);
            initData(v);
            this.mContext = mContext;
        }

        public void setData(ChapterItem item) {
            tvItemTitle.setText(item.episode_name);
            // item.id must not be null; matching ignores case.
            if (item.id.equalsIgnoreCase(currnetReadingChap)) {
                tvItemTitle.setTextColor(mContext.getResources().getColor(R.color.colorLightPrimary));
            } else tvItemTitle.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));

            this.item = item;
        }

        public void initData(View v) {
            tvItemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
            rlWrapper = v.findViewById(R.id.rlWrapper);
            // Only the rlWrapper area takes clicks, not the whole row view.
            rlWrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            openComicItemActivity(item);
        }

        /**
         * The cast throws ClassCastException if the adapter was built with any Activity other than
         * ComicItemActivity.
         */
        private void openComicItemActivity(ChapterItem item) {
            ((ComicItemActivity) mContext).openComfirmNotification(item, "chapter");
        }
    }
}
