/*
 * Tests here show each dialog over one ComicItemActivity host, then press its buttons and read
 * back what it answered. The host is built the first time it is needed. show attaches a dialog to
 * the host's fragment manager and waits for its view. Got records the answer, and checks and row
 * read and drive the check boxes of list-style dialogs, which all use the lvDateChooser list. The
 * last two tests mount RecyclerView adapters straight into the host, through list, and check their
 * rows, clicks and requests.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.base.db.TagDataSource;
import com.zalterel.base.db.TrackingIdItem;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.ChapDetailRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.RecycleWithFooterAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.DateChooserDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.EditDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.GoToDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.InfoDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.ReportDialog;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.SettingsDialog;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.EpisodesItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.chip.apps.ereading.kissmanga.view.MyImageView;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The dialogs and adapters the screens hand on, shown from the comic screen, each with its
 * layout and its answer.
 */
public class DialogsTest extends AppTestBase {
    /**
     * Created lazily by host(). JUnit makes a new test instance for each test method, so each test
     * gets its own host.
     */
    private ComicItemActivity host;

    /** Records the answer a dialog gives. */
    static class Got implements DialogListener {
        /**
         * Only the Object/int overload records anything. Until it is called, obj stays null and id
         * stays 0, and the cancel and failed-OK checks rely on that.
         */
        Object obj;
        int id;
        public void onListen(String value, String key, int id) { }
        public void onListen(String[] values, int[] ids) { }
        public void onListen(Object obj, int id) { this.obj = obj; this.id = id; }
    }

    /**
     * Starts comic 1's screen and waits for its 50 chapters, so each dialog opens over a loaded
     * screen.
     */
    private ComicItemActivity host() throws Exception {
        if (host == null) {
            host = start(ComicItemActivity.class, comic("1"));
            RecyclerView list = host.findViewById(R.id.my_recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 50);
        }
        return host;
    }

    /**
     * Shows the dialog under the tag "dialog" and waits until its view exists before returning
     * that view.
     */
    private View show(DialogFragment dialog) throws Exception {
        dialog.show(host().getSupportFragmentManager(), "dialog");
        waitFor(() -> dialog.getView() != null);
        return dialog.getView();
    }

    private static TagItem tag(String id, String name) {
        TagItem t = new TagItem();
        t.id = id;
        t.name = name;
        return t;
    }

