/*
 * Shows one comic's detail screen: the comic passed in the launching Intent is marked as being
 * read and saved, its header labels are filled from that record, and its chapter list is loaded
 * page by page into a RecyclerView. A reading-tracking record, looked up by the comic id, decides
 * whether the Continue button resumes a chapter and which row is highlighted. Every chapter
 * opening goes through openSimpleImageActivity, which starts the reader for a result. On return,
 * the comic and its tracking record are reloaded from the local store. The fields page, limit,
 * isLoading, hastNextPage and lastRequest are shared by the scroll listener, pull-to-refresh and
 * the network callbacks, which use them to number and gate requests.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.biz.ISaveDatabaseBiz;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.base.listener.IDataNetworkListener;
import com.zalterel.base.utils.DateTimeHelper;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.NumberHelper;
import com.zalterel.base.utils.ToastUtils;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.biz.IDataNetWorkBiz;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.GoToDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.InfoDialog;
import com.zalterel.chip.apps.ereading.kissmanga.listener.AnimateFirstDisplayListener;
import com.zalterel.chip.apps.ereading.kissmanga.listener.EndlessRecyclerViewScrollListener;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.AuthorDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.AuthorItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ReadingTrackingItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for btnContinue; other views
 * get their own anonymous listeners in setData.
 */
