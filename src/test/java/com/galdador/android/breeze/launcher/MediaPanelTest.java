package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdador.android.breeze.launcher.MediaPanel.MediaPanel;
import com.galdador.android.breeze.launcher.MediaPanel.MediaPanelView;
import com.galdador.android.breeze.launcher.MediaPanel.OptionButton;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.Item;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.ItemBrowser;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10, the media panel, with the MediaStore stand-in holding LauncherHost's sample media: photos in
 * the buckets Camera (newest: forest) and Holiday, the music albums Blue Album and Red Album with art,
 * and the video Trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPanelTest {
    private static final int FOREST = 0xff4caf50;
    private static final int SUNSET = 0xffff9800;

    private ContentResolver resolver;
    private Shell shell;
    private ItemBrowser albums;

    @Before
    public void setUp() {
        LauncherHost.prepare();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void startShell() {
        shell = LauncherHost.startShell().get();
        albums = ((MediaPanelView) shell.mediaPanel.getChildAt(0)).mSwitchViewr;
    }

    @Test
    public void afterStartThePanelIsReadyAndShowsThePhotoAlbumsWithThumbnails() {
        startShell();

        assertEquals(Arrays.asList("Camera", "Holiday"), shownAlbums(albums, 2));
        assertTrue(shell.mediaPanel.isVisible());
        assertEquals(View.VISIBLE, shell.mediaPanel.getVisibility());
        assertColor(FOREST, thumbnail("Camera"));
        assertColor(SUNSET, thumbnail("Holiday"));
    }

    @Test
    public void switchingShowsTheMusicAlbumsAndTheVideos() {
        // An album without art gets the default music icon as its thumbnail, cached in
        // DCIM/.thumbnails/music, which has to be made with its parents.
        MediaSamples.addSong(resolver, "Plain Album", "Third Song", 0);
        startShell();
        shownAlbums(albums, 2);

        pressSwitch(1);
        assertEquals(Arrays.asList("Blue Album", "Plain Album", "Red Album"), shownAlbums(albums, 3));
        assertColor(0xff3f51b5, thumbnail("Blue Album"));
        assertColor(0xfff44336, thumbnail("Red Album"));
        Bitmap icon = BitmapFactory.decodeResource(shell.getResources(), R.drawable.mediapanel_musicdefaulticon);
        assertColor(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), thumbnail("Plain Album"));

        pressSwitch(2);
        assertEquals(Arrays.asList("Trip"), shownAlbums(albums, 1));
        assertColor(0xff009688, thumbnail("Trip"));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void onTheSmallScreenTheAlbumsOfTheSwitchedTypeGetTheirThumbnails() {
        // On this screen the wheel already stands at its first place before the loader sends the
        // albums, so it does not scroll to them: the panel itself has to ask for their thumbnails.
        startShell();
        pressSwitch(1);
        assertEquals(Arrays.asList("Blue Album", "Red Album"), shownAlbums(albums, 2));
    }

    @Test
    public void tappingAPhotoAlbumStartsTheGalleryOnThatBucket() {
        startShell();
        shownAlbums(albums, 2);
        dismissHints();
        drag(400, 40);
        assertTrue(shell.mediaPanel.isOpened());

        LauncherHost.drawWindow(shell);
        Item camera = item("Camera");
        int[] at = new int[2];
        albums.getLocationOnScreen(at);
        tap(at[0] + camera.mVisibleRect.centerX(), at[1] + camera.mVisibleRect.centerY());

        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("com.cooliris.media.Gallery", viewer.getComponent().getClassName());
        assertEquals(bucketId("Camera"), viewer.getData().getQueryParameter("bucketId"));
    }

    @Test
    public void aStoreChangeReloadsTheAlbumsWhenThePanelOpensAgain() {
        startShell();
        shownAlbums(albums, 2);
        dismissHints();
        drag(400, 40);

        MediaSamples.addPhoto(resolver, "Party", "cake", 0xffe91e63);
        drag(100, 460);
        drag(400, 40);

        assertEquals(Arrays.asList("Camera", "Holiday", "Party"), shownAlbums(albums, 3));
        assertColor(0xffe91e63, thumbnail("Party"));
    }

    /** After a store change the reload's own threads build the thumbnail files of all albums, also of those the panel has not asked for. */
    @Test
    public void aReloadBuildsTheThumbnailFilesOfAllItsAlbums() {
        List<String> buckets = Arrays.asList("Camera", "Holiday", "Party", "A", "B", "C", "D");
        for (String bucket : buckets.subList(3, 7)) {
            MediaSamples.addPhoto(resolver, bucket, "grey", 0xff607d8b);
        }
        startShell();
        assertTrue(LauncherHost.idleUntil(() -> albums.getItemCount() == 6));
        dismissHints();
        drag(400, 40);

        MediaSamples.addPhoto(resolver, "Party", "cake", 0xffe91e63);
        drag(100, 460);
        drag(400, 40);

        File thumbnails = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/photo");
        assertTrue(LauncherHost.idleUntil(() -> buckets.stream().allMatch(b -> new File(thumbnails, bucketId(b) + ".jpg").exists())));
    }

    /** A thumbnail builder's success while the photos show reloads the videos unseen; the switch to them then shows them. */
    @Test
    public void aThumbnailBuiltWhileThePhotosShowLeavesTheVideosToTheSwitch() {
        startShell();
        shownAlbums(albums, 2);
        shell.sendBroadcast(new Intent(MediaPanelView.THUMB_CHECK_SUCCESS_INTENT));
        shadowOf(Looper.getMainLooper()).idle();

        pressSwitch(2);
        assertEquals(Arrays.asList("Trip"), shownAlbums(albums, 1));
    }

    /** Let go without speed where it opens, the panel stays there and does not slide by the last slide's distance again. */
    @Test
    public void theOpenPanelDraggedBackToItsPlaceAndLetGoStaysOpen() {
        startShell();
        shownAlbums(albums, 2);
        dismissHints();
        drag(400, 40);
        dragAndHold(100, 200);
        assertTrue(shell.mediaPanel.isOpened());

        dragAndHold(100, 200, 20);
        assertTrue(shell.mediaPanel.isOpened());
    }

    /** Dragged over the wallpaper past its open place and let go there without speed, the panel stays open, whatever the slides before it. */
    @Test
    public void thePanelDraggedPastItsOpenPlaceAndLetGoStaysOpen() {
        startShell();
        shownAlbums(albums, 2);
        dismissHints();
        drag(400, 40);
        drag(100, 460);
        assertFalse(shell.mediaPanel.isOpened());

        dragAndHold(460, -30);
        assertTrue(shell.mediaPanel.isOpened());
    }

    @Test
    public void anUnmountedStorageHidesThePanel() {
        startShell();
        shownAlbums(albums, 2);

        shell.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, shell.mediaPanel.getVisibility());
    }

    @Test
    public void theStandaloneActivityShowsThePanelWithRefreshAndRelease() {
        MediaPanel activity = Robolectric.buildActivity(MediaPanel.class).setup().get();
        ItemBrowser browser = (ItemBrowser) activity.findViewById(R.id.switch_viewr);
        ViewGroup main = (ViewGroup) browser.getParent().getParent();
        Button refresh = (Button) main.getChildAt(0);
        Button release = (Button) main.getChildAt(1);
        assertEquals("Refresh", refresh.getText().toString());
        assertEquals("Release", release.getText().toString());
        assertEquals(Arrays.asList("Camera", "Holiday"), shownAlbums(browser, 2));

        release.performClick();
        assertEquals(0, browser.getItemCount());
        refresh.performClick();
        assertEquals(Arrays.asList("Camera", "Holiday"), shownAlbums(browser, 2));

        MediaSamples.addPhoto(resolver, "Party", "cake", 0xffe91e63);
        shadowOf(Looper.getMainLooper()).idle();
        refresh.performClick();
        assertEquals(Arrays.asList("Camera", "Holiday", "Party"), shownAlbums(browser, 3));

        ((View) browser.getParent()).findViewById(MediaPanelView.MUSIC_ALBUM).performClick();
        shownAlbums(browser, 2);
        release.performClick();
        assertEquals(0, browser.getItemCount());
    }

    /**
     * Waits (30 s at most: the thumbnails are made on loader threads) until count albums show with
     * their thumbnails drawn in; returns their names, sorted. Meanwhile the window runs frames, as on
     * a device: the panel asks for the thumbnails when its browser scrolls to the albums the loader
     * sent, and that scroll may be animated, going on only as the clock runs and the window is drawn.
     */
    private static List<String> shownAlbums(ItemBrowser browser, int count) {
        View root = browser.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        BooleanSupplier drawn = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
            if (browser.getItemCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                Bitmap image = browser.getItemAt(i).getItemImage();
                if (image == null || image.getWidth() != MediaPanelView.THUMB_WIDTH) {
                    return false;
                }
            }
            return true;
        };
        boolean shown = LauncherHost.idleUntil(drawn) || LauncherHost.idleUntil(drawn) || LauncherHost.idleUntil(drawn);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < browser.getItemCount(); i++) {
            names.add(browser.getItemAt(i).mTitle);
        }
        names.sort(null);
        assertTrue("thumbnails of " + names, shown);
        return names;
    }

    private Item item(String name) {
        for (int i = 0; i < albums.getItemCount(); i++) {
            if (name.equals(albums.getItemAt(i).mTitle)) {
                return albums.getItemAt(i);
            }
        }
        throw new AssertionError("no album " + name);
    }

    private Bitmap thumbnail(String name) {
        return item(name).getItemImage();
    }

    /** The thumbnails went through JPEG, so each channel may be off a little. */
    private static void assertColor(int expected, Bitmap bitmap) {
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 8);
        }
    }

    private void pressSwitch(int type) {
        MediaPanelView view = (MediaPanelView) shell.mediaPanel.getChildAt(0);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof OptionButton) {
                view.getChildAt(i).findViewById(type).performClick();
            }
        }
    }

    private String bucketId(String bucket) {
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.BUCKET_ID}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[] {bucket}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** First-run hints take the first touch; each tap dismisses one. */
    private void dismissHints() {
        ViewGroup hints = (ViewGroup) shell.dragLayer.findViewById(R.id.hintLayer);
        for (int i = 0; i < 10 && hints.getChildCount() > 0; i++) {
            tap(240, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private void touch(int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        shell.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
    }

    /** Drags through xs at half height, holds still so the release has no speed, and lets the panel settle. */
    private void dragAndHold(float... xs) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, xs[0], 300);
        for (int i = 1; i < xs.length + 15; i++) {
            touch(MotionEvent.ACTION_MOVE, down, xs[Math.min(i, xs.length - 1)], 300);
        }
        touch(MotionEvent.ACTION_UP, down, xs[xs.length - 1], 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Drags across the wallpaper at half height and lets the panel's slide finish. */
    private void drag(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, fromX, 300);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, down, fromX + (toX - fromX) * i / 5, 300);
        }
        touch(MotionEvent.ACTION_UP, down, toX, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
