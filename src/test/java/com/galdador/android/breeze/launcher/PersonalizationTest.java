/*
 * Drives the launcher's Personalization screen through Robolectric. Each test starts Shell, taps
 * its first-run hints away, then reaches Personalization by a long touch on the home screen or by
 * its menu item, and checks what Personalization does. Touches are synthetic MotionEvents sent to
 * Shell's decor view, and the main looper is idled by hand between steps so that timed callbacks
 * and animations advance. Results of started activities are handed back with receiveResult, and
 * the wallpaper that was set is read from ShadowWallpaperManager. Several tests seed or read the
 * shared state directly: the wallpaper_pref preferences and files under the app's data directory.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdador.android.breeze.launcher.personalization.ColorStripActivity;
import com.galdador.android.breeze.launcher.personalization.Personalization;
import com.galdador.android.breeze.launcher.personalization.VolumeController;
import com.galdador.android.breeze.launcher.widget.AppItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowWallpaperManager;

/** Jobs 11 (long press opens Personalization), 12 (Personalization) and 13 (wallpaper changed by another app). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalizationTest {

    /**
     * Shell activity started fresh in setUp for each test; every touch and broadcast in the tests
     * goes to it.
     */
    private Shell shell;

    @Before
    public void setUp() {
        LauncherHost.prepare();
        shell = LauncherHost.startShell().get();
        // Taps away the first-run hints, which take the first touch.
        for (int i = 0; i < 10 && shell.getHintLayer().getChildCount() > 0; i++) {
            // Capped at ten taps so a hint layer that never empties cannot loop forever; a 100 ms
            // hold stays a tap, not the long press that opens Personalization.
            tapHome(100);
        }
    }

    private void touchHome(int action, long downTime) {
        // DOWN and UP get the same downTime, which makes them one gesture; (240, 400) is the
        // middle of the 480x800 mdpi window.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, 400, 0);
        shell.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    private void tapHome(long holdMillis) {
        long down = SystemClock.uptimeMillis();
        touchHome(MotionEvent.ACTION_DOWN, down);
        // The hold length decides tap versus long press: these tests use 100 ms for a tap and 500
        // ms for the press that opens Personalization.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touchHome(MotionEvent.ACTION_UP, down);
        // Gives the UP handling, and anything it posts, half a second to run before the caller
        // checks which activities were started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Holds a finger on the empty home screen and builds the activity Shell starts. */
    private Personalization openPersonalization() {
        return startPersonalization().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can later pause, stop, restart or
     * destroy Personalization.
     */
    private ActivityController<Personalization> startPersonalization() {
        tapHome(500);
        // The long press should have made Shell ask for Personalization; Robolectric only records
        // that intent, so the test builds the activity from it.
        Intent intent = shadowOf(shell).getNextStartedActivity();
        assertEquals(Personalization.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Personalization.class, intent).setup();
    }

    /**
     * Draws the window a frame at a time, as a display does, until the opening animation is over
     * (a recycled bitmap throws), then checks that the live wallpaper and colour strip previews
     * show their pictures.
     */
    private static void assertDrawsItsPreviews(Personalization personalization) {
        View root = personalization.getWindow().getDecorView();
        // mAttachInfo holds the drawing time that views read for animations; it is a hidden field,
        // so it is reached by reflection.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        // Offscreen canvas the size of the laid-out root, so draw runs the whole view tree without
        // a display.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms advance the clock by about 640 ms; each frame moves the looper clock,
        // then copies it into mDrawingTime so animations draw at the new time.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Once the animation is over, the wallpaper image view is expected to be GONE.
        assertEquals(View.GONE, personalization.findViewById(R.id.ImageViewWallpaper).getVisibility());

        LinearLayout user = personalization.findViewById(R.id.LinearLayoutUser);
        int[] pictures = {R.drawable.live_wallpaper_preview, R.drawable.color_strip_preview};
        // Compares the centre pixel of each source picture with the centre pixel of the bitmap
        // shown in user child 0 (live wallpaper) and child 1 (colour strip).
        for (int i = 0; i < pictures.length; i++) {
            Bitmap picture = BitmapFactory.decodeResource(personalization.getResources(), pictures[i]);
            Bitmap shown = ((BitmapDrawable) ((ImageView) user.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2),
                    shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    private static int pixel(String path) {
        // Top-left pixel of a decoded image file; used to compare a preset's picture with the
        // wallpaper set from it.
        return BitmapFactory.decodeFile(path).getPixel(0, 0);
    }

    /**
     * Alpha must match exactly, and each colour channel may differ by up to 4. For example,
     * expected 0xffc04040 passes with 0xffc34240 (red 195 vs 192, green 66 vs 64) but fails with
     * 0xffc54040 (red off by 5). Used for colours that went through the NV21 frame.
     */
    private static void assertColorNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.alpha(expected), Color.alpha(actual));
        assertEquals(message, Color.red(expected), Color.red(actual), 4);
        assertEquals(message, Color.green(expected), Color.green(actual), 4);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void longPressOnEmptyHomeOpensPersonalizationButATapDoesNot() {
        // A 100 ms hold is a plain tap and must start nothing.
        tapHome(100);
        assertNull(shadowOf(shell).getNextStartedActivity());

        assertNotNull(openPersonalization());
    }

    @Test
    public void menuKeepsPersonalizationAsItsSeededItemAndOpensIt() {
        AppItem personalizationItem = null;
        // The loop keeps the last matching item; if none matches, the next line fails with a
        // NullPointerException.
        for (AppItem item : shell.sideBar.getAppItemArray()) {
            if (Personalization.class.getName().equals(item.getClassName())) {
                personalizationItem = item;
            }
        }
        // Seeded by LauncherContentProvider (preload), not added later as an unknown app.
        assertTrue(personalizationItem.isPreloadApplication());

        // Tapping the menu item must start Personalization, as the long press does.
        personalizationItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(shell).getNextStartedActivity();
        assertEquals(Personalization.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void previewsDrawAgainAfterTheVolumeScreenAndWhenOpenedAgain() {
        // Three rounds are checked: the first open, the return from the volume screen, and a fresh
        // instance after the first one is destroyed.
        ActivityController<Personalization> controller = startPersonalization();
        assertDrawsItsPreviews(controller.get());

        controller.get().findViewById(R.id.ImageButtonRingVol).performClick();
        assertEquals(VolumeController.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The volume screen covers Personalization and then uncovers it; the previews must draw
        // again after the restart.
        controller.pause().stop().restart().resume();
        assertDrawsItsPreviews(controller.get());

        controller.pause().stop().destroy();
        assertDrawsItsPreviews(openPersonalization());
    }

    @Test
    public void tappingAPresetSetsItAsWallpaperAndPutsItFirstNextTime() {
        Personalization personalization = openPersonalization();
        LinearLayout presets = personalization.findViewById(R.id.LinearLayoutDefault);
        // One child for each entry of P_THUMB_IDS.
        assertEquals(Personalization.P_THUMB_IDS.length, presets.getChildCount());
        // Child 3 is expected to carry the preset directory /system/media/wallpaper/2 as its tag;
        // the p.png in that directory becomes the wallpaper.
        View preset = presets.getChildAt(3);
        String dir = (String) preset.getTag();
        assertEquals("/system/media/wallpaper/2", dir);

        preset.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(personalization.isFinishing());
        // The wallpaper's top-left pixel must equal the top-left pixel of the preset's p.png.
        assertEquals(pixel(dir + "/p.png"), ShadowWallpaperManager.getWallpaperBitmap().getPixel(0, 0));
        // Our own change is not taken for another app's: no user slot.
        String data = personalization.getFilesDir().getParent();
        // The user slot file sits under the app data directory, which is the parent of
        // getFilesDir.
        assertFalse(new java.io.File(data + "/wallpapers/user/p.png").exists());

        // A new Personalization must list the chosen preset first while the count stays the same,
        // so the preset is moved, not added.
        presets = openPersonalization().findViewById(R.id.LinearLayoutDefault);
        assertEquals(dir, presets.getChildAt(0).getTag());
        assertEquals(Personalization.P_THUMB_IDS.length, presets.getChildCount());
    }

    @Test
    public void presetsWithoutASavedTimeStillShowAtTheEnd() {
        openPersonalization();
        // As saved before the last two presets were added: they have no time, so both read as 0.
        shell.getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE).edit().remove("19").remove("20").commit();
        LinearLayout presets = openPersonalization().findViewById(R.id.LinearLayoutDefault);
        assertEquals(Personalization.P_THUMB_IDS.length, presets.getChildCount());
        // Both presets now have time 0 and are expected to close the list, 19 before 20.
        assertEquals("/system/media/wallpaper/19", presets.getChildAt(presets.getChildCount() - 2).getTag());
        assertEquals("/system/media/wallpaper/20", presets.getChildAt(presets.getChildCount() - 1).getTag());
    }

    @Test
    public void colorStripReturnsFourBandColoursThatBecomeTheWallpaper() {
        Personalization personalization = openPersonalization();
        LinearLayout user = personalization.findViewById(R.id.LinearLayoutUser);
        // User child 1 is the colour strip entry; tapping it starts ColorStripActivity for a
        // result.
        user.getChildAt(1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(personalization).getNextStartedActivityForResult();
        assertEquals(ColorStripActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<ColorStripActivity> strip = Robolectric.buildActivity(ColorStripActivity.class, request.intent).setup();
        // mCamera is the camera the strip activity opened; its preview size sets the size the
        // synthetic frame must have.
        Camera camera = ReflectionHelpers.getField(strip.get(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Four opaque colours, one for each vertical band from left to right.
        int[] bands = {0xffc04040, 0xff40a040, 0xff4060c0, 0xff808080};
        // Feeds one synthetic preview frame as if the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(nv21(size.width, size.height, bands));

        // Tapping the camera view takes the colours and finishes the activity with RESULT_OK.
        strip.get().findViewById(R.id.camera).performClick();
        assertTrue(strip.get().isFinishing());
        Intent result = shadowOf(strip.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(strip.get()).getResultCode());
        int[] colors = result.getIntArrayExtra("color");
        assertEquals(4, colors.length);
        for (int i = 0; i < 4; i++) {
            assertColorNear(bands[i], colors[i]);
        }

        // Hands the strip's result back to Personalization, which builds the wallpaper from the
        // four colours.
        shadowOf(personalization).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap wallpaper = ShadowWallpaperManager.getWallpaperBitmap();
        // The width matches the 480 px window, so each band is 120 px wide and x = 60 + 120*i is
        // the centre of band i (60, 180, 300, 420), taken at mid-height 400.
        assertEquals(480, wallpaper.getWidth());
        for (int i = 0; i < 4; i++) {
            // Exact match here, because the wallpaper is built from the returned colours, not from
            // the camera frame.
            assertEquals(colors[i], wallpaper.getPixel(60 + 120 * i, 400));
        }
        assertTrue(personalization.isFinishing());
    }

    /** A frame of four vertical bands of the colours, in NV21 (BT.601, video range). */
    private static byte[] nv21(int w, int h, int[] bands) {
        // NV21 is a full w*h luma plane followed by w*h/2 bytes of interleaved V,U pairs, one pair
        // for each 2x2 block; for example, 640x480 gives 307200 + 153600 = 460800 bytes. The index
        // arithmetic below fits this layout when w and h are even.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps column x to its band: x*4/w splits the columns into four equal bands; with
                // w = 640, x = 159 is band 0 and x = 160 is band 1.
                int c = bands[x * bands.length / w];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // BT.601 video-range luma: grey 0xff808080 gives 16 + (0.257+0.504+0.098)*128 ≈
                // 126. The byte cast keeps the low 8 bits, so values above 127 keep their unsigned
                // bit pattern.
                frame[y * w + x] = (byte) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
                // Chroma is sampled once per 2x2 block, at the block's top-left pixel.
                if (y % 2 == 0 && x % 2 == 0) {
                    // Each chroma row holds w/2 pairs, which is w bytes, so an even x is already
                    // the byte offset of pair x/2.
                    int uv = w * h + (y / 2) * w + x;
                    // NV21 puts V (Cr) first, then U (Cb); for grey both are 128, because each set
                    // of coefficients sums to zero.
                    frame[uv] = (byte) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
                    frame[uv + 1] = (byte) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
                }
            }
        }
        return frame;
    }

    @Test
    public void wallpaperSetByAnotherAppStaysInTheUserSlotUnderALiveWallpaper() throws Exception {
        Bitmap other = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        other.eraseColor(0xff123456);
        // Set from Shell's context, outside Personalization, so the launcher sees it as another
        // app's change.
        WallpaperManager.getInstance(shell).setBitmap(other);
        shadowOf(Looper.getMainLooper()).idle();
        // A live wallpaper picked in the chooser afterwards keeps that picture in the user slot.
        ComponentName waves = new ComponentName("com.example.waves", "com.example.waves.Waves");
        shadowOf(shell.getPackageManager()).addServiceIfNotPresent(waves);
        // Sets the live component directly through the service interface from
        // getIWallpaperManager.
        WallpaperManager.getInstance(shell).getIWallpaperManager().setWallpaperComponent(waves);
        shadowOf(Looper.getMainLooper()).idle();

        Personalization personalization = openPersonalization();
        LinearLayout presets = personalization.findViewById(R.id.LinearLayoutDefault);
        ImageView first = (ImageView) presets.getChildAt(0);
        // The first preset's tag points into the user slot directory.
        assertTrue(first.getTag().toString().contains("/wallpapers/user/"));
        assertEquals(0xff123456, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
        // The user slot adds one child to the preset list.
        assertEquals(Personalization.P_THUMB_IDS.length + 1, presets.getChildCount());

        // Choosing it again sets it and keeps it first.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff123456, ShadowWallpaperManager.getWallpaperBitmap().getPixel(0, 0));
    }

    @Test
    public void pickingTheSavedLiveSlotSetsThatLiveWallpaperAgain() throws Exception {
        // Another app's live wallpaper that an earlier pick saved: its preview and its component.
        ComponentName waves = new ComponentName("com.example.waves", "com.example.waves.Waves");
        shadowOf(shell.getPackageManager()).addServiceIfNotPresent(waves);
        // Same data-directory layout as the user slot, with the live wallpaper's preview PNG under
        // wallpapers/live/preview.
        File preview = new File(shell.getFilesDir().getParent() + "/wallpapers/live/preview/p.png");
        preview.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(preview)) {
            // Any decodable PNG is enough here; the test checks only which component gets set.
            Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The key holds the component's flattened short form; commit writes it before
        // Personalization opens.
        shell.getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE).edit()
                .putString("wallpaper_live_component", waves.flattenToShortString()).commit();

        Personalization personalization = openPersonalization();
        LinearLayout presets = personalization.findViewById(R.id.LinearLayoutDefault);
        // Clicks each child whose tag points into wallpapers/live; String.valueOf turns a null tag
        // into "null" instead of throwing.
        for (int i = 0; i < presets.getChildCount(); i++) {
            if (String.valueOf(presets.getChildAt(i).getTag()).contains("/wallpapers/live/")) {
                presets.getChildAt(i).performClick();
            }
        }

        assertTrue(personalization.isFinishing());
        assertEquals(waves, WallpaperManager.getInstance(shell).getWallpaperInfo().getComponent());
    }

    @Test
    public void liveWallpaperWithoutThumbnailFromTheChooserComesFirstAndTheVolumeScreenLeavesItOpen() throws Exception {
        ComponentName waves = new ComponentName("com.example.waves", "com.example.waves.Waves");
        shadowOf(shell.getPackageManager()).addServiceIfNotPresent(waves);
        // A live wallpaper is already active before Personalization opens.
        WallpaperManager.getInstance(shell).getIWallpaperManager().setWallpaperComponent(waves);
        ActivityController<Personalization> controller = startPersonalization();
        // Back from the volume screen while a live wallpaper is active: the screen stays open.
        controller.get().findViewById(R.id.ImageButtonRingVol).performClick();
        // Return from the volume screen; with a live wallpaper active, the screen must stay open.
        controller.pause().stop().restart().resume();
        assertFalse(controller.get().isFinishing());

        // The chooser sets waves, whose info has no thumbnail.
        ((LinearLayout) controller.get().findViewById(R.id.LinearLayoutUser)).getChildAt(0).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        // Sets the component again as the chooser's pick; after resuming, Personalization is
        // expected to finish.
        WallpaperManager.getInstance(shell).getIWallpaperManager().setWallpaperComponent(waves);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().resume();
        assertTrue(controller.get().isFinishing());
        // Even without a thumbnail, the live slot comes first in the next Personalization.
        LinearLayout presets = openPersonalization().findViewById(R.id.LinearLayoutDefault);
        assertTrue(presets.getChildAt(0).getTag().toString().contains("/wallpapers/live/"));
    }

    @Test
    public void eachSwitchHidesItsPartOfTheHomeScreen() {
        // 160x160 solid red album art, sent as raw ARGB ints together with its size.
        int[] album = new int[160 * 160];
        java.util.Arrays.fill(album, 0xffff0000);
        // A music play-state broadcast that carries album art; afterwards Shell is expected to
        // show the album background.
        shell.sendBroadcast(new Intent("com.android.music.uichanged")
                .putExtra("what", "com.android.music.playstatechanged")
                .putExtra("hadAlbum", true).putExtra("isStop", false)
                .putExtra("albumBitmapWidth", 160).putExtra("albumBitmapHeight", 160)
                .putExtra("albumBitmapData", album));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.dndAbsLayout.isAlbumBackground());
        assertEquals(View.VISIBLE, shell.dndAbsLayout.dateView.getVisibility());
        assertEquals(View.VISIBLE, shell.applicationHistory.getVisibility());
        assertEquals(View.VISIBLE, shell.mediaPanel.getVisibility());

        Personalization personalization = openPersonalization();
        // Each toggle is clicked once from its starting state; all four parts are visible before,
        // so one click each must hide them.
        for (int id : new int[] {R.id.AlbumArtToggleButton, R.id.DigitalClockToggleButton,
                R.id.AppHistoryToggleButton, R.id.MediaPanelToggleButton}) {
            personalization.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // INVISIBLE rather than GONE, so the hidden parts keep their space in the layout.
        assertFalse(shell.dndAbsLayout.isAlbumBackground());
        assertEquals(View.INVISIBLE, shell.dndAbsLayout.dateView.getVisibility());
        assertEquals(View.INVISIBLE, shell.applicationHistory.getVisibility());
        assertEquals(View.INVISIBLE, shell.mediaPanel.getVisibility());
    }
}
