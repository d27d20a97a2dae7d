/*
 * Stand-in for the device's MediaStore (content://media), which Robolectric does not have. It is a
 * ContentProvider backed by an in-memory SQLite database that holds what a run inserts: images and
 * videos (external volume), audio media of the internal volume (ringtones, notification sounds)
 * and of the external volume (songs), the music albums made from the songs, their album art and
 * video thumbnails. The files its rows name are real files the run writes to external storage.
 * It serves the reads the launcher and the framework make: the media panel's album and video
 * lists, Images/Video.Thumbnails.getThumbnail (openTypedAssetFile on .../images/media/<id> and
 * .../video/media/<id>), the album art (openFile on .../audio/albumart/<id>), RingtoneManager's
 * and RingtonePicker's audio lists, Ringtone titles and the picker's ringtone flag update.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int IMAGES_MEDIA = 1;
    private static final int IMAGES_MEDIA_ID = 2;
    private static final int IMAGES_THUMBNAILS = 3;
    private static final int AUDIO_MEDIA = 10;
    private static final int AUDIO_MEDIA_ID = 11;
    private static final int AUDIO_ALBUMS = 12;
    private static final int AUDIO_ALBUMS_ID = 13;
    private static final int AUDIO_ALBUMART = 14;
    private static final int AUDIO_ALBUMART_ID = 15;
    private static final int VIDEO_MEDIA = 20;
    private static final int VIDEO_MEDIA_ID = 21;
    private static final int VIDEO_THUMBNAILS = 22;
    private static final int MEDIA_SCANNER = 30;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Before the "*" volumes, which UriMatcher would try first.
        MATCHER.addURI(AUTHORITY, "none/media_scanner", MEDIA_SCANNER);
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES_MEDIA);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGES_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/images/thumbnails", IMAGES_THUMBNAILS);
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", AUDIO_ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", AUDIO_ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", AUDIO_ALBUMART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", AUDIO_ALBUMART_ID);
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO_MEDIA);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/video/thumbnails", VIDEO_THUMBNAILS);
    }

    private SQLiteOpenHelper mHelper;

    /**
     * Robolectric's native graphics look up their JNI classes on the first decode from a file
     * descriptor without a lock, and the media panel's loader threads decode several thumbnails at
     * once, which can abort the JVM ("JniConstants: Class not found"). One such decode on the
     * calling thread does that lookup before them.
     */
    private static void decodeOnce(Context context) {
        File file = new File(context.getCacheDir(), "media-store-decode-once.png");
        try {
            Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                pixel.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            file.delete();
        }
    }

    /**
     * Registered with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"), a new
     * store is empty. It also takes "<user>@media", the authority the framework gives media URIs
     * it keeps for the current user (RingtoneManager.setActualDefaultRingtoneUri, Ringtone.getTitle),
     * which Robolectric's resolver looks up as it is.
     */
    @Override
    public boolean onCreate() {
        ShadowContentResolver.registerProviderInternal(UserHandle.myUserId() + "@" + AUTHORITY, this);
        decodeOnce(getContext());
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String visual = "_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, mime_type TEXT, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                        + " datetaken INTEGER";
                db.execSQL("CREATE TABLE images (" + visual + ")");
                db.execSQL("CREATE TABLE video (" + visual + ", mini_thumb_magic INTEGER)");
                db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " volume TEXT, video_id INTEGER, _data TEXT, kind INTEGER)");
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " _data TEXT, _display_name TEXT, title TEXT, title_key TEXT, mime_type TEXT,"
                        + " artist TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                        + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " album TEXT, album_key TEXT, album_art TEXT)");
                // An album is listed while it has songs.
                db.execSQL("CREATE VIEW album_info AS SELECT _id, volume, album, album_key, album_art"
                        + " FROM albums WHERE EXISTS (SELECT 1 FROM audio WHERE audio.album_id = albums._id)");
                // A picture here is its own thumbnail.
                db.execSQL("CREATE VIEW image_thumbnails AS SELECT _id, volume, _id AS image_id,"
                        + " _data, 1 AS kind FROM images");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The same URI with the "<user>@" the framework may put before the authority taken off. */
    private static Uri plain(Uri uri) {
        return uri.getAuthority().endsWith("@" + AUTHORITY)
                ? uri.buildUpon().encodedAuthority(AUTHORITY).build() : uri;
    }

    private static String table(int match) {
        switch (match) {
        case IMAGES_MEDIA:
        case IMAGES_MEDIA_ID:
            return "images";
        case IMAGES_THUMBNAILS:
            return "image_thumbnails";
        case AUDIO_MEDIA:
        case AUDIO_MEDIA_ID:
            return "audio";
        case AUDIO_ALBUMS:
        case AUDIO_ALBUMS_ID:
            return "album_info";
        case VIDEO_MEDIA:
        case VIDEO_MEDIA_ID:
            return "video";
        case VIDEO_THUMBNAILS:
            return "video_thumbnails";
        default:
            return null;
        }
    }

    /** Rows of uri's volume, of its id when it names one row, and matching selection. */
    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        StringBuilder where = new StringBuilder("volume = ?");
        args.add(uri.getPathSegments().get(0));
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null && selection.length() > 0) {
            where.append(" AND (").append(selection).append(")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        if (match == MEDIA_SCANNER) {
            // No media scanner runs here, so no volume is ever being scanned.
            return new MatrixCursor(new String[] {MediaStore.MEDIA_SCANNER_VOLUME});
        }
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, args, selectionArgs);
        boolean distinct = "true".equals(uri.getQueryParameter("distinct"));
        return mHelper.getReadableDatabase().query(distinct, table, projection, where,
                args.toArray(new String[0]), null, null, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        String volume = uri.getPathSegments().get(0);
        ContentValues values = new ContentValues(initialValues);
        values.put("volume", volume);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        switch (match) {
        case IMAGES_MEDIA:
        case VIDEO_MEDIA: {
            // Like MediaStore, the bucket is the file's folder, and the dates come from the file.
            File file = new File(values.getAsString("_data"));
            File folder = file.getParentFile();
            putIfAbsent(values, "_display_name", file.getName());
            putIfAbsent(values, "title", file.getName().replaceFirst("\\.[^.]*$", ""));
            putIfAbsent(values, "mime_type", mimeType(file.getName()));
            putIfAbsent(values, "bucket_id", folder.toString().toLowerCase(Locale.ROOT).hashCode());
            putIfAbsent(values, "bucket_display_name", folder.getName());
            putIfAbsent(values, "date_added", now);
            putIfAbsent(values, "date_modified", file.lastModified() / 1000);
            putIfAbsent(values, "datetaken", values.getAsLong("date_modified") * 1000);
            long id = db.insertOrThrow(table(match), null, values);
            notifyMedia(uri, match, id);
            return ContentUris.withAppendedId(uri, id);
        }
        case AUDIO_MEDIA: {
            File file = new File(values.getAsString("_data"));
            putIfAbsent(values, "_display_name", file.getName());
            putIfAbsent(values, "title", file.getName().replaceFirst("\\.[^.]*$", ""));
            putIfAbsent(values, "mime_type", mimeType(file.getName()));
            putIfAbsent(values, "title_key", key(values.getAsString("title")));
            putIfAbsent(values, "date_added", now);
            putIfAbsent(values, "date_modified", now);
            String album = values.getAsString("album");
            if (album != null && !values.containsKey("album_id")) {
                values.put("album_id", albumId(db, volume, album));
                values.put("album_key", key(album));
            }
            long id = db.insertOrThrow("audio", null, values);
            notifyMedia(uri, match, id);
            return ContentUris.withAppendedId(uri, id);
        }
        case AUDIO_ALBUMART: {
            // Sets the art of album album_id to the image file _data.
            long albumId = values.getAsLong("album_id");
            ContentValues art = new ContentValues();
            art.put("album_art", values.getAsString("_data"));
            db.update("albums", art, "_id = ?", new String[] {Long.toString(albumId)});
            notifyMedia(uri, match, albumId);
            return ContentUris.withAppendedId(uri, albumId);
        }
        case VIDEO_THUMBNAILS: {
            putIfAbsent(values, "kind", MediaStore.Video.Thumbnails.MINI_KIND);
            long id = db.insertOrThrow("video_thumbnails", null, values);
            notifyMedia(uri, match, id);
            return ContentUris.withAppendedId(uri, id);
        }
        default:
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null || table.equals("album_info") || table.equals("image_thumbnails")) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, args, selectionArgs);
        int count = mHelper.getWritableDatabase().update(table, values, where, args.toArray(new String[0]));
        if (count > 0) {
            notifyMedia(uri, match, -1);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null || table.equals("album_info") || table.equals("image_thumbnails")) {
            throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, args, selectionArgs);
        int count = mHelper.getWritableDatabase().delete(table, where, args.toArray(new String[0]));
        if (count > 0) {
            notifyMedia(uri, match, -1);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        if (match == IMAGES_MEDIA_ID || match == AUDIO_MEDIA_ID || match == VIDEO_MEDIA_ID) {
            Cursor c = query(uri, new String[] {"mime_type"}, null, null, null);
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        return null;
    }

    /** The album art of album <id>. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        uri = plain(uri);
        if (MATCHER.match(uri) != AUDIO_ALBUMART_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String volume = uri.getPathSegments().get(0);
        return ParcelFileDescriptor.open(file("albums", "album_art", "volume = ? AND _id = ?",
                volume, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The picture of image <id> or the thumbnail of video <id>, for a caller asking for an image
     * (MediaStore's thumbnail reads ask for "image/*").
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        uri = plain(uri);
        int match = MATCHER.match(uri);
        String volume = uri.getPathSegments().get(0);
        File file;
        if (match == IMAGES_MEDIA_ID && mimeTypeFilter.startsWith("image/")) {
            file = file("images", "_data", "volume = ? AND _id = ?", volume, uri.getLastPathSegment());
        } else if (match == VIDEO_MEDIA_ID && mimeTypeFilter.startsWith("image/")) {
            file = file("video_thumbnails", "_data", "volume = ? AND video_id = ?", volume,
                    uri.getLastPathSegment());
        } else {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** The file named in column of the last row of table that matches where. */
    private File file(String table, String column, String where, String... args)
            throws FileNotFoundException {
        Cursor c = mHelper.getReadableDatabase().query(table, new String[] {column}, where, args,
                null, null, "_id DESC", "1");
        try {
            if (c.moveToFirst() && c.getString(0) != null) {
                return new File(c.getString(0));
            }
        } finally {
            c.close();
        }
        throw new FileNotFoundException("No " + column + " in " + table + " for " + Arrays.toString(args));
    }

    /** The id of the album named album on volume, made when it is new. */
    private static long albumId(SQLiteDatabase db, String volume, String album) {
        Cursor c = db.query("albums", new String[] {"_id"}, "volume = ? AND album = ?",
                new String[] {volume, album}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("volume", volume);
        values.put("album", album);
        values.put("album_key", key(album));
        return db.insertOrThrow("albums", null, values);
    }

    /**
     * Tells observers of the changed rows. A change of audio also changes the album and artist
     * views built from the songs.
     */
    private void notifyMedia(Uri uri, int match, long id) {
        String volume = uri.getPathSegments().get(0);
        Uri base = Uri.parse("content://" + AUTHORITY + "/" + volume);
        List<Uri> changed = new ArrayList<Uri>();
        changed.add(id >= 0 && !uri.getLastPathSegment().matches("\\d+")
                ? ContentUris.withAppendedId(uri, id) : uri);
        if (match == AUDIO_MEDIA || match == AUDIO_MEDIA_ID || match == AUDIO_ALBUMART) {
            changed.add(Uri.withAppendedPath(base, "audio/albums"));
            changed.add(Uri.withAppendedPath(base, "audio/artists"));
        } else if (match == VIDEO_THUMBNAILS) {
            changed.add(Uri.withAppendedPath(base, "video/media"));
        }
        for (Uri u : changed) {
            getContext().getContentResolver().notifyChange(u, null);
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else {
                values.put(key, (String) value);
            }
        }
    }

    /** A sort key for a title or album name: the name in lower case, trimmed. */
    private static String key(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    private static String mimeType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
        case "jpg":
        case "jpeg":
            return "image/jpeg";
        case "png":
            return "image/png";
        case "gif":
            return "image/gif";
        case "bmp":
            return "image/x-ms-bmp";
        case "mp3":
            return "audio/mpeg";
        case "ogg":
            return "audio/ogg";
        case "mp4":
            return "video/mp4";
        case "3gp":
            return "video/3gpp";
        default:
            return "application/octet-stream";
        }
    }
}
