package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.ShadowWallpaperManager;

/** Job 11: the wallpaper area's album art, class-zero message, long press and tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperAreaTest {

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

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() {
        int[] data = new int[200 * 200];
        broadcast(new Intent("com.android.music.uichanged").putExtra("what", "com.android.music.playstatechanged")
                .putExtra("hadAlbum", true).putExtra("isStop", false)
                .putExtra("albumBitmapWidth", 200).putExtra("albumBitmapHeight", 200).putExtra("albumBitmapData", data));
        System.out.println("ALBUM " + shell.dndAbsLayout.isAlbumBackground());
        for (ShadowWallpaperManager.Command c : ShadowWallpaperManager.getCommands()) System.out.println("CMD " + c.action);

        broadcast(new Intent("com.galdador.sms.classzeromessage").putExtra("message", "Hello STK"));
        System.out.println("GCF " + shell.dndAbsLayout.getGcfMessage());
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        shell = controller.get();
        LauncherHost.idleUntil(() -> shell.sideBar.isAppItemInited());
        System.out.println("GCF after " + shell.dndAbsLayout.getGcfMessage() + " define " + Shell.define.getClass());
    }

    @Test
    public void explorePress() {
        long t = SystemClock.uptimeMillis();
        shell.dndAbsLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("NEXT " + shadowOf(shell).getNextStartedActivity());
        shell.dndAbsLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 240, 300, 0));
        for (ShadowWallpaperManager.Command c : ShadowWallpaperManager.getCommands()) System.out.println("CMD " + c.action + " " + c.x + "," + c.y);
    }
}
