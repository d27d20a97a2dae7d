package com.galdador.android.breeze.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.widget.AppItem;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.ItemBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.MediaStoreProvider;
import stubs.PresetWallpapers;
import stubs.ShadowWallpaperManager;

/**
 * The host's part, which a phone does for a home screen: a screen, installed apps, the system's
 * MediaStore and wallpapers (stand-ins of stubs/), then Shell through create, start and resume.
 *
 * Tests start Shell through {@link #startShell()} (after {@link #prepare()}, which installs the sample apps
 * and registers the stand-ins). Run alone, {@link #start()} is the README's start command: it draws the
 * window to target/launcher.png and prints what the screen holds. -Dscreen=hvga gives the 320x480 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherHost {

    /** Sample launcher apps: package, activity, label, icon colour. The first five are in the seeded apps table. */
    public static final String[][] SAMPLE_APPS = {
        {"com.android.contacts", "com.android.contacts.DialtactsActivity", "Phone", "ff2e7d32"},
        {"com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity", "Contacts", "ff1565c0"},
        {"com.android.browser", "com.android.browser.BrowserActivity", "Browser", "ffef6c00"},
        {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator", "ff6a1b9a"},
        {"com.android.music", "com.android.music.MusicBrowserActivity", "Music", "ffc62828"},
        {"com.example.notes", "com.example.notes.Notes", "Notes", "ff00838f"},
    };

    /**
     * Installs the sample apps, registers the MediaStore stand-in with sample media, puts the preset wallpapers
     * in place and gives a fresh wallpaper service and status bar height (Robolectric resets neither a shadow named in
     * robolectric.properties nor Define's static field).
     */
    public static void prepare() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowWallpaperManager.reset();
        // As in a new process: a 480x800 Shell (WVGADefine) changes the status bar height all defines share.
        Define.STATUSBAR_HEIGHT = 25;
        for (String[] app : SAMPLE_APPS) {
            installApp(app[0], app[1], app[2], (int) Long.parseLong(app[3], 16));
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaSamples.addPhoto(context.getContentResolver(), "Camera", "beach", 0xff2196f3);
        MediaSamples.addPhoto(context.getContentResolver(), "Camera", "forest", 0xff4caf50);
        MediaSamples.addPhoto(context.getContentResolver(), "Holiday", "sunset", 0xffff9800);
        MediaSamples.addSong(context.getContentResolver(), "Blue Album", "First Song", 0xff3f51b5);
        MediaSamples.addSong(context.getContentResolver(), "Red Album", "Second Song", 0xfff44336);
        MediaSamples.addVideo(context.getContentResolver(), "Trip", 0xff009688);
        PresetWallpapers.install();
    }

    /** Installs one launcher activity (MAIN, LAUNCHER) with its label and a solid icon. */
    public static void installApp(String packageName, String className, String label, int iconColor) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.icon = 0x7f0f0000 + className.hashCode() % 0xffff;
        activity.exported = true;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        pm.addDrawableResolution(packageName, activity.icon, new BitmapDrawable(context.getResources(), icon));
    }

    /** Builds Shell through create, start and resume and lets the looper run until the apps are loaded. */
    public static ActivityController<Shell> startShell() {
        // Native graphics must meet the nio buffers on the main thread first: the status bar draws on a
        // background thread, where their first lookup aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class).setup();
        Shell shell = controller.get();
        if (Shell.define != null && shell.sideBar != null) {
            idleUntil(() -> shell.sideBar.isAppItemInited());
        }
        return controller;
    }

    /** Runs the main looper, with short real waits for background work, until the condition holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Draws the activity's window into a bitmap of the screen's size. */
    public static Bitmap drawWindow(Shell shell) {
        View root = shell.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The titles of the items a wheel (history or media panel) holds, in order. */
    public static String titles(ItemBrowser browser) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < browser.getItemCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(browser.getItemAt(i).mTitle);
        }
        return titles.toString();
    }

    @Test
    public void start() throws Exception {
        if ("hvga".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.setQualifiers("w320dp-h480dp-mdpi");
        }
        prepare();
        Shell shell = startShell().get();
        ItemBrowser albums = (ItemBrowser) shell.mediaPanel.findViewById(R.id.switch_viewr);
        idleUntil(() -> albums.getItemCount() > 0);
        Bitmap screen = drawWindow(shell);
        File png = new File("target/launcher.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getWidth() + "x" + screen.getHeight() + " drawn to " + png);
        System.out.println("Dock and menu items (position: name):");
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (item != null && item.getAppName() != null && !item.getAppName().isEmpty()) {
                System.out.println("  " + item.getIndex() + ": " + item.getAppName());
            }
        }
        System.out.println("History tasks: " + titles(shell.applicationHistory.appSwitchViewer));
        System.out.println("Media albums: " + titles(albums));
        System.out.println("Clock shows: " + shell.dndAbsLayout.dateView.isShown());
    }
}
