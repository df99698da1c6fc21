/*
 * Drives ChapterDetailActivity against the test server, using chapters built by the base class. It
 * checks the page pager and its title, the position saved per page, the rotation and swipe guide
 * kept per comic, and next and previous chapter moves that look in the local chapter store before
 * asking the server. It also checks when sudden ads get a delayed callback and that a page still
 * loads when the device reports low memory. Results are read from the tracking and direction data
 * sources, the views, and the server's request log.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.base.ads.LipConst;
import com.zalterel.base.entity.PackageItem;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.ChapterDetailFragment;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ViewDirectionDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pager reader shows one page per image, saves the position per page, keeps the reading
 * direction per comic, shows the swipe guide once per comic and moves between chapters.
 */
public class ChapterDetailActivityTest extends AppTestBase {

    private static String name(ChapterDetailActivity a) {
        // The title shows the chapter name followed by the 1-based page number and the page count.
        return ((TextView) a.findViewById(R.id.tvChapterName)).getText().toString();
    }

    /**
     * Waits until this reader starts another reader, then returns the id of the chapter passed to
     * it.
     */
    private static String opened(ChapterDetailActivity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = next(a);
        assertEquals(ChapterDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The old reader finishes, so a chapter move replaces it instead of stacking a second
        // reader.
        assertTrue(a.isFinishing());
        return ((ChapterItem) intent.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id;
    }

    @Test
    public void showsAPagePerImageAndSavesThePosition() throws Exception {
        // Chapter 10 of comic 1 arrives with four page images, so the pager has four pages.
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("1", 10));
        ViewPager pager = a.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        // The title counts from 1, so pager index 0 shows as (1/4).
        assertEquals("Chapter 10(1/4)", name(a));
        pager.setCurrentItem(2);
        // Index 2 shows as (3/4), while the stored page checked next stays 0-based, at 2.
        assertEquals("Chapter 10(3/4)", name(a));
        assertEquals(2, ReadingTrackingDataSource.getInstance(a).get_by_id("1").page);
        // The position is kept under the comic id "1", and chapter_id holds "1-10", the comic and
        // chapter numbers joined.
        assertEquals("1-10", ReadingTrackingDataSource.getInstance(a).get_by_id("1").chapter_id);
        // A fragment with index 2 now exists, so moving the pager created that page.
        assertTrue(a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChapterDetailFragment && ((ChapterDetailFragment) f).index == 2));
    }

    @Test
    public void rightToLeftIsKeptPerComicAndTheGuideShownOnce() throws Exception {
        // The first reader opened for comic 2 shows the swipe guide.
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("2", 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imViewDirection).getVisibility());
        // After six seconds of main-looper time, the guide has faded to alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0f, a.findViewById(R.id.imViewDirection).getAlpha(), 0);
        // Chapter 1 has no previous chapter, so that button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.imPreChapter).getVisibility());
        click(a.findViewById(R.id.imSettings));
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Settings");
        ListView choices = dialog.getDialog().findViewById(R.id.lvDateChooser);
        assertEquals("Left To Right|Right To Left", texts(choices));
        // Ticking the second choice, Right To Left, and then confirming with btnActive applies the
        // new direction.
        click(choices.getChildAt(1).findViewById(R.id.cbItem));
        dialog.getDialog().findViewById(R.id.btnActive).performClick();
        assertEquals(1f, a.findViewById(R.id.imViewDirection).getAlpha(), 0); // the guide shows again, then fades
        // The rotation is read only after the main looper has run what is queued on it.
        shadowOf(Looper.getMainLooper()).idle();
        // Right to left is shown by turning the pager 180 degrees about its Y axis, and 180 is
        // stored for comic 2.
        assertEquals(180f, a.findViewById(R.id.container).getRotationY(), 0);
        assertEquals(180, ViewDirectionDataSource.getInstance(a).get_by_id("2").rotation);

        // Another chapter of the same comic reuses the stored 180 and does not show the guide;
        // comic 3 has no stored direction and stays at 0.
        ChapterDetailActivity second = start(ChapterDetailActivity.class, chapter("2", 2));
        assertEquals(180f, second.findViewById(R.id.container).getRotationY(), 0);
        assertEquals(View.GONE, second.findViewById(R.id.imViewDirection).getVisibility());
        ChapterDetailActivity other = start(ChapterDetailActivity.class, chapter("3", 2));
        assertEquals(0f, other.findViewById(R.id.container).getRotationY(), 0);
    }

    @Test
    public void opensTheAdjacentStoredChapterElseAsksTheServer() throws Exception {
        // Page 2 of size 50 holds chapters 15 down to 1, since page 1 runs from 65 down to 16.
        // Chapters 9 and 11, the neighbours of 10, are therefore in the local store.
        ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(
                Arrays.asList(fetch(server.url() + "/api?a=item&a=1&a=2&a=50", ChapterItem[].class)));
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("1", 10));
        // The request log is copied before the moves; the equality check below shows that neither
        // move reached the server.
        List<String> asked = new ArrayList<>(server.requests());
        click(a.findViewById(R.id.imNexChapter));
        assertEquals("1-11", opened(a));
        click(a.findViewById(R.id.imPreChapter));
        assertEquals("1-9", opened(a));
        assertEquals(asked, server.requests());

        // Chapter 16 is not stored, so next asks the server with the current chapter id, the comic
        // id and "next".
        ChapterDetailActivity last = start(ChapterDetailActivity.class, chapter("1", 15));
        click(last.findViewById(R.id.imNexChapter));
        assertEquals("1-16", opened(last));
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-15&a=1&a=next"));
    }

    @Test
    public void previousOverAStoredGapAsksTheServer() throws Exception {
        // Only chapters 10 and 12 are stored, leaving a gap at 11. Previous from 12 does not jump
        // to 10; it asks the server with "prev" and gets 11.
        ChapterItem twelve = chapter("1", 12);
        ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(Arrays.asList(chapter("1", 10), twelve));
        ChapterDetailActivity a = start(ChapterDetailActivity.class, twelve);
        click(a.findViewById(R.id.imPreChapter));
        assertEquals("1-11", opened(a));
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-12&a=1&a=prev"));
    }

    @Test
    public void suddenAdsWaitTheirSecondsOnEveryClickCountOpening() throws Exception {
        // Sudden ads are turned on with click_count 2 and a 30-second delay, and COUNT_ADS starts
        // at 1.
        PackageItem item = new PackageItem();
        item.show_ads_sudden = 1;
        item.click_count = 2;
        item.delay_second = 30;
        LipConst.updatePackage(item);
        ChapterDetailActivity.COUNT_ADS = 1;
        ChapterDetailActivity first = start(ChapterDetailActivity.class, chapter("1", 10));
        // The first reader opened schedules no delayed ad.
        assertFalse(first.adsDelay.hasCallbacks(first.adsRunnAble));
        ChapterDetailActivity second = start(ChapterDetailActivity.class, chapter("1", 11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second reader has its ad runnable still waiting on adsDelay after one second of the
        // 30.
        assertTrue(second.adsDelay.hasCallbacks(second.adsRunnAble));
    }

    @Test
    public void aPageLoadsWhenMemoryIsLow() throws Exception {
        // The system ActivityManager is made to report low memory before the reader starts.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("1", 10));
        // Finds the fragment for the first page; its loading view goes GONE once the image load
        // ends, even with low memory.
        View loading = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChapterDetailFragment && ((ChapterDetailFragment) f).index == 0)
                .findFirst().get().getView().findViewById(R.id.loadingGif);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
