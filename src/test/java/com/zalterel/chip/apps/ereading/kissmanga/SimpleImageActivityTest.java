/*
 * Each test opens the reader on a chapter built by the base class and drives it through its views:
 * the seek bar, the volume key, the chapter arrows, the settings dialog and the download button.
 * It then checks the page counter, the tracking row stored under id "1", the intents the activity
 * starts, the requests the stub server received, toasts and snackbars. Page loading, server calls
 * and reports finish off the main thread, so each check that follows them is preceded by a waitFor
 * on the visible outcome.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ReadingTrackingItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader lists a chapter's pages, resumes and saves the reading position, moves between
 * chapters, reports a chapter once and saves a page into Pictures.
 */
public class SimpleImageActivityTest extends AppTestBase {

    /**
     * Trims the text so the checks do not depend on padding spaces in the layout.
     */
    private static String text(SimpleImageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * Reads the tracking row with id "1", the id that the resume test stores under and that the
     * reader is expected to update.
     */
    private static int savedPage(SimpleImageActivity a) {
        return ReadingTrackingDataSource.getInstance(a).get_by_id("1").page;
    }

    /**
     * Passes only when the next started activity is another reader and this one is finishing; it
     * returns the chapter handed over under INPUT_TRACKINGITEM.
     */
    private static ChapterItem opened(SimpleImageActivity a) {
        Intent intent = next(a);
        assertEquals(SimpleImageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return (ChapterItem) intent.getSerializableExtra(AppData.INPUT_TRACKINGITEM);
    }

    /** The pages on screen have their images and are laid out with them: their labels are hidden. */
    private static boolean loaded(RecyclerView list) {
        // The layout check matters because pages change height once their images arrive, and
        // scrolling before that pass would measure the old sizes.
        return list.getChildCount() > 0 && texts(list).isEmpty() && !list.isLayoutRequested();
    }

    /**
     * Returns only after the first pages have loaded, so later scroll and seek steps act on real
     * page sizes.
     */
    private static SimpleImageActivity reading(ChapterItem chapter) throws Exception {
        SimpleImageActivity a = start(SimpleImageActivity.class, chapter);
        waitFor(() -> loaded(a.findViewById(R.id.list)));
        return a;
    }

    /** The page shown at the top, as the counter, the seek bar and the stored page tell it. */
    private static void showing(SimpleImageActivity a, int page) throws Exception {
        // The wait allows for the counter updating after a scroll or seek; the assert after it
        // turns a wait that ran out into a failed check.
        waitFor(() -> text(a, R.id.tvTracking).equals("(" + page + "/4)"));
        assertEquals("(" + page + "/4)", text(a, R.id.tvTracking));
        // The counter and the seek bar are 1-based, while the stored page is 0-based: page 3 is
        // stored as 2.
        assertEquals(page, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
        assertEquals(page - 1, savedPage(a));
    }

    @Test
    public void resumesAtTheSavedPageAndSavesEveryPageChange() throws Exception {
        ChapterItem chapter = chapter("1", 10);
        ReadingTrackingItem saved = new ReadingTrackingItem();
        saved.id = saved.film_id = "1";
        saved.chapter_id = chapter.id;
        // This is a 0-based value, so the reader should resume on page 3.
        saved.page = 2;
        ReadingTrackingDataSource.getInstance(RuntimeEnvironment.getApplication()).update(saved);
        SimpleImageActivity a = reading(chapter);
        // All four pages of the chapter are listed, which is the "/4" that showing expects.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
        showing(a, 3);
        assertEquals("Chapter: 10", text(a, R.id.tvChapterName));

        SeekBar seekBar = a.findViewById(R.id.seekBar);
        // A progress of 2 shows page 2 and stores 1.
        seekBar.setProgress(2);
        showing(a, 2);
        RecyclerView list = a.findViewById(R.id.list);
        list.scrollBy(0, 20); // the next page peeks in and loads, so the key scrolls to its real size
        waitFor(() -> loaded(list) && list.getChildCount() == 2);
        // The key must be consumed, returning true, and it advances exactly one page, from 2 to 3.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        showing(a, 3);
        // The maximum of the seek bar is the last page, 4.
        seekBar.setProgress(seekBar.getMax());
        showing(a, 4);

        // A tap on the tracking strip hides both bars, and a second tap shows them again.
        click(a.findViewById(R.id.rlTracking));
        assertEquals(View.GONE, a.findViewById(R.id.rlTopBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlBotBar).getVisibility());
        click(a.findViewById(R.id.rlTracking));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlTopBar).getVisibility());
    }

    @Test
    public void theSeekBarDownAndAReopenAtTheLastPageShowTheAskedPage() throws Exception {
        ChapterItem chapter = chapter("1", 10);
        SimpleImageActivity a = reading(chapter);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(3);
        showing(a, 3);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(4);
        showing(a, 4);
        // Reopening the same chapter resumes on page 4, the last page saved by the first activity.
        showing(reading(chapter), 4);
    }

    private List<String> api() {
        // Keeps both /api and /api/chapter requests, so the comparison below catches any chapter
        // lookup.
        return server.requests().stream().filter(r -> r.startsWith("/api")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void opensTheAdjacentStoredChapterElseAsksTheServer() throws Exception {
        // Stores the chapter list of comic 1 (page 1, 50 per page) so that the neighbours of
        // chapter 10 can be found locally.
        ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(
                Arrays.asList(fetch(server.url() + "/api?a=item&a=1&a=2&a=50", ChapterItem[].class)));
        SimpleImageActivity a = start(SimpleImageActivity.class, chapter("1", 10));
        // Takes a snapshot of the API requests made so far; the assert below requires that moving
        // to chapters 11 and 9 adds none.
        List<String> asked = api();
        click(a.findViewById(R.id.imNexChapter));
        assertEquals("1-11", opened(a).id);
        click(a.findViewById(R.id.imPreChapter));
        assertEquals("1-9", opened(a).id);
        assertEquals(asked, api());

        SimpleImageActivity last = start(SimpleImageActivity.class, chapter("1", 15));
        click(last.findViewById(R.id.imNexChapter));
        // The next-chapter lookup answers asynchronously, so the test waits for the started
        // activity before reading it.
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals("1-16", opened(last).id);
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-15&a=1&a=next"));
        // The chapter fetched from the server is saved locally as well.
        assertEquals("16", ChapterItemDataSource.getInstance(last).get_by_id("1-16").episode_no);

        SimpleImageActivity first = start(SimpleImageActivity.class, chapter("1", 1));
        click(first.findViewById(R.id.imPreChapter));
        // Chapter 1 has no predecessor, so the server answers with an empty list and the reader
        // hides the previous arrow instead of opening anything.
        waitFor(() -> first.findViewById(R.id.imPreChapter).getVisibility() == View.GONE);
        assertEquals(View.GONE, first.findViewById(R.id.imPreChapter).getVisibility());
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-1&a=1&a=prev"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imNexChapter).getVisibility());
    }

    @Test
    public void reportsAChapterOnce() throws Exception {
        SimpleImageActivity a = start(SimpleImageActivity.class, chapter("1", 10));
        click(a.findViewById(R.id.imSettings));
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Settings");
        ListView reasons = dialog.getDialog().findViewById(R.id.lvDateChooser);
        // Ticks the second reason in the list; the next assert shows it is recorded as "2".
        click(reasons.getChildAt(1).findViewById(R.id.cbItem));
        click(dialog.getDialog().findViewById(R.id.btnActive));
        assertEquals("Thanks for reporting!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", AppData.reportMap.get("1-10"));
        // The report is sent in the background; the button hides once the report has been made.
        waitFor(() -> server.reports().contains("1-10"));
        assertEquals(View.GONE, a.findViewById(R.id.imSettings).getVisibility());

        // The button is now GONE, so its handler is called directly to check the repeat guard: a
        // toast and no second server report.
        a.onClick(a.findViewById(R.id.imSettings));
        assertEquals("This chapter had been reported", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1-10"), server.reports());
        // The report map in AppData outlives the activity, so reopening the same chapter keeps the
        // button hidden, while chapter 11 still shows it.
        SimpleImageActivity again = start(SimpleImageActivity.class, chapter("1", 10));
        assertEquals(View.GONE, again.findViewById(R.id.imSettings).getVisibility());
        SimpleImageActivity other = start(SimpleImageActivity.class, chapter("1", 11));
        assertEquals(View.VISIBLE, other.findViewById(R.id.imSettings).getVisibility());
    }

    @Test
    public void savesThePageIntoPicturesOnceStorageIsAllowed() throws Exception {
        SimpleImageActivity a = start(SimpleImageActivity.class, chapter("1", 10));
        // Without storage permission, the first click only requests WRITE_EXTERNAL_STORAGE.
        click(a.findViewById(R.id.imDownload));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a.findViewById(R.id.imDownload));
        View decor = a.getWindow().getDecorView();
        waitFor(() -> texts(decor).contains("Download Completed"));
        assertTrue(texts(decor).contains("Download Completed"));
        // The file name is the chapter id followed by the 1-based page number, here page 1 of
        // chapter 1-10.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "1-10-1.png");
        assertTrue(saved.length() > 0);
        // The snackbar action opens the saved file with ACTION_VIEW.
        click(decor.findViewById(android.support.design.R.id.snackbar_action));
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
    }
}
