package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.HomeRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.AuthorFragment;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home lists every comic from the server and stores it, asks the next page on scroll,
 * reloads page 1 on pull-to-refresh at most once per 5 s, opens a row for a result and updates
 * that row from the database when the comic screen comes back.
 */
public class HomeTest extends AppTestBase {
    private static final String ALL = "Blade of Dawn|Quiet Harbor|Star Kitchen|Night Shift Ghosts";

    /** The home screen as SplashScene opens it (a plain Intent), its first page shown. */
    private HomeActivity home() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && pages().size() == 2);
        return home;
    }

    /** The page numbers of the comic list requests, in order. */
    private List<String> pages() {
        return server.requests().stream().filter(r -> r.startsWith("/api?a=list&a=&a="))
                .map(r -> r.split("&a=")[2]).collect(Collectors.toList());
    }

    @Test
    public void listsStoresOpensARowAndUpdatesItOnReturn() throws Exception {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        assertEquals(ALL, texts(list));
        assertEquals("/api?a=list&a=&a=1&a=100&a=&a=&a=&a=", server.requests().get(0));
        assertEquals(4, ComicItemDataSource.getInstance(home).listAll().size());

        click(list.getChildAt(2));
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ComicItemActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(HomeRecyleAdapter.REQUEST_FOR_COMIC, opened.requestCode);
        ComicItem item = (ComicItem) opened.intent.getSerializableExtra(AppData.INPUT_TRACKINGITEM);
        assertEquals("3", item.id);

        item.name = "Star Kitchen Deluxe";
        ComicItemDataSource.getInstance(home).update(item);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("comic_id", "3"));
        waitFor(() -> texts(list).contains("Deluxe"));
        assertEquals("Blade of Dawn|Quiet Harbor|Star Kitchen Deluxe|Night Shift Ghosts", texts(list));
    }

    @Test
    public void nextPageOnScrollAndRefreshAtMostEveryFiveSeconds() throws Exception {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        AuthorFragment fragment = (AuthorFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
        // The short list's end is in view, so page 2 is asked at once.
        assertEquals("[1, 2]", pages().toString());

        fragment.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[1, 2]", pages().toString());
        assertEquals(ALL, texts(list));

        stubhost.StartApp.waitFor(() -> false, 500); // the page 2 answer, which stamps the throttle too
        Thread.sleep(5000);
        fragment.onRefresh();
        waitFor(() -> pages().size() >= 3 && texts(list).equals(ALL));
        assertEquals("[1, 2, 1", pages().toString().substring(0, 8));
        assertEquals(ALL, texts(list));
        assertEquals(4, ComicItemDataSource.getInstance(home).listAll().size());
    }

    @Test
    public void aRefreshWhileAPageIsStillComingKeepsTheList() throws Exception {
        holdRequests();
        HomeActivity home = start(HomeActivity.class, null);
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        runHeld();
        waitFor(() -> list.getAdapter().getItemCount() == 4 && !held.isEmpty());
        Thread.sleep(5000);
        ((AuthorFragment) home.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
        runHeld();
        assertEquals("[1, 2]", pages().toString());
        assertEquals(ALL, texts(list));
    }
}
