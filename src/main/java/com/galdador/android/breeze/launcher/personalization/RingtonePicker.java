/*
 * Lists system sounds of the intent's ringtone type or, without that extra, every external audio
 * track, and previews a tapped row after a short delay. playRingtone posts this activity as a
 * Runnable on mHandler, and run() resolves the row to a URI, stores it in m_uriSelected and plays
 * it. Pause, stop and Done silence the preview and drop a posted one. Done saves the last
 * previewed URI as the default when one played, and returns RESULT_OK.
 */
package com.galdador.android.breeze.launcher.personalization;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;

public class RingtonePicker extends Activity implements AdapterView.OnItemSelectedListener, Runnable, 
    AdapterView.OnItemClickListener, View.OnClickListener { 
    /**
     * This is the delay before a tapped row sounds. Each tap first removes the posted callback, so
     * a quick second tap replaces the first preview instead of both playing.
     */
    private static final int DELAY_MS_SELECTION_PLAYED = 300;
    private static final String TAG = "RingtonePicker: ";
    private ListView m_listview;
    private RingtoneManager mRingtoneManager;
    private int mSampleRingtonePos = -1; // no item selected yet
    private boolean mSamplePending = false; // a preview waits for its delay
    private Handler mHandler;
    private TextView m_title1;
    private TextView m_title2;
    /**
     * Holds the rows behind the list: the ringtone manager's cursor in system mode or the
     * media-store query in music mode. It may be null.
     */
    private Cursor m_cursor;
    /**
     * Holds the last Ringtone created by run(). Done applies a choice only while this is non-null.
     */
    private Ringtone m_playingRingtone = null;
    /**
     * Written by run() for each preview and read by Done, so the last previewed row is the one
     * saved.
     */
    private Uri m_uriSelected = null;
    /**
     * Holds the ringtone type from the intent, or -1, which selects music mode throughout.
     */
    private int m_types = -1;
    private static final String[] MEDIA_COLUMNS = new String[]{
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE, 
        "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", // constant column holding the content uri
        MediaStore.Audio.Media.TITLE_KEY
    };
    
    /**
     * Indexes into MEDIA_COLUMNS.
     */
    public static final int ID_COLUMN_INDEX = 0;
    public static final int TITLE_COLUMN_INDEX = 1;
    /**
     * Every row carries the same base content URI here. A row's own URI is that base with its _ID
     * appended.
     */
    public static final int URI_COLUMN_INDEX = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); 
        Intent intent = getIntent();
        
        mHandler = new Handler();
        setContentView(R.layout.layout_ringtone_listview); 
        m_listview = (ListView)findViewById(R.id.ListViewRingtones); 
        m_title1 = (TextView)findViewById(R.id.picker_title1);
        m_title2 = (TextView)findViewById(R.id.picker_title2);
        
        
        mRingtoneManager = new RingtoneManager(this);
        findViewById(R.id.picker_btn_done).setOnClickListener(this);
        
        // A missing extra yields -1, which switches to the media-store query below instead of the
        // ringtone manager.
        m_types = intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
        if (m_types != -1) { 
            mRingtoneManager.setType(m_types);
            if (m_types==RingtoneManager.TYPE_RINGTONE)
                m_title1.setText(R.string.personalization_ringtones);
            else
                m_title1.setText(R.string.personalization_notifications);
            m_title2.setVisibility(View.GONE);              
            setVolumeControlStream(mRingtoneManager.inferStreamType());
            m_cursor = mRingtoneManager.getCursor();
        } else {
            m_title1.setText(R.string.personalization_music);
            m_title2.setText(R.string.personalization_library);
            m_cursor=getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    MEDIA_COLUMNS, null, null, MediaStore.Audio.Media.TITLE_KEY);
            setVolumeControlStream(AudioManager.STREAM_RING);
        }                  
        
        // startManagingCursor ties the cursor to the activity lifecycle. A null cursor still
        // reaches the adapter, which then shows no rows.
        if (m_cursor!=null)
            startManagingCursor(m_cursor);
        else
            Log.d("AcerLauncher", TAG + "m_cursor==null");
        
        // build an adapter from the ringtone cursor
        ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_single_choice, m_cursor,
                new String[]{MediaStore.Audio.Media.TITLE}, // column to read from
                new int[] { android.R.id.text1 }); // view to set into 
        m_listview.setOnItemClickListener(this);
        m_listview.setAdapter(adapter);
        m_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                
        //adjust the pre-selected item to the current default system ringtone
        Uri curUri = RingtoneManager.getActualDefaultRingtoneUri(this, (m_types != -1) ? m_types : RingtoneManager.TYPE_RINGTONE);
        int curPos = getRingtonePosition(curUri);
        if (curPos != -1) {
            m_listview.setSelection(curPos);
            m_listview.setItemChecked(curPos, true);
        }
        // Leaving the picker any way but a completed Done returns this cancelled result.
        setResult(RESULT_CANCELED);
    }
    
    /**
     * Returns the list row showing ringtoneUri, or -1. System mode asks the ringtone manager.
     * Music mode rebuilds each row's URI from the base column and _ID and compares it, so base B
     * with _ID 42 matches B/42. The loop never stops early, so with duplicates the last row wins.
     */
    private int getRingtonePosition(Uri ringtoneUri) {
        int ringtonePos = -1;  
        if (m_types!=-1) //system ringtones
            ringtonePos = mRingtoneManager.getRingtonePosition(ringtoneUri);
        else { //personal ringtones        
            if (ringtoneUri == null) {
                ringtonePos = -1; // then nothing is selected...       
            } else {
                if (m_cursor == null) {
                   ringtonePos = -1; 
                
                } else {
                    Cursor cursor = m_cursor;
                    // Saved and restored after the scan so the adapter's cursor position is left
                    // as it was.
                    int prev_pos = m_cursor.getPosition();
                    int cur_pos = 0;
                    int cursorCount = cursor.getCount();
                    if (!cursor.moveToFirst()) {
                        ringtonePos =  -1;
                    } else {
                        Uri cur_uri = null;
                        String prev_uri_string = null;
                        for (int i = 0; i < cursorCount; i++) {
                            String uri_string = cursor.getString(URI_COLUMN_INDEX);
                            // Parses the base only when its string changes; with the same base on
                            // each row, that happens once.
                            if (cur_uri == null || !uri_string.equals(prev_uri_string)) {
                                cur_uri = Uri.parse(uri_string);
                            }
                            if (ringtoneUri.equals(ContentUris.withAppendedId(cur_uri, cursor.getLong(ID_COLUMN_INDEX)))) {
                               ringtonePos = cur_pos; 
                            }
                            cursor.move(1);
                            cur_pos++;
                            prev_uri_string = uri_string;
                        }
                        m_cursor.moveToPosition(prev_pos);
                    }
                }

            }
        }
        return ringtonePos;
    }
    
    /**
     * Replaces any posted preview with one for position after delayMs. mSamplePending stays true
     * until run() starts, which lets onResume re-post a preview that onPause dropped.
     */
    private void playRingtone(int position, int delayMs) {
    	mHandler.removeCallbacks(this);
        mSampleRingtonePos = position;
        mSamplePending = true;
        mHandler.postDelayed(this, delayMs);    
}

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
    } 

    public void onNothingSelected(AdapterView<?> parent) { 
     
    } 

    /**
     * Plays the row at mSampleRingtonePos. System mode gets the URI and Ringtone from the manager.
     * Music mode builds the URI from the row's base column and _ID. Either way, that URI becomes
     * the pending choice for Done.
     */
    public void run() {
        //play the selected ringtone
        //remember the selected ringtone uri
  
        Ringtone ringtone;
        
        Uri uri;
        // Cleared first so a later onResume does not replay a preview that already ran.
        mSamplePending = false;
        if (m_types!=-1) {
            mRingtoneManager.stopPreviousRingtone();
            // List rows and manager positions are the same numbers, since the list is bound to the
            // manager's own cursor.
            uri = mRingtoneManager.getRingtoneUri(getRingtoneManagerPosition(mSampleRingtonePos));
            m_uriSelected = uri;
            ringtone = mRingtoneManager.getRingtone(getRingtoneManagerPosition(mSampleRingtonePos));    
        } else {
            if(m_playingRingtone != null && m_playingRingtone.isPlaying()) {
                m_playingRingtone.stop();             
            }
            if(m_cursor != null) {
                // The getters below read the current row, so the cursor must be moved to the
                // chosen row first.
                m_cursor.moveToPosition(mSampleRingtonePos);
                long music_id = m_cursor.getLong(ID_COLUMN_INDEX);
                String album_audio_uri = m_cursor.getString(URI_COLUMN_INDEX);
                uri = ContentUris.withAppendedId(Uri.parse(album_audio_uri), music_id);
                m_uriSelected = uri;
                ringtone = RingtoneManager.getRingtone(this, m_uriSelected);
            } else {
                ringtone = null;
                uri = null;
            }
            m_cursor.moveToPrevious();
        }
            m_playingRingtone = ringtone;
               
        if (ringtone != null) {
            ringtone.play();
            
        } 
    }


    
    protected void onStop() {
        super.onStop();
        stopAnyPlayingRingtone();
         
    }

    /**
     * Drops the posted callback but leaves mSamplePending set, so onResume can post the preview
     * again.
     */
    protected void onPause() {
        super.onPause();
        stopAnyPlayingRingtone(); 
    }

    protected void onResume() {
        super.onResume();
        // A preview that was still waiting when the picker paused plays now.
        if (mSamplePending)
            playRingtone(mSampleRingtonePos, DELAY_MS_SELECTION_PLAYED);
    }
    
    /**
     * Stops both the music preview and any ringtone the manager started, and holds back a preview
     * still waiting for its delay; called from onPause, onStop and Done.
     */
    private void stopAnyPlayingRingtone() {      
        mHandler.removeCallbacks(this);
        if (m_playingRingtone != null && m_playingRingtone.isPlaying()) { 
            m_playingRingtone.stop();
        } 
        if (mRingtoneManager != null) {
            mRingtoneManager.stopPreviousRingtone();
        }
    }
    
    private int getRingtoneManagerPosition(int listPos)
    {
        return listPos;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playRingtone(position, DELAY_MS_SELECTION_PLAYED);
        
    }

    /**
     * Done silences previews first. If a row was played, it writes m_uriSelected as the default
     * for the picker's type, or for TYPE_RINGTONE in music mode. Music mode also flags the track
     * as ringtone and alarm. If that update is unsupported, the default is already written, yet
     * the activity stays open with the cancelled result.
     */
    public void onClick(View v) {
        
        stopAnyPlayingRingtone();
        if (m_playingRingtone != null && m_uriSelected != null){
                    //change the system default ringtone with the user selected ringtone
                    RingtoneManager.setActualDefaultRingtoneUri(RingtonePicker.this, (m_types != -1) ? m_types : RingtoneManager.TYPE_RINGTONE,  m_uriSelected);
                    if (m_types==-1) {
                        try {
                            ContentResolver cr = getContentResolver();
                            // Set the flag in the database to mark this as a ringtone
                            ContentValues values = new ContentValues(2);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
                            values.put(MediaStore.Audio.Media.IS_ALARM, "1");
                            cr.update(m_uriSelected, values, null, null);
                        } catch (UnsupportedOperationException ex) {
                            // the ringtone flag just won't be set and the picker stays open
                            Log.e("AcerLauncher", TAG + "couldn't set ringtone flag for ringtone uri " + m_uriSelected.toString());
                            return;
                        }
                    }
                }
        // Also reached when nothing was played, so Done then returns RESULT_OK without changing
        // any default.
        setResult(RESULT_OK);
        finish(); 
    }

}
