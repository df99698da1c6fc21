/*
 * Sets up process-wide singletons when the app starts: preferences, the Universal Image Loader,
 * four data sources and AppData, all bound to the application context. onTerminate clears the
 * preference reference and destroys the image loader and the same data sources. Android calls
 * onTerminate only in emulated environments, so on devices these objects live until the process
 * dies.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.zalterel.base.db.HistotyDataSource;
import com.zalterel.base.pref.AppPref;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ReadingTrackingDataSource;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MangaApplication extends Application {

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        AppPref.getInstance(getApplicationContext());
        initImageLoader(getApplicationContext());

        ComicItemDataSource.getInstance(getApplicationContext());
        ChapterItemDataSource.getInstance(getApplicationContext());
        ReadingTrackingDataSource.getInstance(getApplicationContext());
        HistotyDataSource.getInstance(getApplicationContext());
        AppData.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Drops the static preference reference so a later getInstance builds a new one.
        AppPref.myPref = null;
        ImageLoader.getInstance().destroy();

        ComicItemDataSource.getInstance(getApplicationContext()).destroy();
        ChapterItemDataSource.getInstance(getApplicationContext()).destroy();
        ReadingTrackingDataSource.getInstance(getApplicationContext()).destroy();
        HistotyDataSource.getInstance(getApplicationContext()).destroy();
    }

    /**
     * Init ImageLoader
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        // Priority 3, below normal, so image loading competes less with the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // The memory cache keeps one decoded size per image.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of each image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO order: the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }
}
