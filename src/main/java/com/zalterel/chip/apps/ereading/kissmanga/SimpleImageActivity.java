/*
 * Displays one chapter's page images full screen inside an ImageRecyleViewFragment, and runs the
 * reader controls around it: top and bottom bars, a seek bar, chapter and page labels, previous
 * and next chapter buttons, saving the current image, and reporting. onCreate takes a ChapterItem
 * from the intent extras, restores its saved page and view rotation from local data sources, and
 * attaches the fragment. The fragment reports page changes back through seflUpdate or
 * behaviourWithActionBar, which save reading progress and sync the labels and seek bar. Moving to
 * another chapter starts a new instance of this activity for that chapter and finishes the current
 * one.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.biz.AdsListener;
import com.zalterel.base.biz.DownloadFileBiz;
import com.zalterel.base.biz.INetWorkBiz;
import com.zalterel.base.biz.INetWorkListener;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.MyFileHelper;
import com.zalterel.base.utils.ToastUtils;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.ImageRecyleViewFragment;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.ReportDialog;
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

import java.util.List;

public class SimpleImageActivity extends FragmentActivity implements
        OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Request code used by both requestPermissions calls in requestStoragePermission.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 0;
    /**
     * Set to 0 for LTR or 180 for RTL by switchReadingDirection, and loaded from the comic's
     * ViewDirectionItem in onCreate. Because it is static, the value outlives a single activity
     * instance and is copied into the comic record on every updateTracking.
     */
    public static int rotation;
    /**
     * Starts at 1 and is incremented each time onCreate schedules the delayed ads runnable.
     */
    public static int COUNT_ADS = 1;
    View rlTopBar, rlBotBar;
    TextView tvChapterName, tvTracking;
    ImageView imViewDirection, imDownload;
    ChapterItem mChapterItem;
    /**
     * True only around the programmatic setProgress in handlerSeekBar.
     */
    boolean updateSeekBar;
    /**
     * fade is true while the bars are shown. prevChap and nextChap become true once a request
     * finds no chapter in that direction, which hides that button and blocks further clicks.
     * inProgess is true while an image save runs, and isLoading is true while a chapter request is
     * pending.
     */
    boolean fade, prevChap, nextChap, inProgess, isLoading;
    ComicItem trackingItem;
    SeekBar mSeekBar;
    List<TagItem> selectGenre;
    ViewDirectionItem directionItem;
    ImageRecyleViewFragment fr;
    String currentDirection;
    /**
     * Zero-based page index most recently reported by the fragment or set at startup.
     */
    public int currentFragmentPosition;
    /**
     * Set to true by showIniAds when the ads helper permits showing ads.
     */
    boolean initerAdsAtLoad;
    boolean isLRT = true;
    /**
     * Created on the UI thread, so adsRunnAble runs there after the configured delay.
     */
    Handler adsDelay = new Handler();

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps showIniAds from running after the activity is
        // destroyed.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_simple_image);
        // Bars start as visible, so fadeInOrFadeOut(true) on the first page finds no change and
        // does nothing.
        fade = true;
        // Views and the seek bar must be bound here, because later steps in onCreate set their
        // text and the seek bar maximum.
        initActionBar();
        initSeekBar();
        // Without extras, or without a chapter in them, no fragment is attached and none of the
        // chapter state is loaded.
        if (getIntent().getExtras() != null) {
            mChapterItem = (ChapterItem) getIntent().getExtras().get(
                    AppData.INPUT_TRACKINGITEM);
            // restore the last read page of this chapter
            if (mChapterItem != null) {
                ReadingTrackingItem track = ReadingTrackingDataSource
                        .getInstance(this).get_by_id(mChapterItem.film_id);
                // The saved page is applied only when the comic's tracking row points at this same
                // chapter id, compared case-insensitively. Otherwise current_page keeps the value
                // it arrived with.
                if (track != null
                        && track.chapter_id.equalsIgnoreCase(mChapterItem.id)) {
                    mChapterItem.current_page = track.page;
                }
                try {

                    // A failed comic lookup is logged, and setup continues.
                    trackingItem = ComicItemDataSource.getInstance(this)
                            .get_by_id(mChapterItem.film_id);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("x", e.toString());
                }
                // The first time a comic is opened, a row with rotation 0 is stored, so
                // switchReadingDirection later always has a row to update.
                directionItem = ViewDirectionDataSource.getInstance(this)
                        .get_by_id(mChapterItem.film_id);
                if (directionItem != null) {
                    rotation = directionItem.rotation;
                } else {
                    directionItem = new ViewDirectionItem();
                    directionItem.id = mChapterItem.film_id;
                    directionItem.rotation = 0;
                    ViewDirectionDataSource.getInstance(this).insert(
                            directionItem);
                }
                mChapterItem.toEpisodeItemList();
                // After the activity is recreated, the fragment manager may already hold the
                // fragment under this tag, so it is reused instead of building a new one.
                fr = (ImageRecyleViewFragment) getSupportFragmentManager()
                        .findFragmentByTag("ImageListViewFragment");

                if (fr == null) {
                    fr = ImageRecyleViewFragment.newInstance(mChapterItem);
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, fr, "ImageListViewFragment")
                        .commit();
                // Syncs the labels and seek bar to index 0 and writes a tracking row for page 0.
                behaviourWithActionBar(0);
                handlerGuild(false);
                // The maximum is the page count, so progress page+1 runs from 1 to size. For
                // example, with 20 pages the maximum is 20 and the last page, index 19, shows
                // progress 20.
                mSeekBar.setMax(mChapterItem.toEpisodeItemList().size());
                // The ads timer is scheduled only when LipConst reports a current package.
                if (LipConst.getCurrentPackage() != null) {
                    // The delay is in seconds; postDelayed takes milliseconds.
                    adsDelay.postDelayed(adsRunnAble, LipConst
                            .getCurrentPackage().getDelaySecond() * 1000);
                    COUNT_ADS++;
                }
                // Hides the report button when AppData.reportMap already holds this chapter.
                handlerReportView();

            }
        }
    }

    /**
     * Runs from adsRunnAble after the delay. It only raises initerAdsAtLoad, and both checks on
     * the current ads helper must pass.
     */
    private void showIniAds() {
        if (LipConst.getCurrentAdsUils() != null
                && LipConst.getCurrentAdsUils().permitshowAds()) {
            initerAdsAtLoad = true;
        }
    }
    /**
     * Binds the bar views and sends all their clicks to onClick.
     */
    private void initActionBar() {

        rlTopBar = findViewById(R.id.rlTopBar);
        rlBotBar = findViewById(R.id.rlBotBar);

        imDownload = (ImageView) findViewById(R.id.imDownload);
        tvChapterName = (TextView) findViewById(R.id.tvChapterName);
        imViewDirection = (ImageView) findViewById(R.id.imViewDirection);
        tvTracking = (TextView) findViewById(R.id.tvTracking);

        findViewById(R.id.imBack).setOnClickListener(this);
        findViewById(R.id.imSettings).setOnClickListener(this);
        findViewById(R.id.imPreChapter).setOnClickListener(this);
        findViewById(R.id.imNexChapter).setOnClickListener(this);
        findViewById(R.id.rlTracking).setOnClickListener(this);

        imDownload.setOnClickListener(this);

    }

    /**
     * The report button stays hidden for a chapter once its id is in AppData.reportMap, so it can
     * be reported once while the map keeps it.
     */
    private void handlerReportView() {
        if (AppData.reportMap.containsKey(mChapterItem.id)) {
            findViewById(R.id.imSettings).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imSettings).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imBack:
                onBackPressed();
                break;

            case R.id.imPreChapter:
                // After a request has found no previous chapter, prevChap stays true and this
                // click does nothing.
                if (!prevChap) {
                    requestForChapterItem(mChapterItem.id,
                            mChapterItem.film_id, "prev", mChapterItem.sort);
                }
                break;
            case R.id.imNexChapter:
                if (!nextChap) {
                    requestForChapterItem(mChapterItem.id,
                            mChapterItem.film_id, "next", mChapterItem.sort);
                }
                break;

            case R.id.rlTracking:
                fadeInOrFadeOut();
                break;
            case R.id.imDownload:
                checkPermissionAndDownload(imDownload);
                break;
            case R.id.imSettings:
                openSettingMenu();

                break;

            default:
                break;
        }
    }

    /**
     * Same request as the next button, but without the nextChap check.
     */
    public void requestForNextChapter() {
        requestForChapterItem(mChapterItem.id, mChapterItem.film_id, "next",
                mChapterItem.sort);
    }

    /**
     * Looks up the neighbouring chapter by sort order, first in the local chapter table and then
     * over the network. Any chapter found goes to updateChapterItem, which replaces this activity.
     */
    public void requestForChapterItem(String chap_id, String film_id,
            String direction, float sort) {
        String comparator;

        // "prev" selects chapters with a lower sort ("<"); any other direction selects a higher
        // one (">").
        if (direction == "prev") {
            comparator = "<";
        } else {
            comparator = ">";
        }
        ChapterItem item;
        try {
            LogUtils.e("sort", "" + sort);
            // The comparator and sort are passed as strings. For example, at sort 12 a local next
            // chapter at sort 13 differs by 1 and opens directly, while one at 15 falls through to
            // the network request.
            item = ChapterItemDataSource.getInstance(this).rawQuery(chap_id,
                    film_id, comparator, String.valueOf(sort));

            // use the local chapter only if it directly follows the current one
            if (item != null && Math.abs(item.sort - sort) <= 1) {
                LogUtils.e("sort", "" + item.sort);
                updateChapterItem(item);
            } else {
                // Remembered so listenerChapter knows which button to hide if the server returns
                // nothing.
                currentDirection = direction;
                String url = GlobalUtils.buildChapterStringRequest("chapter",
                        chap_id, film_id, direction);
                INetWorkBiz biz = new INetWorkBiz(this, listenerChapter);
                // Runs asynchronously, and the reply arrives in listenerChapter.
                biz.setAsyn(true);
                biz.execute(url);
                // Cleared by either callback of listenerChapter.
                isLoading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Parses the chapter reply from data.raw with Gson into a ListChapterWraper.
     */
    private INetWorkListener listenerChapter = new INetWorkListener() {
        @Override
        public void onSucces(BaseEntity data) {
            isLoading = false;
            try {
                ChapterItem.ListChapterWraper wrapper = new Gson().fromJson(
                        data.raw, ChapterItem.ListChapterWraper.class);
                if (wrapper != null && wrapper.data != null
                        && wrapper.data.size() > 0) {
                    // Fetched chapters are cached in the local table so later lookups can resolve
                    // from it. The first entry is the one opened.
                    ChapterItemDataSource.getInstance(SimpleImageActivity.this)
                            .insertAll(wrapper.data);
                    updateChapterItem(wrapper.data.get(0));
                } else {
                    // An empty reply means there is no chapter in that direction: its button is
                    // hidden and its flag blocks further requests.
                    if (currentDirection.equalsIgnoreCase("next")) {
                        nextChap = true;
                        findViewById(R.id.imNexChapter)
                                .setVisibility(View.GONE);
                    } else if (currentDirection.equalsIgnoreCase("prev")) {
                        prevChap = true;
                        findViewById(R.id.imPreChapter)
                                .setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // A parse failure is handled exactly like an empty reply.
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
            // Only a message is shown; prevChap and nextChap stay unchanged, so the button can be
            // tried again.
            ToastUtils.show(SimpleImageActivity.this, msgNo);
            isLoading = false;
        }
    };

    /**
     * Opens the chapter in a fresh instance of this activity and finishes this one, so Back does
     * not return to the old chapter. A null item is ignored.
     */
    private void updateChapterItem(ChapterItem item) {
        if (item != null) {
            Intent intent = new Intent(this, SimpleImageActivity.class);
            intent.putExtra(AppData.INPUT_TRACKINGITEM, item);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it only asks for the
     * permission.
     */
    private void checkPermissionAndDownload(ImageView v) {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            downloadImage(v);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Swaps the button image for the loading ring, then saves the current page's stream_url into
     * the Pictures folder using DownloadFileBiz. On success, a Snackbar offers a View action.
     */
    private void downloadImage(final ImageView v) {

        // While the save runs, the button shows the loading ring. Both callbacks put back
        // get_app_white.
        String urlDownload = "android.resource://" + getPackageName() + "/" + R.drawable.loading_ring;
        Glide.with(this).load(Uri.parse(urlDownload)).into(v);
        String saveFolder = MyFileHelper
                .getFolderPath(Environment.DIRECTORY_PICTURES);
        DownloadFileBiz biz = new DownloadFileBiz(this, new AdsListener() {
            @Override
            public void onSucces(String data) {

            }

            @Override
            public void onSucces(Object data) {
                // The result is cast to SaveResult, and its data field is what the View action
                // opens.
                final MyFileHelper.SaveResult ret = (MyFileHelper.SaveResult) data;
                try {
                    Glide.tearDown();
                    imDownload.setImageResource(R.drawable.get_app_white);
                } catch (Exception e) {
                    LogUtils.e("x", e.toString());
                }
                Snackbar sb = Snackbar.make(imDownload,
                        "Download Completed",
                        Snackbar.LENGTH_LONG);
                sb.setActionTextColor(getResources().getColor(R.color.colorDivider));
                sb.setAction("View", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalUtils.openImage(SimpleImageActivity.this, ret.data);

                    }
                });
                sb.show();


                inProgess = false;

            }

            @Override
            public void onFail(int msgNo) {
                try {
                    Glide.tearDown();
                    imDownload.setImageResource(R.drawable.get_app_white);
                } catch (Exception e) {
                    LogUtils.e("x",e.toString());
                    ToastUtils.show(SimpleImageActivity.this,e.toString());

                }

                ToastUtils.show(SimpleImageActivity.this,msgNo);
                inProgess = false;
            }
        });
        // The fragment's current position indexes the chapter's episode list.
        EpisodesItem current = mChapterItem.toEpisodeItemList().get(fr.getCurrentItemPostion());

        // When the entry is null, no save starts and inProgess stays false.
        if (current != null) {
            biz.execute(current.stream_url, saveFolder);
            inProgess = true;
        }
    }

    /**
     * If Android says a rationale should be shown, the request waits until the user taps OK on an
     * indefinite Snackbar. Otherwise a short notice is shown and the request is made at once.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was
            // not granted
            // and the user would benefit from additional context for the use of
            // the permission.
            // For example if the user has previously denied the permission.
            Snackbar.make(imDownload, "WRITE_EXTERNAL_STORAGE is required to save image.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both branches use PERMISSION_REQUEST_STORAGE as the request code.
                            ActivityCompat.requestPermissions(SimpleImageActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_STORAGE);
                        }
                    }).show();

        } else {
            Snackbar.make(imDownload,
                    "Permission is not available. Requesting WRITE_EXTERNAL_STORAGE permission.",
                    Snackbar.LENGTH_SHORT).show();
            // request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
        }
    }

    /**
     * Records the position, updates the labels, and saves progress. The seek bar is moved only
     * when not scrolling, so it does not fight a drag. The bars are forced visible on the first
     * and last page, for example index 0 or 19 of 20.
     */
    public void seflUpdate(final ChapterItem mChapterItem, int page,
            boolean scrolling) {
        currentFragmentPosition = page;
        updateChapterName(mChapterItem, page);
        updateTracking(mChapterItem, page);
        if (!scrolling) {
            handlerSeekBar(page);
        }
        if (page == 0 || page == mChapterItem.toEpisodeItemList().size() - 1) {
            fadeInOrFadeOut(true);
        }

    }

    /**
     * Same flow as the other overload, but the labels are built here from the field mChapterItem.
     */
    public void seflUpdate(EpisodesItem eps, int page, boolean scrolling) {
        currentFragmentPosition = page;
        updateChapterName("Chapter: " + mChapterItem.episode_no);
        updateTrackingName("(" + (page + 1) + "/"
                + mChapterItem.toEpisodeItemList().size() + ")");
        updateTracking(mChapterItem, page);
        if (!scrolling) {
            handlerSeekBar(page);
        }
        if (page == 0 || page == mChapterItem.toEpisodeItemList().size() - 1) {
            fadeInOrFadeOut(true);
        }

    }

    /**
     * Each call writes two records. The comic row gets the current time in milliseconds and the
     * static rotation. The tracking row takes film_id as its id, so each comic keeps one row with
     * its latest chapter and page.
     */
    public void updateTracking(ChapterItem mChapterItem, int page) {
        ReadingTrackingItem item = new ReadingTrackingItem();
        item.chapter_id = mChapterItem.id;
        item.chapter_name = mChapterItem.episode_name;
        item.chapter_no = mChapterItem.episode_no;
        item.page = page;
        item.film_id = mChapterItem.film_id;
        item.id = mChapterItem.film_id;
        trackingItem.last_time_reading = String.valueOf(System
                .currentTimeMillis());
        trackingItem.rotation = rotation;
        ComicItemDataSource.getInstance(this).update(trackingItem);
        ReadingTrackingDataSource.getInstance(this).update(item);

        LogUtils.e("xx 2 page: ", item.page + " " + item.chapter_name);
    }

    /**
     * Flips the bar state and animates both bars to match.
     */
    public void fadeInOrFadeOut() {
        fade = !fade;
        viewToAnimation(rlBotBar, fade);
        viewToAnimation(rlTopBar, fade);
    }

    /**
     * Sets the bars to the requested state and animates only when it differs from the current one.
     */
    public void fadeInOrFadeOut(boolean force) {
        if (fade != force) {
            fade = force;
            viewToAnimation(rlBotBar, fade);
            viewToAnimation(rlTopBar, fade);
        }

    }

    /**
     * Shown bars fade to 0.7 alpha. Hiding sets GONE before the animation starts, so hidden bars
     * vanish at once.
     */
    private void viewToAnimation(View v, boolean show) {
        float fadeInValue = show ? 0.7f : 0;
        if (fadeInValue > 0) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        v.animate().alpha(fadeInValue).setDuration(600)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    /**
     * Startup counterpart of seflUpdate: saves progress for index, then updates the labels and
     * seek bar.
     */
    public void behaviourWithActionBar(final int index) {
        currentFragmentPosition = index;

        updateTracking(mChapterItem, index);
        updateChapterName(mChapterItem, index);
        handlerSeekBar(index);
        if (index == 0 || index == mChapterItem.toEpisodeItemList().size() - 1) {
            fadeInOrFadeOut(true);
        }

    }

    /**
     * Pages are shown one-based. For example, index 4 in a 20-page chapter reads " (5/20)".
     */
    public void updateChapterName(final ChapterItem item, int pageIndex) {
        tvChapterName.setText("Chapter: " + item.episode_no);
        tvTracking.setText(" (" + (pageIndex + 1) + "/"
                + item.toEpisodeItemList().size() + ")");
    }

    public void updateChapterName(final String textDisplay) {
        tvChapterName.setText(textDisplay);
    }

    public void updateTrackingName(final String text) {
        tvTracking.setText(text);
    }

    /**
     * Shows ReportDialog unless this chapter is already in reportMap, in which case only a toast
     * appears.
     */
    private void openSettingMenu() {
        if (AppData.reportMap.get(mChapterItem.id) != null) {
            ToastUtils.show(this, "This chapter had been reported");
        } else {

            ReportDialog dia = new ReportDialog();
            dia.setDialogListen(new DialogListener() {
                @Override
                public void onListen(String value, String key, int id) {

                }

                @Override
                public void onListen(String[] values, int[] ids) {

                }

                @Override
                public void onListen(Object obj, int id) {
                    // Only this callback acts. It stores the chosen id as a string, hides the
                    // button, and sends the report.
                    AppData.reportMap
                            .put(mChapterItem.id, String.valueOf(id));
                    ToastUtils.show(SimpleImageActivity.this,
                            "Thanks for reporting!");
                    handlerReportView();
                    sendReport(mChapterItem.id);
                }

            });
            dia.show(getSupportFragmentManager(), "Settings");
        }
    }

    /**
     * The report is sent synchronously with no listener, so the reply is not read.
     */
    private void sendReport(String chap_id) {
        String url = GlobalUtils.buildChapterStringRequest("report",
                chap_id);
        INetWorkBiz biz = new INetWorkBiz(this, null);
        biz.setAsyn(false);
        biz.execute(url);
    }

    /**
     * Only "RTL" and "LTR", in any case, change the rotation. Any other value leaves it as it is,
     * but the row is still saved.
     */
    public void switchReadingDirection(String readingDirection) {
        LogUtils.e("switchReadingDirection", readingDirection);
        if (readingDirection.equalsIgnoreCase("RTL")) {
            rotation = 180;
        } else if (readingDirection
                .equalsIgnoreCase("LTR")) {
            rotation = 0;
        }

        directionItem.rotation = rotation;
        ViewDirectionDataSource.getInstance(this).update(directionItem);
    }

    private void handlerGuild(boolean isFirst) {


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run before onCreate sets the seek bar maximum.
     */
    private void initSeekBar(){
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }
    private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // ignore progress changes made by handlerSeekBar; progress is the page + 1
            if (!updateSeekBar) {
                fr.handerListScroll(progress - 1);
            }


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Raises the fragment's scroll flag while the thumb is held, and onStopTrackingTouch
            // clears it.
            fr.scroll = true;

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            fr.scroll = false;

        }
    };

    /**
     * setProgress calls onProgressChanged synchronously, so the flag is already set when the
     * listener checks it and can be cleared right after. For example, page 0 gives progress 1.
     */
    public void handlerSeekBar(int page) {
        updateSeekBar = true;
        mSeekBar.setProgress(page + 1);
        updateSeekBar = false;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // volume keys scroll the pages
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Volume up passes true and volume down passes false. Both are consumed on key down,
            // and every other event goes to the default dispatch.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    fr.handlerSmoothScrool(true);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    fr.handlerSmoothScrool(false);
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
