/*
 * Checks that tapping the licensor name on the comic screen starts AuthorActivity. The test then
 * checks that AuthorActivity lists only that licensor's two comics, and that every list request it
 * sends to the test server carries the URL-encoded licensor filter at the end.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comic screen's licensor name opens AuthorActivity, which lists only that licensor's
 * comics from the server.
 */
public class AuthorActivityTest extends AppTestBase {

    @Test
    public void licensorNameListsThatLicensorsComics() throws Exception {
        ComicItemActivity comic = start(ComicItemActivity.class, comic("1"));
        TextView licensor = comic.findViewById(R.id.tvItemLikes);
        // Comic 1 carries a licensor name, which the screen shows in tvItemLikes.
        assertEquals("Viz Media", licensor.getText().toString());
        click(licensor);
        // AuthorActivity is built from the intent the comic screen started, so it reads the
        // licensor name the comic screen put there.
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, next(comic)).setup().get();
        RecyclerView list = author.findViewById(R.id.my_recycler_view);
        // The list loads on another thread, so the test waits, within the base class time limit,
        // until both rows are there.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Blade of Dawn|Star Kitchen", texts(list));
        // skip(1): the test's own comic("1") look-up; every later page keeps the encoded name.
        List<String> asked = server.requests().stream().filter(r -> r.startsWith("/api?a=list"))
                .skip(1).collect(Collectors.toList());
        // The first page asks for page 1 with size 100 and puts the licensor path last, with the
        // space in the name sent as %20.
        assertEquals("/api?a=list&a=&a=1&a=100&a=&a=&a=&a=/licensor_Viz%20Media/", asked.get(0));
        asked.forEach(r -> assertTrue(r, r.endsWith("&a=/licensor_Viz%20Media/")));
    }
}
