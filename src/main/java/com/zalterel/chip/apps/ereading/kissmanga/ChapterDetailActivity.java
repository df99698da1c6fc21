/*
 * Shows one chapter of a comic as a horizontally paged reader, with one ChapterDetailFragment per
 * episode image. onCreate reads the ChapterItem from the intent and loads or creates the comic's
 * stored ViewDirectionItem. It then marks the chapter as being read, restores the saved page and
 * applies the reading direction by mirroring the ViewPager and rotating every created fragment.
 * Each page selection updates the title, the tracking records and the top and bottom bars. Next
 * and previous chapter are looked up in the local store first and fetched over the network
 * otherwise; either way the activity restarts itself with the new chapter. A download button saves
 * the current page image after a storage permission check.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.AdsListener;
import com.zalterel.base.biz.DownloadFileBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.MyFileHelper;
import com.zalterel.base.utils.ToastUtils;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.ChapterDetailFragment;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.SettingsDialog;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ViewDirectionDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ReadingTrackingItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ViewDirectionItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterDetailActivity extends
        AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Process-wide counter shared by every instance: it starts at 1 and grows by one on each
     * onCreate. With a click count of 3, the delayed ad is scheduled on the 3rd, 6th, 9th opening
     * and so on.
     */
    public static int COUNT_ADS = 1;
    boolean isLRT = true;
    View rlTopBar, rlBotBar;
    /**
     * Index of the page last reported to behaviourWithActionBar.
     */
    public int currentFragmentPosition;
    /**
     * Set to true by showIniAds when the ad utility allows a sudden ad.
     */
    boolean initerAdsAtLoad;
    ChapterItem mChapterItem;
    /**
     * ComicItem row for the chapter's film_id, loaded in handerTracking; updateTracking rewrites
     * its last reading time and rotation on every page change, so it must be loaded before any
     * page is selected.
     */
    ComicItem trackingItem;
    ImageView imDownload, imViewDirection;
    TextView tvChapterName;
    /**
     * Static reading direction in degrees: 0 means left to right and 180 means right to left.
     * onCreate resets it and then takes the comic's stored value, and switchReadingDirection
     * changes it.
     */
    public static int rotation = 0;
    private static final String TAG = "MainActivity";

    /**
     * Id to identify the storage permission request.
     */
    private static final int REQUEST_STORAGE = 0;
    /**
     * Stored direction for this comic, keyed by film_id. switchReadingDirection and handlerGuild
     * both dereference it, so it is only set up when the intent carries a chapter.
     */
    ViewDirectionItem directionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppData.init(this);
        // Reset so the static value left by a previous instance does not apply to a comic that has
        // no stored direction.
        rotation = 0;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before updateChapterName below, because it assigns tvChapterName.
        initActionBar();
        if (getIntent().getExtras() != null)

        {
            mChapterItem = (ChapterItem) getIntent().getExtras().get(AppData.INPUT_TRACKINGITEM);
            if (mChapterItem != null) {
                // Reuse the direction saved for this comic. If there is none, insert a row with
                // rotation 0 so the later update in switchReadingDirection has a row to write.
                directionItem = ViewDirectionDataSource.getInstance(this).get_by_id(mChapterItem.film_id);
                if (directionItem != null) {
                    rotation = directionItem.rotation;
                } else {
                    directionItem = new ViewDirectionItem();
                    directionItem.id = mChapterItem.film_id;
                    directionItem.rotation = 0;
                    ViewDirectionDataSource.getInstance(this).insert(directionItem);
                }

                mChapterItem.toEpisodeItemList();
                // The title starts at page index 0 and is displayed as "name(1/N)".
                updateChapterName(mChapterItem, 0);
            }
        }
        imViewDirection = (ImageView) findViewById(R.id.imViewDirection);
        // Create the adapter that will return a fragment for each page of the chapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        findViewById(R.id.imSettings).setOnClickListener(this);
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter reads mChapterItem in both getCount and getItem, so the activity needs the
        // chapter extra in its intent.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Registered before the saved page is restored, so restoring to a different page goes
        // through behaviourWithActionBar and updates the title and tracking.
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // Must precede any page selection, because it loads trackingItem, which updateTracking
        // writes through.
        handerTracking();

        handlerCurrentPage();

        // One-element list holding the current direction as a TagItem. It is handed to
        // SettingsDialog as the preselected value, and its id ("LTR" or "RTL") is what
        // switchReadingDirection parses.
        selectGenre = new ArrayList<>();
        TagItem t1 = new TagItem();
        if (rotation == 0) {
            t1.name = "Left To Right";
            t1.id = "LTR";
        } else {
            t1.name = "Right To Left";
            t1.id = "RTL";
        }
        String direction = t1.id;
        selectGenre.add(t1);

        mViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                // The listener removes itself on the first adapter change it sees, so it fires at
                // most once.
                mViewPager.removeOnAdapterChangeListener(this);
            }
        });
        // Applies the stored direction: it writes the value back to the direction row and mirrors
        // the pager.
        switchReadingDirection(direction);

        // Scheduled only when sudden ads are enabled and the static COUNT_ADS is a multiple of
        // getClick_count(). A click count of 0 makes the modulo throw ArithmeticException. The
        // counter advances on every opening.
        if (LipConst.getCurrentPackage() != null &&
                LipConst.getCurrentPackage().getShowAdsSudden() > 0 &&
                (COUNT_ADS % LipConst.getCurrentPackage().getClick_count()) == 0) {
            // The delay is in seconds; postDelayed takes milliseconds.
            adsDelay.postDelayed(adsRunnAble, LipConst.getCurrentPackage().getDelaySecond() * 1000);
        }
        // Advances on every opening, whether or not an ad was scheduled.
        COUNT_ADS += 1;
        // Not forced, so the swipe guide appears only the first time this comic is opened during
        // the process.
        handlerGuild(mChapterItem, false);
    }


    /**
     * Created during construction on the main thread, so the ad runnable runs on the UI thread.
     */
    Handler adsDelay = new Handler();

    @Override
    protected void onDestroy() {
        // Drops a pending ad runnable so it cannot run after the activity is gone.
        adsDelay.removeCallbacks(adsRunnAble);
        super.onDestroy();
    }

    Runnable adsRunnAble = new Runnable() {

        @Override
        public void run() {
            showIniAds();
        }
    };

    /**
     * Only raises the initerAdsAtLoad flag; nothing is displayed here.
     */
    private void showIniAds() {
        if (LipConst.getCurrentAdsUils() != null) {
            if (LipConst.getCurrentAdsUils().permitshowAdsSuddenly()) {
                initerAdsAtLoad = true;
            }
        }
    }

    /**
     * Jumps to the page saved in current_page with a smooth scroll. A null or non-numeric value is
     * caught and logged, and the reader stays on page 0. For example, "5" selects index 5.
     */
    public void handlerCurrentPage() {
        if (mChapterItem != null) {
            int pos = 0;
            try {
                pos = Integer.valueOf(mChapterItem.current_page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mViewPager.setCurrentItem(pos,true );

        }
    }

    /**
     * Moves the pager one page at a time with arrowScroll and reports a selection before each
     * step; a pos of 0 or less does nothing. Going back from 5 to 2, the delta is 3 and the
     * reported pages are 4, 3 and 2. Going forward from 1 to 4, each of the 3 steps reports pos -
     * 1, which is 3.
     */
    private void scrollTo(int pos) {
        if (pos > 0) {
            int delta = mViewPager.getCurrentItem() - pos;
            int steps = Math.abs(delta);
            int scrollDirection = View.FOCUS_LEFT;
            if (delta > 0) {
                for (int i = 0; i < steps; i++) {
                    scrollDirection = View.FOCUS_LEFT;
                    pageChangeListener.onPageSelected(mViewPager.getCurrentItem() - 1);
                    mViewPager.arrowScroll(scrollDirection);
                }
            } else {
                for (int i = 0; i < steps; i++) {
                    scrollDirection = View.FOCUS_RIGHT;
                    pageChangeListener.onPageSelected(pos - 1);
                    mViewPager.arrowScroll(scrollDirection);
                }
            }
        }
    }

    /**
     * Only onPageSelected acts; it routes every selection through behaviourWithActionBar.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            behaviourWithActionBar(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imBack: {
                onBackPressed();
                break;
            }
            case R.id.imSettings: {
                openSettingMenu();
                break;
            }
            case R.id.imDownload: {
                checkPermissionAndDownload(imDownload);
                break;
            }
            case R.id.actionTab1: {
                handlerTabClick(0);
                break;
            }
            case R.id.actionTab2: {
                handlerTabClick(1);
                break;
            }
            case R.id.actionTab3: {
                handlerTabClick(2);
                break;
            }
            case R.id.imNexChapter: {
                // nextChap and prevChap become true once the server returns no chapter in that
                // direction; after that the button is hidden and further clicks are ignored.
                if (!nextChap)
                    requestForChapterItem(mChapterItem.id, mChapterItem.film_id, "next", mChapterItem.sort);
                break;
            }
            case R.id.imPreChapter: {
                if (!prevChap)
                    requestForChapterItem(mChapterItem.id, mChapterItem.film_id, "prev", mChapterItem.sort);
                break;
            }
        }

    }

    List<TagItem> selectGenre;
    /**
     * Direction of the pending network request, so listenerChapter knows which button to hide when
     * nothing comes back.
     */
    String currentDirection;

    /**
     * The dialog returns the chosen directions through onListen(Object, int). The first item's id
     * sets the direction, and the swipe guide is forced to replay. A null or empty list leaves
     * everything unchanged.
     */
    private void openSettingMenu() {
        SettingsDialog dia = new SettingsDialog();
        dia.setSelectList(selectGenre);
        dia.setDialogListen(new DialogListener() {
            @Override
            public void onListen(String value, String key, int id) {

            }

            @Override
            public void onListen(String[] values, int[] ids) {

            }

            @Override
            public void onListen(Object obj, int id) {
                // Unchecked cast: the dialog must deliver a List of TagItem.
                List<TagItem> list = (List<TagItem>) obj;
                if (list != null && list.size() > 0) {
                    selectGenre = list;
                    switchReadingDirection(list.get(0).id);
                    handlerGuild(mChapterItem, true);
                }
            }
        });
        dia.show(getSupportFragmentManager(), "Settings");
    }

    /**
     * Same stepping as scrollTo, except that any target other than the current page, including 0,
     * is handled. From 2 to 0 the delta is 2, so there are two left scrolls reporting 1 and then
     * 0.
     */
    private void handlerTabClick(int pos) {
        if (mViewPager.getCurrentItem() != pos) {
            int delta = mViewPager.getCurrentItem() - pos;
            int steps = Math.abs(delta);
            int scrollDirection = View.FOCUS_LEFT;
            if (delta > 0) {
                for (int i = 0; i < steps; i++) {
                    scrollDirection = View.FOCUS_LEFT;
                    pageChangeListener.onPageSelected( mViewPager.getCurrentItem() - 1);
                    mViewPager.arrowScroll(scrollDirection);
                }
            } else {
                for (int i = 0; i < steps; i++) {
                    scrollDirection = View.FOCUS_RIGHT;
                    pageChangeListener.onPageSelected(pos - 1);
                    mViewPager.arrowScroll(scrollDirection);
                }
            }

        }
    }

    /**
     * Keeps every fragment it creates in map, keyed by position, so selfRotationChild can reach
     * them all.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        HashMap<Integer, ChapterDetailFragment> map = new HashMap<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            ChapterDetailFragment frag = ChapterDetailFragment.newInstance(mChapterItem.toEpisodeItemList().get(position), position);
            // A second fragment created for the same position replaces the earlier entry.
            map.put(position, frag);
            return frag;
        }

        @Override
        public int getCount() {
            // One page per episode image.
            return mChapterItem.toEpisodeItemList().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Passes the new rotation to every fragment this adapter has created so far.
         */
        public void selfRotationChild(float rotation) {
            for (ChapterDetailFragment frag : map.values()) {
                frag.doRotarion(rotation);
            }
        }
    }


    /**
     * Looks up the bars and the title view and routes the bar buttons to onClick. It must run
     * before anything that touches tvChapterName or imDownload.
     */
    private void initActionBar() {
        rlTopBar = findViewById(R.id.rlTopBar);
        rlBotBar = findViewById(R.id.rlBotBar);
        imDownload = (ImageView) findViewById(R.id.imDownload);
        tvChapterName = (TextView) findViewById(R.id.tvChapterName);

        findViewById(R.id.imBack).setOnClickListener(this);
        findViewById(R.id.imSettings).setOnClickListener(this);
        findViewById(R.id.imPreChapter).setOnClickListener(this);
        findViewById(R.id.imNexChapter).setOnClickListener(this);
        imDownload.setOnClickListener(this);
    }

    /**
     * Builds a 1-based page label. Index 1 of a 20-page chapter named "Ch 3" gives "Ch 3(2/20)".
     */
    public void updateChapterName(ChapterItem item, int pageIndex) {
        tvChapterName.setText(item.episode_name + "("+(pageIndex+1) + "/" +item.toEpisodeItemList().size() +")");
    }

    /**
     * Each selection saves the page and refreshes the title. The first and last pages force both
     * bars visible; any other page fades them out. With 20 pages, indexes 0 and 19 show the bars
     * and index 5 hides them. A one-page chapter shows them, because index 0 is also the last
     * page.
     */
    private void behaviourWithActionBar(int index) {
        currentFragmentPosition = index;
        updateTracking(mChapterItem, index);
        updateChapterName(mChapterItem, index);
        if (index == mSectionsPagerAdapter.getCount() - 1) {
            fadeInOrFadeOut(true);
            resetActionBar();
        } else if (index == 0) {
            fadeInOrFadeOut(true);
            resetActionBar();
        } else {
            fadeInOrFadeOut(false);
        }
    }

    private void resetActionBar() {
    }

    public void onExitClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller the reader was closed without a result.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Whether the bars are currently shown. The no-argument fadeInOrFadeOut toggles it, and the
     * boolean overload sets it.
     */
    boolean fade = true;

    public void fadeInOrFadeOut() {
        fade = !fade;
        viewToAnimation(rlBotBar, fade);
        viewToAnimation(rlTopBar, fade);
    }

    public void fadeInOrFadeOut(boolean force) {
        fade = force;
        viewToAnimation(rlBotBar, force);
        viewToAnimation(rlTopBar, force);
    }

    /**
     * Animates alpha only, over 900 ms. The view's visibility is unchanged, so a bar faded to
     * alpha 0 can still be clicked.
     */
    private void viewToAnimation(View v, boolean show) {
        int fadeInValue;
        if (show) {
            fadeInValue = 1;
        } else {
            fadeInValue = 0;
        }
        v.animate().alpha(fadeInValue).setDuration(900)
                .setInterpolator(new DecelerateInterpolator()).start();
    }


    /**
     * Marks the comic and the chapter as being read and writes a tracking row for page 0. A
     * ComicItem must exist for film_id. The reading flag set here is saved by the update inside
     * updateTracking on the next line.
     */
    private void handerTracking() {
        if (mChapterItem != null) {

            trackingItem = ComicItemDataSource.getInstance(this).get_by_id(mChapterItem.film_id);
            trackingItem.reading = 1;
            updateTracking(mChapterItem, 0);

            mChapterItem.read = "reading";
            ChapterItemDataSource.getInstance(this).update(mChapterItem);
            // The previous-chapter button is hidden when episode_no is "1".
            if (mChapterItem.episode_no.equalsIgnoreCase("1")) {
                findViewById(R.id.imPreChapter).setVisibility(View.GONE);
            }
        }
    }


    /**
     * The tracking row's id is the film_id, so each comic keeps a single row, which every page
     * change overwrites. The comic row also gets the current time in milliseconds as a string and
     * the current static rotation.
     */
    public void updateTracking(ChapterItem mChapterItem, int page) {
        ReadingTrackingItem item = new ReadingTrackingItem();
        item.chapter_id = mChapterItem.id;
        item.chapter_name = mChapterItem.episode_name;
        item.chapter_no = mChapterItem.episode_no;
        item.page = page;
        item.film_id = mChapterItem.film_id;
        item.id = mChapterItem.film_id;
        trackingItem.last_time_reading = String.valueOf(System.currentTimeMillis());
        trackingItem.rotation = rotation;
        ComicItemDataSource.getInstance(this).update(trackingItem);
        ReadingTrackingDataSource.getInstance(this).update(item);
    }

    boolean nextChap, prevChap;


    /**
     * Looks for the neighbouring chapter in the local store first. For sort 7 and "next", the
     * store is queried with ">" and "8.0", and a result is accepted only if its sort differs from
     * 7 by at most 1, so sort 8 is used and sort 9 is not. Otherwise an asynchronous network
     * request is sent, and listenerChapter handles the reply.
     */
    public void requestForChapterItem(String chap_id, String film_id, String direction, float sort) {
        try {
            String comparator = "";
            if (direction == "prev") {
                comparator = "<";
            } else {
                comparator = ">";
            }

            // sort value of the neighbouring chapter

            float f;
            if (comparator == "<") {
                f = sort - 1;
            } else {
                f = sort + 1;
            }
            ChapterItem item = ChapterItemDataSource.getInstance(this).rawQuery(chap_id, film_id, comparator, String.valueOf(f));
            if (item != null && Math.abs(item.sort - sort) <= 1) {
                updateChapterItem(item);
            } else {
                currentDirection = direction;
                String url = GlobalUtils.buildChapterStringRequest("chapter", chap_id, film_id, direction);
                INetWorkBiz biz = new INetWorkBiz(this, listenerChapter);
                biz.setAsyn(true);
                biz.execute(url);
                // True while a chapter request is pending; both callbacks clear it.
                isLoading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    boolean isLoading;
    /**
     * On success, parses the JSON reply. A non-empty list is cached and its first chapter is
     * opened. An empty list or a parse error marks that direction as exhausted and hides its
     * button. onFail only clears isLoading, so the button stays and the request can be retried.
     */
    private INetWorkListener listenerChapter = new INetWorkListener() {

        @Override
        public void onSucces(BaseEntity data) {
            isLoading = false;
            ChapterItem.ListChapterWraper wrapper = null;
            try {
                wrapper = new Gson().fromJson(data.raw, ChapterItem.ListChapterWraper.class);
                if (wrapper != null && wrapper.data != null &&
                        wrapper.data.size() > 0) {
                    // Caches every chapter returned, so later neighbour lookups can be answered
                    // locally.
                    ChapterItemDataSource.getInstance(ChapterDetailActivity.this).insertAll(wrapper.data);
                    updateChapterItem(wrapper.data.get(0));
                } else {
                    if (currentDirection.equalsIgnoreCase("next")) {
                        nextChap = true;
                        findViewById(R.id.imNexChapter).setVisibility(View.GONE);
                    } else if (currentDirection.equalsIgnoreCase("prev")) {
                        prevChap = true;
                        findViewById(R.id.imPreChapter).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (currentDirection.equalsIgnoreCase("next")) {
                    nextChap = true;
                    findViewById(R.id.imNexChapter).setVisibility(View.GONE);
                } else if (currentDirection.equalsIgnoreCase("prev")) {
                    prevChap = true;
                    findViewById(R.id.imPreChapter).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFail(int msgNo) {
            isLoading = false;
        }
    };

    /**
     * Each chapter change starts a new instance with the chapter in its intent and finishes this
     * one. A null item is ignored.
     */
    private void updateChapterItem(ChapterItem item) {
        if (item != null) {
            Intent i = new Intent(this, ChapterDetailActivity.class);
            i.putExtra(AppData.INPUT_TRACKINGITEM, item);
            startActivity(i);
            finish();
        }
    }

    /**
     * "RTL" gives 180 and "LTR" gives 0, case-insensitively; any other value keeps the current
     * rotation. The result is saved to the comic's direction row, applied to the pager and passed
     * to every fragment created so far.
     */
    public void switchReadingDirection(String readingDirection) {

        LogUtils.e("switchReadingDirection", readingDirection);

        if (readingDirection.equalsIgnoreCase("RTL")) {
            rotation = 180;
        } else if (readingDirection.equalsIgnoreCase("LTR")) {
            rotation = 0;
        }
        directionItem.rotation = rotation;
        ViewDirectionDataSource.getInstance(this).update(directionItem);

        // A Y rotation of 180 degrees mirrors the pager horizontally, so swipes page in the
        // opposite direction.
        mViewPager.setRotationY(rotation);
        LogUtils.e("rotation 0", "" + rotation + " currentItem " + mViewPager.getCurrentItem());
        mSectionsPagerAdapter.selfRotationChild(rotation);
    }
    /**
     * Static, keyed by film_id, and kept for the life of the process, so the guide is shown once
     * per comic per process unless it is forced.
     */
    static HashMap<String, Boolean> guildMapper = new HashMap<>();

    /**
     * force re-shows the guide after a direction change. The arrow matches directionItem.rotation
     * and fades from alpha 1 to 0 over five seconds while staying VISIBLE.
     */
    private void handlerGuild(ChapterItem mChapterItem, boolean force) {
        imViewDirection.setVisibility(View.VISIBLE);
        // Already shown for this comic and not forced, so the arrow is hidden.
        if (guildMapper.containsKey(mChapterItem.film_id) && !force) {
            // guide already shown for this comic
            imViewDirection.setVisibility(View.GONE);
        } else {
            int imResource;
            // Rotation 0 (left to right) shows the swipe-left image; any other rotation shows
            // swipe-right.
            if (directionItem.rotation == 0) {
                imResource = R.drawable.one_finger_swipe_left;
            } else {
                imResource = R.drawable.one_finger_swipe_right;
            }
            imViewDirection.setImageResource(imResource);

            // Reset to fully opaque first, so a forced replay starts visible even if an earlier
            // fade had finished.
            imViewDirection.setAlpha(1f);
            imViewDirection.animate().alpha(0).setDuration(5000)
                    .setInterpolator(new DecelerateInterpolator()).start();
            guildMapper.put(mChapterItem.film_id, true);
        }
    }


    /**
     * True from the start of a download until either download callback runs.
     */
    boolean inProgess;


    /**
     * Saves the current page image, asking for the storage permission first if needed.
     */
    private void checkPermissionAndDownload(ImageView v) {
        // Check if the storage permission is already available.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has not been granted.
            requestStoragePermission();

        } else {

            // Storage permission is already available, save the image.
            downloadImage(v);
        }
    }


    /**
     * Saves the current page's image to the Pictures folder. The button shows the loading ring
     * while saving, and both callbacks restore get_app_white.
     */
    private void downloadImage(ImageView v) {
        // Shows the loading_ring drawable in the button, through an android.resource URI loaded
        // with Glide, while the save runs.
        String url = "android.resource://" + getPackageName() + "/" + R.drawable.loading_ring;
        Glide.with(this).load(Uri.parse(url)).into(v);

        // Images are saved under the shared Pictures directory.
        String saveFolder = MyFileHelper.getFolderPath(Environment.DIRECTORY_PICTURES);
        DownloadFileBiz biz = new DownloadFileBiz(this, new AdsListener() {
            @Override
            public void onSucces(String data) {

            }

            @Override
            public void onSucces(Object data) {
                // The result is kept for the Snackbar's "View" action, which opens the saved file.
                final MyFileHelper.SaveResult ret= (MyFileHelper.SaveResult) data;
                try {
                    // Replaces the spinner with the normal download icon; any failure here is only
                    // logged.
                    imDownload.setImageResource(R.drawable.get_app_white);
                } catch (Exception e) {
                    LogUtils.e("x", e.toString());
                }
                Glide.tearDown();
                Snackbar.make(imDownload, "Download Completed",
                        Snackbar.LENGTH_LONG)
                        .setAction("View", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalUtils.openImage(ChapterDetailActivity.this,ret.data );
                            }
                        }).show();
                inProgess = false;
            }

            @Override
            public void onFail(int msgNo) {
                try {
                    imDownload.setImageResource(R.drawable.get_app_white);
                } catch (Exception e) {
                    LogUtils.e("x", e.toString());
                }
                Glide.tearDown();
                ToastUtils.show(ChapterDetailActivity.this,msgNo);
                inProgess = false;
            }
        });
        // Downloads the image of the page the pager is showing. inProgess is set only when a
        // download actually starts.
        EpisodesItem current = mChapterItem.toEpisodeItemList().get(mViewPager.getCurrentItem());
        if (current != null) {
            biz.execute(current.stream_url, saveFolder);
            inProgess = true;
        }
    }


    /**
     * Requests the storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestStoragePermission() {
        // Shows a rationale first only when Android says the user denied before. Both paths use
        // REQUEST_STORAGE as the request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Snackbar.make(imDownload, "WRITE_EXTERNAL_STORAGE is required to save image.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ChapterDetailActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_STORAGE);
                        }
                    })
                    .show();
        } else {
            Snackbar.make(imDownload,
                    "Permission is not available. Requesting WRITE_EXTERNAL_STORAGE permission.",
                    Snackbar.LENGTH_SHORT).show();
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }

    }

}
