/*
 * Shows a trash-can image at a fixed absolute position within the app menu, hidden until a drag of
 * an app item shows it. Drag enter and exit swap the background and show or hide the app menu's
 * bubble; onDrop clears folders and shortcuts locally but sends applications to the shell's
 * uninstall, then restores the normal background.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Utils;

class TrashCan extends ImageView {
	public static final String TAG = "TrashCan: ";

	boolean mDragHover = false;

	AppMenu mAppMenu;

	AbsoluteLayout.LayoutParams mParams;

	public TrashCan(Context context, AppMenu appMenu) {
		super(context);
		mAppMenu = appMenu;
		// Size and position come from Shell.define; it starts invisible.
		mParams = new AbsoluteLayout.LayoutParams(Shell.define.APPMENU_TRASHCAN_WIDTH,Shell.define.APPMENU_TRASHCAN_HEIGHT,
				Shell.define.APPMENU_TRASHCAN_X, Shell.define.APPMENU_TRASHCAN_Y);
		this.setLayoutParams(mParams);
		this.setVisibility(INVISIBLE);
		this.setPadding(0, 0, 0, 0);
		this.setScaleType(ScaleType.CENTER);
		setBackgroundResource(R.drawable.trashcan_small);
	}

	public void uninit() {
		setBackgroundDrawable(null);
	}

	public void onDragEnter() {
		setBackgroundResource(R.drawable.focused_trashcan);
		getLocationOnScreen(Utils.location);
		// The bubble is anchored at the can's screen x plus half of APPMENU_TRASHCAN_HOVER_WIDTH.
		mAppMenu.showTrashCanBubble(Utils.location[0] + Shell.define.APPMENU_TRASHCAN_HOVER_WIDTH / 2);
	}

	public void onDragExit() {
		setBackgroundResource(R.drawable.trashcan);
		mAppMenu.hideBubble();
	}
	
	public void onDrop(AppItem appItem) {
		
		// Live folders and shortcuts are cleared here and the pages collapsed; an application is
		// not cleared here but passed to the shell's uninstall; other types do nothing.
		switch (appItem.mItemType) {
			case AppItem.ITEM_TYPE_LIVE_FOLDER:
				appItem.clearItem();
				mAppMenu.mAppManager.collapseAllPages();
				break;
			case AppItem.ITEM_TYPE_SHORTCUT:
				appItem.clearItem();
				mAppMenu.mAppManager.collapseAllPages();
				break;
			case AppItem.ITEM_TYPE_APPLICATION:
				mAppMenu.mShell.uninstallApplication(appItem);
				break;
			default:
				break;
		}
		
		
		// The normal background returns for every item type, as after onDragExit.
		this.setBackgroundResource(R.drawable.trashcan);
	}

}
