/*
 * Tests the launcher's content provider only through a ContentResolver and spelled-out URIs, as
 * another app would use it. One test checks the seeded apps table. Two tests cover insert, query,
 * and update and delete both by selection and by row URI, on the apps and snapshot tables. Each
 * test starts from a new application, so each sees a freshly seeded database.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 17: LauncherContentProvider's apps and snapshot tables, as another app uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LauncherContentProviderTest {

    /**
     * Literal URIs, so a change to the provider's authority or paths breaks these tests.
     */
    private static final Uri APPS = Uri.parse("content://com.galdador.android.breeze.launcher/apps");
    private static final Uri SNAPSHOT = Uri.parse("content://com.galdador.android.breeze.launcher/snapshot");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Gives the title of the first row, or null when the URI matches no row, as after a delete.
     */
    private String title(Uri row) {
        try (Cursor c = resolver.query(row, new String[] {"title"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Values holding only a title, used both for inserts and for updates.
     */
    private static ContentValues title(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return values;
    }

    @Test
    public void appsTableIsSeededOnFirstCreation() {
        try (Cursor c = resolver.query(APPS, new String[] {"classname", "position", "preload"}, null, null, null)) {
            // No sort order is passed, so the first and last row checks rely on the rows coming
            // back in seeding order, from position 0 to 41.
            assertEquals(42, c.getCount());
            c.moveToFirst();
            assertEquals("com.android.contacts.DialtactsActivity", c.getString(0));
            assertEquals(0, c.getInt(1));
            assertEquals(1, c.getInt(2));
            c.moveToLast();
            assertEquals("com.android.voicedialer.VoiceDialerActivity", c.getString(0));
            assertEquals(41, c.getInt(1));
        }
    }

    @Test
    public void anotherAppInsertsQueriesUpdatesAndDeletesAppRows() {
        ContentValues shortcut = title("Shortcut");
        shortcut.put("itemtype", 1);
        shortcut.put("position", 50);
        // The returned row URI is the target of the single-row update, query and delete below.
        Uri row = resolver.insert(APPS, shortcut);
        assertEquals("Shortcut", title(row));

        // Exactly one match, because the seeded positions run only from 0 to 41, so position 50 is
        // the inserted row alone.
        assertEquals(1, resolver.update(APPS, title("Renamed"), "position = ?", new String[] {"50"}));
        assertEquals("Renamed", title(row));
        assertEquals(1, resolver.update(row, title("Again"), null, null));
        assertEquals("Again", title(row));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(null, title(row));
        // The row is already gone, so a delete by its last title matches nothing.
        assertEquals(0, resolver.delete(APPS, "title = ?", new String[] {"Again"}));
    }

    @Test
    public void anotherAppInsertsQueriesUpdatesAndDeletesSnapshotRows() {
        ContentValues task = title("Notes");
        task.put("packagename", "com.example.notes");
        task.put("classname", "com.example.notes.Notes");
        Uri row = resolver.insert(SNAPSHOT, task);
        assertEquals("Notes", title(row));

        // The snapshot table is matched by class name here, where the apps table used position.
        assertEquals(1, resolver.update(SNAPSHOT, title("Renamed"), "classname = ?", new String[] {"com.example.notes.Notes"}));
        assertEquals("Renamed", title(row));
        assertEquals(1, resolver.update(row, title("Again"), null, null));
        assertEquals("Again", title(row));

        assertEquals(1, resolver.delete(SNAPSHOT, "title = ?", new String[] {"Again"}));
        // Empty after the delete, so the snapshot table must start with no rows for this check to
        // hold.
        try (Cursor c = resolver.query(SNAPSHOT, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
