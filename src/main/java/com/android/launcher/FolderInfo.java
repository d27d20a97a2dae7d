package com.android.launcher;

/**
 * What a folder item holds; opened is true while the folder is shown.
 */
public class FolderInfo {
    public boolean opened;
}
