/*
 * Callbacks through which ItemBrowser and its ItemsView report taps, item moves, scroll position
 * and the end of a wheel scroll to the host.
 */
package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

public interface InteractionCallback
{
	void onItemClick(Item selectedItem);

	void onItemLongClick(Item selectedItem);

	void onItemMoveToEnd(Item selectedItem);
	
    public void onItemMoveToStart(Item selectedItem);

    public void onMouseUp(Item selectedItem);
    
    public void onScrollingAt(Item floatingItem);

    public void onWheelToEnd(int dest);
}
