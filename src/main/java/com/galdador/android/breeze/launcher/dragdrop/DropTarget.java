/*
 * Callbacks a drop target receives during a drag: enter, over, exit and drop, plus whether it
 * accepts the drop and where it estimates the drop lands, filled into a passed-in Rect. Every call
 * carries the source, x/y, an offset pair and the payload.
 */
package com.galdador.android.breeze.launcher.dragdrop;

import android.graphics.Rect;

public interface DropTarget {
    public void onDrop(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo);
    
    public void onDragEnter(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo);
    
    public void onDragOver(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo);
    
    public void onDragExit(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo);
    
    public boolean acceptDrop(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo);
    
    public Rect estimateDropLocation(DragSource source, int x, int y, int offsetX, int offsetY, Object dragInfo, Rect recycle);
}
