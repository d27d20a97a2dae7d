package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

/**
 * Called once scrolling stops, not on every scroll step.
 */
interface ItemSwitcherListener {
	/** 
	 * This callback method is called after ItemSwitcher has finished 
	 * its scrolling motion
	 */
	public void onScrollingEnd();
}