public class ComicItemActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Request code for reader launches; onActivityResult reloads state only for this code,
     * whatever the result code is.
     */
    public static final int REQUEST_FOR_NEW_CHAPTER = 1221;
    private DisplayImageOptions options;
    public TextView tvItemTitle;
    public TextView tvItemLikes;
    public TextView tvItemViews;
    public TextView tvStatus;
    public TextView tvItemShortDesc;
    public ImageView imImageItem;
    TextView tvItemGerne;
    TextView tvItemLastUpdate;
    TextView tvItemLastReading;
    TextView tvUpdate;
    ImageView btnLove;
    Button btnRead;
    RecyclerView my_recycler_view;
    Button btnContinue;
    Button btnGoto;
    /**
     * Reading progress for the current comic, set by handlerReadingTrackingItem either from the
     * store or as a freshly inserted record with only its id set. A non-empty chapter_id means
     * there is a chapter to resume.
     */
    ReadingTrackingItem trackItem;
    public ImageLoadingListener animateFirstListener;
    ComicItem mComicItem;
    AuthorItem mAuthorItem;
    /**
     * Page size, set to 50 in onCreate; onLoadMore also uses it as the minimum row count before it
     * asks for more.
     */
    int limit;
    /**
     * Next page number to request; starts at 1 and is reset to 1 by onRefresh.
     */
    int page;
    private ChapRecyleAdapter mAdapter;
    /**
     * Set true when a request goes out through updateData, onRequestFirstChapter, requestForAuthor
     * or handlerAnyChaper; handerData and onRefresh do nothing while it is true. handerData checks
     * it but does not set it.
     */
    boolean isLoading;
    boolean updateFirstTime;
    boolean initerAdsAtLoad;
    private String id;
    private String endCursor;
    private SwipeRefreshLayout mSwipeRefresh;

    private LinearLayoutManager mLayoutManager;
    /**
     * Cleared when a page comes back empty; onLoadMore asks for more pages only while it is true.
     */
    boolean hastNextPage = true;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Wall-clock milliseconds of the latest updateData or handlerAnyChaper network request; 0
     * until the first one.
     */
    private long lastRequest = 0;
    /**
     * Static, so the count is shared by all instances; each onCreate with an ads package present
     * adds one.
     */
    public static int COUNT_ADS = 1;

    /**
     * Created with the activity, so it posts to the thread that built the activity; adsRunnAble is
     * the only task it is given.
     */
    Handler adsDelay = new Handler();

    @Override
    protected void onDestroy() {
        // Drops a pending adsRunnAble so showIniAds cannot run after the activity is gone.
        adsDelay.removeCallbacks(adsRunnAble);
        super.onDestroy();
    }

    Runnable adsRunnAble = new Runnable() {
        @Override
        public void run() {
            showIniAds();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Chapter paging starts at page 1 with 50 chapters per request.
        page = 1;
        limit = 50;
        // Cover image options: three placeholder drawables for loading, empty URI and failure,
        // with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_ring) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_grey) // resource or drawable
                .showImageOnFail(R.drawable.error_outline_red) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener(this);
        try {
            mComicItem = (ComicItem) getIntent().getExtras().get(AppData.INPUT_TRACKINGITEM);
            if (mComicItem != null) {
                // The timestamp is stored as milliseconds in text; initGerne later divides it by
                // 1000 for the "Last active" label.
                mComicItem.reading = 1;
                mComicItem.last_time_reading = String.valueOf(System.currentTimeMillis());
                ComicItemDataSource.getInstance(this).save(mComicItem);
            }
            initLayout(mComicItem);
            setData(mComicItem);
            handlerReadingTrackingItem(mComicItem);
            // Passing true means that if a last-read chapter is already stored locally, the reader
            // opens straight away on entering the screen.
            handlerLastItem(trackItem, true);

            // Ads are scheduled only when an ads package is configured; without one nothing is
            // posted and COUNT_ADS is left as it is.
            if (LipConst.getCurrentPackage() != null) {
                // The delay is in seconds; postDelayed takes milliseconds.
                adsDelay.postDelayed(adsRunnAble, LipConst.getCurrentPackage().getDelaySecond() * 1000);
                COUNT_ADS++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets initerAdsAtLoad only when an ads utility exists and its permitshowAds check passes;
     * otherwise the flag keeps its previous value.
     */
    private void showIniAds() {
        if (LipConst.getCurrentAdsUils() != null) {
            if (LipConst.getCurrentAdsUils().permitshowAds()) {
                initerAdsAtLoad = true;
            }
        }
    }

    /**
     * Binds views only for a non-null comic; with a null comic every view field stays null, and
     * setData skips its work for the same reason. The layout manager is created here but attached
     * in setData.
     */
    private void initLayout(ComicItem mComicItem) {
        if (mComicItem != null) {
            tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
            tvUpdate = (TextView) findViewById(R.id.tvUpdate);
            tvStatus = (TextView) findViewById(R.id.tvStatus);
            tvItemShortDesc = (TextView) findViewById(R.id.tvItemShortDesc);
            imImageItem = (ImageView) findViewById(R.id.imImageItem);
            my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
            tvItemViews = (TextView) findViewById(R.id.tvItemViews);
            tvItemGerne = (TextView) findViewById(R.id.tvItemGerne);
            tvItemLastUpdate = (TextView) findViewById(R.id.tvItemLastUpdate);
            tvItemLastReading = (TextView) findViewById(R.id.tvItemLastReading);
            tvItemLikes = (TextView) findViewById(R.id.tvItemLikes);
            btnRead = (Button) findViewById(R.id.btnRead);
            btnContinue = (Button) findViewById(R.id.btnContinue);
            mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            btnContinue.setOnClickListener(this);
            btnLove = (ImageView) findViewById(R.id.btnLove);
            btnGoto = (Button) findViewById(R.id.btnGoto);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the comic id back to the launching activity under "comic_id" with RESULT_OK before
        // finishing.
        Intent i = new Intent();
        i.putExtra("comic_id", mComicItem.id);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Wires the header controls and the chapter list for a non-null comic and then requests the
     * first page of chapters. The button tags act as action codes read by the click handlers.
     */
    private void setData(final ComicItem mComicItem) {
        if (mComicItem != null) {
            findViewById(R.id.imBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            tvItemTitle.setText(mComicItem.name);
            tvItemShortDesc.setText(mComicItem.excerpt);
            tvStatus.setText(mComicItem.status);
            // tvItemLikes holds the author text set by initGerne or updateAuthorView; clicking it
            // passes that same text to AuthorActivity.
            tvItemLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAuthorActivity(tvItemLikes.getText().toString());
                }
            });
            // These are the defaults; handlerReadingTrackingItem changes btnContinue to "Resume"
            // with tag 1 when progress exists. onClick itself decides from trackItem, not from
            // this tag.
            btnContinue.setText("Read");
            btnContinue.setTag(0);
            btnRead.setTag(0);
            btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tag 0 starts from the first chapter through openComfirmNotification; tag 1
                    // reopens the tracked chapter. Any other value does nothing.
                    int action = (int) view.getTag();
                    if (action == 0) {
                        openComfirmNotification(null, "begin");
                    } else if (action == 1) {
                        handlerLastItem(trackItem, true);
                    }
                }
            });
            btnGoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChapterDailog();
                }
            });
            // favourite 1 shows the heart as activated; any other value shows it inactive.
            if (mComicItem.favourite == 1) {
                btnLove.setActivated(true);
            } else {
                btnLove.setActivated(false);
            }
            btnLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateStatus(mComicItem, view);
                }
            });
            handlerImage(mComicItem.image);
            initGerne(mComicItem);
            my_recycler_view.setLayoutManager(mLayoutManager);
            // The adapter starts empty and is filled only through parserData; the recycled view
            // pool is cleared before attaching it.
            mAdapter = new ChapRecyleAdapter(new ArrayList<ChapterItem>(), this);
            my_recycler_view.getRecycledViewPool().clear();
            my_recycler_view.setAdapter(mAdapter);
            // Loads the next page only when more pages are expected, the RecyclerView is not in a
            // layout pass, and the list already holds at least limit rows. With limit 50, a first
            // page of 30 chapters means no further loads are triggered by scrolling.
            scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        if (hastNextPage && !my_recycler_view.isComputingLayout() && (mAdapter == null || mAdapter.getItemCount() >= limit)) {
                            handerData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            my_recycler_view.addOnScrollListener(scrollListener);
            // Initial request for page 1 of the chapter list.
            handerData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Toggles favourite: 0 becomes 1, and any other value becomes 0. The view's activated state is
     * set to match, and the record is written back with update.
     */
    private void updateStatus(ComicItem item, View v) {
        if (item.favourite == 0) {
            item.favourite = 1;
            v.setActivated(true);
        } else {
            item.favourite = 0;
            v.setActivated(false);
        }
        ComicItemDataSource.getInstance(this).update(item);
    }

    /**
     * Loads tracking by comic id. An existing record with a non-empty chapter_id switches the
     * button to Resume. A missing record is inserted with only the id, so later lookups find it.
     * Because this runs again after the reader returns, the button can switch to Resume then, and
     * nothing here switches it back.
     */
    private void handlerReadingTrackingItem(ComicItem mComicItem) {
        if (mComicItem != null) {
            trackItem = ReadingTrackingDataSource.getInstance(this).get_by_id(mComicItem.id);
            if (trackItem != null) {
                if (trackItem.chapter_id != null && !trackItem.chapter_id.equalsIgnoreCase("")) {
                    showContinueButton();
                }
            } else {
                trackItem = new ReadingTrackingItem();
                trackItem.id = mComicItem.id;
                ReadingTrackingDataSource.getInstance(this).insert(trackItem);
            }
        }
    }

    private void showContinueButton() {
        btnContinue.setText("Resume");
        btnContinue.setTag(1);
    }

    /**
     * Looks up the tracked chapter in the local chapter store. When it is found, its row is
     * highlighted, and with open set to true the reader is also started. When it is not stored
     * locally, nothing is highlighted or opened.
     */
    private void handlerLastItem(ReadingTrackingItem trackItem, boolean open) {

        if (trackItem != null) {
            ChapterItem lastItem = ChapterItemDataSource.getInstance(this).get_by_id(trackItem.chapter_id);
            if (lastItem != null) {
                updateReadChapterInList(lastItem);
                if (open) {
                    openSimpleImageActivity(lastItem);
                }
            }
        }
    }

    /**
     * A full notifyDataSetChanged is used because both the old and the new highlighted rows may
     * need redrawing, wherever they are.
     */
    private void updateReadChapterInList(ChapterItem lastChapter) {
        if (lastChapter != null) {
            mAdapter.setCurrentReadingId(lastChapter.id);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits search on "/" and keeps tokens starting with "genre_" (except "genre_all") as
     * categories, and a "licensor_" token as the author, the last one winning. For
     * "genre_action/genre_all/licensor_abc/genre_drama" the text builds to "action, drama, ", is
     * cut at the last comma to "action, drama", and the author is "abc".
     */
    public void initGerne(ComicItem mComicItem) {
        if (mComicItem != null && mComicItem.search != null) {
            String gerne_data = "";
            String author = "";
            String[] searchData = TextUtils.split(mComicItem.search, "/");
            if (searchData != null && searchData.length > 0) {
                for (String s : searchData) {
                    if (s.startsWith("genre_") && !s.equalsIgnoreCase("genre_all")) {
                        gerne_data += s.replace("genre_", "") + ", ";
                    }
                    if (s.startsWith("licensor_")) {
                        author = s.replace("licensor_", "");
                    }
                }
                if (!gerne_data.equalsIgnoreCase("")) {
                    int lastComma = gerne_data.lastIndexOf(",");
                    if (lastComma > 0) {
                        gerne_data = gerne_data.substring(0, lastComma);
                    }
                }
                tvItemGerne.setText("Category: " + gerne_data);
                tvItemGerne.setVisibility(View.VISIBLE);
                // When no licensor token is present, author is still the initial empty literal and
                // the label shows "N/A".
                if (author == "") {
                    author = "N/A";
                }
                tvItemLikes.setText(author);
            }
            // The metadata text is shown as the last chapter label only when it is non-null.
            if (mComicItem.metadata != null) {
                tvItemLastUpdate.setVisibility(View.VISIBLE);
                tvItemLastUpdate.setText("Last chapter: " + mComicItem.metadata);
            }
            // Any exception while formatting the view count shows "N/A" instead.
            try {
                tvItemViews.setText(NumberHelper.convertNumber(mComicItem.views));
            } catch (Exception e) {
                tvItemViews.setText("N/A");
            }
            // "0" means the comic has never been read, so the label stays hidden. Otherwise the
            // stored milliseconds are turned into seconds, for example 1700000000000 becomes
            // 1700000000, before DateTimeHelper formats them.
            if (!mComicItem.getLastTimeReading().equalsIgnoreCase("0")) {
                String displayTime = DateTimeHelper.calculateTimeLeft(Long.parseLong(mComicItem.getLastTimeReading()) / 1000);
                tvItemLastReading.setText("Last active: " + displayTime);
                tvItemLastReading.setVisibility(View.VISIBLE);
            }
            // The update label is left untouched when updated_date is null or empty.
            if (mComicItem.updated_date != null && !mComicItem.updated_date.equalsIgnoreCase("")) {
                tvUpdate.setText("Update: " + mComicItem.updated_date);
            }
        }
    }

    /**
     * The stored image path is joined to AppData.APP_URL with a "/"; the loader applies the
     * placeholder and cache options built in onCreate.
     */
    private void handlerImage(String display_thumb) {
        String s = AppData.APP_URL + "/" + display_thumb;
        ImageLoader.getInstance().displayImage(s, imImageItem, options, animateFirstListener);
    }

    /**
     * Callback for refresh requests made through updateData. The raw body is parsed with Gson. A
     * non-empty chapter list is appended to the adapter and then saved to the chapter store by
     * ISaveDatabaseBiz; an empty or missing list marks that no pages remain. On failure a toast
     * shows the message number.
     */
    private INetWorkListener listener = new INetWorkListener() {
        @Override
        public void onSucces(BaseEntity data) {
            try {
                ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
                if (wrapper != null && wrapper.data != null && wrapper.data.size() > 0) {
                    parserData(wrapper.data);
                    ISaveDatabaseBiz biz = new ISaveDatabaseBiz(ComicItemActivity.this, null);
                    biz.setSaveList(wrapper.data);
                    biz.execute(ChapterItemDataSource.getInstance(ComicItemActivity.this));

                } else {
                    hastNextPage = false;
                }
                // page advances after both a filled and an empty reply.
                page++;
                // isLoading is cleared on success, on a bad reply and on failure so later loads are
                // not blocked.
                isLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
            }
        }

        @Override
        public void onFail(int msgNo) {
            ToastUtils.show(ComicItemActivity.this, msgNo);
            isLoading = false;
            page--;
        }
    };

    /**
     * Requests page number page, with limit rows, filtered by "film_id" equal to the comic id and
     * sorted "DESC", passed as key/value pairs after the page and limit. It returns at once while
     * isLoading is true or when there is no comic. The async flag is true only for page 1.
     */
    public void handerData() {
        if (!isLoading && mComicItem != null) {
            IDataNetWorkBiz biz = new IDataNetWorkBiz(this, new IDataNetworkListener() {
                @Override
                public void onSucces(Object data) {
                    if (data != null) {
                        List<ChapterItem> list = (List<ChapterItem>) data;
                        int list_size = list.size();
                        // Work out the next page to request from how many chapters came back
                        if (list_size <= limit) {
                            page++;
                        }
                        // A reply larger than one page skips page past the chapters received. With
                        // limit 50, 100 chapters give 100/50 = 2 with remainder 0, so page becomes
                        // 3. 120 chapters give 2 with remainder 20, so page becomes 4. A reply of
                        // 50 or fewer simply adds one.
                        if (list_size > limit) {
                            page = list_size / limit;
                            int remainder = list_size % limit;
                            if (remainder == 0) {
                                page++;
                            } else {
                                if (page > 0) {
                                    page += 2;
                                }
                            }
                        }
                        parserData(list);
                    }
                }

                @Override
                public void onFail(int msgNo) {
                    // A message number of 0 produces no toast.
                    if (msgNo != 0) {
                        ToastUtils.show(ComicItemActivity.this, msgNo);
                    }
                }
            });
            biz.setAsyn(page == 1);
            biz.execute(String.valueOf(page), String.valueOf(limit), "film_id", mComicItem.id, "sort", "DESC");
        }
    }

    /**
     * Stamps lastRequest, builds an "item" request from the comic id, page and limit, and runs it
     * with the given listener. isLoading is set only after execute, and the listener is expected
     * to clear it.
     */
    private void updateData(INetWorkListener listener, boolean async, int page) {
        lastRequest = System.currentTimeMillis();
        String url = GlobalUtils.buildStringRequest("item", mComicItem.id, String.valueOf(page), String.valueOf(limit));
        INetWorkBiz biz = new INetWorkBiz(this, listener);
        biz.setAsyn(async);
        biz.execute(url);
        isLoading = true;
    }

    /**
     * Appends a batch and tells the RecyclerView which rows were added. An empty batch clears
     * hastNextPage, and a non-empty one sets it again. The counts before and after updateDataSet
     * give the range: with 50 rows and 50 added, first is 50 and last is 100, so rows 50 to 99 are
     * announced.
     */
    private void parserData(List<ChapterItem> wrapper) {
        if (wrapper != null) {
            if (wrapper.size() == 0) {
                hastNextPage = false;
            } else {
                hastNextPage = true;
            }
            int first = mAdapter.getItemCount();
            mAdapter.updateDataSet(wrapper);
            final int last = mAdapter.getItemCount();
            // runOnUiThread runs the notification on the main thread whichever thread called
            // parserData.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // RecyclerView throws if the adapter is notified during a layout pass; in that
                    // case this batch is not announced here.
                    if (!my_recycler_view.isComputingLayout()) {
                        my_recycler_view.getRecycledViewPool().clear();
                        try {
                            // A single item on page 2 is announced as one insertion at `first`.
                            // Every other case announces the `last - first` rows just added.
                            if (last == 1 && page == 2) {
                                mAdapter.notifyItemRangeInserted(first, 1);
                            } else {
                                mAdapter.notifyItemRangeInserted(first, last - first);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the comic's first chapter from the local store when it is there. Otherwise it requests
     * the "first" chapter for film_id, and listenerFirstChapter opens it when the reply arrives.
     */
    public void onRequestFirstChapter(String film_id) {
        ChapterItem firstChapter = ChapterItemDataSource.getInstance(this).getFirstChapter(mComicItem.id);
        if (firstChapter != null) {
            openSimpleImageActivity(firstChapter);
        } else {
            String url = GlobalUtils.buildChapterStringRequest("first", "", film_id);
            INetWorkBiz biz = new INetWorkBiz(this, listenerFirstChapter);
            biz.setAsyn(true);
            biz.execute(url);
            isLoading = true;
        }
    }

    /**
     * On a non-empty reply, stores every returned chapter and opens the first one. An empty reply
     * opens nothing but still clears isLoading.
     */
    private INetWorkListener listenerFirstChapter = new INetWorkListener() {
        @Override
        public void onSucces(BaseEntity data) {
            try {
                ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
                if (wrapper != null && wrapper.data != null && wrapper.data.size() > 0) {
                    ChapterItemDataSource.getInstance(ComicItemActivity.this).insertAll(wrapper.data);
                    openSimpleImageActivity(wrapper.data.get(0));
                }
                isLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int msgNo) {
            ToastUtils.show(ComicItemActivity.this, msgNo);
            isLoading = false;
        }
    };
    /**
     * Refresh restarts paging: page goes back to 1, the adapter is emptied, the endless-scroll
     * state is reset, and the listener is removed and added again. updateData then runs with async
     * true because page is 1.
     */
    @Override
    public void onRefresh() {
        mSwipeRefresh.setRefreshing(false);
        // Pull-to-refresh is ignored while a page is loading, and within 5000 ms of the last request
        // made through updateData or the chapter lookup. The spinner is stopped first either way.
        if (!isLoading && System.currentTimeMillis() - lastRequest >= 5000) {
            page = 1;
            mAdapter.clearDataSet();
            scrollListener.resetState();
            my_recycler_view.removeOnScrollListener(scrollListener);
            my_recycler_view.addOnScrollListener(scrollListener);
            updateData(listener, page == 1, page);
        }
    }

    /**
     * Type "begin" starts from the first chapter, and any other type opens currentChapter
     * directly, whether or not progress is tracked.
     */
    public void openComfirmNotification(ChapterItem currentChapter, String type) {
        if (trackItem != null) {
            if (type.equalsIgnoreCase("begin")) {
                onRequestFirstChapter(mComicItem.id);
            } else {
                openSimpleImageActivity(currentChapter);
            }
        } else {
            if (type.equalsIgnoreCase("begin")) {
                onRequestFirstChapter(mComicItem.id);
            } else {
                openSimpleImageActivity(currentChapter);
            }
        }
    }

    /**
     * The extra int only selects this overload. With progress tracked, "begin" goes straight to
     * chapter 1 when the tracked chapter_no is "1" and otherwise asks for confirmation. "chapter"
     * opens directly when it is the tracked chapter and otherwise asks for confirmation. "any"
     * does nothing. Without progress, "begin" and "chapter" open directly. Unknown types do
     * nothing.
     */
    public void openComfirmNotification(ChapterItem currentChapter, String type, int fake) {
        if (trackItem != null) {
            switch (type) {
                case "begin":
                    if (trackItem.chapter_no.equalsIgnoreCase("1")) {
                        onRequestFirstChapter(mComicItem.id);
                    } else {
                        openInfoDialog(currentChapter, "from chapter 1", type);
                    }
                    break;
                case "any":
                    break;
                case "chapter":
                    if (currentChapter.id.equalsIgnoreCase(trackItem.chapter_id)) {
                        openSimpleImageActivity(currentChapter);
                    } else {
                        openInfoDialog(currentChapter, currentChapter.episode_name, type);
                    }
                    break;
            }
        } else {
            switch (type) {
                case "begin":
                    onRequestFirstChapter(mComicItem.id);
                    break;
                case "chapter":
                    openSimpleImageActivity(currentChapter);
                    break;
            }
        }
    }

    /**
     * Copies the comic's rotation onto the chapter before passing it to the reader, and launches
     * the reader with REQUEST_FOR_NEW_CHAPTER so that onActivityResult refreshes this screen.
     */
    private void openSimpleImageActivity(ChapterItem item) {
        item.rotation = mComicItem.rotation;
        Intent i = new Intent(this, SimpleImageActivity.class);
        i.putExtra(AppData.INPUT_TRACKINGITEM, item);
        startActivityForResult(i, REQUEST_FOR_NEW_CHAPTER);
    }

    /**
     * Asks for confirmation before leaving the tracked chapter, naming both chapters in bold
     * markup. It is shown only when trackItem exists. Only the (Object, int) callback acts,
     * repeating the begin-or-chapter choice; the other two callbacks are left empty.
     */
    private void openInfoDialog(final ChapterItem currentChapter, String chapter_no, final String type) {
        if (trackItem != null) {
            String infoText = "You currently read <b>" + trackItem.chapter_name +
                    "</b>, are you sure to read <b>" + chapter_no + "</b>?";
            InfoDialog dia = InfoDialog.newInstant(infoText);
            dia.setDialogListen(new DialogListener() {
                @Override
                public void onListen(String value, String key, int id) {

                }

                @Override
                public void onListen(String[] values, int[] ids) {

                }

                @Override
                public void onListen(Object obj, int id) {
                    if (type.equalsIgnoreCase("begin")) {
                        onRequestFirstChapter(mComicItem.id);
                    } else {
                        openSimpleImageActivity(currentChapter);
                    }
                }
            });
            dia.show(getSupportFragmentManager(), "InfoDialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_NEW_CHAPTER) {
            mComicItem = ComicItemDataSource.getInstance(this).get_by_id(mComicItem.id);
            initGerne(mComicItem);
            handlerReadingTrackingItem(mComicItem);
            handlerLastItem(trackItem, false);
        }
    }

    /**
     * A vertical list manager with auto-measure and predictive item animations turned off. If a
     * layout pass throws IndexOutOfBoundsException, it is logged under tag "x" and abandoned
     * instead of propagating. The one-argument constructor leaves auto-measure at its default.
     */
    static class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            setAutoMeasureEnabled(false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
                // Auto-measure is switched off again after every successful layout pass.
                setAutoMeasureEnabled(false);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.e("x", e.toString());
            }
        }
    }

    /**
     * Uses the stored author for the comic's author id when there is one, and otherwise fetches it
     * from the network.
     */
    private void handlerAuthor() {
        if (mComicItem != null) {
            mAuthorItem = AuthorDataSource.getInstance(this).get_by_id(mComicItem.author);
            if (mAuthorItem != null) {
                updateAuthorView(mAuthorItem);
            } else {
                requestForAuthor(mComicItem.author);
            }
        }
    }

    /**
     * Requests the "author" record by id. A parsed reply with data is stored and shown; a failure
     * shows a toast with the message number.
     */
    private void requestForAuthor(String author_id) {
        String url = GlobalUtils.buildStringRequest("author", author_id);
        INetWorkBiz biz = new INetWorkBiz(this, new INetWorkListener() {
            @Override
            public void onSucces(BaseEntity data) {
                if (data != null) {
                    AuthorItem.AuthorWraper mAuthorWraper = new Gson().fromJson(data.raw, AuthorItem.AuthorWraper.class);
                    if (mAuthorWraper != null && mAuthorWraper.data != null) {
                        AuthorDataSource.getInstance(ComicItemActivity.this).insert(mAuthorWraper.data);
                        updateAuthorView(mAuthorWraper.data);
                    }
                }
            }

            @Override
            public void onFail(int msgNo) {
                ToastUtils.show(ComicItemActivity.this, msgNo);
            }
        });
        biz.setAsyn(true);
        biz.execute(url);
        isLoading = true;
    }

    /**
     * The field keeps the first author assigned to it, while the label always shows the argument's
     * name. Any exception while setting the label, such as a null argument, shows "N/A" instead.
     */
    private void updateAuthorView(AuthorItem mAuthorItem) {
        if (this.mAuthorItem == null) {
            this.mAuthorItem = mAuthorItem;
        }
        try {
            tvItemLikes.setVisibility(View.VISIBLE);
            tvItemLikes.setText(mAuthorItem.name);
        } catch (Exception e) {
            tvItemLikes.setText("N/A");
        }
    }

    /**
     * The author text travels under the same AppData.INPUT_TRACKINGITEM key that is used for the
     * comic and chapter extras.
     */
    private void openAuthorActivity(String author) {
        Intent i = new Intent(this, AuthorActivity.class);
        i.putExtra(AppData.INPUT_TRACKINGITEM, author);
        startActivity(i);
    }

    /**
     * Only the (Object, int) callback acts: it treats obj as the chapter text the user entered and
     * passes it on to handlerAnyChaper.
     */
    private void openChapterDailog() {
        GoToDialog dia = GoToDialog.newInstant("Chapter");
        dia.setDialogListen(new DialogListener() {
            @Override
            public void onListen(String value, String key, int id) {

            }

            @Override
            public void onListen(String[] values, int[] ids) {

            }

            @Override
            public void onListen(Object obj, int id) {
                String chapter = (String) obj;
                handlerAnyChaper(chapter);
            }
        });
        dia.show(getSupportFragmentManager(), AppData.FRAGMENT_RECENT);
    }

    /**
     * Looks for a stored chapter whose film_id is the comic id and whose sort equals the entered
     * text, and opens it. Otherwise it stamps lastRequest and requests that "episode" from the
     * network, and listenerChapter handles the reply.
     */
    private void handlerAnyChaper(String chapter) {
        String[] key = {"film_id", "sort"};
        String[] values = {mComicItem.id, chapter};
        ChapterItem item = ChapterItemDataSource.getInstance(this).find_by(key, values);
        if (item != null) {
            openSimpleImageActivity(item);
        } else {
            lastRequest = System.currentTimeMillis();
            String url = GlobalUtils.buildChapterStringRequest("episode", chapter, mComicItem.id);
            INetWorkBiz biz = new INetWorkBiz(this, listenerChapter);
            biz.setAsyn(true);
            biz.execute(url);
            isLoading = true;
        }
    }


    /**
     * Stores every returned chapter and opens the first one. An empty reply shows a not-available
     * toast. Both paths clear isLoading.
     */
    private INetWorkListener listenerChapter = new INetWorkListener() {
        @Override
        public void onSucces(BaseEntity data) {
            try {
                ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
                if (wrapper != null && wrapper.data != null && wrapper.data.size() > 0) {
                    ChapterItemDataSource.getInstance(ComicItemActivity.this).insertAll(wrapper.data);
                    openSimpleImageActivity(wrapper.data.get(0));
                } else {
                    ToastUtils.show(ComicItemActivity.this, "Chappter is not avaiable");
                }
                isLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(int msgNo) {
            ToastUtils.show(ComicItemActivity.this, msgNo);
            isLoading = false;
        }
    };

    /**
     * Only btnContinue is routed here. It resumes when trackItem has a non-empty chapter_id and
     * otherwise starts from the first chapter, without checking the button's tag.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnContinue) {
            if (trackItem != null && trackItem.chapter_id != null && !trackItem.chapter_id.equalsIgnoreCase("")) {
                handlerLastItem(trackItem, true);
            } else {
                onRequestFirstChapter(mComicItem.id);
            }
        }
    }
}
