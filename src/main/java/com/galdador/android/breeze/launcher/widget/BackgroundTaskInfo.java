/*
 * Carries one task's details from the broadcast receiver through the background handler to the UI
 * handler; each constructor fills its own fields and leaves the rest at Java defaults.
 */
package com.galdador.android.breeze.launcher.widget;

import android.graphics.Bitmap;

public class BackgroundTaskInfo {
    public String packageName;
    public Bitmap bmp;
    public String title;
    public String uri;
    public int taskId;
    
    public String className;
    public String recentTaskUri;
    public long accessTime;
    
    public BackgroundTaskInfo (String uri, String packageName, String title, int taskId) {
        this.title = title;
        this.packageName = packageName;
        this.uri = uri;
        this.taskId = taskId;
    }
    
    public BackgroundTaskInfo (int taskId, String uri, String packageName) {
        this.packageName = packageName;
        this.uri = uri;
        this.taskId = taskId;
    }
}
