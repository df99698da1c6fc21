/*
 * Feeds a RecyclerView with a list of chapters followed by a single footer row. The adapter keeps
 * the caller's list by reference and changes it in place: updateNewList puts chapters with unseen
 * ids at the top, updateDataSet appends, and clearDataSet empties it. Chapter rows colour the
 * chapter whose id matches the static reading id, and a tap asks the hosting ComicItemActivity to
 * confirm opening it. A tap on the footer text calls that activity's handerData. The context
 * passed in must therefore be a ComicItemActivity.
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

public class RecycleWithFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;
    /**
     * Static, so every adapter instance shares this value, and ItemViewHolder.setData reads it;
     * each new adapter resets it to an empty string.
     */
    public static String currnetReadingChap;


    private List<ChapterItem> mDataset;
    private Activity mContext;

    private int currentSort;

    /**
     * Only stores the id; rows that are already bound keep their colour until they are bound
     * again.
     */
    public void setCurrentReadingId(String chapter_id){
        currnetReadingChap = chapter_id;
    }

    /**
     * The list is kept by reference, so the add and clear methods below also change the caller's
     * list.
     */
    public RecycleWithFooterAdapter(List<ChapterItem> myDataset, Activity context) {
        mDataset = myDataset;
        mContext = context;
        currnetReadingChap = "";
    }

    public void updateNewList(List<ChapterItem> newList){

        if(newList != null && newList.size() != 0){

            // walk backwards so the new items keep their order at the top of the list
            int newlistSize = newList.size();
            // Example: the data set is [c3] and the new list is [c5, c4, c3]. At i=2, c3 is
            // skipped as a duplicate; at i=1, c4 goes to index 0, giving [c4, c3]; at i=0, c5 goes
            // to index 0, giving [c5, c4, c3].
            for(int i = newlistSize -1; i >= 0; i--){

                ChapterItem newItem = newList.get(i);
                boolean isExtst = inList(newItem);
                if(!isExtst){
                    mDataset.add(0, newItem);
                }

            }

            // Runs whenever the new list is non-empty, even if every item turned out to be a
            // duplicate.
            notifyDataSetChanged();

        }
    }

    private boolean inList(ChapterItem newItem){

        boolean found = false;
        for(ChapterItem item : mDataset){

            // Ids are compared ignoring case, so ids that differ only in letter case count as the
            // same chapter.
            if(item.id.equalsIgnoreCase(newItem.id)) {
                found = true;
                break;
            }

        }

        return found;
    }

    public void updateDataSet(List<ChapterItem> dataSet){
        if(dataSet != null) {
            // Appends without the duplicate check that updateNewList does.
            mDataset.addAll(dataSet);
            notifyDataSetChanged();
        }
    }

    public void clearDataSet(){
        if(mDataset != null)
            mDataset.clear();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Stays null for any view type other than the two constants, but getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType)
        {
            case VIEW_TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_item_layout, parent, false);
                holder = new ItemViewHolder(v, mContext);
                break;
            case VIEW_TYPE_BOTTOM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
        }



        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The last position is the footer, which matches getItemViewType. With 3 chapters,
        // getItemCount is 4, so position 3 binds the footer and positions 0 to 2 bind chapters.
        if(position == getItemCount() -1){// bottom
            ((FooterViewHolder) holder).setData();
        }else {

            ChapterItem item  = mDataset.get(position);
            ((ItemViewHolder) holder).setData(item);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the slot just past the last chapter, where the
        // footer goes.
        return position == mDataset.size() ? VIEW_TYPE_BOTTOM : VIEW_TYPE_ITEM;
    }

    // Size of the dataset plus one for the footer (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even the footer.
        return  mDataset.size() == 0 ? 0 : mDataset.size() + 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvItemTitle;
        public View rlWrapper;

        public ChapterItem item;

        private Activity mContext;



        public ItemViewHolder(View v, Activity context) {
            super(v);
            initData(v);
            mContext = context;
        }

        public void setData(ChapterItem item){
            tvItemTitle.setText(item.episode_name);

            // A matching id gets the light primary colour. Every other row gets the normal text
            // colour, which also clears a highlight left on a reused view.
            if(item.id.equalsIgnoreCase(currnetReadingChap)){
                tvItemTitle.setTextColor(mContext.getResources().getColor(R.color.colorLightPrimary));
            }else{
                tvItemTitle.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            }


            // Kept so that onClick opens the chapter most recently bound to this reused view.
            this.item = item;
        }

        public void initData(View v){
            tvItemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
            rlWrapper =  v.findViewById(R.id.rlWrapper);
            rlWrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            openComicItemActivity(item);
        }

        /**
         * Passes the "chapter" tag along with the item to the host activity's confirmation.
         */
        private void openComicItemActivity(ChapterItem item){
            ((ComicItemActivity) mContext).openComfirmNotification(item, "chapter");
        }
    }


    /**
     * Non-static so that onClick can reach the adapter's mContext. The constructor stores itself
     * in footerView, so the adapter holds only the footer holder created last.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView footerText;
        public FooterViewHolder(View view) {
            super(view);
            initData(view);
            footerView = this;
        }
        public void initData(View v){
            footerText = (TextView) v.findViewById(R.id.footer_text);
        }

        public void setData(){
            footerText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
             ((ComicItemActivity)mContext).handerData();
        }
    }

    /**
     * Only hides the footer: false does nothing, and before a footer holder exists the call has no
     * effect.
     */
    public void showHideFooterView(boolean ishide){

        if(ishide && footerView != null)
            footerView.footerText.setVisibility(View.GONE);

    }


    /**
     * Assigned by the FooterViewHolder constructor.
     */
    public FooterViewHolder footerView;


}
