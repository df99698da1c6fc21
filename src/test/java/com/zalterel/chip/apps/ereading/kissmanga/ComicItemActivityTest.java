package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 4: the comic screen fills its details from the ComicItem and its chapter list from the
 * server, and Read opens the first chapter in the reader.
 */
public class ComicItemActivityTest extends AppTestBase {

    @Test
    public void showsTheComicAndReadsTheFirstChapter() throws Exception {
        ComicItemActivity activity = start(ComicItemActivity.class, comic("1"));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        System.out.println(texts(activity.getWindow().getDecorView()));
        System.out.println(server.requests());
        assertEquals("Category: action, adventure", ((TextView) activity.findViewById(R.id.tvItemGerne)).getText().toString());
        click(activity.findViewById(R.id.btnRead));
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = next(activity);
        System.out.println(server.requests());
        assertEquals(SimpleImageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", ((ChapterItem) reader.getSerializableExtra(AppData.INPUT_TRACKINGITEM)).episode_no);
    }
}
