package com.galdador.android.breeze.launcher.personalization;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;

/**
 * Volume bar for one stream, given by the int extra "VolumeType" (AudioManager.STREAM_RING or
 * STREAM_NOTIFICATION). Moving the bar sets that stream's volume; Done finishes.
 */
public class VolumeController extends Activity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private AudioManager m_audioManager;
    private int m_streamType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_volume_control);

        m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        m_streamType = getIntent().getIntExtra("VolumeType", AudioManager.STREAM_RING);

        TextView title = (TextView)findViewById(R.id.tv_adjust_vol_title);
        if (m_streamType == AudioManager.STREAM_NOTIFICATION)
            title.setText(R.string.personalization_notify_volume);
        else
            title.setText(R.string.personalization_ringtone_volume);

        SeekBar seekBar = (SeekBar)findViewById(R.id.SeekBarVolume);
        seekBar.setMax(m_audioManager.getStreamMaxVolume(m_streamType));
        seekBar.setProgress(m_audioManager.getStreamVolume(m_streamType));
        seekBar.setOnSeekBarChangeListener(this);

        setVolumeControlStream(m_streamType);
        findViewById(R.id.btn_adjust_vol_done).setOnClickListener(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_audioManager.setStreamVolume(m_streamType, progress, 0);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onClick(View v) {
        finish();
    }
}
