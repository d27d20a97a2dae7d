/*
 * Contract for starting a drag of a view with its source, payload and a move or copy action, and
 * for registering listeners told when drags start and end.
 */
package com.galdador.android.breeze.launcher.dragdrop;

import android.graphics.Bitmap;
import android.view.View;

public interface DragController {
    public final static int DRAG_ACTION_MOVE = 0;
    public final static int DRAG_ACTION_COPY = 1;
    
    public interface DragListener {
        void onDragStart(View v, DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    void setDragListener(DragListener l);
    
    public void removeDragListener(DragListener l);

    void setDragBitmap(Bitmap bitmap);

    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

}
