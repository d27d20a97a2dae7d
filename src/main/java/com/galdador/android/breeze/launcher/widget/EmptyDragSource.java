/*
 * Plain View implementing DragSource with no behaviour: drop completion and dragger assignment are
 * ignored, so it serves as a drag source that reacts to nothing.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.view.View;

import com.galdador.android.breeze.launcher.dragdrop.DragController;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;

class EmptyDragSource extends View implements DragSource {

    public EmptyDragSource(Context context) {         
        super(context);
    }
    
    @Override
    public void onDropCompleted(View target, boolean success) {
        // do nothing
    }

    @Override
    public void setDragger(DragController dragger) {
        // do nothing         
    }

}
