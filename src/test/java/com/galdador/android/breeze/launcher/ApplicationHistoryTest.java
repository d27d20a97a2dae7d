package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;
import com.galdador.android.breeze.launcher.widget.ApplicationSwitchViewer;
import com.galdador.android.breeze.launcher.widget.Task;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: the application history wheel, started with the default tasks of a first run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationHistoryTest {

    private ContentResolver resolver;
    private ActivityController<Shell> controller;
    private Shell shell;
    private ApplicationSwitchViewer wheel;

    @Before
    public void setUp() {
        LauncherHost.prepare();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        startShell();
    }

    private void startShell() {
        controller = LauncherHost.startShell();
        shell = controller.get();
        wheel = shell.applicationHistory.appSwitchViewer;
    }

    /** The snapshot table's rows as package:title, oldest access first. */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = resolver.query(LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI,
                new String[] {"packagename", "title"}, null, null, "lastaccesstime ASC")) {
            while (c.moveToNext()) {
                rows.append(rows.length() == 0 ? "" : ", ").append(c.getString(0)).append(':').append(c.getString(1));
            }
        }
        return rows.toString();
    }

    private Task task(String title) {
        for (int i = 0; i < wheel.getItemCount(); i++) {
            if (title.equals(wheel.getItemAt(i).mTitle)) {
                return (Task) wheel.getItemAt(i);
            }
        }
        throw new AssertionError("no task " + title + " in " + LauncherHost.titles(wheel));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        shell.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
    }

    /** First-run hints take the first touch; each tap dismisses one. */
    private void dismissHints() {
        ViewGroup hints = (ViewGroup) shell.dragLayer.findViewById(R.id.hintLayer);
        for (int i = 0; i < 10 && hints.getChildCount() > 0; i++) {
            tap(240, 200);
            idle(2000);
        }
    }

    /** Drags the history in from the left edge of the wallpaper and lets its slide finish. */
    private void openHistory() {
        dismissHints();
        dragFromEdge(400);
        assertTrue(shell.applicationHistory.isOpened());
        LauncherHost.drawWindow(shell);
    }

    /** Drags from the left edge of the wallpaper to toX and lets the history's slide finish. */
    private void dragFromEdge(float toX) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 40, 300);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, down, 40 + (toX - 40) * i / 5, 300);
        }
        touch(MotionEvent.ACTION_UP, down, toX, 300);
        idle(2000);
    }

    /** The screen point at the middle of a task's picture (the wheel must have been drawn). */
    private float[] center(Task task) {
        int[] at = new int[2];
        wheel.getLocationOnScreen(at);
        return new float[] {at[0] + task.mVisibleRect.centerX(), at[1] + task.mVisibleRect.centerY()};
    }

    /** Taps an app of the menu and lets the history's launch animation run. */
    private Intent launchFromMenu(String label) {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (item != null && label.equals(item.getAppName())) {
                item.performClick();
            }
        }
        idle(2000);
        return shadowOf(shell).getNextStartedActivity();
    }

    @Test
    public void firstStartHoldsTheDefaultTasks() {
        assertEquals("Calculator, Browser, Dialer", LauncherHost.titles(wheel));
        assertEquals("com.android.calculator2:Calculator, com.android.browser:Browser, com.android.contacts:Dialer", rows());
    }

    @Test
    public void launchingAnAppFromTheMenuAddsItsTaskAndStartsIt() {
        int cursors = shadowOf(shell).getManagedCursors().size();
        Intent started = launchFromMenu("Notes");

        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Notes"), started.getComponent());
        assertEquals("Calculator, Browser, Dialer, Notes", LauncherHost.titles(wheel));
        assertEquals("com.android.calculator2:Calculator, com.android.browser:Browser, com.android.contacts:Dialer, com.example.notes:Notes", rows());
        // the snapshot table's queries left no cursor open with Shell
        assertEquals(cursors, shadowOf(shell).getManagedCursors().size());
    }

    @Test
    public void afterARestartTheTasksComeBackFromTheTableInOrder() {
        // Once the first-run hint is done, a new Shell restores the table instead of adding the default tasks.
        dismissHints();
        launchFromMenu("Notes");
        controller.pause().stop().destroy();

        startShell();
        assertEquals("Calculator, Browser, Dialer, Notes", LauncherHost.titles(wheel));
    }

    /** A package's row written by another app is the one a launch updates; no second row is added. */
    @Test
    public void launchUpdatesTheExistingRowOfItsPackage() {
        ContentValues row = new ContentValues();
        row.put("_id", 42);
        row.put("packagename", "com.example.notes");
        row.put("classname", "com.example.notes.Notes");
        row.put("title", "Old notes");
        row.put("lastaccesstime", 1L);
        resolver.insert(LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI, row);

        launchFromMenu("Notes");

        assertEquals("com.android.calculator2:Calculator, com.android.browser:Browser, com.android.contacts:Dialer, com.example.notes:Notes", rows());
    }

    @Test
    public void tappingATaskStartsTheMainActivityOfItsPackage() {
        openHistory();
        float[] dialer = center(task("Dialer"));
        tap(dialer[0], dialer[1]);
        idle(2000);

        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"), started.getComponent());
    }

    /** The system's InsertSnapshotToDB after it wrote a task's row: the task takes the new snapshot and its recent-task uri, which a tap then uses. */
    @Test
    public void insertSnapshotGivesTheTaskItsSnapshotAndRecentTaskUri() {
        Context context = RuntimeEnvironment.getApplication();
        Intent base = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
        ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
        recent.id = 7;
        recent.baseIntent = base;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(List.of(recent));
        Bitmap snapshot = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        snapshot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        ContentValues values = new ContentValues();
        values.put("snapshot", jpeg.toByteArray());
        String uri = LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI + "/" + task("Dialer").mItemID;
        resolver.update(Uri.parse(uri), values, null, null);

        context.sendBroadcast(new Intent("com.galdador.InsertSnapshotToDB").putExtra("uri", uri)
                .putExtra("title", "Dialer").putExtra("packageName", "com.android.contacts").putExtra("taskID", 7));
        assertTrue(LauncherHost.idleUntil(() -> task("Dialer").getRecentTaskUri() != null));

        Task dialer = task("Dialer");
        int pixel = dialer.mItemBitmap.getPixel(60, 100);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        String recentUri = dialer.getRecentTaskUri();
        assertTrue(recentUri, recentUri.contains("component=com.android.contacts/.DialtactsActivity"));

        openHistory();
        float[] at = center(task("Dialer"));
        tap(at[0], at[1]);
        idle(2000);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.galdador.launcher.LaunchRecentTask".equals(sent.getAction())).findFirst().get();
        assertEquals(recentUri, launch.getStringExtra("uri"));
        assertNull(shadowOf(shell).getNextStartedActivity());
    }

    /** Long-presses the task and drags it onto the history's trash can. */
    private void dragToTrash(Task task) {
        float[] from = center(task);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, from[0], from[1]);
        idle(1000);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, down, from[0] + (50 - from[0]) * i / 5, from[1] + (60 - from[1]) * i / 5);
            LauncherHost.drawWindow(shell);
        }
        touch(MotionEvent.ACTION_UP, down, 50, 60);
        idle(1000);
    }

    @Test
    public void draggingATaskOntoTheTrashCanRemovesItAndItsRow() {
        openHistory();
        dragToTrash(task("Dialer"));

        assertEquals("Calculator, Browser", LauncherHost.titles(wheel));
        assertEquals("com.android.calculator2:Calculator, com.android.browser:Browser", rows());
        // the history can still be closed with its button
        tap(440, 40);
        idle(2000);
        assertFalse(shell.applicationHistory.isOpened());
    }

    /** Tasks launched from the menu have no task id yet, so they share one: the dragged task alone goes. */
    @Test
    public void ofTwoNewTasksTheOneDraggedOntoTheTrashCanGoes() {
        launchFromMenu("Notes");
        controller.pause().stop().restart().start().resume();
        launchFromMenu("Music");
        controller.pause().stop().restart().start().resume();
        openHistory();
        dragToTrash(task("Music"));

        assertEquals("Calculator, Browser, Dialer, Notes", LauncherHost.titles(wheel));
        assertEquals("com.android.calculator2:Calculator, com.android.browser:Browser, com.android.contacts:Dialer, com.example.notes:Notes", rows());
    }

    /** Closed with its button and dragged in again exactly to its open place, the history stays there. */
    @Test
    public void theHistoryDraggedExactlyOpenStaysOpen() {
        openHistory();
        tap(440, 40);
        idle(2000);
        dragFromEdge(40 + 480);
        assertTrue(shell.applicationHistory.isOpened());
    }

    @Test
    public void theClearButtonEmptiesTheWheelAndTheTable() {
        openHistory();
        tap(100, 43);
        idle(2000);

        assertEquals("", LauncherHost.titles(wheel));
        assertEquals("", rows());
        assertEquals(View.INVISIBLE, shell.applicationHistory.getVisibility());
    }
}
