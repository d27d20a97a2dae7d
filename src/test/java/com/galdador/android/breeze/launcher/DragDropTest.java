package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drag and drop through Shell's DragLayer, with touches given to the window as a finger would:
 * long press an icon, move, release.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragDropTest {

    private Shell mShell;
    private long mDownTime;

    @Before
    public void setUp() {
        LauncherHost.prepare();
        // the first-run hints are done, so no hint layer covers the screen
        HintsTest.allHintsSeen(RuntimeEnvironment.getApplication());
    }

    private void start() {
        mShell = LauncherHost.startShell().get();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent ev = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        mShell.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
        idle(20);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long press at (x0, y0), move in four steps through (x1, y1) to (x2, y2), release. */
    private void drag(int x0, int y0, int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle(1000);
    }

    private void openMenu() {
        mShell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(2000);
        assertTrue(mShell.sideBar.isOpened());
        // the pages scroll to the first one as they are drawn
        LauncherHost.drawWindow(mShell);
    }

    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** A point given in the app menu's coordinates, on the screen. */
    private int[] inMenu(int x, int y) {
        int[] loc = new int[2];
        mShell.sideBar.appMenu.getLocationOnScreen(loc);
        return new int[] {loc[0] + x, loc[1] + y};
    }

    private AppItem item(String name) {
        for (AppItem item : mShell.sideBar.getAppItemArray()) {
            if (item != null && name.equals(item.getAppName())) {
                return item;
            }
        }
        return null;
    }

    /** The position column of the apps table's row for the class or title, or -1 without a row. */
    private int savedPosition(String column, String value) {
        Cursor c = mShell.getContentResolver().query(LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                new String[] {"position"}, column + " = ?", new String[] {value}, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void iconDraggedToAnotherDockSlotIsSavedThere() {
        start();
        AppItem phone = item("Phone");
        assertEquals(0, phone.getIndex());
        int[] from = center(phone);
        int slot = Shell.define.DOCK_APPITEM_WIDTH;

        drag(from[0], from[1], from[0] + slot, from[1], from[0] + 2 * slot, from[1]);

        assertEquals(2, phone.getIndex());
        assertEquals(2, savedPosition("classname", "com.android.contacts.DialtactsActivity"));
        assertFalse(mShell.dragLayer.isTouchDown());
    }

    @Test
    public void iconDroppedOnTheRightHalfOfAMenuIconTakesItsSlot() {
        // On the first page the pages are scrolled by their left padding: the drop must be
        // reckoned in the pages' scrolled content.
        start();
        openMenu();
        AppItem notes = item("Notes");
        int slot = notes.getIndex() + 2;
        AppItem other = mShell.sideBar.getAppItemArray()[slot];
        assertFalse(other.getAppName().isEmpty());
        int[] from = center(notes);
        int[] to = center(other);
        to[0] += Shell.define.APPMENU_APPITEM_WIDTH / 4;

        drag(from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]);

        assertEquals(slot, notes.getIndex());
        assertEquals(slot, savedPosition("classname", "com.example.notes.Notes"));
    }

    /** On 320x480 the pages have a strip below their last row; an icon let go there keeps its slot. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void iconDroppedBelowTheLastRowOfThePageKeepsItsSlot() {
        start();
        openMenu();
        AppItem notes = item("Notes");
        int slot = notes.getIndex();
        int[] from = center(notes);
        int[] to = inMenu(from[0], Shell.define.APPMENU_PAGES_BOTTOM_PADDING + Shell.define.APPMENU_PAGE_HEIGHT + 5);

        drag(from[0], from[1], from[0], (from[1] + to[1]) / 2, to[0], to[1]);

        assertEquals(slot, notes.getIndex());
        assertEquals(slot, savedPosition("classname", "com.example.notes.Notes"));
    }

    @Test
    public void shortcutDroppedOnTheTrashCanLosesItsRow() {
        // a shortcut on the first menu page, in the place of a seeded app that is not installed
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(LauncherContentProvider.APPS_TABLE_CONTENT_URI, "position = ?", new String[] {"12"});
        ContentValues values = new ContentValues();
        values.put("itemtype", AppItem.ITEM_TYPE_SHORTCUT);
        values.put("position", 12);
        values.put("title", "Bookmark");
        values.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")).toUri(0));
        values.put("icon", new byte[0]);
        values.put("installedtime", 0L);
        resolver.insert(LauncherContentProvider.APPS_TABLE_CONTENT_URI, values);
        start();
        openMenu();
        AppItem bookmark = item("Bookmark");
        int[] from = center(bookmark);
        // the info bar's left quarter shows the trash can; it lies at the bar's left end
        int[] bar = inMenu(30, Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT / 2);
        int[] trash = inMenu(30, Shell.define.APPMENU_TRASHCAN_HOVER_Y + Shell.define.APPMENU_TRASHCAN_HOVER_HEIGHT / 2);

        drag(from[0], from[1], bar[0], bar[1], trash[0], trash[1]);

        assertEquals(-1, savedPosition("title", "Bookmark"));
        assertEquals(null, item("Bookmark"));
    }

    @Test
    public void fastShortSwipeOnTheMenuPagesTurnsToTheNextPage() {
        // 120 px alone would snap back to the first page: the turn comes from the velocity
        start();
        openMenu();
        assertTrue(mShell.sideBar.appMenu.getNumberOfPages() > 1);
        assertEquals(0, mShell.sideBar.appMenu.getCurrentPageIndex());
        int[] p = inMenu(360, Shell.define.APPMENU_APPITEM_HEIGHT * 2 + 10);

        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (int dx = 40; dx <= 120; dx += 40) {
            touch(MotionEvent.ACTION_MOVE, p[0] - dx, p[1]);
        }
        touch(MotionEvent.ACTION_UP, p[0] - 120, p[1]);
        idle(1000);

        assertEquals(1, mShell.sideBar.appMenu.getCurrentPageIndex());
    }

    @Test
    public void releaseOverAPageNumberOfTheInfoBarSwitchesToThatPage() {
        // A long press on the info bar enlarges the page numbers, centred in the bar; the finger
        // goes to number 2 and is lifted before the hover alone would switch.
        start();
        openMenu();
        assertEquals(2, mShell.sideBar.appMenu.getNumberOfPages());
        int width = Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH;
        int[] bar = inMenu(60, Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT / 2);
        int[] two = inMenu(Shell.define.SCREEN_WIDTH / 2 + width / 2, Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT / 2);

        drag(bar[0], bar[1], (bar[0] + two[0]) / 2, bar[1], two[0], two[1]);

        assertEquals(1, mShell.sideBar.appMenu.getCurrentPageIndex());
    }
}
