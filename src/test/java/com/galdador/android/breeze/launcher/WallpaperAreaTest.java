/*
 * Robolectric tests of the home screen's wallpaper area: album art from the music app's
 * broadcasts, class-zero messages from the SMS broadcast, and long presses and taps on the empty
 * area. setUp marks all hints as seen, starts the shell and clears the command list that the
 * ShadowWallpaperManager stub records, so each test sees only its own commands. Results are read
 * in three ways: pixels from a rendering of the window, the last wallpaper command recorded, and
 * the activity that the shell started.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.ShadowWallpaperManager;

/** Job 11: the wallpaper area's album art, class-zero message, long press and tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAreaTest {

    private static final int RED = 0xffff0000;

    private Context context;
    private ActivityController<Shell> controller;
    private Shell shell;
    /**
     * The stub's list, cleared in place in setUp and read again after each action.
     */
    private List<ShadowWallpaperManager.Command> commands;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HintsTest.allHintsSeen(context);
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        shell = controller.get();
        commands = ShadowWallpaperManager.getCommands();
        commands.clear();
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // idle runs every task due now, so the receiver has handled the intent before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The music app's broadcast of a playing song with a red album art of the given size. */
    private void playSongWithAlbumArt(int width, int height) {
        // One int per pixel, width * height values, all red.
        int[] data = new int[width * height];
        Arrays.fill(data, RED);
        broadcast(new Intent("com.android.music.uichanged").putExtra("what", "com.android.music.playstatechanged")
                .putExtra("hadAlbum", true).putExtra("isStop", false)
                .putExtra("albumBitmapWidth", width).putExtra("albumBitmapHeight", height)
                .putExtra("albumBitmapData", data));
    }

    /** The colour the home screen shows in the album art area, left of the clock. */
    private int albumAreaPixel() {
        return LauncherHost.drawWindow(shell).getPixel(20, 300);
    }

    private String lastCommand() {
        // The action of the newest command; this throws if no command has been recorded since
        // setUp.
        return commands.get(commands.size() - 1).action;
    }

    private void touch(int action, long downTime, int x, int y) {
        shell.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void albumArtOfThePlayingSongShowsUntilItStops() {
        int wallpaper = albumAreaPixel();

        playSongWithAlbumArt(200, 200);
        assertEquals(RED, albumAreaPixel());
        // While album art shows, the wallpaper is told to hide.
        assertEquals("hide", lastCommand());

        // The stop broadcast carries no art, and the wallpaper must come back with a show command.
        broadcast(new Intent("com.android.music.uichanged").putExtra("what", "com.android.music.playstatechanged")
                .putExtra("hadAlbum", true).putExtra("isStop", true));
        assertEquals(wallpaper, albumAreaPixel());
        assertEquals("show", lastCommand());
    }

    @Test
    public void albumArtUnder160x160ShowsNone() {
        // 160 by 160 is the smallest art that is shown.
        playSongWithAlbumArt(160, 160);
        assertEquals(RED, albumAreaPixel());

        // One row less, 160 by 159, hides the art and shows the wallpaper again.
        playSongWithAlbumArt(160, 159);
        assertNotEquals(RED, albumAreaPixel());
        assertEquals("show", lastCommand());
    }

    @Test
    public void classZeroMessageShowsAndSurvivesRotation() {
        broadcast(new Intent("com.galdador.sms.classzeromessage").putExtra("message", "Network message"));
        assertEquals("Network message", shell.dndAbsLayout.getGcfMessage());

        // "+land" adds landscape to the current qualifiers; recreate then builds the shell for
        // that configuration.
        RuntimeEnvironment.setQualifiers("+land");
        shell = controller.recreate().get();
        // Waits for the new sidebar's app items before the message is read back.
        LauncherHost.idleUntil(() -> shell.sideBar.isAppItemInited());

        assertEquals("Network message", shell.dndAbsLayout.getGcfMessage());
    }

    @Test
    public void longStillPressOnEmptyHomeOpensPersonalization() {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 240, 300);
        // A still hold of 500 ms, with no move, counts as the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("com.galdador.android.breeze.launcher.personalization.Personalization",
                shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        // Released only after the check, so the long press has already acted by the time of the
        // UP.
        touch(MotionEvent.ACTION_UP, down, 240, 300);
    }

    @Test
    public void tapSendsTheWallpaperTapCommand() {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 240, 300);
        // A 100 ms press is a tap; the 500 ms idle after the release shows that no long press
        // fires late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_UP, down, 240, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(shadowOf(shell).getNextStartedActivity());
        ShadowWallpaperManager.Command tap = commands.get(commands.size() - 1);
        assertEquals("android.wallpaper.tap", tap.action);
        // The tap command carries the touch's own coordinates.
        assertEquals(240, tap.x);
        assertEquals(300, tap.y);
    }
}
