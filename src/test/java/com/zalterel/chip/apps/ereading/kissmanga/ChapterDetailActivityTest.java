package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.fragment.ChapterDetailFragment;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ViewDirectionDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the pager reader shows one page per image, saves the position per page, keeps the reading
 * direction per comic, shows the swipe guide once per comic and moves between chapters.
 */
public class ChapterDetailActivityTest extends AppTestBase {

    private static String name(ChapterDetailActivity a) {
        return ((TextView) a.findViewById(R.id.tvChapterName)).getText().toString();
    }

    private static String opened(ChapterDetailActivity a) {
        Intent intent = next(a);
        assertEquals(ChapterDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return ((ChapterItem) intent.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id;
    }

    @Test
    public void showsAPagePerImageAndSavesThePosition() throws Exception {
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("1", 10));
        ViewPager pager = a.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Chapter 10(1/4)", name(a));
        pager.setCurrentItem(2);
        assertEquals("Chapter 10(3/4)", name(a));
        assertEquals(2, ReadingTrackingDataSource.getInstance(a).get_by_id("1").page);
        assertEquals("1-10", ReadingTrackingDataSource.getInstance(a).get_by_id("1").chapter_id);
        assertTrue(a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChapterDetailFragment && ((ChapterDetailFragment) f).index == 2));
    }

    @Test
    public void rightToLeftIsKeptPerComicAndTheGuideShownOnce() throws Exception {
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("2", 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imViewDirection).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imPreChapter).getVisibility());
        click(a.findViewById(R.id.imSettings));
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Settings");
        ListView choices = dialog.getDialog().findViewById(R.id.lvDateChooser);
        assertEquals("Left To Right|Right To Left", texts(choices));
        click(choices.getChildAt(1).findViewById(R.id.cbItem));
        click(dialog.getDialog().findViewById(R.id.btnActive));
        assertEquals(180f, a.findViewById(R.id.container).getRotationY(), 0);
        assertEquals(180, ViewDirectionDataSource.getInstance(a).get_by_id("2").rotation);

        ChapterDetailActivity second = start(ChapterDetailActivity.class, chapter("2", 2));
        assertEquals(180f, second.findViewById(R.id.container).getRotationY(), 0);
        assertEquals(View.GONE, second.findViewById(R.id.imViewDirection).getVisibility());
        ChapterDetailActivity other = start(ChapterDetailActivity.class, chapter("3", 2));
        assertEquals(0f, other.findViewById(R.id.container).getRotationY(), 0);
    }

    @Test
    public void opensTheAdjacentStoredChapterElseAsksTheServer() throws Exception {
        ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(
                Arrays.asList(fetch(server.url() + "/api?a=item&a=1&a=2&a=50", ChapterItem[].class)));
        ChapterDetailActivity a = start(ChapterDetailActivity.class, chapter("1", 10));
        List<String> asked = new ArrayList<>(server.requests());
        click(a.findViewById(R.id.imNexChapter));
        assertEquals("1-11", opened(a));
        click(a.findViewById(R.id.imPreChapter));
        assertEquals("1-9", opened(a));
        assertEquals(asked, server.requests());

        ChapterDetailActivity last = start(ChapterDetailActivity.class, chapter("1", 15));
        click(last.findViewById(R.id.imNexChapter));
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals("1-16", opened(last));
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-15&a=1&a=next"));
    }

    @Test
    public void previousOverAStoredGapAsksTheServer() throws Exception {
        ChapterItem twelve = chapter("1", 12);
        ChapterItemDataSource.getInstance(RuntimeEnvironment.getApplication()).saveAll(Arrays.asList(chapter("1", 10), twelve));
        ChapterDetailActivity a = start(ChapterDetailActivity.class, twelve);
        click(a.findViewById(R.id.imPreChapter));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("1-11", opened(a));
        assertTrue(server.requests().contains("/api/chapter?a=chapter&a=1-12&a=1&a=prev"));
    }
}
