/*
 * Opens ComicItemActivity with comics fetched from the test server and checks the detail texts,
 * the stored reading mark, and chapter pages of 50 loaded from the server and then from the local
 * store. It also checks how Read, a row, Go to and Resume choose the chapter passed to
 * SimpleImageActivity. Further tests cover a refresh made while another is in flight, genre and
 * licensor parsing from the search text, the favourite as seen again from the home list, and which
 * page is requested next for a given number of stored chapters. Helpers wait on the adapter, the
 * store or the request log, because loads finish on other threads.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.MangaDatabase;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comic screen opened with a ComicItem the way the home list opens it: details, the
 * reading mark, chapter pages (server, then the local store), the reader for Read, a row, Go to
 * and Resume, the favourite, the licensor and the result for home.
 */
@Config(qualifiers = "h1000dp") // tall enough for the chapter list to lay out rows
public class ComicItemActivityTest extends AppTestBase {

    /**
     * Returns only once at least one chapter row is in the list, so each test starts from a loaded
     * first page.
     */
    private static ComicItemActivity open(ComicItem item) throws Exception {
        ComicItemActivity a = start(ComicItemActivity.class, item);
        waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    /**
     * The chapter list on the comic screen, reused for the author and home screens because they
     * share the view id.
     */
    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.my_recycler_view);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The id of the chapter the screen handed to the reader it started. */
    private static String opened(Activity a) throws InterruptedException {
        // The screen starts the reader from a background answer, so the helper waits for the start
        // rather than reading it at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = next(a);
        // Fails unless the started screen is SimpleImageActivity; the chapter itself travels as
        // the Serializable extra.
        assertEquals(SimpleImageActivity.class.getName(), i.getComponent().getClassName());
        return ((ChapterItem) i.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id;
    }

    /**
     * Only chapter-page requests, in the order the server received them.
     */
    private List<String> itemRequests() {
        return server.requests().stream().filter(r -> r.startsWith("/api?a=item")).collect(Collectors.toList());
    }

    /**
     * Counts comic 1's chapters in the local store through the shared ChapterItemDataSource
     * instance.
     */
    private static int stored() {
        return ChapterItemDataSource.instance.get_list_by_equal(-1, -1, "film_id", "1", "sort", "DESC").size();
    }

    /**
     * Opens the Go to dialog, types the number and confirms it.
     */
    private static void goTo(ComicItemActivity a, String number) {
        click(a.findViewById(R.id.btnGoto));
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(AppData.FRAGMENT_RECENT);
        ((EditText) dialog.getDialog().findViewById(R.id.edNumber)).setText(number);
        click(dialog.getDialog().findViewById(R.id.btnActive));
    }

    @Test
    public void showsTheComicPagesItsChaptersAndOpensThem() throws Exception {
        ComicItemActivity a = open(comic("1"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("Blade of Dawn|Ongoing|Update: 2024-05-01|125K|"
                + "Category: action, adventure|Last chapter: Chapter 65|Last active: just now|Viz Media|"));
        // Opening the screen sets reading to 1 for this comic in the local store.
        assertEquals(1, ComicItemDataSource.getInstance(a).get_by_id("1").reading);
        // The first page holds 50 of comic 1's 65 chapters.
        assertEquals(50, list(a).getAdapter().getItemCount());
        click(a.findViewById(R.id.btnRead));
        assertEquals("1-1", opened(a));
        // Chapter 1 is not on the first page, so Read sends the first-chapter request.
        assertTrue(server.requests().contains("/api/chapter?a=first&a=&a=1"));
        // Rows run newest first, so row 5 is chapter 60 (row 0 is 65).
        click(list(a).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.rlWrapper));
        assertEquals("1-60", opened(a));
        // Scrolling to the last row loads page 2, which brings the list to all 65 chapters.
        list(a).scrollToPosition(49);
        waitFor(() -> list(a).getAdapter().getItemCount() == 65);
        // Exactly two page requests were sent, page 1 and then page 2, each of size 50.
        assertEquals("[/api?a=item&a=1&a=1&a=50, /api?a=item&a=1&a=2&a=50]", itemRequests().toString());
        click(a.findViewById(R.id.tvItemLikes));
        Intent author = next(a);
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        // The licensor name itself is the string extra AuthorActivity receives.
        assertEquals("Viz Media", author.getStringExtra(AppData.INPUT_TRACKINGITEM));
        a.onBackPressed();
        // Going back puts the comic id in the result for the screen that opened this one.
        assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("comic_id"));

        // Once both pages are stored, reopening fills the list from the store with all 65 rows and
        // sends no further page request.
        waitFor(() -> stored() == 65);
        ComicItemActivity again = open(comic("1"));
        assertEquals(65, list(again).getAdapter().getItemCount());
        assertEquals(2, itemRequests().size());
    }

