package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragDropTest {

    private long mDownTime;

    private void touch(Shell shell, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent ev = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        shell.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private static AppItem item(Shell shell, String name) {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (item != null && name.equals(item.getAppName())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void probe() {
        LauncherHost.prepare();
        Shell shell = LauncherHost.startShell().get();
        LauncherHost.idleUntil(() -> false);
        for (AppItem it : shell.sideBar.getAppItemArray()) {
            if (it != null && it.getAppName() != null && !it.getAppName().isEmpty()) {
                int[] c = center(it);
                System.out.println("PROBE " + it.getIndex() + " " + it.getAppName() + " center " + c[0] + "," + c[1] + " shown " + it.isShown() + " " + it.getWidth() + "x" + it.getHeight());
            }
        }
        int[] d = new int[2];
        shell.dragLayer.getLocationOnScreen(d);
        System.out.println("PROBE draglayer " + d[0] + "," + d[1] + " " + shell.dragLayer.getWidth() + "x" + shell.dragLayer.getHeight() + " locked " + shell.userInputLocked + " hinting " + shell.mHintManager.isHinting());
        AppItem phone = item(shell, "Phone");
        int[] from = center(phone);
        touch(shell, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        int toX = from[0] + 2 * Shell.define.DOCK_APPITEM_WIDTH;
        for (int i = 1; i <= 4; i++) {
            touch(shell, MotionEvent.ACTION_MOVE, from[0] + (toX - from[0]) * i / 4, from[1]);
        }
        touch(shell, MotionEvent.ACTION_UP, toX, from[1]);
        LauncherHost.idleUntil(() -> false);
        System.out.println("PROBE phone now " + item(shell, "Phone").getIndex());
        Cursor c = shell.getContentResolver().query(LauncherContentProvider.APPS_TABLE_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            System.out.println("PROBE row " + c.getString(c.getColumnIndex("classname")) + " " + c.getInt(c.getColumnIndex("position")) + " type " + c.getInt(c.getColumnIndex("itemtype")));
        }
    }
}
