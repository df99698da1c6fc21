/*
 * Tests here run the IDataNetWorkBiz chapter loader for comic 1 and read its answer through a
 * listener: a list on success, or an int code on failure. stored counts what the loader has
 * written to ChapterItemDataSource. The first test fills the store page by page and then reads
 * page 1 back. The second covers an empty page, no network, a stopped server and a domain without
 * a scheme.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalterel.base.listener.IDataNetworkListener;
import com.zalterel.chip.apps.ereading.kissmanga.biz.IDataNetWorkBiz;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter page loader serves page 1 from the local store when it has rows, else asks
 * the server and stores a non-empty page; failures come back as its error codes.
 */
public class IDataNetWorkBizTest extends AppTestBase {

    /** The loaded chapters of comic 1, or the failure code. */
    private static Object load(int page) throws InterruptedException {
        // A one-element array lets the anonymous listener hand back its result. onFail boxes the
        // code, so waiting for non-null covers both outcomes.
        Object[] out = new Object[1];
        // Asks for the given page with a page size of 50, filtered to film_id 1 in descending
        // sort.
        new IDataNetWorkBiz(RuntimeEnvironment.getApplication(), new IDataNetworkListener() {
            public void onSucces(Object data) {
                out[0] = data;
            }

            public void onFail(int msgNo) {
                out[0] = msgNo;
            }
        }).execute(String.valueOf(page), "50", "film_id", "1", "sort", "DESC");
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static int stored() {
        return ChapterItemDataSource.instance.get_list_by_equal(-1, -1, "film_id", "1", "sort", "DESC").size();
    }

    @Test
    public void pageOneComesFromTheStoreOnceItHasRows() throws Exception {
        // Page 1 of 50 and page 2 of 15 each come from the server and are stored, for 65 rows.
        assertEquals(50, ((List<?>) load(1)).size());
        assertEquals(50, stored());
        assertEquals(15, ((List<?>) load(2)).size());
        assertEquals(65, stored());
        // Page 1 now comes from the store with all 65 rows, newest (1-65) first, and the server
        // saw just the two page requests.
        List<?> local = (List<?>) load(1);
        assertEquals(65, local.size());
        assertEquals("1-65", ((ChapterItem) local.get(0)).id);
        assertEquals("[/api?a=item&a=1&a=1&a=50, /api?a=item&a=1&a=2&a=50]", server.requests().toString());
    }

    @Test
    public void failuresGiveTheLoaderCodes() throws Exception {
        // An empty page 3 answers code 0 and stores nothing.
        assertEquals(0, load(3));
        assertEquals(0, stored());

        ChapterItem one = new ChapterItem();
        one.id = "1-1";
        one.film_id = "1";
        ChapterItemDataSource.instance.saveAll(Collections.singletonList(one));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, page 1 is still served from the one stored row. Page 2 answers
        // code 1 without a request, so the request count stays at 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(1, ((List<?>) load(1)).size());
        assertEquals(1, load(2));
        assertEquals(1, server.requests().size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the server stopped the code is 3, and with a domain that has no scheme it is 2.
        server.stop();
        assertEquals(3, load(2));
        AppData.BASE_DOMAIN = "no-scheme";
        assertEquals(2, load(2));
    }
}
