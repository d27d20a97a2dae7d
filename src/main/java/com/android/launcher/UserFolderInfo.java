package com.android.launcher;

/**
 * A folder the user fills himself.
 */
public class UserFolderInfo extends FolderInfo {
}
