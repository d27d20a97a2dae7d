/*
 * Checks how Shell reacts to broadcast intents from the system and from the other Breeze apps:
 * sidebar hide and show, home key release, screen off, and the widget screen's resume and pause.
 * Each test sends an intent from the application context, then runs the main looper for two
 * seconds so the receiver and any animation it starts have moved on before the checks.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 16: Shell's broadcasts from the system and the other Breeze apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellBroadcastsTest {

    private Context context;
    private Shell shell;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before Shell starts; unlike the other tests here, there is no loop that taps hints
        // away afterwards.
        HintsTest.allHintsSeen(context);
        LauncherHost.prepare();
        shell = LauncherHost.startShell().get();
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        // Two seconds of looper time let the receiver, its posted work and its animations run
        // before a check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void pressMenu() {
        // Calls onKeyDown directly instead of dispatching the key; the menu key is what opens the
        // sidebar in homeReleasedClosesTheTopOpenPart.
        shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
    }

    /** How far down its animation draws the view now (its fill-after offset once ended). */
    private static float drawnOffsetY(View view) {
        Animation animation = view.getAnimation();
        // Without an animation the view draws where its layout puts it, so the offset is 0.
        if (animation == null) {
            return 0f;
        }
        Transformation now = new Transformation();
        // Asks for the transform at the animation clock's current time; with fill-after, an ended
        // animation still reports its last offset.
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), now);
        float[] matrix = new float[9];
        now.getMatrix().getValues(matrix);
        // MTRANS_Y is the vertical translation slot of the 3x3 matrix.
        return matrix[Matrix.MTRANS_Y];
    }

    @Test
    public void hideAndShowSideBar() {
        broadcast("com.galdador.android.breeze.launcher.HideSideBar");
        assertEquals(View.INVISIBLE, shell.sideBar.getVisibility());

        broadcast("com.galdador.android.breeze.launcher.ShowSideBar");
        assertEquals(View.VISIBLE, shell.sideBar.getVisibility());
    }

    /** An installed app without the launcher's permission cannot hide the sidebar. */
    @Test
    public void anotherAppsHideSideBarIsIgnored() throws Exception {
        // A context of another package sends the same action, and Shell must ignore it.
        context.createPackageContext("com.example.notes", 0)
                .sendBroadcast(new Intent("com.galdador.android.breeze.launcher.HideSideBar"));
        idle();
        assertEquals(View.VISIBLE, shell.sideBar.getVisibility());
    }

    @Test
    public void homeReleasedClosesTheTopOpenPart() {
        // The history is opened first, then the sidebar is opened over it with the menu key.
        shell.applicationHistory.open();
        idle();
        pressMenu();
        assertTrue(shell.sideBar.isOpened());

        // Each release closes only the topmost open part: the sidebar first, then the history on
        // the second release.
        broadcast("com.galdador.HomeReleased");
        assertFalse(shell.sideBar.isOpened());
        assertTrue(shell.applicationHistory.isOpened());

        broadcast("com.galdador.HomeReleased");
        assertFalse(shell.applicationHistory.isOpened());
    }

    @Test
    public void screenOffClosesHistoryAndMediaPanel() {
        shell.applicationHistory.open();
        idle();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(shell.applicationHistory.isOpened());

        shell.mediaPanel.open(0);
        idle();
        assertTrue(shell.mediaPanel.isOpened());
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(shell.mediaPanel.isOpened());
    }

    @Test
    public void widgetScreenResumeSlidesSideBarAwayAndPauseBringsItBack() {
        int[] location = new int[2];
        shell.sideBar.statusBar.getLocationInWindow(location);

        broadcast("com.galdador.android.breeze.widgetscreen.resume");
        // The sidebar slides down until its status bar's top reaches the bottom of the window, so
        // the offset is 800 minus the status bar's y; for example, y 752 gives 48. The check is
        // exact.
        assertEquals(800 - location[1], drawnOffsetY(shell.sideBar), 0f);

        broadcast("com.galdador.android.breeze.widgetscreen.pause");
        assertEquals(0f, drawnOffsetY(shell.sideBar), 0f);
    }
}
