/*
 * Inflates the user_folder layout, whose root must be a UserFolder, and returns it with no parent;
 * all other behaviour comes from the Folder base class.
 */
package com.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;

/**
 * The folder of a UserFolderInfo.
 */
public class UserFolder extends Folder {
    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static UserFolder fromXml(Shell launcher) {
        return (UserFolder) LayoutInflater.from(launcher).inflate(R.layout.user_folder, null);
    }
}