    @Test
    public void refreshThenScrollAsksThePageAfterIt() throws Exception {
        ComicItemActivity a = open(comic("1"));
        waitFor(() -> stored() == 50);
        // A refresh asks for page 1 again, which is the second page request, and the list goes
        // back to 50 rows.
        a.onRefresh();
        waitFor(() -> itemRequests().size() == 2 && list(a).getAdapter().getItemCount() == 50);
        List<String> inserted = new ArrayList<>();
        list(a).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // After the refresh, scrolling to the end must ask for page 2, not page 1 again or page 3.
        list(a).scrollToPosition(49);
        waitFor(() -> list(a).getAdapter().getItemCount() > 50);
        assertEquals(65, list(a).getAdapter().getItemCount());
        // A single insert of 15 rows at position 50 shows the rows were appended, not rebuilt.
        assertEquals("[50+15]", inserted.toString());
        assertEquals("/api?a=item&a=1&a=2&a=50", itemRequests().get(2));
    }

    @Test
    public void aRefreshWaitsForTheOneInFlight() throws Exception {
        ComicItemActivity a = open(comic("1"));
        // From here on, background requests are queued in held instead of running.
        holdRequests();
        a.onRefresh();
        // Five seconds pass with the first refresh still held, so the second refresh starts while
        // the first is in flight. Only one extra page request results, and the list keeps its 50
        // rows.
        Thread.sleep(5000);
        a.onRefresh();
        runHeld();
        assertEquals(2, itemRequests().size());
        assertEquals(50, list(a).getAdapter().getItemCount());
    }

