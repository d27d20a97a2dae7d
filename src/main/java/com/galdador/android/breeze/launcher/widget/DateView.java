package com.galdador.android.breeze.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;

import java.text.DateFormatSymbols;

/**
 * The digital clock over the wallpaper: hour and minutes, AM/PM in the 12-hour form, weekday,
 * month and day, the city label and the next alarm. It follows the time only between register
 * and Stop.
 */
public class DateView extends FrameLayout {
    /**
     * "default" follows the device's own time zone.
     */
    private String mTimeZone;
    private boolean mRegistered = false;

    private TextView mHour;
    private TextView mAmPm;
    private TextView mMins;
    private TextView mWeekDay;
    private TextView mMonthDay;
    private View mAlarmInfo;
    private TextView mAlarmState;

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public DateView(Context context, String timeZone, String city) {
        super(context);
        mTimeZone = timeZone;

        LayoutInflater.from(context).inflate(R.layout.clock_view, this, true);
        mHour = (TextView) findViewById(R.id.tvHour);
        mAmPm = (TextView) findViewById(R.id.tvAM);
        mMins = (TextView) findViewById(R.id.tvMins);
        mWeekDay = (TextView) findViewById(R.id.tvWeekDay);
        mMonthDay = (TextView) findViewById(R.id.tvMonth_Day);
        mAlarmInfo = findViewById(R.id.alarm_info);
        mAlarmState = (TextView) findViewById(R.id.alarm_state);
        ((TextView) findViewById(R.id.tvCity)).setText(city);

        updateTime();
    }

    public void updateTime() {
        // Time is made anew each call so that "default" picks up a changed device time zone.
        Time time = mTimeZone.equals("default") ? new Time() : new Time(mTimeZone);
        time.setToNow();
        DateFormatSymbols symbols = new DateFormatSymbols();

        int hour = time.hour;
        if (DateFormat.is24HourFormat(getContext())) {
            mHour.setText(String.format("%02d", hour));
            mAmPm.setVisibility(View.GONE);
        }
        else {
            mAmPm.setText(symbols.getAmPmStrings()[hour < 12 ? 0 : 1]);
            mAmPm.setVisibility(View.VISIBLE);
            hour = hour % 12;
            mHour.setText(String.valueOf(hour == 0 ? 12 : hour));
        }
        mMins.setText(String.format(":%02d", time.minute));

        // Time counts weekdays from Sunday = 0, DateFormatSymbols from Calendar.SUNDAY = 1.
        mWeekDay.setText(symbols.getWeekdays()[time.weekDay + 1]);
        mMonthDay.setText(symbols.getMonths()[time.month] + " " + time.monthDay);

        String nextAlarm = Settings.System.getString(getContext().getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED);
        if (nextAlarm != null && nextAlarm.length() > 0) {
            mAlarmState.setText(nextAlarm);
            mAlarmInfo.setVisibility(View.VISIBLE);
        }
        else {
            mAlarmInfo.setVisibility(View.GONE);
        }
    }

    public void register() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter);
            mRegistered = true;
        }
        updateTime();
    }

    public void Stop() {
        if (mRegistered) {
            getContext().unregisterReceiver(mIntentReceiver);
            mRegistered = false;
        }
    }
}
