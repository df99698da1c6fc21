/*
 * Tests the vertical pager reader on chapter 10 of comic 1. There is one page per image, and the
 * extra last page counts down. The countdown stops when the user leaves that page and starts over
 * on each return. When it runs out, the app requests the next chapter and starts a screen with
 * that chapter as its extra.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.fragment.ImageVerticalPagerFragment;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vertical pager shows one page per image plus a last page that counts down and then
 * asks for the next chapter.
 */
public class ImageVerticalPagerFragmentTest extends AppTestBase {

    /**
     * This is the exact request URI the server records for "the chapter after 1-10 of comic 1".
     */
    private boolean askedNext() {
        return server.requests().contains("/api/chapter?a=chapter&a=1-10&a=1&a=next");
    }

    /** The reader with this fragment in its content view, on chapter 10 of comic 1. */
    private SimpleImageActivity reader() throws Exception {
        SimpleImageActivity a = start(SimpleImageActivity.class, chapter("1", 10));
        // commitNow builds the fragment's views at once, so findViewById on R.id.pager finds the
        // pager right after reader() returns.
        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ImageVerticalPagerFragment.newInstance(chapter("1", 10))).commitNow();
        return a;
    }

    @Test
    public void lastPageCountsDownThenOpensTheNextChapter() throws Exception {
        SimpleImageActivity a = reader();
        ViewPager pager = a.findViewById(R.id.pager);
        // Five items means four page images, shown as "(n/4)" below, plus the countdown page.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Item 1 is shown 1-based, as page 2 of 4.
        assertEquals("(2/4)", ((TextView) a.findViewById(R.id.tvTracking)).getText().toString().trim());

        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(texts(pager).matches("Loading next chapter in [1-3] sec"));
        // Five seconds away from the last page with no request shows that leaving stops the
        // countdown.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(askedNext());

        pager.setCurrentItem(4);
        // After 2.5 s the countdown has not run out, but after 4.5 s it has, so it ends between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(askedNext());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(askedNext());
        // The next chapter's id is the comic id, a dash and the chapter number, here 10 + 1.
        assertEquals("1-11", ((ChapterItem) next(a).getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id);
    }

    @Test
    public void aSecondVisitToTheLastPageRestartsTheCountdown() throws Exception {
        SimpleImageActivity a = reader();
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        // 1 s plus 3.5 s takes the first visit to 4.5 s, by which time the first test shows a
        // countdown has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // This real half second lets any request that was started reach the server before the
        // check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(askedNext()); // the first visit's countdown is over, the second's is not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(askedNext());
    }
}
