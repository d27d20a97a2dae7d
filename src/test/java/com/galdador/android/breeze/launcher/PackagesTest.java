/*
 * Robolectric tests that the launcher's app menu follows package broadcasts. Each test starts a
 * Shell with every hint already seen, then installs, changes or removes an app through
 * LauncherHost or the shadow package manager. It sends the matching system broadcast and idles the
 * main looper so the receivers finish. It then checks the side bar's AppItem array, the
 * new-install badge and the game's row in the apps table. The badge tests also move the looper
 * clock forward by hours to reach its expiry.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: packages added, removed or changed update the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackagesTest {

    /**
     * packageIntent turns PKG into a "package:" URI, the form package broadcasts carry; CLS is the
     * class matched in the apps table and in the started intent.
     */
    private static final String PKG = "com.example.game";
    private static final String CLS = "com.example.game.Game";

    private Context context;
    private ActivityController<Shell> controller;
    private Shell shell;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // With every hint marked seen, no first-run hint takes the first touch, so tap() reaches
        // the item itself.
        HintsTest.allHintsSeen(context);
        LauncherHost.prepare();
        // The controller is kept so a test can pause, stop and destroy this shell before starting
        // another.
        controller = LauncherHost.startShell();
        shell = controller.get();
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers and
        // whatever they post before the test reads the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent packageIntent(String action) {
        return new Intent(action, Uri.parse("package:" + PKG));
    }

    /** Installs the game and sends the system's package-added broadcast; returns its item. */
    private AppItem installGame() {
        LauncherHost.installApp(PKG, CLS, "Game", 0xffff0000);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED));
        return item("Game");
    }

    private AppItem item(String name) {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (name.equals(item.getAppName())) {
                return item;
            }
        }
        // Null rather than an assertion, so the removal test can check that the item is gone.
        return null;
    }

    /** Opens the menu with MENU, turns to the item's page and taps the item where it shows on the screen. */
    private void tap(AppItem item) {
        shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Items after the dock fill pages of APPMENU_PAGE_MAX_APP each, so index minus
        // DOCK_NUM_OF_APPITEM, divided by the page size, gives the page; the first item after the
        // dock is on page 0.
        shell.sideBar.appMenu.switchToPageIndex((item.getIndex() - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A frame, as the screen draws one: the page's scroll ends in drawing, else the tap stops the scroll
        LauncherHost.drawWindow(shell);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        int x = at[0] + item.getWidth() / 2;
        int y = at[1] + item.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        View window = shell.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The long idle lets the launch and the badge and row updates the tap posts finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The new-install badge: the image beside the icon in the item's icon layout. */
    private static boolean hasBadge(AppItem item) {
        ViewGroup icon = (ViewGroup) item.getChildAt(0);
        for (int i = 0; i < icon.getChildCount(); i++) {
            if (icon.getChildAt(i) instanceof ImageView) {
                ImageView image = (ImageView) icon.getChildAt(i);
                // The badge is told from the icon image by the resource its drawable was created
                // from, not by its pixels.
                if (image.getDrawable() != null
                        && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.new_install_icon) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The game's row in the apps table: position and installed time, or null. */
    private long[] gameRow() {
        try (Cursor c = context.getContentResolver().query(LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                new String[] {"position", "installedtime"}, "classname = ?", new String[] {CLS}, null)) {
            // No row for CLS gives null, which the removal test expects once the package is gone.
            return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
        }
    }

    @Test
    public void newAppTakesFirstFreeSlotWithBadgeWhichItsFirstLaunchClears() {
        // An empty app name marks a free slot, so this finds the first free index from the start
        // of page 1.
        int free = Shell.define.PAGE1_START_INDEX;
        while (!shell.sideBar.getAppItemArray()[free].getAppName().isEmpty()) {
            free++;
        }

        AppItem game = installGame();

        assertEquals(free, game.getIndex());
        assertTrue(hasBadge(game));
        assertEquals(free, gameRow()[0]);
        // A non-zero installed time goes with the badge; after the first launch it is reset to 0.
        assertNotEquals(0, gameRow()[1]);

        tap(game);

        assertFalse(hasBadge(game));
        assertEquals(0, gameRow()[1]);
        assertEquals(CLS, shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeStaysAcrossRestartAndGoesAfterADay() {
        installGame();
        // The first shell is destroyed, so the badge in the new shell must come from what that
        // shell reads back at start.
        controller.pause().stop().destroy();
        shell = LauncherHost.startShell().get();
        AppItem game = item("Game");
        assertTrue(hasBadge(game));

        // The badge survives 23 hours and is gone after 24, so it expires one day after install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        assertTrue(hasBadge(game));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(hasBadge(game));
    }

    @Test
    public void removedPackageTakesItsIconAwayButAnUpdateKeepsIt() {
        installGame();

        // EXTRA_REPLACING marks the removal as part of an update, so the item has to stay.
        broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED).putExtra(Intent.EXTRA_REPLACING, true));
        assertNotNull(item("Game"));

        // The package is removed from the package manager first, so the plain REMOVED broadcast
        // matches an app that is really gone.
        shadowOf(context.getPackageManager()).removePackage(PKG);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED));
        assertNull(item("Game"));
        assertNull(gameRow());
    }

    /** The SIM toolkit's activity, turned on by a package change before any place of it was saved, goes to the second page. */
    @Test
    public void changedPackageAddsTheSimToolkitThatItTurnedOn() {
        LauncherHost.installApp("com.android.stk", "com.android.stk.StkLauncherActivity", "SIM Toolkit", 0xff795548);
        broadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.android.stk")));

        assertTrue(item("SIM Toolkit").getIndex() >= Shell.define.PAGE2_START_INDEX);
    }

    @Test
    public void changedPackageRefreshesLabelAndIcon() {
        AppItem game = installGame();

        // Installing the same package and class again with a new label and colour stands in for an
        // update; the same AppItem is then checked, so it must be refreshed in place.
        LauncherHost.installApp(PKG, CLS, "Game Two", 0xff00ff00);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_CHANGED));

        assertEquals("Game Two", game.getAppName());
        assertEquals(0xff00ff00, game.getIconBitmap().getPixel(10, 10));
    }
}
