/*
 * Lets a drag ask its container to scroll one way or the other.
 */
package com.galdador.android.breeze.launcher.dragdrop;

public interface DragScroller {
    void scrollLeft();

    void scrollRight();

}
