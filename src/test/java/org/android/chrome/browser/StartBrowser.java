package org.android.chrome.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.android.chrome.browser.privacy.BrowserPrivacyActivity;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.toolbar.BottomBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (host side only): launches the app as a user would, under Robolectric.
 * With -Durl=... the url is opened as a link from another app would open it (a VIEW intent),
 * otherwise the launcher icon is tapped. The consent screen is agreed to when it shows, the splash
 * countdown is waited out, then the browser screen is printed and drawn to
 * target/start-browser.png. The app's preferences are kept in target/start-data between runs,
 * as a device keeps them (-Dfresh=true starts from a new install).
 *
 * mvn -q -o test -Dtest=StartBrowser [-Durl=https://example.org/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBrowser {

    private static final File DATA = new File("target/start-data/shared_prefs");

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File prefs = new File(context.getDataDir(), "shared_prefs");
        restorePrefs(context, prefs);

        String url = System.getProperty("url");
        Intent intent;
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        Activity activity = null;
        while (intent != null) {
            activity = launch(intent);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            if (activity instanceof NativeSplashAdActivity) {
                idle(Duration.ZERO);
                System.out.println("  splash: " + text(activity, R.id.count_down_text));
                idle(Duration.ofSeconds(6));
            } else if (activity instanceof BrowserPrivacyActivity) {
                System.out.println("  consent: " + text(activity, R.id.privacy_message_tv));
                activity.findViewById(R.id.privacy_accept_tv).performClick();
                System.out.println("  tapped Agree");
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        idle(Duration.ZERO);
        if (activity instanceof ChromeActivity) {
            printBrowser((ChromeActivity) activity);
        }
        screenshot(activity, new File("target/start-browser.png"));
        savePrefs(prefs);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void printBrowser(ChromeActivity activity) {
        Tab tab = activity.getActivityTab();
        System.out.println("  tab url:   " + (tab == null ? "-" : tab.getUrl()));
        System.out.println("  tab title: " + (tab == null ? "-" : tab.getTitle()));
        System.out.println("  home page: " + (tab != null && tab.isHome()));
        System.out.println("  tabs:      " + activity.getTabModelSelector().getCurrentModel().getCount());
        BottomBar bar = (BottomBar) activity.getBottomBar();
        View back = bar.findViewById(R.id.action_back);
        View forward = bar.findViewById(R.id.action_forward);
        System.out.println("  toolbar:   back " + state(back) + ", forward "
                + (forward == null ? "is stop (loading)" : state(forward))
                + ", tabs " + text(activity, R.id.action_tabs_tv));
    }

    private static String state(View view) {
        return view == null ? "-" : view.isEnabled() ? "enabled" : "disabled";
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    /**
     * The application has already started (and read its preferences) when this runs: the copied
     * files are read again as a change made by another process would be.
     */
    @SuppressWarnings("deprecation")
    private static void restorePrefs(Context context, File prefs) throws Exception {
        if (Boolean.getBoolean("fresh") || !DATA.isDirectory()) return;
        prefs.mkdirs();
        for (File f : DATA.listFiles()) {
            Files.copy(f.toPath(), new File(prefs, f.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            String name = f.getName().replaceFirst("\\.xml$", "");
            context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getAll();
        }
    }

    private static void savePrefs(File prefs) throws Exception {
        if (!prefs.isDirectory()) return;
        DATA.mkdirs();
        for (File f : prefs.listFiles()) {
            Files.copy(f.toPath(), new File(DATA, f.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