    @Test
    public void backFromTheReaderHighlightsTheChapterAndOffersResume() throws Exception {
        ComicItemActivity a = open(comic("1"));
        assertEquals("Read", text(a, R.id.btnContinue));
        click(list(a).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.rlWrapper));
        Intent reader = next(a);
        // The reader is built from the intent the row started and then backed out of, so its
        // result reaches the comic screen.
        SimpleImageActivity r = Robolectric.buildActivity(SimpleImageActivity.class, reader).setup().get();
        r.onBackPressed();
        shadowOf(a).receiveResult(reader, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ChapRecyleAdapter.currnetReadingChap becomes 1-60, row 5 is drawn in colorLightPrimary,
        // and the continue button changes from Read to Resume.
        assertEquals("1-60", ChapRecyleAdapter.currnetReadingChap);
        TextView row = list(a).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tvItemTitle);
        assertEquals(a.getResources().getColor(R.color.colorLightPrimary), row.getCurrentTextColor());
        assertEquals("Resume", text(a, R.id.btnContinue));
        click(a.findViewById(R.id.btnContinue));
        assertEquals("1-60", opened(a));
        // a comic with a stored tracked chapter reopens straight in the reader
        assertEquals("1-60", opened(start(ComicItemActivity.class, comic("1"))));
    }

    @Test
    public void readAndGoToLookInTheLocalStoreFirst() throws Exception {
        ComicItemActivity a = open(comic("1"));
        waitFor(() -> stored() == 50);
        // With page 1 stored (chapters 65 down to 16), Go to 30 opens straight from the store.
        // Chapter 3 is not stored, so the server is asked for it. 99 is also asked for, and it
        // fails with a toast; the request log below holds only those two chapter requests.
        goTo(a, "30");
        assertEquals("1-30", opened(a));
        goTo(a, "3");
        assertEquals("1-3", opened(a));
        goTo(a, "99");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Chappter is not avaiable", ShadowToast.getTextOfLatestToast());
        assertEquals("[/api/chapter?a=episode&a=3&a=1, /api/chapter?a=episode&a=99&a=1]",
                server.requests().stream().filter(r -> r.contains("a=episode")).collect(Collectors.toList()).toString());
        // Loading page 2 stores chapter 1, after which Read finds the first chapter locally and
        // never sends the first-chapter request.
        list(a).scrollToPosition(49);
        waitFor(() -> ChapterItemDataSource.instance.getFirstChapter("1") != null);
        click(a.findViewById(R.id.btnRead));
        assertEquals("1-1", opened(a));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("a=first")));
    }

    @Test
    public void categoryLeavesOutGenreAllAndTheLastLicensorWins() throws Exception {
        ComicItem item = comic("2");
        // Genres come from the genre_ segments with genre_all left out, joined by ", ". Of the two
        // licensor_ segments, the later one is shown.
        item.search = "/genre_all/genre_drama/licensor_Kodansha/genre_horror/licensor_Viz Media/";
        ComicItemActivity a = start(ComicItemActivity.class, item);
        assertEquals("Category: drama, horror|Viz Media", text(a, R.id.tvItemGerne) + "|" + text(a, R.id.tvItemLikes));
        // With only genre_all, the category is empty and the licensor shows N/A.
        item.search = "/genre_all/";
        a.initGerne(item);
        assertEquals("Category: |N/A", text(a, R.id.tvItemGerne) + "|" + text(a, R.id.tvItemLikes));
    }

    @Test
    public void heartTogglesTheStoredFavourite() throws Exception {
        View heart = start(ComicItemActivity.class, comic("1")).findViewById(R.id.btnLove);
        // Favourite starts off for comic 1; a tap turns the heart on and stores 1.
        assertFalse(heart.isActivated());
        click(heart);
        assertTrue(heart.isActivated());
        assertEquals(1, ComicItemDataSource.getInstance(heart.getContext()).get_by_id("1").favourite);
        // reopened from the home list, freshly loaded from the server
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView rows = home.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        click(rows.getChildAt(0));
        View again = Robolectric.buildActivity(ComicItemActivity.class, next(home)).setup().get().findViewById(R.id.btnLove);
        assertTrue(again.isActivated());
        click(again);
        assertFalse(again.isActivated());
        assertEquals(0, ComicItemDataSource.getInstance(heart.getContext()).get_by_id("1").favourite);
    }

    /** Page 1 from a local list of n chapters, then the next page asked from the server. */
    @Test
    public void nextPageFollowsTheLengthOfTheLocalList() throws Exception {
        ComicItem comic = comic("1");
        // Each pair is a stored chapter count and the page expected next: the count divided by 50
        // rounded up, plus one. So 50 gives 2, 100 gives 3, and 120 gives 3 + 1 = 4.
        for (int[] c : new int[][]{{50, 2}, {100, 3}, {120, 4}}) {
            // The chapters table is emptied, so each round starts with exactly c[0] stored rows.
            MangaDatabase.get(RuntimeEnvironment.getApplication()).delete("chapters", null, null);
            List<ChapterItem> rows = new ArrayList<>();
            for (int n = 1; n <= c[0]; n++) {
                ChapterItem ch = new ChapterItem();
                ch.id = "1-" + n;
                ch.film_id = "1";
                ch.episode_name = "Chapter " + n;
                // sort equals the chapter number, so the store's descending sort puts the highest
                // chapter first.
                ch.sort = n;
                rows.add(ch);
            }
            ChapterItemDataSource.instance.saveAll(rows);
            // The first page request sent after this count must name the expected page.
            int asked = itemRequests().size();
            ComicItemActivity a = open(comic);
            // The whole stored list is shown at once, even when it is longer than 50 rows.
            assertEquals(c[0], list(a).getAdapter().getItemCount());
            a.handerData();
            waitFor(() -> itemRequests().size() > asked);
            assertEquals("/api?a=item&a=1&a=" + c[1] + "&a=50", itemRequests().get(asked));
        }
    }
}
