/*
 * Shows a live folder. fromXml picks a list or grid layout by the info's display mode. bind reads
 * the rows of the info's uri through the Shell's content resolver into a cursor adapter, and
 * onClose gives the cursor back. A tap builds an intent from the row and starts it through the
 * Shell. Each adapter row gets the row's name, its description in list mode, and an icon taken
 * from the provider's package resource or else from the row's bitmap blob.
 */
package com.android.launcher;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.LiveFolders;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;

import java.net.URISyntaxException;

/**
 * The folder of a LiveFolderInfo: the rows of its uri (the LiveFolders columns), in a grid or a
 * list by its display mode. A tap on a row starts the row's intent, or, where the row has none,
 * the base intent with the row's id appended to its data.
 */
public class LiveFolder extends Folder {
    public LiveFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static LiveFolder fromXml(Shell launcher, FolderInfo folderInfo) {
        // The cast assumes a LiveFolderInfo; any display mode other than list gets the grid
        // layout.
        int layout = ((LiveFolderInfo) folderInfo).displayMode == LiveFolders.DISPLAY_MODE_LIST ?
                R.layout.live_folder_list : R.layout.live_folder_grid;
        return (LiveFolder) LayoutInflater.from(launcher).inflate(layout, null);
    }

    @Override
    public void bind(FolderInfo info) {
        super.bind(info);
        LiveFolderInfo liveInfo = (LiveFolderInfo) info;
        mCloseButton.setText(liveInfo.title);
        // The query runs on the calling thread and may return null, and the adapter then shows no
        // rows; mLauncher must already be set.
        Cursor cursor = mLauncher.getContentResolver().query(liveInfo.uri, null, null, null, null);
        mContent.setAdapter(new LiveFolderAdapter(mLauncher, cursor, liveInfo.displayMode));
    }

    @Override
    public void onClose() {
        // closes the cursor
        ((CursorAdapter) mContent.getAdapter()).changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        int index = cursor.getColumnIndex(LiveFolders.INTENT);
        String uri = index < 0 ? null : cursor.getString(index);
        Intent baseIntent = ((LiveFolderInfo) mInfo).baseIntent;
        Intent intent = null;

        // A row's own intent comes before the base intent; if it does not parse, nothing is
        // started and the base intent is not tried.
        if (uri != null) {
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (baseIntent != null) {
            intent = new Intent(baseIntent);
            // The id is the adapter's id for the row, which CursorAdapter reads from the cursor's
            // _id column; base data ending in /items with id 7 becomes /items/7.
            intent.setData(ContentUris.withAppendedId(baseIntent.getData(), id));
        }

        if (intent != null) {
            mLauncher.startActivitySafely(intent);
        }
    }

    /**
     * Flags 0 register no content observer and ask for no auto-requery, so later changes in the
     * provider are not shown while the folder is open.
     */
    private static class LiveFolderAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;
        private final int mDisplayMode;

        LiveFolderAdapter(Context context, Cursor cursor, int displayMode) {
            super(context, cursor, 0);
            mInflater = LayoutInflater.from(context);
            mDisplayMode = displayMode;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(mDisplayMode == LiveFolders.DISPLAY_MODE_LIST ?
                    R.layout.application_list : R.layout.application_boxed, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.name)).setText(getString(cursor, LiveFolders.NAME));
            if (mDisplayMode == LiveFolders.DISPLAY_MODE_LIST) {
                ((TextView) view.findViewById(R.id.description)).setText(
                        getString(cursor, LiveFolders.DESCRIPTION));
            }

            Drawable icon = null;
            String iconPackage = getString(cursor, LiveFolders.ICON_PACKAGE);
            String iconResource = getString(cursor, LiveFolders.ICON_RESOURCE);
            // A resource icon needs both package and name. The name is looked up with no default
            // type or package, so it must be in the full package:type/entry form. Any failure is
            // logged and falls through to the bitmap column.
            if (iconPackage != null && iconResource != null) {
                try {
                    Resources resources = context.getPackageManager().getResourcesForApplication(iconPackage);
                    icon = resources.getDrawable(resources.getIdentifier(iconResource, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int index = cursor.getColumnIndex(LiveFolders.ICON_BITMAP);
            // The blob is only used when no resource icon was found; a blob that does not decode
            // leaves the drawable with a null bitmap.
            if (icon == null && index >= 0 && !cursor.isNull(index)) {
                byte[] data = cursor.getBlob(index);
                icon = new FastBitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
        }

        private static String getString(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // Null both for a column the provider lacks and for a null value.
            return index < 0 ? null : cursor.getString(index);
        }
    }
}
