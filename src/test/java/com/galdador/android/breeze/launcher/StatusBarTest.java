/*
 * Robolectric tests of the sidebar's status bar view. Rectangles sent by the UpdateStatusBarImage
 * broadcast must end up in its bitmap and on screen, and the view must broadcast its position in
 * the window. setUp marks all hints as seen and starts the shell. updateImage sends one rectangle
 * and idles until the bitmap shows its colour. screenPixel renders the whole window and reads the
 * bar's row 20, and lastPlace scans every recorded broadcast for the newest position report.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.acer.StatusBar;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: the status bar draws the image of the UpdateStatusBarImage broadcast and reports its place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarTest {

    private Context context;
    private Shell shell;
    private StatusBar statusBar;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HintsTest.allHintsSeen(context);
        LauncherHost.prepare();
        shell = LauncherHost.startShell().get();
        statusBar = shell.sideBar.statusBar;
    }

    /** The system's broadcast of one part (left..right x 10..30) of its 480x37 status bar image, in one colour. */
    private void updateImage(int left, int right, int color) {
        // One int per pixel of a rectangle (right - left) wide and 20 rows high; for 100..120 that
        // is 400 values.
        int[] data = new int[(right - left) * 20];
        Arrays.fill(data, color);
        context.sendBroadcast(new Intent("UpdateStatusBarImage").putExtra("l", left).putExtra("t", 10)
                .putExtra("r", right).putExtra("b", 30).putExtra("maxW", 480).putExtra("maxH", 37).putExtra("data", data));
        // Idles until the colour appears at (left, 20) in the bitmap, row 20 being the middle of
        // the rectangle's rows 10 to 30.
        LauncherHost.idleUntil(() -> statusBar.mStatusBarBitmap != null
                && statusBar.mStatusBarBitmap.getPixel(left, 20) == color);
    }

    /** The colour the screen shows in the status bar's row y = 20 at x. */
    private int screenPixel(int x) {
        int[] location = new int[2];
        statusBar.getLocationInWindow(location);
        // location[1] is the bar's top in window coordinates, so the bar's row 20 is that value
        // plus 20.
        return LauncherHost.drawWindow(shell).getPixel(x, location[1] + 20);
    }

    @Test
    public void updateImageIsDrawnIntoTheStatusBar() {
        // The colour at x 110 before any update is the background that the untouched x 300 must
        // still show afterwards.
        int background = screenPixel(110);

        updateImage(100, 120, 0xffff0000);

        assertEquals(0xffff0000, screenPixel(110));
        assertEquals(background, screenPixel(300));
    }

    @Test
    public void laterPartsAddToTheImage() {
        updateImage(100, 120, 0xffff0000);
        // The second rectangle must be added to the bitmap without erasing the first.
        updateImage(300, 320, 0xff00ff00);

        assertEquals(0xffff0000, screenPixel(110));
        assertEquals(0xff00ff00, screenPixel(310));
    }

    /** An installed app without the launcher's permission cannot draw into the status bar. */
    @Test
    public void anotherAppsImageIsNotDrawn() throws Exception {
        int background = screenPixel(110);
        int[] data = new int[20 * 20];
        Arrays.fill(data, 0xffff0000);
        // The same broadcast as updateImage sends, but from another package's context.
        context.createPackageContext("com.example.notes", 0).sendBroadcast(new Intent("UpdateStatusBarImage").putExtra("l", 100)
                .putExtra("t", 10).putExtra("r", 120).putExtra("b", 30).putExtra("maxW", 480).putExtra("maxH", 37).putExtra("data", data));
        updateImage(300, 320, 0xff00ff00); // the system's next part comes after it

        // The other package's red never reaches x 110.
        assertEquals(background, screenPixel(110));
    }

    @Test
    public void reportsItsPlaceWhereItIsDrawn() {
        assertPlaceReported();

        // Opening the drawer moves the bar, and the position report must follow it.
        shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shell.sideBar.isOpened());
        assertPlaceReported();
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void reportsItsPlaceOnTheSmallScreen() throws InterruptedException {
        // The bar checks its place every 100 ms until it is one it may report.
        int[] location = new int[2];
        statusBar.getLocationInWindow(location);
        // Polls at most 30 times, 100 ms of looper time each, until the latest report's TopY
        // equals the bar's top.
        for (int i = 0; i < 30 && lastPlace().getIntExtra("TopY", -1) != location[1]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertPlaceReported();
    }

    private Intent lastPlace() {
        // Robolectric records every broadcast that the application sends, in order.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent place = null;
        // Keeps overwriting the match, so the newest report wins; the result is null if there was
        // none.
        for (Intent intent : sent) {
            if ("com.galdador.home.locationStatusBar".equals(intent.getAction())) {
                place = intent;
            }
        }
        return place;
    }

    private void assertPlaceReported() {
        Intent place = lastPlace();
        int[] location = new int[2];
        statusBar.getLocationInWindow(location);
        assertEquals(location[1], place.getIntExtra("TopY", -1));
        // BottomY must be the top plus the bar's height.
        assertEquals(location[1] + statusBar.getHeight(), place.getIntExtra("BottomY", -1));
    }
}
