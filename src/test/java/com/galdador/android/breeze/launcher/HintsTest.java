/*
 * Tests the first-run hints shown in the HintLayer and the welcome notification. Hint progress
 * lives in the "TipManagerPreference" shared preferences: an index under "TipIndex" and a boolean
 * per hint number. Hints on screen are identified by their child view ids, and a tap on the screen
 * centre moves them on. allHintsSeen is static so that other tests can call it before starting
 * Shell.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galdador.android.breeze.launcher.widget.HintLayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: first-run hints and the welcome notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintsTest {

    private Context context;
    private ActivityController<Shell> controller;
    private Shell shell;
    /**
     * Set in setUp; progressIsKeptAcrossRestart replaces it, together with shell, after starting a
     * new Shell.
     */
    private HintLayer layer;

    /** Marks every hint as seen, as on any run after the first: no hint covers the screen. */
    static void allHintsSeen(Context context) {
        // The same file and keys that savedHintIndex reads. An index of 6 together with true for
        // keys "0" to "5" covers all six numbers.
        SharedPreferences.Editor edit = context.getSharedPreferences("TipManagerPreference", Context.MODE_PRIVATE).edit();
        edit.putInt("TipIndex", 6);
        for (int i = 0; i < 6; i++) {
            edit.putBoolean(String.valueOf(i), true);
        }
        // commit writes synchronously, so the values are stored before a Shell started afterwards
        // reads them.
        edit.commit();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        shell = controller.get();
        layer = (HintLayer) shell.findViewById(R.id.hintLayer);
    }

    /** The hints on the screen, by index. */
    private String hints() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < layer.getChildCount(); i++) {
            // Ids joined by single spaces: children with ids 1 and 2 give "1 2", and an empty
            // layer gives "".
            shown.append(i == 0 ? "" : " ").append(layer.getChildAt(i).getId());
        }
        return shown.toString();
    }

    private void tap() {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, at the centre of the 480x800 screen. The 600
        // ms idle then lets delayed hint work finish.
        shell.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
        shell.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private int savedHintIndex() {
        return context.getSharedPreferences("TipManagerPreference", Context.MODE_PRIVATE).getInt("TipIndex", 0);
    }

    @Test
    public void hintsShowInTurnAndATapMovesOn() {
        assertEquals("0", hints());

        tap();
        assertEquals("", hints());
        // After one tap the next hints do not appear until the activity comes back to the front.
        assertEquals(1, savedHintIndex());

        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 2", hints());

        tap();
        assertEquals("", hints());
        // One tap cleared both hints on screen, and the stored index moved past both of them, from
        // 1 to 3.
        assertEquals(3, savedHintIndex());
    }

    @Test
    public void progressIsKeptAcrossRestart() {
        tap();
        // Destroying the activity and building a new Shell leaves only the preferences to carry
        // progress over, so the new Shell must resume at hints 1 and 2.
        controller.pause().stop().destroy();

        shell = LauncherHost.startShell().get();
        layer = (HintLayer) shell.findViewById(R.id.hintLayer);
        assertEquals("1 2", hints());
    }

    @Test
    public void welcomeNotificationIsPostedAndCancelledByItsBroadcast() throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the string resource id R.string.welcom_to_phone_name.
        Notification welcome = shadowOf(nm).getNotification(R.string.welcom_to_phone_name);

        // Its content intent sends the broadcast that cancels the notification; the idle lets the
        // receiver run.
        welcome.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
