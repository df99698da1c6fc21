/*
 * Backs a filterable chapter list. The constructor copies the items the base adapter holds into
 * baseList; filter rebuilds the shown items from that copy by matching episode names and search
 * text, and resetList restores the copy whole. Rows show the episode name, highlight the chapter
 * whose id equals the static current-reading id, and on tap pass the chapter to the hosting
 * ComicListItemActivity.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalterel.base.adapter.BaseArrayAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ComicListItemActivity;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends BaseArrayAdapter<ChapterItem> {
    /**
     * Snapshot taken once in the constructor; filtering never changes it, so items added to the
     * adapter later are dropped by the next filter or reset.
     */
    private List<ChapterItem> baseList;
    /**
     * Static and separate from ChapRecyleAdapter's field of the same name; it is shared by every
     * ChapterAdapter.
     */
    public static String currnetReadingChap;

    public Context mContext;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public void setCurrentReadingId(String chapter_id) {
        currnetReadingChap = chapter_id;
    }

    public ChapterAdapter(Activity context, int resItemId, List<ChapterItem> objects) {
        super(context, resItemId, objects);
        this.mContext = context;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_ring)
                .showImageForEmptyUri(R.drawable.image_grey)
                .showImageOnFail(R.drawable.error_outline_red)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        baseList = new ArrayList<>();
        // The copy goes into a separate ArrayList, so clear and addAll on the shown items leave
        // baseList intact.
        initBaseList();
    }

    private void initBaseList() {
        List<ChapterItem> allData = getListData();
        for (ChapterItem i : allData) {
            baseList.add(i);
        }
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    public void filter(String s) throws NullPointerException {
        // s must not be null. Names and search text are lowercased but s is not, so only a
        // lowercase s matches reliably: with episode_name "Chapter 10" and search "c10", "10" or
        // "chap" keeps the item, but "Chap" does not.
        if (s.equalsIgnoreCase("")) resetList();
        else {
            List<ChapterItem> newList = new ArrayList<>();
            for (ChapterItem item : baseList) {
                // episode_name and search must be non-null on every item in baseList.
                String name = item.episode_name.toLowerCase();
                String search = item.search.toLowerCase();
                if (name.contains(s) || search.contains(s)) newList.add(item);
            }
            clear();
            addAll(newList);
            notifyDataSetChanged();
        }
    }

    public void resetList() throws NullPointerException {
        clear();
        // Restores the constructor snapshot in its original order.
        addAll(baseList);
        notifyDataSetChanged();
    }

    private class ViewHolder implements ViewHolderBase, View.OnClickListener {
        TextView mTagView;
        ChapterItem item;

        @Override
        public void findViews(View view) {
            mTagView = (TextView) view.findViewById(R.id.tvItemTitle);
        }

        @Override
        public void setData(int position) {
            ChapterItem item = getItem(position);
            mTagView.setText(item.episode_name);
            // The listener is the holder itself, so a tap uses whatever item was bound last.
            mTagView.setOnClickListener(this);
            if (item.id.equalsIgnoreCase(currnetReadingChap)) {
                mTagView.setTextColor(mContext.getResources().getColor(R.color.colorLightPrimary));
            } else mTagView.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            // The field is set last; the lines above read the local variable of the same name.
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The list's activity opens the chapter in the reader, passing the whole ChapterItem as
            // an extra, so ChapterItem must stay Serializable or Parcelable.
            ((ComicListItemActivity) mContext).openComfirmNotification(item, "chapter");
        }
    }
}
