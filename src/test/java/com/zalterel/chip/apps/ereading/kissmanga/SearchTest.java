/*
 * Tests here open the search fragment from a loaded home screen, set its text and read the result
 * names after idling the main looper. The fragment is found by its Search tag, and its view is
 * kept in a field for type to use. The last test builds a ChapterAdapter on its own, over comic
 * 2's first page, and calls filter directly, with no fragment involved.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapterAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's search icon opens SearchFragment, whose text filters the stored comics
 * by name or tags; a result opens the comic screen. Also the chapter list's filter.
 */
public class SearchTest extends AppTestBase {
    /**
     * Both fields are set by openSearch. search is the fragment's root view.
     */
    private HomeActivity home;
    private View search;

    /**
     * Waits for home's four comics before tapping the search icon, then finds the fragment by its
     * Search tag.
     */
    private void openSearch() throws Exception {
        home = start(HomeActivity.class, null);
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        click(home.findViewById(R.id.imSearchIcon));
        search = home.getSupportFragmentManager().findFragmentByTag("Search").getView();
    }

    /** Types the text, then gives the names the result list shows. */
    private String type(String text) {
        ((EditText) search.findViewById(R.id.edSearch)).setText(text);
        // Runs the pending main-thread work so the filter for the new text has applied before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(search.findViewById(R.id.lvSearch));
    }

    @Test
    public void searchIconFiltersAndAResultOpensTheComic() throws Exception {
        openSearch();
        // Before any text, all four comics are listed in name order, not in home's order.
        assertEquals("Blade of Dawn|Night Shift Ghosts|Quiet Harbor|Star Kitchen", texts(search.findViewById(R.id.lvSearch)));
        assertEquals("Blade of Dawn", type("Blade "));
        // Tapping the first result's mTagView opens ComicItemActivity with comic 1.
        click(((ListView) search.findViewById(R.id.lvSearch)).getChildAt(0).findViewById(R.id.mTagView));
        Intent opened = next(home);
        assertEquals(ComicItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", ((ComicItem) opened.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id);
    }

    @Test
    public void searchMatchesNameOrTagsAmongAllStoredComics() throws Exception {
        openSearch();
        // Matching ignores case.
        assertEquals("Quiet Harbor", type("harbor"));
        // Kodansha appears in no name, so these two comics match on their tags.
        assertEquals("Night Shift Ghosts|Quiet Harbor", type("Kodansha"));
        // Each text filters all the stored comics, not the rows shown before.
        assertEquals("Blade of Dawn|Star Kitchen", type("licensor_viz media"));
        assertEquals("Night Shift Ghosts", type("horror"));
        // Text matching nothing gives an empty list.
        assertEquals("", type("zzz"));
        assertEquals("Blade of Dawn|Night Shift Ghosts|Quiet Harbor|Star Kitchen", type("")); // empty text shows all again
        assertEquals("Star Kitchen", type("kitchen"));
    }

    @Test
    public void chapterFilterMatchesNameOrSearch() throws Exception {
        // Comic 2's first page. Only the chapter with sort 5 gets a search text, /special/.
        ChapterItem[] chapters = fetch(server.url() + "/api?a=item&a=2&a=1&a=50", ChapterItem[].class);
        for (ChapterItem c : chapters) c.search = c.sort == 5 ? "/special/" : "";
        ChapterAdapter adapter = new ChapterAdapter(start(ComicListItemActivity.class, comic("2")),
                R.layout.chapter_row, new ArrayList<>(Arrays.asList(chapters)));
        // chapter 1 matches as a substring, in list order, giving Chapter 12, Chapter 11, Chapter
        // 10 and Chapter 1.
        adapter.filter("chapter 1");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).episode_name);
        assertEquals("[Chapter 12, Chapter 11, Chapter 10, Chapter 1]", names.toString());
        // special matches only Chapter 5's search text, not any name.
        adapter.filter("special");
        assertEquals("Chapter 5", adapter.getItem(0).episode_name);
        assertEquals(1, adapter.getCount());
        // An empty filter restores every chapter.
        adapter.filter("");
        assertEquals(chapters.length, adapter.getCount());
        // Each filter starts again from the full list, so Chapter 2 is found after the earlier
        // filters.
        adapter.filter("chapter 2");
        assertEquals("Chapter 2", adapter.getItem(0).episode_name);
    }
}
