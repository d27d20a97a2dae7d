/*
 * Covers adding another app's shortcut or live folder to an empty menu slot, and opening it
 * afterwards. A long press on an empty slot makes Shell start ShortcutFolderPicker for a result.
 * The test builds each started activity itself with Robolectric, taps a list row, and hands the
 * result back through returnToShell, which pauses and resumes Shell around receiveResult. The
 * other app is faked by an activity registered in the package manager for a create action and, for
 * live folders, by RowsProvider. Checks read the launcher's apps table through
 * LauncherContentProvider and the slot's AppItem.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.LiveFolders;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher.LiveFolder;
import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Jobs 6 and 7: long-press an empty slot, ShortcutFolderPicker, the other app's result, and the
 * shortcut or live folder that Shell saves and opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutFolderTest {
    /**
     * Package of the fake other app; its component names are built as OTHER_APP plus "." plus a
     * name.
     */
    private static final String OTHER_APP = "com.example.other";
    /**
     * Authority under which the live folder tests register RowsProvider.
     */
    private static final String ROWS_AUTHORITY = "com.example.other.rows";

    /**
     * Kept so returnToShell can pause and resume Shell.
     */
    private ActivityController<Shell> controller;
    private Shell shell;

    /** The other app's live folder rows: the first has its own intent, the second has none. */
    public static class RowsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns use the LiveFolders contract names that a live folder reads.
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    LiveFolders._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION, LiveFolders.INTENT });
            // Row 1 carries its own intent, stored as the URI string from toUri(0).
            cursor.addRow(new Object[] { 1, "Groceries", "milk, bread",
                    new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.example.other.notes/notes/1")).toUri(0) });
            // Row 2 has a null intent, so opening it falls back to the folder's base intent.
            cursor.addRow(new Object[] { 2, "Trip", "tickets", null });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        shell = controller.get();
        dismissHints();
    }

    @Test
    public void shortcutIsSavedAndItsTapStartsItsIntent() {
        installCreator(Intent.ACTION_CREATE_SHORTCUT, "MakeShortcut");
        AppItem slot = longPressEmptySlot();
        // The first picker level chooses the kind of item; Shell then starts the picker again with
        // the apps for that kind.
        pick(R.id.shortcutfolderlist, 0);   // Shortcuts
        pick(R.id.shortcutlist, 0);         // the other app

        // After the second pick, Shell starts the other app's create activity for a result.
        Intent create = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.getAction());
        assertEquals(new ComponentName(OTHER_APP, OTHER_APP + ".MakeShortcut"), create.getComponent());
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.other.notes/notes/7"));
        // 96x96 icon; the slot's saved icon must come out at APPICON_WIDTH.
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping list")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        returnToShell(create, Activity.RESULT_OK, result);

        // The shortcut is expected as the only apps row of item type 1.
        Cursor row = appsRow(1);
        assertEquals(slot.getIndex(), row.getInt(row.getColumnIndexOrThrow("position")));
        assertEquals("Shopping list", row.getString(row.getColumnIndexOrThrow("title")));
        assertEquals(target.toUri(0), row.getString(row.getColumnIndexOrThrow("intent")));
        row.close();
        assertEquals("Shopping list", slot.getAppName());
        assertEquals(Shell.define.APPICON_WIDTH, slot.getIconBitmap().getWidth());

        // Tapping the slot must start the shortcut's own intent.
        slot.performClick();
        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(target.getData(), started.getData());
    }

    @Test
    public void liveFolderOpensOverItsUriAndStartsTheTappedRowsIntent() {
        // Registers RowsProvider so the folder's data URI resolves to its two rows.
        Robolectric.setupContentProvider(RowsProvider.class, ROWS_AUTHORITY);
        installCreator("android.intent.action.CREATE_LIVE_FOLDER", "MakeFolder");
        AppItem slot = longPressEmptySlot();
        pick(R.id.shortcutfolderlist, 1);   // Live folders
        pick(R.id.folderlist, 0);           // the other app

        Intent create = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(OTHER_APP, OTHER_APP + ".MakeFolder"), create.getComponent());
        // rows is the data URI the folder is queried over; notes is the base intent's data, to
        // which row ids are appended.
        Uri rows = Uri.parse("content://" + ROWS_AUTHORITY + "/notes");
        Uri notes = Uri.parse("content://com.example.other.notes/notes");
        Intent result = new Intent()
                .setData(rows)
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Notes")
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_LIST)
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT, new Intent(Intent.ACTION_VIEW, notes))
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_ICON,
                        Intent.ShortcutIconResource.fromContext(shell, R.drawable.ic_launcher_folder_live));
        returnToShell(create, Activity.RESULT_OK, result);

        // The live folder is expected as the only row of item type 0, with its data URI in the uri
        // column.
        Cursor row = appsRow(0);
        assertEquals(slot.getIndex(), row.getInt(row.getColumnIndexOrThrow("position")));
        assertEquals(rows.toString(), row.getString(row.getColumnIndexOrThrow("uri")));
        row.close();
        assertEquals("Notes", slot.getAppName());

        slot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The opened folder is taken to be the last child added to the drag layer.
        LiveFolder folder = (LiveFolder) shell.dragLayer.getChildAt(shell.dragLayer.getChildCount() - 1);
        assertEquals("Notes", ((TextView) folder.findViewById(R.id.close)).getText().toString());
        ListView list = (ListView) folder.findViewById(R.id.content);
        assertEquals(2, list.getCount());
        assertEquals("milk, bread", ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());

        // Row 0 starts its own intent, not the base intent.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(Uri.parse("content://com.example.other.notes/notes/1"), started.getData());
        // a row without an intent starts the base intent with its id
        shadowOf(list).performItemClick(1);
        // The base data notes plus row id 2 gives notes/2.
        started = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("content://com.example.other.notes/notes/2"), started.getData());

        // BACK down and up must close the folder, which removes it from the drag layer.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(folder.getParent());
    }

    @Test
    public void liveFolderWithoutAnIconShowsTheDefaultFolderIconAndOpens() {
        Robolectric.setupContentProvider(RowsProvider.class, ROWS_AUTHORITY);
        installCreator("android.intent.action.CREATE_LIVE_FOLDER", "MakeFolder");
        AppItem slot = longPressEmptySlot();
        pick(R.id.shortcutfolderlist, 1);
        pick(R.id.folderlist, 0);
        Intent create = shadowOf(shell).getNextStartedActivityForResult().intent;
        // This result has neither EXTRA_LIVE_FOLDER_ICON nor a base intent.
        returnToShell(create, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://" + ROWS_AUTHORITY + "/notes"))
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Notes")
                .putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_LIST));

        Bitmap folderIcon = BitmapFactory.decodeResource(shell.getResources(), R.drawable.ic_launcher_folder);
        Bitmap icon = slot.getIconBitmap();
        // The folder resource's pixel at (32, 32) must match the centre pixel of the slot's icon.
        assertEquals(folderIcon.getPixel(32, 32), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        slot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LiveFolder folder = (LiveFolder) shell.dragLayer.getChildAt(shell.dragLayer.getChildCount() - 1);
        // The folder still lists both rows without a base intent.
        assertEquals(2, ((ListView) folder.findViewById(R.id.content)).getCount());
    }

    @Test
    public void cancellingThePickerAddsNothing() {
        AppItem slot = longPressEmptySlot();
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        // Clears the recorded picker request so the later null check sees only what Shell starts
        // after the result.
        shadowOf(shell).clearNextStartedActivities();
        ShortcutFolderPicker picker = Robolectric.buildActivity(ShortcutFolderPicker.class, request).setup().get();
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        // Whatever result code and intent the cancelled picker left are handed back to Shell
        // unchanged.
        returnToShell(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(shell).getNextStartedActivity());
        assertEquals("", slot.getAppName());
        // No apps row other than those of item type 2 may exist after a cancel.
        Cursor rows = shell.getContentResolver().query(LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                null, "itemtype != ?", new String[] { "2" }, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    /** Taps away the first-run hints, which take the first touch (and BACK) while shown. */
    private void dismissHints() {
        // Up to ten rounds while the hint layer has children; does nothing when it is already
        // empty.
        for (int i = 0; i < 10 && shell.getHintLayer().getChildCount() > 0; i++) {
            long down = SystemClock.uptimeMillis();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
                // DOWN and UP share downTime, and the 100 ms idle after each keeps the gesture a
                // tap.
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 240, 400, 0);
                shell.getWindow().getDecorView().dispatchTouchEvent(event);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    /** Installs the other app's activity that answers the given create action. */
    private void installCreator(String action, String name) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(OTHER_APP, OTHER_APP + "." + name);
        // nonLocalizedLabel gives the activity a label without needing resources.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = name;
        // The intent filter is what lets a query for the create action find this activity.
        pm.addIntentFilterForActivity(component, new IntentFilter(action));
    }

    /** Long-presses the first empty slot of the menu; Shell starts the picker for its result. */
    private AppItem longPressEmptySlot() {
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            // Indexes below DOCK_NUM_OF_APPITEM are skipped; an empty app name marks an empty
            // slot.
            if (item.getIndex() >= Shell.define.DOCK_NUM_OF_APPITEM && item.getAppName().length() == 0) {
                item.performLongClick();
                return item;
            }
        }
        // Fails the test when every slot past those indexes is taken.
        throw new AssertionError("no empty slot");
    }

    /** Runs the picker Shell started, taps its row and gives its result back to Shell. */
    private void pick(int listId, int position) {
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(ShortcutFolderPicker.class.getName(), request.getComponent().getClassName());
        ShortcutFolderPicker picker = Robolectric.buildActivity(ShortcutFolderPicker.class, request).setup().get();
        // The row tap is expected to finish the picker with its result.
        shadowOf((ListView) picker.findViewById(listId)).performItemClick(position);
        assertTrue(picker.isFinishing());
        returnToShell(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Shell, covered while the other activity ran, gets its result and comes back. */
    private void returnToShell(Intent request, int resultCode, Intent data) {
        // Pause, result, resume mirrors Shell being covered by the other activity and coming back,
        // with the result delivered before onResume.
        controller.pause();
        shadowOf(shell).receiveResult(request, resultCode, data);
        controller.resume();
        // Taps away any hints before the next step; a no-op when none are shown.
        dismissHints();
    }

    /** The one row of the apps table of the given item type, moved to it. */
    private Cursor appsRow(int itemType) {
        // Filters the apps table by item type, passed as a bound argument.
        Cursor cursor = shell.getContentResolver().query(LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                null, "itemtype = ?", new String[] { String.valueOf(itemType) }, null);
        // Exactly one row of that type must exist, else the test fails here; the caller must close
        // the cursor.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }
}
