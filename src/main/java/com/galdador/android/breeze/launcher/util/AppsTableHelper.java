/*
 * Wraps inserts, updates, deletes and queries on the launcher's apps table, which is reached
 * through the content provider's apps URI and holds application, shortcut and folder rows. init
 * must be called first because every method works through the two static fields it sets: writes go
 * through the Context's ContentResolver and reads go through the Activity's managedQuery. Each add
 * method returns the new row id, or -1, and the get*Row lookups return an id or -1. deleteRow
 * ignores -1, so a failed lookup can be passed straight to it.
 */
package com.galdador.android.breeze.launcher.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AppsTableHelper {
    public static final String TAG = "AppsTableHelper: ";

    /**
     * Sort order used by getRows, so show logs rows in ascending position order.
     */
    private static String ORDER_BY_POSITION = "position ASC";
    /**
     * Set only by init and used by every insert, update and delete; it stays null until init runs.
     */
    private static Context mContext;
    /**
     * Used only for managedQuery, so the Activity owns the cursors that getRows and the get*Row
     * lookups return.
     */
    private static Activity mActivity;

    public static void init( Context context, Activity act ) {
        mContext = context;
        mActivity = act;
    }

    /**
     * Does nothing; the static references set by init remain after this call.
     */
    public static void uninit() {
    }

    /**
     * Passing null selection and arguments matches every row, so all applications, shortcuts and
     * folders are removed.
     */
    public static void clearAppsTable() {
        mContext.getContentResolver().delete(LauncherContentProvider.APPS_TABLE_CONTENT_URI, null, null);
    }
    /**
     * Stores an application row with its class name, order position, preload flag and install
     * time, and returns the new id parsed from the inserted row's URI.
     */
    public static final int addAppRow(String className, int position, int preload, long installedTime) {
        ContentValues values = new ContentValues();

        // item type 2: application
        values.put( "itemtype", AppItem.ITEM_TYPE_APPLICATION);
        values.put( "preload", preload);
        values.put( "position", position);
        values.put( "classname", className);
        values.put( "installedtime", installedTime );

        Uri uri = mContext.getContentResolver().insert( LauncherContentProvider.APPS_TABLE_CONTENT_URI, values );

        // The provider's returned URI ends in the new row id, for example ".../5" gives 5; with no
        // last segment the method returns -1, and a non-numeric segment makes parseInt throw.
        String lastPathSegment = uri.getLastPathSegment();
        return lastPathSegment == null ? -1 : Integer.parseInt(lastPathSegment);
    }

    /**
     * Stores a shortcut row with an optional custom icon encoded as PNG bytes and returns the new
     * row id, or -1, the same way addAppRow does.
     */
    public static final int addShortcutRow(int position, String title, String intent, Bitmap customizedIcon, String iconPackage, String iconResource, long installedTime) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // With no custom icon the stream stays empty, so the icon column gets a zero-length byte
        // array rather than null.
        if (customizedIcon != null) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            customizedIcon.compress(Bitmap.CompressFormat.PNG, 100, bos);
        }

        ContentValues values = new ContentValues();

        // item type 1: shortcut
        values.put( "itemtype", AppItem.ITEM_TYPE_SHORTCUT);
        values.put( "position", position);
        values.put( "title", title);
        values.put( "intent", intent);
        values.put( "icon", bos.toByteArray() );
        values.put( "iconpackage", iconPackage );
        values.put( "iconresource", iconResource );
        values.put( "installedtime", installedTime );

        Uri uri = mContext.getContentResolver().insert( LauncherContentProvider.APPS_TABLE_CONTENT_URI, values );

        // The stream is closed only after toByteArray has copied its bytes into the insert values.
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String lastPathSegment = uri.getLastPathSegment();
        return lastPathSegment == null ? -1 : Integer.parseInt(lastPathSegment);
    }

    /**
     * Stores a folder row, including its uri and display mode, and returns the new id from the
     * inserted URI, or -1.
     */
    public static final int addFolderRow(int position, String title, String intent, String uri, int displayMode, String iconPackage, String iconResource, long installedTime) {
        ContentValues values = new ContentValues();

        // item type 0: folder
        values.put( "itemtype", AppItem.ITEM_TYPE_LIVE_FOLDER);
        values.put( "position", position);
        values.put( "title", title);
        values.put( "intent", intent );
        values.put( "uri", uri );
        values.put( "displaymode", displayMode );
        values.put( "iconpackage", iconPackage );
        values.put( "iconresource", iconResource );
        values.put( "installedtime", installedTime );

        Uri newUri = mContext.getContentResolver().insert( LauncherContentProvider.APPS_TABLE_CONTENT_URI, values );
        String lastPathSegment = newUri.getLastPathSegment();
        return lastPathSegment == null ? -1 : Integer.parseInt(newUri.getLastPathSegment());
    }

    public static final void deleteRow(int id) {

        // -1 is the no-row value returned by the add and get*Row methods, so it is skipped instead
        // of being turned into a row URI.
        if( id == -1 )
            return;

        Uri rowUri = ContentUris.withAppendedId( LauncherContentProvider.APPS_TABLE_CONTENT_URI, id);
        mContext.getContentResolver().delete(rowUri, null, null);
    }

    /**
     * Dumps every row to the debug log, ordered by position, and prints a different set of fields
     * for each item type.
     */
    public static final void show() {

        Cursor cursor = getRows();
        Log.d( "AcerLauncher", TAG + "====Show Apps Table (" + cursor.getCount() + ")====" );

        // moveToFirst is false on an empty table, so only the header line with a count of 0 is
        // logged.
        if(cursor.moveToFirst()) {

            //id
            int dbIdColumn = cursor.getColumnIndex("_id");

            //every occurrence
            int itemTypeColumn = cursor.getColumnIndex("itemtype");
            int classNameColumn = cursor.getColumnIndex("classname");
            int positionColumn = cursor.getColumnIndex("position");

            int preloadColumn = cursor.getColumnIndex("preload");
            int installedTimeColumn = cursor.getColumnIndex("installedtime");

            //shortcut, folder
            int titleColumn = cursor.getColumnIndex("title");
            int intentColumn = cursor.getColumnIndex("intent");
            int iconColumn = cursor.getColumnIndex("icon");
            int iconPackageColumn = cursor.getColumnIndex("iconpackage");
            int iconResourceColumn = cursor.getColumnIndex("iconresource");

            //Folder
            int displayModeColumn = cursor.getColumnIndex("displaymode");
            int uriColumn = cursor.getColumnIndex("uri");

            // Column indexes are resolved once before the loop and reused for every row; rows with
            // an unrecognised item type fall to default and are not logged.
            do {
                int itemType = cursor.getInt(itemTypeColumn);
                int dbId = cursor.getInt(dbIdColumn);

                switch( itemType ) {
                case AppItem.ITEM_TYPE_LIVE_FOLDER: // folder
                    {
                        int position = cursor.getInt( positionColumn );
                        String title = cursor.getString(titleColumn);
                        String intent = cursor.getString(intentColumn);
                        String iconPackage = cursor.getString(iconPackageColumn);
                        String iconResrouce = cursor.getString(iconResourceColumn);
                        
                        int displayMode = cursor.getInt(displayModeColumn);
                        String uri = cursor.getString(uriColumn);
                        
                        Log.d("AcerLauncher", "[" + position + "]Folder, DbId = " + dbId + ", title = " + title + ", intent = " + intent + ", uri = " + uri + ", displayMode = " + displayMode + ", iconPackage = " + iconPackage + ", iconResrouce = " + iconResrouce );
                    }
                    break;
                case AppItem.ITEM_TYPE_SHORTCUT: // shortcut
                    {
                        int position = cursor.getInt( positionColumn );
                        String title = cursor.getString( titleColumn );
                        String intent = cursor.getString( intentColumn );
                        byte[] icon = cursor.getBlob( iconColumn );
                        String iconPackage = cursor.getString(iconPackageColumn);
                        String iconResrouce = cursor.getString(iconResourceColumn);
                        
                        Log.d("AcerLauncher", "[" + position + "]Shortcut, DbId = " + dbId + ", title = " + title + ", intent = " + intent + ", icon = " + icon.length + ", iconPackage = " + iconPackage + ", iconResrouce = " + iconResrouce);
                    }
                    break;
                case AppItem.ITEM_TYPE_APPLICATION: // application
                    {
                        String className = cursor.getString(classNameColumn);
                        int position = cursor.getInt( positionColumn );
                        int preload = cursor.getInt(preloadColumn);
                        long installedTime = cursor.getLong(installedTimeColumn);

                        Log.d("AcerLauncher", "[" + position + "]App, DbId = " + dbId + ", ClassName = " + className + ", preload = " + preload + ", installed time = " + installedTime );

                    }
                    break;
                default:
                    break;
                }
            } while(cursor.moveToNext());
        }
    }

    /**
     * Returns the id of the first row whose classname equals the argument, or -1 if there is none.
     * No sort order is given, so if several rows match, which one comes first depends on the
     * provider.
     */
    public static final int getAppRow( String className ) {

        Cursor c =  mActivity.managedQuery(
                  LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                  LauncherContentProvider.ID_ONLY_FIELDS, 
                  "classname = ?",
                  new String[] { String.valueOf(className) },
                  null
                  );

        int idDbColumn = c.getColumnIndex("_id");
        if( c.moveToFirst() ) {
            return c.getInt( idDbColumn );
        }

        return -1;
    }

    /**
     * Looks up the first row at the given position, whatever its item type, and returns its id or
     * -1.
     */
    public static final int getAppRow( int position ) {

        Cursor c =  mActivity.managedQuery(
                  LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                  LauncherContentProvider.ID_ONLY_FIELDS, 
                  "position = " + position,
                  null,
                  null
                  );

        int idDbColumn = c.getColumnIndex("_id");
        if( c.moveToFirst() ) {
            return c.getInt( idDbColumn );
        }

        return -1;
    }


    /**
     * Matches on the installedtime column, so the argument must be the value that was stored as
     * installedTime when the shortcut was added.
     */
    public static final int getShortcutRow( long title_signature ) {

        Cursor c =  mActivity.managedQuery(
                  LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                  LauncherContentProvider.ID_ONLY_FIELDS, 
                  "installedtime = " + title_signature,
                  null,
                  null
                  );

        int idDbColumn = c.getColumnIndex("_id");

        if( c.moveToFirst() ) {
            return c.getInt( idDbColumn );
        }

        return -1;
    }

    /**
     * Uses the same installedtime match as getShortcutRow, so a folder and a shortcut with equal
     * installedtime values cannot be told apart here.
     */
    public static final int getFolderRow( long folder_signature ) {

        Cursor c =  mActivity.managedQuery(
                  LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                  LauncherContentProvider.ID_ONLY_FIELDS, 
                  "installedtime = " + folder_signature,
                  null,
                  null
                  );

        int idDbColumn = c.getColumnIndex("_id");

        if( c.moveToFirst() ) {
            return c.getInt( idDbColumn );
        }

        return -1;
    }



    /**
     * Returns every column of every row, sorted by position; the cursor is managed by the Activity
     * given to init.
     */
    public static final Cursor getRows() {
        return mActivity.managedQuery(
                LauncherContentProvider.APPS_TABLE_CONTENT_URI,
                LauncherContentProvider.ALL_APPS_TABLE_FIELDS, 
                null,
                null,
                ORDER_BY_POSITION
                );
    }

    /**
     * Changes only position and installedtime on the row with this id and leaves classname and the
     * other columns as they are.
     */
    public static final void updateAppRow(int dbid, int position, long installedTime) {
        ContentValues values = new ContentValues();
        values.put( "position", position );
        values.put( "installedtime", installedTime );
        mContext.getContentResolver().update( ContentUris.withAppendedId( LauncherContentProvider.APPS_TABLE_CONTENT_URI, dbid), values, null, null );
    }

    /**
     * Same as the shorter overload, but it also replaces the classname.
     */
    public static final void updateAppRow(int dbid, String className, int position, long installedTime) {
        ContentValues values = new ContentValues();
        values.put( "classname", className );
        values.put( "position", position );
        values.put( "installedtime", installedTime );
        mContext.getContentResolver().update( ContentUris.withAppendedId( LauncherContentProvider.APPS_TABLE_CONTENT_URI, dbid), values, null, null );
    }

    /**
     * Changes only the position of the row with this id.
     */
    public static final void updateShortcutRow(int dbid, int position ) {
        ContentValues values = new ContentValues();
        values.put( "position", position );
        mContext.getContentResolver().update( ContentUris.withAppendedId( LauncherContentProvider.APPS_TABLE_CONTENT_URI, dbid), values, null, null );
    }

    public static final void updateFolderRow(int id, int position ) {
        ContentValues values = new ContentValues();
        values.put( "position", position );
        mContext.getContentResolver().update( ContentUris.withAppendedId( LauncherContentProvider.APPS_TABLE_CONTENT_URI, id), values, null, null );
    }
}
