package com.galdador.android.breeze.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Sample media for the MediaStore stand-in (stubs.MediaStoreProvider, registered first with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}): each method writes a real PNG picture to external
 * storage where it is needed and inserts the item's row through the ContentResolver, so the store
 * holds and serves it as MediaStore would. Each returns the content URI of the new row.
 * <ul>
 * <li>{@link #addPhoto(ContentResolver, String, String, int)}: a 320x240 photo of one colour in
 * DCIM/&lt;bucket&gt;/&lt;title&gt;.png; photos of one bucket make one photo album named bucket.</li>
 * <li>{@link #addSong(ContentResolver, String, String, int)}: a song of the music album album
 * (made with its first song) whose art is a 300x300 picture of artColor (0: the album gets no
 * art). The song's own file, Music/&lt;album&gt;/&lt;title&gt;.mp3, is not written.</li>
 * <li>{@link #addVideo(ContentResolver, String, int)}: a video whose thumbnail is a 320x240
 * picture of color. The video's own file, Movies/&lt;title&gt;.mp4, is not written.</li>
 * <li>{@link #addRingtone(ContentResolver, String, boolean)}: a ringtone (or, with notification,
 * a notification sound) of the internal volume, as RingtoneManager lists them; no file.</li>
 * </ul>
 * Files that are not written can be declared to Robolectric's MediaPlayer shadow by their URI.
 */
public final class MediaSamples {
    private MediaSamples() {
    }

    public static Uri addPhoto(ContentResolver cr, String bucket, String title, int color) {
        File file = writePicture(new File(external(), "DCIM/" + bucket + "/" + title + ".png"), 320, 240, color);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri addSong(ContentResolver cr, String album, String title, int artColor) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, new File(external(), "Music/" + album + "/" + title + ".mp3").getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri song = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (artColor != 0) {
            long albumId;
            try (Cursor c = cr.query(song, new String[] {MediaStore.Audio.Media.ALBUM_ID}, null, null, null)) {
                c.moveToFirst();
                albumId = c.getLong(0);
            }
            File art = writePicture(new File(external(), "Music/" + album + "/AlbumArt.png"), 300, 300, artColor);
            ContentValues artValues = new ContentValues();
            artValues.put("album_id", albumId);
            artValues.put(MediaStore.MediaColumns.DATA, art.getPath());
            cr.insert(Uri.parse("content://media/external/audio/albumart"), artValues);
        }
        return song;
    }

    public static Uri addVideo(ContentResolver cr, String title, int color) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, new File(external(), "Movies/" + title + ".mp4").getPath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri video = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File thumb = writePicture(new File(external(), "Movies/.thumbnails/" + title + ".png"), 320, 240, color);
        ContentValues thumbValues = new ContentValues();
        thumbValues.put(MediaStore.Video.Thumbnails.VIDEO_ID, Long.parseLong(video.getLastPathSegment()));
        thumbValues.put(MediaStore.Video.Thumbnails.DATA, thumb.getPath());
        thumbValues.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        cr.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbValues);
        return video;
    }

    public static Uri addRingtone(ContentResolver cr, String title, boolean notification) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, "/system/media/audio/"
                + (notification ? "notifications/" : "ringtones/") + title + ".ogg");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
        values.put(notification ? MediaStore.Audio.Media.IS_NOTIFICATION : MediaStore.Audio.Media.IS_RINGTONE, 1);
        return cr.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
    }

    private static File external() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a width x height PNG of one ARGB colour to file, making its folders. */
    private static File writePicture(File file, int width, int height, int color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color);
            }
        }
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }
}
