/*
 * Accepts only directories, leaving out any directory named preview; plain files are rejected.
 */
package com.galdador.android.breeze.launcher.personalization;

import java.io.File;
import java.io.FileFilter;

public class wallpaperFilter implements FileFilter {
    public boolean accept(File name) {
        return name.isDirectory()&&!name.getName().equals("preview");
    }
}
