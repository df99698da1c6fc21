/*
 * Tests here drive ComicListItemActivity for comic 1 through AppTestBase's start, click and
 * waitFor helpers, then read the resulting state from the chapter ListView and from the next
 * started intent. chapterOf turns each started reader intent into the chapter id it carries, so
 * the checks compare ids such as 1-60. The second test saves two server pages into
 * ChapterItemDataSource before the screen starts. The third holds the server's answers so that a
 * refresh lands while the first page is still in flight.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapterAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comic screen's list form shows the chapters, opens the reader for a row and for
 * Read, and highlights the last read chapter when the reader returns.
 */
@Config(qualifiers = "h1000dp") // tall enough for the chapter list to lay out rows
public class ComicListItemActivityTest extends AppTestBase {

    /**
     * Fails the test unless the intent opens SimpleImageActivity, then returns the id of the
     * ChapterItem carried under AppData.INPUT_TRACKINGITEM.
     */
    private static String chapterOf(Intent reader) {
        assertEquals(SimpleImageActivity.class.getName(), reader.getComponent().getClassName());
        return ((ChapterItem) reader.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id;
    }

    @Test
    public void listsChaptersOpensTheReaderAndHighlightsTheLastRead() throws Exception {
        ComicListItemActivity a = start(ComicListItemActivity.class, comic("1"));
        ListView list = a.findViewById(R.id.my_recycler_view);
        // The list needs 50 chapters in the adapter and more than five laid-out rows, because the
        // sixth row is clicked below.
        waitFor(() -> list.getAdapter().getCount() == 50 && list.getChildCount() > 5);
        // Rows run newest first.
        assertTrue(texts(list).startsWith("Chapter 65|Chapter 64|Chapter 63|"));
        // Read opens chapter 1-1, the oldest, even though the list starts at the newest.
        click(a.findViewById(R.id.btnRead));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("1-1", chapterOf(next(a)));

        // The sixth row counts down 65, 64, 63, 62, 61, 60, so it opens chapter 1-60.
        click(list.getChildAt(5).findViewById(R.id.tvItemTitle));
        Intent reader = next(a);
        assertEquals("1-60", chapterOf(reader));
        // Builds the reader from the same intent and backs out of it, then hands its result code
        // and intent to the comic screen as if it had returned.
        SimpleImageActivity r = Robolectric.buildActivity(SimpleImageActivity.class, reader).setup().get();
        r.onBackPressed();
        shadowOf(a).receiveResult(reader, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        // Runs the queued main-thread work so the returned result is handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1-60", ChapterAdapter.currnetReadingChap);
        TextView row = list.getChildAt(5).findViewById(R.id.tvItemTitle);
        // The returning chapter's row is drawn in colorLightPrimary, and the continue button now
        // reads Resume.
        assertEquals(a.getResources().getColor(R.color.colorLightPrimary), row.getCurrentTextColor());
        assertEquals("Resume", ((TextView) a.findViewById(R.id.btnContinue)).getText().toString());
    }

    @Test
    public void aStoredListAsksThePageAfterIt() throws Exception {
        // Saves pages 1 and 2 of size 50 into the store, which gives 65 chapters in all.
        for (int page = 1; page <= 2; page++) {
            ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(
                    Arrays.asList(fetch(server.url() + "/api?a=item&a=1&a=" + page + "&a=50", ChapterItem[].class)));
        }
        ComicListItemActivity a = start(ComicListItemActivity.class, comic("1"));
        ListView list = a.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getCount() == 65);
        // Selecting the last index brings the end of the stored list into view.
        list.setSelection(64);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("/api?a=item&a=1&a=3")));
        // The next request is for page 3, right after the stored pages, and the count stays at 65.
        assertTrue(server.requests().contains("/api?a=item&a=1&a=3&a=50"));
        assertEquals(65, list.getAdapter().getCount());
    }

    @Test
    public void aRefreshWaitsForThePageInFlight() throws Exception {
        // Requests stay held until runHeld releases them, so the first page is still pending when
        // onRefresh is called.
        holdRequests();
        ComicListItemActivity a = start(ComicListItemActivity.class, comic("1"));
        Thread.sleep(5000);
        a.onRefresh();
        runHeld();
        // Once the held answers run, the list holds exactly one page of 50, not the page twice.
        assertEquals(50, ((ListView) a.findViewById(R.id.my_recycler_view)).getAdapter().getCount());
    }
}
