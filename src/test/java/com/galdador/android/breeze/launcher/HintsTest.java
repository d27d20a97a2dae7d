package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.widget.HintLayer;
import com.galdador.android.breeze.launcher.widget.HintView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 14: first-run hints and the welcome notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HintsTest {

    private Context context;
    private ActivityController<Shell> controller;
    private Shell shell;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        shell = controller.get();
    }

    private String hints(HintLayer layer) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < layer.getChildCount(); i++) {
            s.append(layer.getChildAt(i).getId()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void explore() {
        HintLayer layer = (HintLayer) shell.findViewById(R.id.hintLayer);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("HINTS " + hints(layer) + " notif " + shadowOf(nm).getAllNotifications().size());
        long t = SystemClock.uptimeMillis();
        shell.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
        shell.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        System.out.println("HINTS after tap " + hints(layer) + " pref " + context.getSharedPreferences("TipManagerPreference", 0).getAll());
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HINTS after resume " + hints(layer));
        context.sendBroadcast(new Intent("com.galdador.cancelWelcomNotification"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("notif " + shadowOf(nm).getAllNotifications().size());
    }
}
