/*
 * Shows one chapter's pages in a vertical pager: one page per image, plus a trailing page that
 * counts down and then asks the host for the next chapter. onCreateView builds the adapter from
 * the chapter, jumps to the saved page and then attaches the page-change listener. Selecting the
 * trailing page sets the static lastPage flag and starts the adapter's 4-second timer. The timer
 * reads that flag when it finishes, so leaving the trailing page stops the request. Images load
 * through ImageLoader into a zoomable view, with a spinner and a retry button for each page, and
 * onDestroyView cancels any pending timer.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.chip.apps.ereading.kissmanga.SimpleImageActivity;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;

public class ImageVerticalPagerFragment extends MyBaseFragment implements View.OnClickListener{

    public ChapterItem mChapterItem;
    public static final int INDEX = 2;
    public static final String ARG_ITEM = "arg_item";
    VerticalViewPager pager;
    ImageAdapter mAdapter;
    boolean isLoading;
    /**
     * Static, so the static adapter's timer can read it without a reference to the fragment.
     * onPageSelected sets it, and every instance shares it.
     */
    public static boolean lastPage;
    /**
     * The chapter is kept as a Serializable argument and read back under ARG_ITEM in onCreateView.
     */
    public static ImageVerticalPagerFragment newInstance(ChapterItem item) {
        ImageVerticalPagerFragment frag = new ImageVerticalPagerFragment();
        Bundle bun = new Bundle();
        bun.putSerializable(ARG_ITEM, item);
        frag.setArguments(bun);
        return frag;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_image_vertical_pager, container, false);
        pager = (VerticalViewPager) rootView.findViewById(R.id.pager);
        if(getArguments() != null){
            mChapterItem = (ChapterItem) getArguments().get(ARG_ITEM);
            if(mChapterItem != null) {
                mAdapter = new ImageAdapter(getActivity());
                mAdapter.setListEpisode(mChapterItem.toEpisodeItemList());
                pager.setAdapter(mAdapter);
                // This local value shadows the static lastPage flag; it holds the saved page
                // index.
                final int lastPage = mChapterItem.current_page;
                if(lastPage > 0) {
                    // The listener is attached only afterwards, so this jump does not reach
                    // onPageSelected, and the host is told about the page directly instead.
                    pager.setCurrentItem(lastPage);
                    ((SimpleImageActivity)getActivity()).behaviourWithActionBar(lastPage);
                }
                pager.addOnPageChangeListener(pageChangeListener);
                pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            }
        }
        // Taps on the root view toggle the activity's bars.
        rootView.setOnClickListener(this);
        return rootView;
    }

    /**
     * Returns 0 before the pager view exists.
     */
    public int getCurrentItemPostion(){
       return  pager != null?pager.getCurrentItem():0;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // the extra page after the last image starts the countdown to the next chapter
            if(position==mChapterItem.toEpisodeItemList().size()){
               lastPage = true;
                mAdapter.onCountDown();
            }else {
                // Clearing the flag makes a countdown that is still running finish without loading
                // the next chapter.
                lastPage = false;
                ((SimpleImageActivity)getActivity()).behaviourWithActionBar(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View view) {
        ((SimpleImageActivity) getActivity()).fadeInOrFadeOut();
    }


    @Override
    public void onDestroyView() {
        // Stops a pending countdown, so that onTick and onFinish don't run after the view is gone.
        if (mAdapter != null && mAdapter.timer != null) mAdapter.timer.cancel();
        super.onDestroyView();
    }

    /**
     * Adapter for the image pages and the trailing countdown page. tv and timer belong to the
     * trailing page.
     */
    private static class ImageAdapter extends PagerAdapter  implements View.OnClickListener{

        public List<EpisodesItem> listEpisode;

        private LayoutInflater inflater;
        private DisplayImageOptions options;

        public void setListEpisode(List<EpisodesItem> listEpisode) {
            this.listEpisode = listEpisode;
        }
        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Pages are reset before loading, cached on disk, scaled exactly and decoded as
            // RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.loading_gif)
                    .showImageOnFail(R.drawable.error_outline_red)
                    .resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
            this.context = context;
        }
        private Context context;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The extra item is the trailing countdown page.
            return listEpisode.size() +1;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = null;
            // The last position inflates the countdown layout and keeps its text view in tv, so
            // the timer can update it.
            if(position==getCount() -1){
                imageLayout = inflater.inflate(R.layout.loading_next_chapter, view,false);
                tv = (TextView)imageLayout.findViewById(R.id.image);
            }else {
                imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
                SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) imageLayout.findViewById(R.id.image);
                final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
                final ImageButton reload = (ImageButton) imageLayout.findViewById(R.id.reload);
                String url = listEpisode.get(position).getStreamUrl();
                // loadImage hands the bitmap to MyLoadingListener and not to a view. The listener
                // puts it into the SubsamplingScaleImageView and switches the spinner and reload
                // button.
                ImageLoader.getInstance().loadImage(url, options, new MyLoadingListener(imageView,spinner,reload,url,options));
                imageView.setOnClickListener(this);
            }
            assert imageLayout != null;
            // Each page view is added to the container and returned as its own key object, which
            // isViewFromObject relies on.
            view.addView(imageLayout, 0);
            return imageLayout;
        }
        TextView tv;
        CountDownTimer timer;
        private void onCountDown(){
            // Runs for 4000 ms and ticks about once a second. Integer division floors the
            // remaining time, so 2500 ms left shows "2 sec". A new countdown cancels the last one.
            if (timer != null) timer.cancel();
            timer = new CountDownTimer(4000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tv
                            .setText("Loading next chapter in "
                                    + (int) (millisUntilFinished/1000) + " sec");
                }

                @Override
                public void onFinish() {
                    // The timer checks the shared flag and requests the next chapter only if the
                    // trailing page is still selected.
                    if(lastPage)
                        requestForNextChapter();
                }
            }.start();
        }
        /**
         * Delegates to the host activity, which loads the next chapter.
         */
        private void requestForNextChapter(){
            ((SimpleImageActivity)context).requestForNextChapter();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so the pager matches them by identity.
            return view.equals(object);
        }

        /**
         * The adapter saves and restores no state; the pager builds the pages again through
         * instantiateItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Only image views register this listener, so the countdown page does not toggle the bars.
         */
        @Override
        public void onClick(View view) {
           if(view.getId() == R.id.image)
                ((SimpleImageActivity)context).fadeInOrFadeOut();
        }

        /**
         * Follows one page's load and updates that page's spinner and reload button. It is also
         * the reload button's click handler: a retry uses the same url and options and passes this
         * listener again, so later callbacks reach the same views.
         */
        private static class MyLoadingListener extends SimpleImageLoadingListener implements View.OnClickListener{
            SubsamplingScaleImageView imageView;
            ProgressBar spinner;
            ImageButton reload;
            String url;
            DisplayImageOptions options;
            public MyLoadingListener(SubsamplingScaleImageView imageView, ProgressBar spinner, ImageButton reload, String url, DisplayImageOptions options) {
                this.imageView = imageView;
                this.spinner = spinner;
                this.reload = reload;
                this.url = url;
                this.options = options;
            }



            @Override
            public void onLoadingStarted(String imageUri, View view) {
                reload.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure type the switch does not list leaves message null, and it is logged as
                // is.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }

                LogUtils.e("onLoadingFailed fails",message);
                // After any failure the reload button appears in place of the spinner.
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(this);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is wrapped as an ImageSource for the zoomable view.
                imageView.setImage(ImageSource.bitmap(loadedImage));
                spinner.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View view) {
                // Starts the same load again; onLoadingStarted then hides the button and shows the
                // spinner.
                ImageLoader.getInstance().loadImage(url, options, this);
            }
        }
    }

}
