package com.galdador.android.breeze.launcher.personalization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;

/**
 * Asks whether to pick from music or system ringtones, opens RingtonePicker in that mode and
 * closes itself.
 */
public class RingtoneTypeSelector  extends Activity
        implements AdapterView.OnItemClickListener {

    private static final String TAG = "RingtoneTypeSelector: ";
    /**
     * Static labels, filled on each onCreate from resources. Index 0 is music and 1 is ringtone,
     * matching the positions onItemClick checks.
     */
    private static final String[] DATA = new String[2];
    private RingtoneTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Labels must be loaded before the list can show them.
        setupResources();

        setContentView(R.layout.layout_ringtone_type);

        mAdapter = new RingtoneTypeAdapter(this);
        ListView listView = (ListView) findViewById(R.id.ringtone_type_list);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(true);

        listView.setAdapter(mAdapter);
        setResult(RESULT_CANCELED);
    }

    private void setupResources() {
        DATA[0] = getString(R.string.personalization_music);
        DATA[1] = getString(R.string.personalization_ringtone);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Position 1 passes TYPE_RINGTONE; any other position opens the picker without a type,
        // which shows music.
        if (pos == 1) {
            Intent pickerIntent = new Intent(this, RingtonePicker.class);
            pickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            this.startActivity(pickerIntent);
        } else {
            Intent pickerIntent = new Intent(this, RingtonePicker.class);
            this.startActivity(pickerIntent);
        }

        // Finishes right after starting the picker, so Back from the picker does not return here.
        // RESULT_OK only means a choice was made.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Two-row adapter over DATA; item and id are both the position.
     */
    private static class RingtoneTypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mLayoutResOdd  =
                R.layout.appwidget_setting_dialog_single_choice_even;
        private int mLayoutResEven =
                R.layout.appwidget_setting_dialog_single_choice_even;

        public RingtoneTypeAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of entries
         * in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return DATA.length;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need to re-inflate it. We only inflate a new View when the
            // widget
            // supplied to us is null.
            if (convertView == null) {

                // Picks the row layout by even or odd position at inflation; a recycled view keeps
                // its layout whatever its new position.
                if (position % 2 == 0) {
                    convertView = mInflater.inflate(
                            mLayoutResOdd, parent, false);
                } else {
                    convertView = mInflater.inflate(
                            mLayoutResEven, parent, false);
                }

                // Creates a ViewHolder and store a reference to the child
                // view we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                // 15 px left inset, in raw pixels rather than dp.
                holder.text.setPadding(15, 0, 0, 0);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(DATA[position]);

            return convertView;
        }

        /**
         * Holds the TextView of a row.
         */
        static class ViewHolder {
            TextView text;
        }
    }

}
