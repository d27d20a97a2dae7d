package com.android.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A live folder: the rows of a content provider's uri, shown in a grid or a list.
 */
public class LiveFolderInfo extends FolderInfo {
    public String title;

    // content uri the rows are read from
    public Uri uri;

    // started, with the row's id appended to its data, for rows without their own intent
    public Intent baseIntent;

    // LiveFolders.DISPLAY_MODE_GRID or LiveFolders.DISPLAY_MODE_LIST
    public int displayMode;

    public Drawable icon;

    public boolean filtered;
}
