/*
 * Tests here launch SplashScene with the package's real launch intent and wait until it either
 * finishes or shows an alert. They then check the next started intent, the server requests,
 * AppData.BASE_DOMAIN and the last day stored in AppPref. Server options set before launch pick
 * the path taken: no update, a newer version, or another package. Stopping the server covers
 * launching offline. A stored last day decides whether the settings request is made at all.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.AlertDialog;
import android.content.Intent;

import com.zalterel.base.db.TagDataSource;
import com.zalterel.base.entity.MyDate;
import com.zalterel.base.pref.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The launcher seeds the tags, asks for the package settings once a day step, applies them
 * and opens home, or first the update / new-application dialog.
 */
public class LaunchTest extends AppTestBase {

    /**
     * Builds the launcher from the package's launch intent and waits until it is finishing or an
     * alert dialog is showing.
     */
    private SplashScene launch() throws InterruptedException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScene splash = (SplashScene) Robolectric.buildActivity(SplashScene.class, intent).setup().get();
        waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    @Test
    public void launchSeedsTagsAppliesSettingsAndOpensHome() throws Exception {
        SplashScene splash = launch();
        // The seeded tag table holds 34 rows.
        assertEquals(34, TagDataSource.getInstance(splash).count());
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
        // The first request asks /package with this package id and version 1.
        assertTrue(server.requests().get(0).startsWith("/package?id=" + splash.getPackageName() + "&version=1"));
        // The answered settings point AppData.BASE_DOMAIN at the test server.
        assertEquals(server.url(), AppData.BASE_DOMAIN);
        assertEquals(MyDate.getInstance().toDateIdenty() - 5, AppPref.getInstance(splash).getLastday());
    }

    @Test
    public void settingsAreAskedOncePerDayStep() throws Exception {
        // With the last day stored at the value a successful launch leaves, launching again makes
        // no request and goes straight home.
        AppPref.getInstance(RuntimeEnvironment.getApplication()).putLastDay(MyDate.getInstance().toDateIdenty() - 5);
        SplashScene splash = launch();
        assertTrue(server.requests().isEmpty());
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksToUpdateAndLaterGoesHome() throws Exception {
        // A server version of 2 against an installed version of 1 brings up the update dialog.
        server.setOption("lastest_version", "2");
        SplashScene splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).contains("newer version"));
        // Its positive button opens a link ending in this package's id and finishes the launcher.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = next(splash);
        assertTrue(store.getData().toString().endsWith("id=" + splash.getPackageName()));
        assertTrue(splash.isFinishing());

        ShadowAlertDialog.reset();
        // Resetting the last day to 0 makes the next launch ask again. Its negative button then
        // goes home.
        AppPref.getInstance(splash).putLastDay(0);
        SplashScene again = launch();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void otherPackageOffersTheNewApplication() throws Exception {
        server.setOption("lastest_version", "2");
        server.setOption("alt_package", "com.example.newreader");
        server.setOption("expire_date", "2027-01-01");
        SplashScene splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With another package named, the message begins with the expiry date, and the positive
        // button links to that package's id.
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()).startsWith("After 2027-01-01,"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(next(splash).getData().toString().endsWith("id=com.example.newreader"));
    }

    @Test
    public void serverDownGoesHomeAndAsksAgainNextTime() throws Exception {
        server.stop();
        SplashScene splash = launch();
        // With the server down the launcher still opens home, keeps the last day at 0 so the next
        // launch asks again, shows no dialog, and the tag table can still be listed.
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(0, AppPref.getInstance(splash).getLastday());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(TagDataSource.getInstance(splash).listAll());
    }
}
