/*
 * Robolectric tests that drive the Shell with real key and touch events, then check the sidebar
 * drawer's state, the handle's position and which activity was started. The @Before method starts
 * the shell and dismisses the welcome hint with one tap. It keeps the activity controller so that
 * a test can recreate the activity. The private helpers touch, key and idle carry every event.
 * touch stamps each MotionEvent with the down time of the gesture's latest ACTION_DOWN, and idle
 * advances the paused main looper so that animations and delayed handlers run before the
 * assertions.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galdador.android.breeze.launcher.dragdrop.DragController;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sidebar, a drawer whose handle is the status bar and the dock: MENU, BACK and dragging the
 * handle open and close it, while the icons on the handle keep their taps and long presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarTest {

    private ActivityController<Shell> controller;
    private Shell shell;
    private View handle;
    /**
     * Time of the latest ACTION_DOWN sent by touch; the MOVE and UP events that follow reuse it,
     * so all of them read as one gesture.
     */
    private long downTime;

    @Before
    public void startShell() {
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        shell = controller.get();
        // Cast to View so that the handle's top and bottom can be read as layout positions.
        handle = (View) shell.sideBar.dragAreaLayout;
        // The first-run welcome hint holds MENU and BACK back until it is tapped away.
        touch(MotionEvent.ACTION_DOWN, 240, 100);
        touch(MotionEvent.ACTION_UP, 240, 100);
        // One second of looper time lets the hint's dismissal finish before the check below.
        idle(1000);
        assertFalse(shell.mHintManager.isHinting());
    }

    @Test
    public void menuOpensAndBackClosesTheDrawer() {
        // Checked first so that the final assertion shows that opening the menu, not the setup,
        // used up this hint.
        assertTrue(shell.mHintManager.hintable(HintManager.ACCESS_APPMENU_HINT));

        key(KeyEvent.KEYCODE_MENU);
        assertTrue(shell.sideBar.isOpened());
        assertTrue(shell.mSideBarOpened);
        // Open means the handle sits at the sidebar's top and the app menu starts right under the
        // handle.
        assertEquals(0, handle.getTop());
        assertEquals(handle.getBottom(), shell.sideBar.appMenu.getTop());

        key(KeyEvent.KEYCODE_BACK);
        assertFalse(shell.sideBar.isOpened());
        assertFalse(shell.mSideBarOpened);
        // Closed, the app menu lies wholly below the sidebar's height.
        assertTrue(shell.sideBar.appMenu.getTop() >= shell.sideBar.getHeight());
        // opening the menu has done what the app menu hint asks for
        assertFalse(shell.mHintManager.hintable(HintManager.ACCESS_APPMENU_HINT));
    }

    @Test
    public void menuPageSurvivesARecreate() {
        key(KeyEvent.KEYCODE_MENU);
        // Moves one page on from the page that MENU opened on; the assertion below expects index 1
        // after it.
        shell.sideBar.appMenu.switchToNextPage();
        idle(1000);
        assertEquals(1, shell.sideBar.appMenu.getCurrentPageIndex());

        // recreate destroys the activity and builds a new one, so shell is reassigned; the old
        // reference would point at the destroyed instance.
        shell = controller.recreate().get();
        // Waits until the new sidebar has built its app items before the page index is read.
        LauncherHost.idleUntil(() -> shell.sideBar.isAppItemInited());
        idle(1000);

        assertEquals(1, shell.sideBar.appMenu.getCurrentPageIndex());
    }

    @Test
    public void tapOnDockIconLaunchesItAndLeavesTheDrawer() {
        int handleTop = handle.getTop();
        int[] phone = centreOf("Phone");

        touch(MotionEvent.ACTION_DOWN, phone[0], phone[1]);
        // The press is kept to 50 ms so that it reads as a tap, unlike the one-second hold that
        // starts an icon drag below.
        idle(50);
        touch(MotionEvent.ACTION_UP, phone[0], phone[1]);
        // Three seconds of looper time let the launch and any drawer movement settle before the
        // started intent and the handle position are checked.
        idle(3000);

        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals("com.android.contacts.DialtactsActivity", started.getComponent().getClassName());
        assertFalse(shell.sideBar.isOpened());
        assertEquals(handleTop, handle.getTop());
    }

    @Test
    public void twoIconDragsInARowBothStart() {
        // A one-element array, so that the anonymous listener can increment a count declared in
        // the enclosing method.
        final int[] drags = {0};
        shell.dragLayer.setDragListener(new DragController.DragListener() {
            public void onDragStart(View v, DragSource source, Object info, int dragAction) {
                drags[0]++;
            }

            public void onDragEnd() {
            }
        });
        int[] phone = centreOf("Phone");

        // After round i the count must equal i (1, then 2), which proves that the second drag
        // starts as well as the first.
        for (int i = 1; i <= 2; i++) {
            touch(MotionEvent.ACTION_DOWN, phone[0], phone[1]);
            // The one-second hold before the 10-pixel move makes the press a long press, so the
            // move drags the icon and not the handle.
            idle(1000);
            touch(MotionEvent.ACTION_MOVE, phone[0] + 10, phone[1] + 10);
            touch(MotionEvent.ACTION_UP, phone[0] + 10, phone[1] + 10);
            idle(1000);
            assertEquals(i, drags[0]);
        }
    }

    @Test
    public void draggingTheHandleByAnIconOpensTheDrawer() {
        int[] contacts = centreOf("Contacts");

        touch(MotionEvent.ACTION_DOWN, contacts[0], contacts[1]);
        // Moves upward in 40-pixel steps, one 16 ms frame apart, starting 20 pixels above the
        // icon's centre, while y is still above 200. For a centre at 700 the moves run 680, 640, …
        // 240.
        for (int y = contacts[1] - 20; y > 200; y -= 40) {
            idle(16);
            touch(MotionEvent.ACTION_MOVE, contacts[0], y);
        }
        // The UP is sent at y 200, whatever the last move was.
        touch(MotionEvent.ACTION_UP, contacts[0], 200);
        idle(1000);

        assertTrue(shell.sideBar.isOpened());
        assertTrue(shell.mSideBarOpened);
        assertEquals(0, handle.getTop());
        // the icon the drag began on is not launched
        assertNull(shadowOf(shell).peekNextStartedActivity());
    }

    @Test
    public void slowShortDragOfTheStatusBarFallsBackClosed() {
        int handleTop = handle.getTop();
        // The press starts 10 pixels below the handle's top, inside the status bar part of the
        // handle.
        int y = handleTop + 10;

        touch(MotionEvent.ACTION_DOWN, 240, y);
        // Ten moves of 10 pixels, 100 ms apart: slow, and 100 pixels in all.
        for (int i = 0; i < 10; i++) {
            idle(100);
            y -= 10;
            touch(MotionEvent.ACTION_MOVE, 240, y);
        }
        // While the finger is down, the handle follows it exactly, 100 pixels above its starting
        // top.
        assertEquals(handleTop - 100, handle.getTop());
        idle(100);
        touch(MotionEvent.ACTION_UP, 240, y);
        idle(1000);

        assertFalse(shell.sideBar.isOpened());
        // Released after a drag this short and slow, the handle returns to where it began.
        assertEquals(handleTop, handle.getTop());
    }

    /**
     * Returns the screen coordinates of the centre of the sidebar item named appName. Null slots
     * are skipped, and a name that no item has fails the test.
     */
    private int[] centreOf(String appName) {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (item != null && appName.equals(item.getAppName())) {
                int[] at = new int[2];
                item.getLocationOnScreen(at);
                return new int[] {at[0] + item.getWidth() / 2, at[1] + item.getHeight() / 2};
            }
        }
        throw new AssertionError(appName + " is not in the sidebar");
    }

    private void key(int keyCode) {
        // Down and up both go through dispatchKeyEvent, as a real key press would, before the
        // looper runs on.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(1000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The event time is the current uptime, and the down time is that of the gesture's
        // ACTION_DOWN; the meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        shell.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The main looper runs only when told to; idleFor advances its clock by millis and runs every
     * task that falls due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
