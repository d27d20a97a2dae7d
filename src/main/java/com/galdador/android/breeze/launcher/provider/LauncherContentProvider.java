/*
 * Serves a launcher's app list and its task snapshots from one SQLite database through a
 * ContentProvider. The database has an apps table and a snapshot table, each addressable as a
 * whole or by numeric row id. At startup onCreate may copy a preload database file into the
 * database folder, then opens the file through the nested DatabaseHelper, whose onCreate builds
 * both tables and records a first creation. initDefaultDB then seeds the apps table with a fixed
 * list of activity class names, but only on that first creation or when RESTORE_DB is set. Query,
 * update, delete and getType route on UriMatcher codes while insert compares exact URIs; writes
 * notify observers, and query registers its cursor for those notifications.
 */
package com.galdador.android.breeze.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galdador.android.breeze.launcher.widget.AppItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LauncherContentProvider extends ContentProvider {
  /**
   * PROVIDER_NAME and AUTHORITY hold the same string: the content URIs below are built from
   * PROVIDER_NAME while the matcher registers AUTHORITY, so changing one without the other leaves
   * query, update and delete unable to match the provider's own URIs.
   */
  public static final String PROVIDER_NAME = "com.galdador.android.breeze.launcher";

  /**
   * Mutable global switch read only by initDefaultDB, which only onCreate calls: when true, the
   * apps table is emptied and reseeded with the default list even on an existing database, so it
   * must be set before the provider is created to take effect.
   */
  public static boolean RESTORE_DB = false;

  public static final String AUTHORITY = "com.galdador.android.breeze.launcher";

  /**
   * Column names shared by both tables' CREATE statements, the projection arrays below and the
   * ContentValues keys callers pass in; renaming one changes the schema of a newly created
   * database but not of a file already on disk.
   */
  public static final String CLASS_NAME = "classname";
  public static final String PACKAGE_NAME = "packagename";
  public static final String LAST_ACCESS_TIME = "lastaccesstime";
  public static final String DISPLAY_MODE = "displaymode";
  public static final String POSITION = "position";
  public static final String INSTALLED_TIME = "installedtime";
  public static final String FULL_SNAPSHOT = "full_snapshot";
  public static final String RECENT_TASK_URI = "recent_task_uri";

  public static final String TITLE = "title";
  public static final String PRELOAD = "preload";
  public static final String SNAPSHOT = "snapshot";

  public static final String ICON = "icon";
  public static final String ICON_PACKAGE = "iconpackage";
  public static final String ICON_RESOURCE = "iconresource";

  public static final String _ID = "_id";
  public static final String INTENT = "intent";
  public static final String URI = "uri";
  public static final String ITEM_TYPE = "itemtype";


  /**
   * Table names and matcher codes; codes 2 and 4 mean the URI ended in a numeric row id. The
   * snapshot table and its blob column share the name "snapshot".
   */
  private static final String APPS_TABLE = "apps";
  private static final String SNAPSHOT_TABLE = "snapshot";
  private static final int APPS = 1;
  private static final int APP_ID = 2;
  private static final int SNAPSHOTS = 3;
  private static final int SNAPSHOT_ID = 4;

  /**
   * Ready-made projections for query; ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS leaves out the
   * FULL_SNAPSHOT blob so a snapshot listing does not read that column.
   */
  public static String[] ID_ONLY_FIELDS = {_ID};
  public static String[] SNAPSHOT_ONLY_FIELDS = {SNAPSHOT};
  public static String[] FULL_SNAPSHOT_ONLY_FIELDS = {FULL_SNAPSHOT};
  public static String[] PACKAGENAME_ONLY_FIELDS = {PACKAGE_NAME};
  public static String[] PACKAGENAME_CLASSNAME_ONLY_FIELDS ={PACKAGE_NAME,CLASS_NAME};

  public static String[] ALL_APPS_TABLE_FIELDS =
      {_ID, ITEM_TYPE, CLASS_NAME, POSITION, PRELOAD, INSTALLED_TIME, TITLE, INTENT, ICON,
          ICON_PACKAGE, ICON_RESOURCE, DISPLAY_MODE, URI};

  public static String[] ID_APPS_TABLE_FILEDS ={_ID};
  public static String[] ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS = {
      _ID, PACKAGE_NAME, CLASS_NAME, TITLE, SNAPSHOT, LAST_ACCESS_TIME, RECENT_TASK_URI };

  public static String[] ALL_SNAPSHOT_TABLE_FIELDS = {
      _ID, PACKAGE_NAME, CLASS_NAME, TITLE, SNAPSHOT, FULL_SNAPSHOT, LAST_ACCESS_TIME, RECENT_TASK_URI};

  /**
   * Whole-table URIs; insert accepts only these two exact values, and appending a row id gives the
   * single-row form that query, update and delete match.
   */
  public static final Uri APPS_TABLE_CONTENT_URI =
      Uri.parse("content://" + PROVIDER_NAME + "/apps");

  public static final Uri SNAPSHOT_TABLE_CONTENT_URI =
      Uri.parse("content://" + PROVIDER_NAME + "/snapshot");

  private static final UriMatcher uriMatcher = initUriMatcher();

  /**
   * "#" matches digits only, so for APP_ID and SNAPSHOT_ID the second path segment is a number,
   * e.g. apps/12 gives code 2 with segment "12"; any other path yields NO_MATCH.
   */
  private static UriMatcher initUriMatcher() {
    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(AUTHORITY, "apps", APPS);
    uriMatcher.addURI(AUTHORITY, "apps/#", APP_ID);
    uriMatcher.addURI(AUTHORITY, "snapshot", SNAPSHOTS);
    uriMatcher.addURI(AUTHORITY, "snapshot/#", SNAPSHOT_ID);
    return uriMatcher;
  }

  /**
   * File name the helper opens in the app's database folder, and the name onCreate checks for
   * before copying a preload file.
   */
  private static final String DATABASE_NAME = "AcerLauncher.db";

  /**
   * Raising this makes the helper run onUpgrade, which drops and recreates both tables and so
   * discards every stored row.
   */
  private static final int DATABASE_VERSION = 1;

  /**
   * Snapshot ids use AUTOINCREMENT, so SQLite never reuses the id of a deleted snapshot row; apps
   * rows use a plain INTEGER PRIMARY KEY.
   */
  private static final String SNAPSHOT_TABLE_CREATE =
      "CREATE TABLE "
          + SNAPSHOT_TABLE + " ("
          + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + PACKAGE_NAME + " TEXT,"
          + CLASS_NAME + " TEXT,"
          + TITLE + " TEXT,"
          + LAST_ACCESS_TIME + " INTEGER,"
          + SNAPSHOT + " BLOB,"
          + FULL_SNAPSHOT + " BLOB,"
          + RECENT_TASK_URI + " TEXT"
          + ");";
  private static final String APPS_TABLE_CREATE =
      "CREATE TABLE " + APPS_TABLE + " (" + _ID + " INTEGER PRIMARY KEY "
          + "," + ITEM_TYPE + " INTEGER"
          + "," + CLASS_NAME + " TEXT"
          + "," + POSITION + " INTEGER"
          + "," + PRELOAD + " INTEGER"
          + "," + INSTALLED_TIME + " INTEGER"
          + "," + INTENT + " TEXT"
          + "," + TITLE + " TEXT"
          + "," + ICON + " BLOG"
          + "," + ICON_PACKAGE + " TEXT"
          + "," + ICON_RESOURCE + " TEXT"
          + "," + DISPLAY_MODE + " INTEGER"
          + "," + URI + " TEXT"
          + ");";

  /**
   * Used only by onUpgrade, just before onCreate rebuilds the tables.
   */
  private static final String SNAPSHOT_TABLE_DROP = "DROP TABLE " + (SNAPSHOT_TABLE + ";");
  private static final String APPS_TABLE_DROP = "DROP TABLE " + (APPS_TABLE + ";");

  /**
   * Opened once in onCreate and used by every query and write after that; it stays null until
   * onCreate has run.
   */
  private SQLiteDatabase mLauncherDB;
  /**
   * Fixed paths: the folder the helper's file lives in, and the location of an optional preload
   * database copied in when no database exists yet.
   */
  private String mLauncherDBDirPath = "/data/data/com.galdador.android.breeze.launcher/databases/";
  private String mDefaultDBFilePath = "/data/data/AcerDatabases/databases/AcerLauncher.db";
  private static final String TAG = "AcerLauncherProvider: ";

  /**
   * Opens the database and creates its schema; firstCreation records whether getWritableDatabase
   * had to run onCreate, which lets initDefaultDB seed rows only for a newly built schema.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "DatabaseHelper: ";

    Context mContext;
    boolean firstCreation = false;

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      mContext = context;
    }

    /**
     * Inserts one application row through the content resolver rather than the database handle, so
     * the write goes through a provider insert and its change notification; title, intent and icon
     * columns stay null.
     */
    private void addAppsTableRow(String className, int position, int preload,
        long installedTime) {
      ContentValues values = new ContentValues();
      values.put(ITEM_TYPE, AppItem.ITEM_TYPE_APPLICATION);
      values.put(PRELOAD, preload);
      values.put(POSITION, position);
      values.put(CLASS_NAME, className);
      values.put(INSTALLED_TIME, installedTime);
      mContext.getContentResolver().insert(LauncherContentProvider.APPS_TABLE_CONTENT_URI, values);
    }

    /**
     * A null selection deletes every row of the apps table, again through the resolver.
     */
    private void clearAppsTable() {
      mContext.getContentResolver().delete(LauncherContentProvider.APPS_TABLE_CONTENT_URI, null,
          null);
    }

    /**
     * With RESTORE_DB set it clears the apps table and reseeds whether or not the schema is new;
     * otherwise it returns unless onCreate just built the schema, so a database that already
     * existed at this version keeps its rows.
     */
    void initDefaultDB() {

      if (RESTORE_DB) {
        clearAppsTable();
      } else if (!firstCreation) {
        return;
      }

      Log.d("AcerLauncher", TAG + "init default DB");

      // Positions follow call order from 0: PHONE_CLASSNAME gets 0, CONTACTS_CLASSNAME 1, and so
      // on through 42 rows to VOICE_DIALER_CLASSNAME at 41; every row has preload 1 and installed
      // time 0, and query sorts apps by this position.
      int position = 0;
      addAppsTableRow(PHONE_CLASSNAME, position++, 1, 0);
      addAppsTableRow(CONTACTS_CLASSNAME, position++, 1, 0);
      addAppsTableRow(MESSAGING_CLASSNAME, position++, 1, 0);
      addAppsTableRow(CALENDAR_CLASSNAME, position++, 1, 0);
      addAppsTableRow(MARKET_CLASSNAME, position++, 1, 0);
      addAppsTableRow(GMAP_CLASSNAME, position++, 1, 0);
      addAppsTableRow(FACEBOOK_CLASSNAME, position++, 1, 0);
      addAppsTableRow(BROWSER_CLASSNAME, position++, 1, 0);

      addAppsTableRow(GMAIL_CLASSNAME, position++, 1, 0);

      addAppsTableRow(CAMERA_CLASSNAME, position++, 1, 0);
      addAppsTableRow(CAMCORDER_CLASSNAME, position++, 1, 0);

      addAppsTableRow(YOUTUBE_CLASSNAME, position++, 1, 0);
      addAppsTableRow(MUSIC_CLASSNAME, position++, 1, 0);

      addAppsTableRow(GALLERY3D_CLASSNAME, position++, 1, 0);
      addAppsTableRow(NEMO_PLAYER_CLASSNAME, position++, 1, 0);

      addAppsTableRow(ACER_VOICE_RECORDER_CLASSNAME, position++, 1, 0);
      addAppsTableRow(FMRADIO_CLASSNAME, position++, 1, 0);
      addAppsTableRow(MUSICA_CLASSNAME, position++, 1, 0);
      addAppsTableRow(SPINLET_CLASSNAME, position++, 1, 0);
      addAppsTableRow(URFOOZ_CLASSNAME, position++, 1, 0);
      addAppsTableRow(MEDIA_SERVER_CLASSNAME, position++, 1, 0);

      addAppsTableRow(WIDGETS_CLASSNAME, position++, 1, 0);
      addAppsTableRow(PERSONALIZATION_CLASSNAME, position++, 1, 0);
      addAppsTableRow(SETTINGS_CLASSNAME, position++, 1, 0);

      addAppsTableRow(ACER_REGISTRATION_CLASSNAME, position++, 1, 0);
      addAppsTableRow(ACER_SYNC_CLASSNAME, position++, 1, 0);
      addAppsTableRow(UPDATE_NOTIFICATION_CLASSNAME, position++, 1, 0);
      addAppsTableRow(ACER_SETTING_CLASSNAME, position++, 1, 0);


      // Rows 28 through 39 continue the same count; adding a call anywhere shifts the position of
      // every later row by one.
      addAppsTableRow(EMAIL_CLASSNAME, position++, 1, 0);
      addAppsTableRow(DOCUMENTS_TO_GO_CLASSNAME, position++, 1, 0);
      addAppsTableRow(ROAD_SYNC_MAIL_CLASSNAME, position++, 1, 0);
      addAppsTableRow(ROAD_SYNC_CALENDAR_CLASSNAME, position++, 1, 0);
      addAppsTableRow(TWIDROID_CLASSNAME, position++, 1, 0);
      addAppsTableRow(GTALK_CLASSNAME, position++, 1, 0);
      addAppsTableRow(TASKS_CLASSNAME, position++, 1, 0);
      addAppsTableRow(BARCODE_SCANNER_CLASSNAME, position++, 1, 0);
      addAppsTableRow(ALARM_CLOCK_CLASSNAME, position++, 1, 0);
      addAppsTableRow(CALCULATOR_CLASSNAME, position++, 1, 0);
      addAppsTableRow(NAVIGATION_CLASSNAME, position++, 1, 0);
      addAppsTableRow(SIM_TOOLKIT_CLASSNAME, position++, 1, 0);

      addAppsTableRow(VOICE_SEARCH_CLASSNAME, position++, 1, 0);
      addAppsTableRow(VOICE_DIALER_CLASSNAME, position++, 1, 0);

    }

    /**
     * Runs inside getWritableDatabase only when the file has no schema at this version; both
     * tables are built there, and the flag tells initDefaultDB to seed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.d("AcerLauncher", TAG + "onCreateDataBase()");

      db.execSQL(APPS_TABLE_CREATE);
      db.execSQL(SNAPSHOT_TABLE_CREATE);

      firstCreation = true;
    }

    /**
     * Drops both tables and calls onCreate, which also sets firstCreation, so after an upgrade
     * initDefaultDB reseeds the default apps list.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.i("AcerLauncher", "Upgrading database from version "
          + oldVersion + " to "
          + newVersion + ", which will destroy all old data");

      db.execSQL(APPS_TABLE_DROP);
      db.execSQL(SNAPSHOT_TABLE_DROP);

      onCreate(db);
    }
  }

  /**
   * For a single-row URI the id is combined with any caller selection, e.g. apps/5 with selection
   * "position > 3" deletes where "_id = 5 AND (position > 3)", with selectionArgs bound to the
   * caller's placeholders.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = 0;

    switch (uriMatcher.match(uri)) {
      case APPS:
        count = mLauncherDB.delete(APPS_TABLE, selection, selectionArgs);
        break;
      case APP_ID:
        // Segment 0 is the table path and segment 1 the digits matched by "#".
        String id = uri.getPathSegments().get(1);
        count =
            mLauncherDB.delete(APPS_TABLE, _ID + " = " + id
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                    + ')'
                    : ""),
                selectionArgs);
        break;
      case SNAPSHOTS:
        count = mLauncherDB.delete(SNAPSHOT_TABLE, selection, selectionArgs);
        break;
      case SNAPSHOT_ID:
        id = uri.getPathSegments().get(1);
        count =
            mLauncherDB.delete(SNAPSHOT_TABLE, _ID + " = " + id
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                    + ')'
                    : ""),
                selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // Observers of the URI are notified even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * Maps each matcher code to a directory or single-item MIME type; an unmatched URI throws
   * instead of returning null.
   */
  @Override
  public String getType(Uri uri) {
    String type;
    switch (uriMatcher.match(uri)) {
      case APPS:
        type = "vnd.android.cursor.dir/vnd.acer.apps";
        break;
      case APP_ID:
        type = "vnd.android.cursor.item/vnd.acer.apps";
        break;
      case SNAPSHOTS:
        type = "vnd.android.cursor.dir/vnd.acer.snapshots";
        break;
      case SNAPSHOT_ID:
        type = "vnd.android.cursor.item/vnd.acer.snapshot";
        break;
      default:
        throw new IllegalArgumentException("Unsupported URI:" + uri);
    }
    return type;
  }

  /**
   * Only the exact whole-table URIs are accepted; a single-row URI, one with extra query
   * parameters, or an insert for which SQLiteDatabase.insert returns -1 ends in the SQLException.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long rowID;
    Uri _uri = null;

    if (uri.equals(APPS_TABLE_CONTENT_URI)) {
      rowID = mLauncherDB.insert(APPS_TABLE, "", values);
      if (rowID > 0) {
        // return a URI to access the inserted row
        _uri = ContentUris.withAppendedId(APPS_TABLE_CONTENT_URI, rowID);
        // The notification names the new row's URI, e.g. apps/43, not the table URI.
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
      }
    } else if (uri.equals(SNAPSHOT_TABLE_CONTENT_URI)) {
      rowID = mLauncherDB.insert(SNAPSHOT_TABLE, "", values);
      if (rowID >= 0) {
        // return a URI to access the inserted row
        _uri = ContentUris.withAppendedId(SNAPSHOT_TABLE_CONTENT_URI, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
      }
    }

    throw new SQLException("Failed to insert row into " + uri);
  }

  /**
   * Streams src into dst in 1024-byte chunks until read reports end of stream; dst is created or
   * overwritten, and the finally block closes both streams even when a read or write throws, with
   * out still null if opening dst failed.
   */
  private void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = null;
    try {
      out = new FileOutputStream(dst);

      // Transfer bytes from in to out
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } finally {
      in.close();
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Prepares the file before opening it: makes the folder, copies the preload database if none
   * exists, then opens and seeds. The copy has to land before the helper opens the path, or the
   * helper would build an empty schema there instead.
   */
  @Override
  public boolean onCreate() {
    File mTargetDir = new File(mLauncherDBDirPath);
    if (!mTargetDir.exists()) {
      Log.d("AcerLauncher", TAG + "No database dir");
      mTargetDir.mkdirs();
    }
    File mTargetFile = new File(mLauncherDBDirPath + DATABASE_NAME);
    File mSourceFile = new File(mDefaultDBFilePath);

    // Copying only when no database exists means an existing database is never overwritten by the
    // preload file.
    if (!mTargetFile.exists()) {
      if (mSourceFile.exists()) {
        Log.d("AcerLauncher", TAG + "Preload database existed, copy to database folder");
        try {
          copy(mSourceFile, mTargetFile);
          Log.d("AcerLauncher", TAG + "Copy success");
        } catch (IOException e) {
          e.printStackTrace();
          // a partial copy is no database: let the helper create a new one
          mTargetFile.delete();
        }
      } else {
        Log.d("AcerLauncher", TAG + "No preload databases");
      }
    }

    DatabaseHelper dbHelper = new DatabaseHelper(getContext());

    /**
     * Create a write able database which will trigger its creation if it doesn't already exist.
     */

    mLauncherDB = dbHelper.getWritableDatabase();
    // Called after mLauncherDB is assigned: the rows it adds are written through the resolver, and
    // when they reach this provider's insert, that method needs mLauncherDB set. Returning true
    // reports the provider as loaded.
    dbHelper.initDefaultDB();

    return true;
  }

  /**
   * Reads the apps table for APPS and APP_ID and the snapshot table for every other URI, including
   * unmatched ones; apps results are ordered by position when sortOrder is null or empty.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

    if (uriMatcher.match(uri) == APP_ID || uriMatcher.match(uri) == APPS) {
      sqlBuilder.setTables(APPS_TABLE);
      if (sortOrder == null || sortOrder.equals("")) {
        sortOrder = POSITION;
      }
    } else {
      sqlBuilder.setTables(SNAPSHOT_TABLE);
    }

    // For a single-row URI the id goes into the builder's WHERE clause, which SQLiteQueryBuilder
    // joins with the caller's selection using AND.
    if (uriMatcher.match(uri) == APP_ID) {
      sqlBuilder.appendWhere(_ID + " = " + uri.getPathSegments().get(1));
    } else if (uriMatcher.match(uri) == SNAPSHOT_ID) {
      sqlBuilder.appendWhere(_ID + " = " + uri.getPathSegments().get(1));
    }

    Cursor c = sqlBuilder.query(
        mLauncherDB,
        projection,
        selection,
        selectionArgs,
        null,
        null,
        sortOrder);
    /** register to watch a content URI for changes */
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  /**
   * Same routing as delete: a row id from the URI is ANDed with any caller selection, e.g.
   * snapshot/7 with no selection updates where "_id = 7"; the count is the number of rows changed,
   * and the URI is notified either way.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = 0;

    switch (uriMatcher.match(uri)) {
      case APPS:
        count = mLauncherDB.update(APPS_TABLE, values, selection, selectionArgs);
        break;
      case APP_ID:
        count =
            mLauncherDB.update(
                APPS_TABLE,
                values,
                _ID + " = " + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')'
                        : ""),
                selectionArgs);
        break;
      case SNAPSHOTS:
        count = mLauncherDB.update(SNAPSHOT_TABLE, values, selection, selectionArgs);
        break;
      case SNAPSHOT_ID:
        count =
            mLauncherDB.update(
                SNAPSHOT_TABLE,
                values,
                _ID + " = " + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')'
                        : ""),
                selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * Activity class names stored in CLASS_NAME by initDefaultDB; their order here does not matter,
   * since only the order of the addAppsTableRow calls sets each row's position.
   */
  public static final String ACER_REGISTRATION_CLASSNAME =
      "com.galdador.android.about.AcerRegister";

  public static final String ACER_SYNC_CLASSNAME = "com.galdador.android.sync.SyncClient";

  public static final String UPDATE_NOTIFICATION_CLASSNAME =
      "com.galdador.android.updatenotification.MainActivity";

  public static final String ACER_SETTING_CLASSNAME =
      "com.galdador.android.asettings.activities.SettingActivity";

  public static final String SETTINGS_CLASSNAME = "com.android.settings.Settings";

  public static final String PERSONALIZATION_CLASSNAME =
      "com.galdador.android.breeze.launcher.personalization.Personalization";

  public static final String WIDGETS_CLASSNAME =
      "com.galdador.android.breeze.widgetscreen.WidgetScreen";

  public static final String MEDIA_SERVER_CLASSNAME =
      "com.galdador.android.dlna.setting.DLNASettingActivity";

  public static final String URFOOZ_CLASSNAME = "com.fuhu.urfooz.UrFoozActivity";

  public static final String SPINLET_CLASSNAME = "com.fuhu.spinlets.androidplugin.Home";

  public static final String MUSICA_CLASSNAME = "com.galdador.android.musica.MusicA";

  public static final String FMRADIO_CLASSNAME = "com.galdador.android.FMRadio.FMRadioMain";

  public static final String ACER_VOICE_RECORDER_CLASSNAME =
      "com.galdador.android.acersoundrecorder.AcerSoundRecorder";

  public static final String ANDROID_VOICE_RECODER_CLASSNAME = "com.galdador.android.soundrecorder.SRMain";

  public static final String GALLERY3D_CLASSNAME = "com.cooliris.media.Gallery";

  public static final String GALLERY_CLASSNAME = "com.android.camera.GalleryPicker";

  public static final String NEMO_PLAYER_CLASSNAME = "com.rolltech.nemoplayer.StartupActivity";

  public static final String VIDEO_CLASSNAME = "com.android.music.VideoBrowserActivity";

  public static final String MUSIC_CLASSNAME = "com.android.music.MusicBrowserActivity";

  public static final String YOUTUBE_CLASSNAME =
      "com.google.android.youtube.HomeActivity";

  public static final String CAMCORDER_CLASSNAME = "com.android.camera.VideoCamera";

  public static final String CAMERA_CLASSNAME = "com.android.camera.Camera";

  public static final String GMAIL_CLASSNAME = "com.google.android.gm.ConversationListActivityGmail";

  public static final String BROWSER_CLASSNAME = "com.android.browser.BrowserActivity";

  public static final String FACEBOOK_CLASSNAME = "com.facebook.katana.LoginActivity";

  public static final String GMAP_CLASSNAME = "com.google.android.maps.MapsActivity";

  public static final String MARKET_CLASSNAME = "com.android.vending.AssetBrowserActivity";

  public static final String CALENDAR_CLASSNAME = "com.android.calendar.LaunchActivity";

  public static final String MESSAGING_CLASSNAME = "com.android.mms.ui.ConversationList";

  /**
   * Seeded first, at position 0.
   */
  public static final String PHONE_CLASSNAME = "com.android.contacts.DialtactsActivity";

  public static final String CONTACTS_CLASSNAME =
      "com.android.contacts.DialtactsContactsEntryActivity";

  public static final String EMAIL_CLASSNAME = "com.android.email.activity.Welcome";

  public static final String DOCUMENTS_TO_GO_CLASSNAME =
      "com.dataviz.dxtg.common.launcher.android.LauncherActivity";

  public static final String ROAD_SYNC_MAIL_CLASSNAME =
      "com.dataviz.stargate.StargateMessageList";

  public static final String ROAD_SYNC_CALENDAR_CLASSNAME =
      "com.dataviz.calendar.LaunchActivity";

  public static final String TWIDROID_CLASSNAME = "com.twidroid.TwidroidClient";

  public static final String GTALK_CLASSNAME = "com.google.android.talk.SigningInActivity";

  public static final String TASKS_CLASSNAME = "com.galdador.android.tasks.TaskMain";

  public static final String BARCODE_SCANNER_CLASSNAME =
      "com.google.zxing.client.android.CaptureActivity";

  public static final String ALARM_CLOCK_CLASSNAME = "com.android.alarmclock.AlarmClock";

  public static final String CALCULATOR_CLASSNAME = "com.android.calculator2.Calculator";

  public static final String NAVIGATION_CLASSNAME =
      "com.google.android.maps.driveabout.app.DestinationActivity";

  public static final String SIM_TOOLKIT_CLASSNAME = "com.android.stk.StkLauncherActivity";

  public static final String VOICE_SEARCH_CLASSNAME =
      "com.google.android.voicesearch.RecognitionActivity";

  /**
   * Seeded last, at position 41.
   */
  public static final String VOICE_DIALER_CLASSNAME = "com.android.voicedialer.VoiceDialerActivity";

}
