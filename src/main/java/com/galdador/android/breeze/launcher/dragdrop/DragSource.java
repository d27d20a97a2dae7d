/*
 * Drag origins receive their controller and learn whether their drop succeeded.
 */
package com.galdador.android.breeze.launcher.dragdrop;

import android.view.View;

public interface DragSource {
    public void onDropCompleted(View target, boolean success);
    
    public void setDragger(DragController dragger);
}
