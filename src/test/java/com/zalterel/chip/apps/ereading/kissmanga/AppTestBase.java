package com.zalterel.chip.apps.ereading.kissmanga;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zalterel.base.ads.LipConst;
import com.zalterel.base.entity.NetWorkItem;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubhost.StartApp;
import stubserver.MangaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on a free 127.0.0.1 port and points the app at it, as the package
 * settings would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MangaServer server;

    @Before
    public void startServer() throws Exception {
        server = new MangaServer(0);
        server.start();
        AppData.BASE_DOMAIN = server.url();
        AppData.APP_URL = server.url();
        AppData.APP_REQUEST = "api";
        AppData.reportMap.clear();
        LipConst.updatePackage(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Requests (AsyncTasks) started after {@link #holdRequests()}, waiting for {@link #runHeld()}. */
    protected final List<Runnable> held = new CopyOnWriteArrayList<>();

    protected void holdRequests() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held requests in order, then hands their answers to the main looper. */
    protected void runHeld() {
        while (!held.isEmpty()) held.remove(0).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        StartApp.waitFor(condition, 5000);
    }

    protected static String texts(View view) {
        return String.join("|", StartApp.texts(view));
    }

    /** The data member of a server answer, read the way the app reads it. */
    protected <T> T fetch(String url, Class<T> type) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new Gson().fromJson(new Gson().fromJson(body, NetWorkItem.class).getData(), type);
        }
    }

    protected ComicItem comic(String id) throws Exception {
        for (ComicItem item : fetch(server.url() + "/api?a=list&a=&a=1&a=100", ComicItem[].class)) {
            if (item.id.equals(id)) return item;
        }
        return null;
    }

    /** A chapter as the comic screen hands it to a reader, its comic stored first. */
    protected ChapterItem chapter(String comicId, int number) throws Exception {
        ComicItemDataSource.getInstance(RuntimeEnvironment.getApplication()).save(comic(comicId));
        return fetch(server.url() + "/api/chapter?a=episode&a=" + number + "&a=" + comicId, ChapterItem[].class)[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Object extra) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extra instanceof String) intent.putExtra(AppData.INPUT_TRACKINGITEM, (String) extra);
        else if (extra != null) intent.putExtra(AppData.INPUT_TRACKINGITEM, (java.io.Serializable) extra);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /** A tap, then whatever it posted to the main looper. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
