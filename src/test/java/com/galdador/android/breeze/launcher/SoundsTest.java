/*
 * Robolectric tests of the personalization screens for the ringtone, the notification sound and
 * the volume. The results are checked against RingtoneManager's stored defaults, the media store
 * and AudioManager. setUp starts the shell, adds three ringtone entries and one song to the media
 * store through MediaSamples, and registers each with ShadowMediaPlayer so that previews can play.
 * It then opens Personalization with a long press on the empty home screen. Every later screen is
 * built by next, which reads the intent that the previous activity started, checks its class and
 * sets up the activity from it. The tests then tap rows and buttons and idle the looper so that
 * previews and finishes take effect.
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.personalization.Personalization;
import com.galdador.android.breeze.launcher.personalization.RingtonePicker;
import com.galdador.android.breeze.launcher.personalization.RingtoneTypeSelector;
import com.galdador.android.breeze.launcher.personalization.VolumeController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 12, the sounds of Personalization: ringtone, notification sound and volume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundsTest {

    private Shell shell;
    private Personalization personalization;
    /**
     * bell and chime are added as ringtones; ding, added with the last argument true, is the
     * notification sound; song is an ordinary track.
     */
    private Uri bell;
    private Uri chime;
    private Uri ding;
    private Uri song;

    @Before
    public void setUp() {
        LauncherHost.prepare();
        shell = LauncherHost.startShell().get();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        bell = playable(MediaSamples.addRingtone(cr, "Bell", false));
        chime = playable(MediaSamples.addRingtone(cr, "Chime", false));
        ding = playable(MediaSamples.addRingtone(cr, "Ding", true));
        song = playable(MediaSamples.addSong(cr, "Green Album", "Third Song", 0));
        personalization = openPersonalization();
    }

    /** Declares the sound at uri playable to Robolectric's MediaPlayer, which Ringtone opens. */
    private static Uri playable(Uri uri) {
        // MediaInfo(1000, 0) describes a 1000 ms sound with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return uri;
    }

    private void touchHome(int action, long downTime) {
        // Every touch lands at (240, 400) and is dispatched through the decor view, so the whole
        // window's touch handling runs.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, 400, 0);
        shell.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    /**
     * Taps away the first-run hints, holds a finger on the empty home screen and builds the
     * Personalization that Shell starts.
     */
    private Personalization openPersonalization() {
        // Each hint is dismissed by a tap, and the loop repeats until no hint remains, however
        // many are queued.
        while (shell.mHintManager.isHinting()) {
            long tap = SystemClock.uptimeMillis();
            touchHome(MotionEvent.ACTION_DOWN, tap);
            touchHome(MotionEvent.ACTION_UP, tap);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        long down = SystemClock.uptimeMillis();
        touchHome(MotionEvent.ACTION_DOWN, down);
        // The finger is held for 500 ms before the UP, which is long enough for the long press
        // that starts Personalization.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touchHome(MotionEvent.ACTION_UP, down);
        return next(shell, Personalization.class);
    }

    /** Builds the activity that from has just started, which must be of class type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last started activity is of another class. getNextStartedActivity also
        // consumes the intent, so each call to next reads a fresh one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible; the idle then runs the tasks
        // that those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row of list that shows text. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The rows of both lists are TextViews.
            TextView row = (TextView) list.getChildAt(i);
            // contentEquals compares against whatever CharSequence the row shows, so styled text
            // also matches.
            if (text.contentEquals(row.getText())) {
                // Child i shows list position firstVisible + i; performItemClick needs that
                // adapter position and its id, not the child index.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Only rows that are laid out as children are searched, so a row scrolled out of view
        // fails here.
        throw new AssertionError("No row " + text);
    }

    /** Opens the ringtone button's type selector and picks the row fromRow ("Music" or "Ringtone"). */
    private RingtonePicker openRingtonePicker(String fromRow) {
        personalization.findViewById(R.id.ButtonRingTone).performClick();
        RingtoneTypeSelector selector = next(personalization, RingtoneTypeSelector.class);
        tapRow((ListView) selector.findViewById(R.id.ringtone_type_list), fromRow);
        // The selector finishes once a type is picked, and the picker is built from the intent it
        // started.
        assertTrue(selector.isFinishing());
        return next(selector, RingtonePicker.class);
    }

    /** Taps the row, waits for its preview to play, and presses Done. */
    private static void pickAndDone(RingtonePicker picker, String title) {
        tapRow((ListView) picker.findViewById(R.id.ListViewRingtones), title);
        // Idles so that the preview scheduled by the tap runs before Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        picker.findViewById(R.id.picker_btn_done).performClick();
        assertTrue(picker.isFinishing());
    }

    private Uri defaultUri(int type) {
        // Reads the stored default for the type, which is null when none was ever set.
        return RingtoneManager.getActualDefaultRingtoneUri(personalization, type);
    }

    @Test
    public void pickingARingtoneAndDoneMakesItTheDefaultRingtone() {
        RingtonePicker picker = openRingtonePicker("Ringtone");
        ListView list = picker.findViewById(R.id.ListViewRingtones);
        // Ringtones only: the notification sound and the songs are not listed.
        assertEquals(2, list.getCount());

        pickAndDone(picker, "Chime");

        assertEquals(chime, defaultUri(RingtoneManager.TYPE_RINGTONE));
        // Picking a ringtone must leave the notification default unset, as setUp never set it.
        assertNull(defaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void pickingANotificationSoundAndDoneMakesItTheDefaultNotification() {
        personalization.findViewById(R.id.ButtonNotify).performClick();
        RingtonePicker picker = next(personalization, RingtonePicker.class);
        // Only Ding was added as a notification sound, so this picker lists one row.
        assertEquals(1, ((ListView) picker.findViewById(R.id.ListViewRingtones)).getCount());

        pickAndDone(picker, "Ding");

        assertEquals(ding, defaultUri(RingtoneManager.TYPE_NOTIFICATION));
        assertNull(defaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aSongPickedThroughTheTypeSelectorBecomesTheRingtone() {
        RingtonePicker picker = openRingtonePicker("Music");

        pickAndDone(picker, "Third Song");

        assertEquals(song, defaultUri(RingtoneManager.TYPE_RINGTONE));
        // Choosing a song as the ringtone must also set the song's IS_RINGTONE column to 1 in the
        // media store.
        try (Cursor c = personalization.getContentResolver().query(song,
                new String[] {MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        // Opened again, the music list marks the song as the ringtone.
        ListView list = openRingtonePicker("Music").findViewById(R.id.ListViewRingtones);
        // getCheckedItemPosition is used as a child index, which holds while the list is not
        // scrolled.
        assertEquals("Third Song", ((TextView) list.getChildAt(list.getCheckedItemPosition())).getText().toString());
    }

    @Test
    public void aPreviewTappedJustBeforeLeavingThePickerPlaysOnlyWhenItIsBack() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer that Robolectric creates, so the test can tell whether a
        // preview was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Sound on, so that a preview plays.
        ((AudioManager) personalization.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        personalization.findViewById(R.id.ButtonNotify).performClick();
        // Built by hand rather than through next, so that the controller stays at hand to drive
        // pause, stop, restart and resume.
        ActivityController<RingtonePicker> picker = Robolectric.buildActivity(RingtonePicker.class,
                shadowOf(personalization).getNextStartedActivity()).setup();
        tapRow((ListView) picker.get().findViewById(R.id.ListViewRingtones), "Ding");
        // The picker is paused and stopped right after the tap, before the looper runs, so the
        // preview falls due while the picker is in the background.
        picker.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No player has been created, so no preview started while the picker was stopped.
        assertTrue(players.isEmpty());

        picker.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After restart and resume, the preview that was held back plays on the first player
        // created.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void doneWithoutAPickChangesNothing() {
        // Bell is stored as the default first, so the list must show it checked, and Done without
        // a new tap must keep it.
        RingtoneManager.setActualDefaultRingtoneUri(personalization, RingtoneManager.TYPE_RINGTONE, bell);
        RingtonePicker picker = openRingtonePicker("Ringtone");
        ListView list = picker.findViewById(R.id.ListViewRingtones);
        assertEquals("Bell", ((TextView) list.getChildAt(list.getCheckedItemPosition())).getText().toString());

        picker.findViewById(R.id.picker_btn_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(bell, defaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void theVolumeBarSetsTheStreamVolume() {
        AudioManager audio = (AudioManager) personalization.getSystemService(Context.AUDIO_SERVICE);
        // Starting the stream at 2 lets the test check that the bar opens at the stream's current
        // value.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        personalization.findViewById(R.id.ImageButtonNotifyVol).performClick();
        VolumeController volume = next(personalization, VolumeController.class);
        assertEquals(personalization.getString(R.string.personalization_notify_volume),
                ((TextView) volume.findViewById(R.id.tv_adjust_vol_title)).getText().toString());
        SeekBar bar = volume.findViewById(R.id.SeekBarVolume);
        assertEquals(2, bar.getProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), bar.getMax());
        // The ring volume is recorded to show that moving the bar changes only the notification
        // stream.
        int ring = audio.getStreamVolume(AudioManager.STREAM_RING);

        // setProgress alone must change the stream volume, which is asserted before Done is
        // pressed.
        bar.setProgress(bar.getMax() - 1);

        assertEquals(bar.getMax() - 1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(ring, audio.getStreamVolume(AudioManager.STREAM_RING));
        volume.findViewById(R.id.btn_adjust_vol_done).performClick();
        assertTrue(volume.isFinishing());
    }
}
