package com.fenvivan.ottplaz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as the launcher does and saves the screen shown after the splash to
 * target/screen.png. Run it with: mvn test -Dtest=StartProgram
 * (its name keeps it out of the normal suite; the tests use its launch and waitFor).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity screen = launch().get();
        View loading = screen.findViewById(R.id.groups_loading_spinner_bg);
        // Until the groups (or the offer to add a playlist) show, or the first load has ended.
        boolean[] seenLoading = new boolean[1];
        waitFor(() -> {
            seenLoading[0] |= loading.getVisibility() == View.VISIBLE;
            return groupsShown(screen) || seenLoading[0] && loading.getVisibility() != View.VISIBLE;
        }, 30000);
        File file = new File("target/screen.png");
        save(screen.getWindow(), file);
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }

    /**
     * Starts the package's MAIN/LAUNCHER activity (the splash), runs out its wait, and starts the
     * activity it opens in its place, as the system would.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Android creates the manifest's providers when the process starts; Robolectric only when
        // asked. This one lets the app tell foreground from background.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.fenvivan.lifecycle-process");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<? extends Activity> splash = build(intent).setup();

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000);
        if (next[0] == null) {
            throw new AssertionError("the splash opened nothing");
        }
        splash.pause();
        ActivityController<? extends Activity> main = build(next[0]).setup();
        if (splash.get().isFinishing()) {
            splash.stop().destroy();
        }
        return main;
    }

    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    /**
     * Runs the main looper (its clock 50 ms a step) and lets background threads work until the
     * condition holds or the time (real ms) is up; returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits until the fragment manager holds a fragment of that type, and hands it back. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = fm.getFragments().stream().filter(type::isInstance)
                .findFirst().orElse(null)) != null, 5000);
        Assert.assertNotNull(type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /** The groups list or grid, whichever the view mode shows. */
    public static AbsListView groupsView(Activity main) {
        AbsListView list = main.findViewById(R.id.groups_list);
        return list.getVisibility() == View.VISIBLE ? list : main.findViewById(R.id.groups_grid);
    }

    /** Groups listed, or the offer to create or update a playlist. */
    private static boolean groupsShown(Activity main) {
        return main.findViewById(R.id.groups_loading_spinner_bg).getVisibility() != View.VISIBLE
                && (groupsView(main).getCount() > 0
                || main.findViewById(R.id.groups_playlist_empty).getVisibility() == View.VISIBLE);
    }

    /** Saves the screen's picture to target/name.png and returns the title its toolbar shows. */
    public static String title(Activity screen, int toolbar, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        save(screen.getWindow(), new File("target/" + name + ".png"));
        return String.valueOf(((Toolbar) screen.findViewById(toolbar)).getTitle());
    }

    /** Draws the view as it shows (with native graphics). */
    public static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws a window (an activity's or a dialog's) into a PNG. */
    public static void save(Window window, File file) throws Exception {
        Bitmap bitmap = picture(window.getDecorView());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
