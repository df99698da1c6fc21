package stubhost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.dhc.manga.ent.freekissmanga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.MangaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command here, where Robolectric stands in for the Android host: starts the stub server on the
 * port of the server_url setting, then the launcher activity from the manifest, follows each screen it opens and
 * prints what it shows. Server options are read from system properties of the same names; -Dpress=Later (or any
 * button text) presses that button of a dialog the splash shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> options = new HashMap<>();
        for (String key : new String[]{"lastest_version", "alt_package", "expire_date", "delay_second", "show_ads_sudden", "click_count"}) {
            if (System.getProperty(key) != null) options.put(key, System.getProperty(key));
        }
        MangaServer server = new MangaServer(Uri.parse(app.getString(R.string.server_url)).getPort(), options);
        server.start();
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 0; screen < 4 && intent != null; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
                System.out.println("== " + type.getSimpleName());
                for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("  [dialog] " + shadowOf(dialog).getMessage());
                    for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                        String label = String.valueOf(dialog.getButton(which).getText());
                        System.out.println("  [button] " + label);
                        if (label.equals(System.getProperty("press"))) {
                            dialog.getButton(which).performClick();
                            shadowOf(Looper.getMainLooper()).idle();
                        }
                    }
                    ShadowAlertDialog.reset();
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("== opens " + intent.getAction() + " " + intent.getData());
                    intent = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper a frame at a time until the condition holds or the time is up; background work goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the shown TextViews below a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
