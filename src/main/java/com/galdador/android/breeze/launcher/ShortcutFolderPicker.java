/*
 * Picker activity for Shell. The int extra "request" chooses either a two-row list of shortcuts
 * and live folders, or a list of the activities that handle the EXTRA_INTENT extra, sorted by
 * label. Both lists share one adapter, and a tap sets RESULT_OK and finishes. mActivities stays
 * null only in the two-row case, and that is how onItemClick tells the two apart.
 */
package com.galdador.android.breeze.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Picker Shell starts for its result, by the int extra "request":
 * REQUEST_START_SHORTCUT_FOLDER_PICKER offers shortcuts or live folders and returns the long extra
 * "id", 0 or 1; REQUEST_PICK_SHORTCUT and REQUEST_PICK_LIVE_FOLDER list the activities that handle
 * EXTRA_INTENT and return that intent aimed at the chosen one. Back returns RESULT_CANCELED.
 */
public class ShortcutFolderPicker extends Activity implements AdapterView.OnItemClickListener
{
    private Intent mBaseIntent;
    private List<ResolveInfo> mActivities;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -1 when the extra is absent. Any request other than the two-row picker or
        // REQUEST_PICK_SHORTCUT, -1 included, gets the folder layout.
        int request = getIntent().getIntExtra("request", -1);
        ListView list;
        CharSequence[] labels;
        Drawable[] icons;

        if (request == Shell.REQUEST_START_SHORTCUT_FOLDER_PICKER)
        {
            setContentView(R.layout.shortcutfolder_picker);
            list = (ListView) findViewById(R.id.shortcutfolderlist);
            // Row 0 is shortcuts and row 1 is live folders; the adapter's id is the position, so
            // these are the 0 and 1 returned as "id".
            labels = new CharSequence[] { getText(R.string.group_shortcuts), getText(R.string.group_live_folders) };
            icons = new Drawable[] { getResources().getDrawable(R.drawable.ic_launcher_shortcut),
                    getResources().getDrawable(R.drawable.ic_launcher_folder_live) };
        }
        else
        {
            if (request == Shell.REQUEST_PICK_SHORTCUT)
            {
                setContentView(R.layout.shortcut_picker);
                list = (ListView) findViewById(R.id.shortcutlist);
            }
            else
            {
                setContentView(R.layout.folder_picker);
                list = (ListView) findViewById(R.id.folderlist);
            }

            PackageManager pm = getPackageManager();
            // The caller must supply the intent to resolve here; the list is built from it, and
            // each result is a copy of it.
            mBaseIntent = (Intent) getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
            mActivities = pm.queryIntentActivities(mBaseIntent, 0);
            // Sorted before the labels are filled, so position i in the list, the labels and
            // mActivities all name the same activity.
            Collections.sort(mActivities, new ResolveInfo.DisplayNameComparator(pm));
            int count = mActivities.size();
            labels = new CharSequence[count];
            icons = new Drawable[count];
            for (int i = 0; i < count; i++)
            {
                labels[i] = mActivities.get(i).loadLabel(pm);
                icons[i] = mActivities.get(i).loadIcon(pm);
            }
        }

        list.setAdapter(new ItemAdapter(labels, icons));
        list.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent result;
        if (mActivities == null)
        {
            result = new Intent();
            // Stored as a long extra, because getItemId returns a long.
            result.putExtra("id", id);
        }
        else
        {
            ActivityInfo info = mActivities.get(position).activityInfo;
            result = new Intent(mBaseIntent);
            // The copy keeps the base intent's action, data and extras, and only adds the explicit
            // component of the chosen activity.
            result.setComponent(new ComponentName(info.packageName, info.name));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    // rows of add_list_item; an item's id is its position
    private class ItemAdapter extends BaseAdapter
    {
        private final CharSequence[] mLabels;
        private final Drawable[] mIcons;

        ItemAdapter(CharSequence[] labels, Drawable[] icons)
        {
            mLabels = labels;
            mIcons = icons;
        }

        public int getCount()
        {
            return mLabels.length;
        }

        public Object getItem(int position)
        {
            return mLabels[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused when one is given, so name and icon are both set on every
            // call.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.add_list_item, parent, false);
            ((TextView) view.findViewById(R.id.name)).setText(mLabels[position]);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(mIcons[position]);
            return view;
        }
    }
}
