/*
 * Robolectric tests of the wallpaper area's clock (DateView), driven through a started Shell.
 * setUp forces the 24-hour setting before the shell starts, so each test begins in 24-hour mode.
 * The tests advance the main looper's clock and then send a minute-tick broadcast, because the
 * views only change when a broadcast arrives. They then compare the hour, minute, weekday,
 * month/day, AM/PM and alarm text views with Robolectric's time read through now().
 */
package com.galdador.android.breeze.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.widget.AppItem;
import com.galdador.android.breeze.launcher.widget.DateView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

/** Jobs 1 and 11 (the digital clock of the wallpaper area) and 12 (Personalization's clock switch). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateViewTest {

    private Context context;
    private ActivityController<Shell> controller;
    /**
     * Taken from the activity's dndAbsLayout in each setUp, so every test gets the view of its own
     * new Shell.
     */
    private DateView clock;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Written before the shell starts so the first drawing already uses 24-hour hours.
        // assertShowsNow depends on this, since it formats HOUR_OF_DAY with two digits.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        // prepare installs the apps and providers that startShell's loading needs, so it must run
        // first.
        LauncherHost.prepare();
        controller = LauncherHost.startShell();
        clock = controller.get().dndAbsLayout.dateView;
    }

    /**
     * Reads a child of the clock by id; the cast fails if the id belongs to a view that is not a
     * TextView.
     */
    private String text(int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    /** Robolectric's clock (the app's own System.currentTimeMillis is the real one) in the device's zone. */
    private static Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return now;
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Running the queued main-looper work lets the receiver update the views before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves Robolectric's clock on to the next hh:30 and lets the minute tick arrive. */
    private void tickAt(int hour) {
        Calendar now = now();
        // A clone, so that now stays unchanged for the difference taken below.
        Calendar target = (Calendar) now.clone();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, 30);
        // A target at or before now moves on a day, so the idle time is always positive. For
        // example, at 14:45 with hour 13, 13:30 today has passed, so the looper idles until 13:30
        // tomorrow.
        if (!target.after(now)) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target.getTimeInMillis() - now.getTimeInMillis()));
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    private void assertShowsNow() {
        Calendar now = now();
        // In 24-hour mode 9:05 must show as "09" and ":05".
        assertEquals(String.format(Locale.US, "%02d", now.get(Calendar.HOUR_OF_DAY)), text(R.id.tvHour));
        assertEquals(String.format(Locale.US, ":%02d", now.get(Calendar.MINUTE)), text(R.id.tvMins));
        // In Locale.US, %tA gives the full weekday, such as "Monday". %tB plus an unpadded day
        // gives, for example, "March 7".
        assertEquals(String.format(Locale.US, "%tA", now), text(R.id.tvWeekDay));
        assertEquals(String.format(Locale.US, "%tB %d", now, now.get(Calendar.DAY_OF_MONTH)), text(R.id.tvMonth_Day));
    }

    @Test
    public void clockShowsTheTimeAndFollowsTheMinuteTick() {
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertShowsNow();
        String before = text(R.id.tvHour) + text(R.id.tvMins);

        // Sixty-one minutes always changes the minute digits, since 61 mod 60 is 1. For example,
        // 23:59 becomes 01:00, so the comparison below cannot match by chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        broadcast(new Intent(Intent.ACTION_TIME_TICK));

        assertShowsNow();
        assertNotEquals(before, text(R.id.tvHour) + text(R.id.tvMins));
    }

    @Test
    public void clockSwitchHidesAndShowsTheClock() {
        broadcast(new Intent("com.galdador.showDigitalClock").putExtra("show", false));
        // INVISIBLE rather than GONE, so the clock keeps its place in the layout while hidden.
        assertEquals(View.INVISIBLE, clock.getVisibility());

        broadcast(new Intent("com.galdador.showDigitalClock").putExtra("show", true));
        assertEquals(View.VISIBLE, clock.getVisibility());
    }

    @Test
    public void hourFollowsTheTwelveOrTwentyFourHourSetting() {
        // No broadcast follows the change here; the tick at the end of tickAt makes the view read
        // the setting again.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        tickAt(0);
        assertEquals("12", text(R.id.tvHour));
        assertEquals("AM", text(R.id.tvAM));
        tickAt(13);
        // In 12-hour mode the hour has no padding: 13:30 shows "1" and midnight shows "12".
        assertEquals("1", text(R.id.tvHour));
        assertEquals("PM", text(R.id.tvAM));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.tvAM).getVisibility());

        // The tick comes without moving time, so the clock still reads 13:30. The hour is now
        // "13", and the AM/PM view is removed from the layout.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("13", text(R.id.tvHour));
        assertEquals(View.GONE, clock.findViewById(R.id.tvAM).getVisibility());
    }

    @Test
    public void nextAlarmShowsOnlyWhenSet() {
        assertEquals(View.GONE, clock.findViewById(R.id.alarm_info).getVisibility());

        // Read on the next tick; the row shows the stored string unchanged.
        Settings.System.putString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00");
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.alarm_info).getVisibility());
        assertEquals("Mon 7:00", text(R.id.alarm_state));
    }

    /** A launch (through the history) and then onStop both stop the clock; after the restart it follows the time again. */
    @Test
    public void clockStoppedTwiceFollowsTheTimeAfterRestart() {
        for (AppItem item : controller.get().sideBar.getAppItemArray()) {
            if (item != null && "Browser".equals(item.getAppName())) {
                item.performClick();
            }
        }
        // Two seconds let the launch's delayed work run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("com.android.browser", shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Captured after the clock has advanced but before the tick; the stopped clock must ignore
        // that tick.
        String stopped = text(R.id.tvHour) + text(R.id.tvMins);
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(stopped, text(R.id.tvHour) + text(R.id.tvMins));

        // After restart and resume, another 61 minutes and a tick must bring every field back in
        // line with the current time.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertShowsNow();
    }
}
