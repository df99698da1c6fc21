/*
 * Shows one chapter's pages as a vertically scrolling list of images and keeps the hosting
 * SimpleImageActivity told which page is on screen. newInstance stores the chapter in the
 * arguments, and onCreateView turns it into the adapter's page list. If a saved page is above 0,
 * onCreateView waits for the first layout, then scrolls there and moves the seek bar. The scroll
 * listener added in onActivityCreated works out the shown page from the visible positions and
 * reports each change through seflUpdate. Every call to the host casts getActivity(), so the
 * fragment only works inside a SimpleImageActivity.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.SimpleImageActivity;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ImageRecyleViewFragment extends Fragment implements AdapterView.OnItemClickListener {


    public ImageAdapter mAdapter;
    public ChapterItem mChapterItem;
    private LinearLayoutManager mLayoutManager;
    RecyclerView listView;
    public static final int INDEX = 0;
    boolean isLoading;
    /**
     * Index of the page last counted as shown. The scroll listener and onItemClick update it, and
     * volume-key steps start from it.
     */
    public int currentPostion = 0;
    public static final String ARG_ITEM = "arg_item";
    /**
     * Passed through unchanged as the last argument of seflUpdate on each page change.
     */
    public boolean scroll;
    boolean next;
    boolean prev;
    boolean load_more;
    int currentFirstVisibleItem = 0;
    int currentVisibleItemCount = 0;
    int currentScrollState = 0;
    int totalItemCount = 0;
    int borderRange = 10;
    /**
     * The chapter goes into the arguments as a Serializable, so it is still there when the system
     * re-creates the fragment; onCreateView reads it back under ARG_ITEM.
     */
    public static ImageRecyleViewFragment newInstance(ChapterItem item) {
        ImageRecyleViewFragment frag = new ImageRecyleViewFragment();
        Bundle bun = new Bundle();
        bun.putSerializable(ARG_ITEM, item);
        frag.setArguments(bun);
        return frag;

    }

    /**
     * Returns the index tracked by the scroll listener; it stays 0 until the first page change.
     */
    public int getCurrentItemPostion() {
        return currentPostion;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_recyle_list, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.list);
        // With no arguments or no chapter, the list gets no adapter and mLayoutManager stays null.
        if (getArguments() != null) {
            mChapterItem = (ChapterItem) getArguments().get(ARG_ITEM);
            if(mChapterItem != null){
                mAdapter = new ImageAdapter(getActivity());
                mAdapter.setChapterItem(mChapterItem);
                mLayoutManager = new LinearLayoutManager(getContext());
                listView.setLayoutManager(mLayoutManager);
                mAdapter.setListEpisode(mChapterItem.toEpisodeItemList());
                listView.setAdapter(mAdapter);
                // current_page is used as a 0-based adapter position; 0 needs no jump because the
                // list already starts there.
                final int lastPage = mChapterItem.current_page;
                if(lastPage > 0 ){
                    // jump to the last read page once the list has been laid out
                    listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                            // The listener removes itself first, so the jump happens on the first
                            // layout only and not on each later relayout, such as when images
                            // finish loading and change row heights.
                            listView.removeOnLayoutChangeListener(this);
                            // The list scrolls to the saved page, as the seek bar shows it. The
                            // scroll is posted, because a scroll asked inside this layout is lost.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    handerListScroll(lastPage);
                                }
                            });
                            ((SimpleImageActivity)getActivity()).handlerSeekBar(lastPage);

                        }
                    });
                }
            }
        }
        load_more=true;
        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps on the list background toggle the activity's bars; rows get the same action from
        // ViewHolder.init.
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SimpleImageActivity) getActivity()).fadeInOrFadeOut();

            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: first visible 3, last 5, 20 items gives d = 2, so page 4, the middle
                // row. First 3 and last 4 give page 3. First 18 and last 19 of 20 gives page 19,
                // because the end of the list is visible.
                int current_page = 0;
                final int LastItem = mLayoutManager.findLastVisibleItemPosition();
                int firstItem = mLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                int d = LastItem - firstItem;
                // pick the page that is mostly on screen
                if(firstItem == LastItem)
                    current_page = firstItem;
                else if(LastItem==totalItemCount -1)
                    current_page = LastItem;
                else {

                    switch (d) {
                        case 0:
                            current_page = 0;
                            break;
                        case 1:
                            current_page = firstItem;
                            break;
                        default:
                            current_page = firstItem + 1;
                            break;
                    }
                }
                // The host is called only when the computed page differs from the stored one, so
                // it hears once per page crossing and not on every scrolled pixel.
                if (currentPostion != current_page) {
                    currentPostion = current_page;
                    ((SimpleImageActivity) getActivity()).seflUpdate(mChapterItem.toEpisodeItemList().get(current_page), current_page,scroll);
                }
            }
        });
    }


    /**
     * Lets other code toggle the bars in the same way a tap does.
     */
    public void handlerActionBar(){
        ((SimpleImageActivity) getActivity()).fadeInOrFadeOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared static displayedImages collection of AnimateFirstDisplayListener when
        // the fragment is destroyed, so its entries do not carry over to the next reader.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Records the tapped page, toggles the bars and asks the host to show the chapter name for
        // that position.
        currentPostion = position;
        ((SimpleImageActivity) getActivity()).fadeInOrFadeOut();
        ((SimpleImageActivity) getActivity()).updateChapterName(mChapterItem, position);
    }

    public void handerListScroll(int postion) {
        // A scroll request can arrive before onCreateView, so it is ignored until the list has
        // its layout manager. The page goes to the top, where it counts as the one shown.
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(postion, 0);
        }
    }

    /**
     * Volume keys: moves one page up or down with a smooth scroll.
     */
    public void handlerSmoothScrool(boolean up) {
        if (listView != null) {
            // Example: currentPostion 5 with up false scrolls to 6. currentPostion changes only
            // later, when the scroll listener sees the new page.
            listView.smoothScrollToPosition(currentPostion + (up ? -1 : 1));
        }
    }

    /**
     * One row per EpisodesItem. setListEpisode must run before the adapter is attached, because
     * getItemCount reads the list size.
     */
    static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        public List<EpisodesItem> listEpisode;
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public void setListEpisode(List<EpisodesItem> listEpisode) {
            this.listEpisode = listEpisode;
        }

        public ChapterItem mChapterItem;

        public void setChapterItem(ChapterItem mChapterItem) {
            this.mChapterItem = mChapterItem;
        }

        public Activity mContext;

        ImageAdapter(Activity context) {
            inflater = LayoutInflater.from(context);
            // Shows a loading drawable while a page loads and a broken-image drawable for an empty
            // URL or a failed load. It caches in memory and on disk, applies EXIF orientation and
            // fades images in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image) // resource
                    // or
                    // drawable
                    .showImageForEmptyUri(R.drawable.broken_image) // resource
                    // or
                    // drawable
                    .showImageOnFail(R.drawable.broken_image) // resource or
                    // drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
            mContext = context;
        }

        /**
         * add and addAll change the list without notifying the adapter, so callers must notify it
         * before new rows appear.
         */
        public void add(EpisodesItem item) {
            listEpisode.add(item);
        }

        public void addAll(List<EpisodesItem> items) {
            listEpisode.addAll(items);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_image, parent, false);
            // The holder gets the activity passed to the constructor, not the parent's context,
            // because its click handler casts it to SimpleImageActivity.
            ViewHolder vh = new ViewHolder(v,mContext);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            EpisodesItem item = listEpisode.get(position);
            holder.setData(item, position, options);
        }

        @Override
        public int getItemCount() {
            return listEpisode.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvPageIndex;
            ImageView image;
            Activity mContext;

            public ViewHolder(View v,Activity context) {
                super(v);
                init(v);
                mContext = context;
            }

            public void init(View view) {
                tvPageIndex = (TextView) view.findViewById(R.id.tvPageIndex);
                image = (ImageView) view.findViewById(R.id.image);
                // A tap anywhere on the row toggles the activity's bars.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SimpleImageActivity) mContext).fadeInOrFadeOut();

                    }
                });
            }

            public void setData(EpisodesItem item, int postion, DisplayImageOptions options) {
                // The label is 1-based, so position 0 shows "1".
                tvPageIndex.setText(String.valueOf(postion + 1));
                tvPageIndex.setVisibility(View.VISIBLE);
                // Loads through the shared ImageLoader singleton with the adapter's options. The
                // page label is handed to AnimateFirstDisplayListener, which receives the load
                // callbacks.
                ImageLoader.getInstance().displayImage(item.getStreamUrl(), image, options, new AnimateFirstDisplayListener(tvPageIndex));
            }
        }
    }


}