    /** The check marks of the shown rows, x for checked. */
    private static String checks(ListView list) {
        // Gives one character per visible row. For example, three rows with only the middle one
        // checked give -x-.
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) s += ((CheckBox) list.getChildAt(i).findViewById(R.id.cbItem)).isChecked() ? "x" : "-";
        return s;
    }

    /**
     * The check box in visible row i of the dialog's lvDateChooser list.
     */
    private static CheckBox row(View dialog, int i) {
        return ((ListView) dialog.findViewById(R.id.lvDateChooser)).getChildAt(i).findViewById(R.id.cbItem);
    }

    private void seedTags() throws Exception {
        // Stores tags g1 to g3, named Genre 1 to Genre 3. Calling host() here also starts the host
        // screen.
        for (int i = 1; i <= 3; i++) TagDataSource.getInstance(host()).insert(tag("g" + i, "Genre " + i));
    }

    @Test
    public void infoDialogShowsTheTextAndOnlyOkAnswers() throws Exception {
        TrackingIdItem item = new TrackingIdItem();
        InfoDialog info = InfoDialog.newInstant("You currently read <b>Chapter 3</b>, are you sure?");
        Got got = new Got();
        info.setDialogListen(got);
        info.setHistoryItem(item);
        View v = show(info);
        // The HTML bold markup is dropped from the shown text.
        assertEquals("You currently read Chapter 3, are you sure?", ((TextView) v.findViewById(R.id.tvInfoText)).getText().toString());
        // OK hands back the history item with the btnActive id and closes the dialog.
        click(v.findViewById(R.id.btnActive));
        assertSame(item, got.obj);
        assertEquals(R.id.btnActive, got.id);
        assertFalse(info.isAdded());

        InfoDialog cancel = InfoDialog.newInstant("Later?");
        Got none = new Got();
        cancel.setDialogListen(none);
        click(show(cancel).findViewById(R.id.btnDeactive));
        // Cancel answers nothing, so id keeps its default of 0, and the dialog still closes.
        assertEquals(0, none.id);
        assertFalse(cancel.isAdded());
    }

    @Test
    public void editDialogListsStoredTagsAndNeedsOneChosen() throws Exception {
        seedTags();
        EditDialog edit = new EditDialog();
        Got got = new Got();
        edit.setDialogListen(got);
        // The preselected tag has id G2 and no name, yet the stored g2 row comes up checked.
        edit.setSelectList(Collections.singletonList(tag("G2", null)));
        View v = show(edit);
        ListView list = v.findViewById(R.id.lvDateChooser);
        assertEquals("Genre 1|Genre 2|Genre 3", texts(list));
        assertEquals("-x-", checks(list));

        // Clear all unchecks every row.
        click(v.findViewById(R.id.imClearAll));
        waitFor(() -> checks(list).equals("---"));
        assertEquals("---", checks(list));
        // OK with nothing chosen shows the warning, keeps the dialog open and answers nothing.
        click(v.findViewById(R.id.btnActive));
        waitFor(() -> texts(edit.getDialog().getWindow().getDecorView()).contains("Please choose at least 1 item"));
        assertTrue(texts(edit.getDialog().getWindow().getDecorView()).contains("Please choose at least 1 item"));
        assertTrue(edit.getDialog().isShowing());
        assertNull(got.obj);

        // Checking the first and third rows answers g1 and g3 in row order.
        click(row(v, 0));
        click(row(v, 2));
        click(v.findViewById(R.id.btnActive));
        List<TagItem> chosen = (List<TagItem>) got.obj;
        assertEquals("g1 g3", chosen.get(0).id + " " + chosen.get(1).id);
        assertEquals(2, chosen.size());
        assertEquals(R.id.btnActive, got.id);
        assertFalse(edit.isAdded());
    }

    @Test
    public void dateChooserRowTapTogglesAndOkAnswersTheItem() throws Exception {
        seedTags();
        TrackingIdItem item = new TrackingIdItem();
        DateChooserDialog date = new DateChooserDialog();
        Got got = new Got();
        date.setDialogListen(got);
        date.setHistoryItem(item);
        View v = show(date);
        ListView list = v.findViewById(R.id.lvDateChooser);
        // A row tap toggles its check box. Tapping row 1 twice and then row 0 leaves x--.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> checks(list).equals("-x-"));
        assertEquals("-x-", checks(list));
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> checks(list).equals("x--"));
        assertEquals("x--", checks(list));
        // OK answers the history item, not the checked rows.
        click(v.findViewById(R.id.btnActive));
        assertSame(item, got.obj);
        assertEquals(R.id.btnActive, got.id);
        assertFalse(date.isAdded());
    }

    @Test
    public void goToSettingsAndReportGiveTheirAnswers() throws Exception {
        GoToDialog go = GoToDialog.newInstant("Go to chapter");
        Got number = new Got();
        go.setDialogListen(number);
        View v = show(go);
        // OK with an empty number keeps the dialog open.
        click(v.findViewById(R.id.btnActive));
        assertTrue(go.getDialog().isShowing());
        ((EditText) v.findViewById(R.id.edNumber)).setText(" 12 ");
        // The padded input comes back trimmed to 12.
        click(v.findViewById(R.id.btnActive));
        assertEquals("12", number.obj);
        assertFalse(go.isAdded());

        SettingsDialog settings = new SettingsDialog();
        Got direction = new Got();
        settings.setDialogListen(direction);
        // The lowercase preselection ltr checks the first row.
        settings.setSelectList(Collections.singletonList(tag("ltr", null)));
        v = show(settings);
        ListView list = v.findViewById(R.id.lvDateChooser);
        assertEquals("Left To Right|Right To Left", texts(list));
        assertEquals("x-", checks(list));
        // Checking the second row unchecks the first, so one direction stays chosen, and its
        // answer id is RTL.
        click(row(v, 1));
        waitFor(() -> checks(list).equals("-x"));
        assertEquals("-x", checks(list));
        click(v.findViewById(R.id.btnActive));
        List<TagItem> chosen = (List<TagItem>) direction.obj;
        assertEquals(1, chosen.size());
        assertEquals("RTL", chosen.get(0).id);
        assertFalse(settings.isAdded());

        ReportDialog report = new ReportDialog();
        Got reason = new Got();
        report.setDialogListen(reason);
        v = show(report);
        // OK with no reason chosen keeps the dialog open and answers nothing.
        click(v.findViewById(R.id.btnActive));
        assertTrue(report.getDialog().isShowing());
        assertNull(reason.obj);
        // The third row, index 2, answers its text with id 3.
        click(row(v, 2));
        click(v.findViewById(R.id.btnActive));
        assertEquals("Missing pages", reason.obj);
        assertEquals(3, reason.id);
        assertFalse(report.isAdded());
    }

    /**
     * Mounts a RecyclerView over the host's content at full size (-1 is MATCH_PARENT) and waits
     * until exactly the given number of rows are laid out.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter, int rows) throws Exception {
        RecyclerView list = new RecyclerView(host());
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.addContentView(list, new ViewGroup.LayoutParams(-1, -1));
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void footerAdapterLoadsMoreAndPutsNewChaptersOnTop() throws Exception {
        // The first three chapters of page 1, newest first, so top[0] is the newest.
        ChapterItem[] top = fetch(server.url() + "/api?a=item&a=1&a=1&a=3", ChapterItem[].class);
        RecycleWithFooterAdapter adapter = new RecycleWithFooterAdapter(new ArrayList<>(Arrays.asList(top[1], top[2])), host());
        // Two chapters plus the Load more footer make three rows.
        RecyclerView list = list(adapter, 3);
        assertEquals(top[1].episode_name + "|" + top[2].episode_name + "|Load more", texts(list));

        // Only top[0] is new. It goes on top, and top[1] is not shown twice, so there are four
        // rows.
        adapter.updateNewList(Arrays.asList(top[0], top[1]));
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(top[0].episode_name + "|" + top[1].episode_name + "|" + top[2].episode_name + "|Load more", texts(list));

        assertFalse(server.requests().contains("/api?a=item&a=1&a=2&a=50"));
        // Tapping the footer asks for page 2 with a page size of 50.
        click(list.getChildAt(3));
        waitFor(() -> server.requests().contains("/api?a=item&a=1&a=2&a=50"));
        assertTrue(server.requests().contains("/api?a=item&a=1&a=2&a=50"));
        // Tapping the top row opens the newest chapter.
        click(list.getChildAt(0).findViewById(R.id.rlWrapper));
        assertEquals(top[0].id, ((ChapterItem) next(host).getSerializableExtra(AppData.INPUT_TRACKINGITEM)).id);
    }

    @Test
    public void episodeRowsShowTheirPageImages() throws Exception {
        List<EpisodesItem> pages = chapter("1", 2).toEpisodeItemList();
        // The chapter's page list is laid out as four rows.
        RecyclerView list = list(new ChapDetailRecyleAdapter(new ArrayList<>(pages), host()), 4);
        MyImageView first = list.getChildAt(0).findViewById(R.id.myZoomageView);
        // The first page's image arrives as a bitmap, and every page's stream_url path appears
        // among the server's requests.
        waitFor(() -> first.getDrawable() != null);
        assertTrue(first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        for (EpisodesItem page : pages) assertTrue(server.requests().contains(page.stream_url.substring(server.url().length())));
    }
}
