/*
 * Lays out and draws the dock, whose slots are the first DOCK_NUM_OF_APPITEM entries of the
 * AppManager's item array, DOCK_COL per row, and acts as a drop target for dragged AppItems.
 * During a drag, onDragOver maps the pointer to a slot with getTargetItemIndex and either
 * highlights that slot or asks the SideBar for its red sea effect; onDragExit undoes both. onDrop
 * sends a wallpaper drop command and moves the source with AppManager.dragItemToItem. Row queries
 * and visibility setters do nothing until the AppManager reports its items inited, and in portrait
 * dispatchDraw draws the second row alone when only it holds items.
 */
package com.galdador.android.breeze.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.dragdrop.DropTarget;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.Utils;

public class Dock extends AbsoluteLayout implements DropTarget {

    public static final String TAG          = "Dock: ";

    Shell                      mShell;
    AppManager                 mAppManager;
    /**
     * Computed from Shell.define when the Dock is constructed, so that must be set up first; e.g.
     * 800 - 25 - 2 * 100 = 575.
     */
    int                        mShiftStartY = Shell.define.SCREEN_HEIGHT - Define.STATUSBAR_HEIGHT - Shell.define.DOCK_APPITEM_HEIGHT * 2;
    /**
     * Slot whose item is currently highlighted during a drag, or -1 when none is.
     */
    private int                mHighlightItemIndex = -1;

    // properties for mirror icons
    Paint                      mMirrorPaint;
    Paint                      mPaint;
    

    public Dock(Context c, Shell shell, AppManager am) {
        super(c);
        mShell = shell;
        mAppManager = am;
        
        // Line colors for the dock and for mirrored rows; the background drawable is dithered to
        // reduce color banding.
        mPaint = new Paint();
        mPaint.setColor(Define.DOCK_LINE_COLOR);
        mMirrorPaint = new Paint();
        mMirrorPaint.setColor(Define.DOCK_MIRROR_LINE_COLOR);

        setBackgroundResource(R.drawable.dock_bg);
        getBackground().setDither(true);
    }

    /**
     * Releases the background drawable and detaches all item views.
     */
    public void uninit() {
        setBackgroundDrawable(null);
        removeAllViews();
    }        
    
    /**
     * With bExceptFakeItem true, acts only when just the second row is occupied: each second-row
     * item not already at y 0 is moved to y 0 and re-added, which places it last in child order.
     * With false, every second-row item is put back at y DOCK_APPITEM_HEIGHT. Both loops
     * dereference slots DOCK_COL to DOCK_NUM_OF_APPITEM - 1, so those must be non-null.
     */
    void moveSecondRowItemsToFirstRow(boolean bExceptFakeItem) {
        if (mShell.sideBar.appManager.appItemInited) {
            if (bExceptFakeItem) {
                if( onlySecondRowHasAppItem() ) {
                    AppItem[] itemArray = mShell.sideBar.appManager.appArray;
                    for (int i = Shell.define.DOCK_COL; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                        if (itemArray[i].mParams.y != 0) {
                            itemArray[i].mParams.y = 0;
                            itemArray[i].setLayoutParams(itemArray[i].mParams);
                            removeView(itemArray[i]);
                            addView(itemArray[i]);
                        }
                    }                    
                }    
            } else {
                AppItem[] itemArray = mShell.sideBar.appManager.appArray;
                for (int i = Shell.define.DOCK_COL; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                    if (itemArray[i].mParams.y != Shell.define.DOCK_APPITEM_HEIGHT) {
                        itemArray[i].mParams.y = Shell.define.DOCK_APPITEM_HEIGHT;
                        itemArray[i].setLayoutParams(itemArray[i].mParams);
                    }
                } 
            }
        }
    }
    
    /**
     * Returns 0 when not inited or the dock is empty. Returns 2 only in portrait when occupied
     * slots span both rows; otherwise 1. highestIndex holds the highest occupied index and lowestIndex
     * the lowest. For example, with DOCK_COL 4, items at 1 and 5 give 2, and items only at 4 to 7
     * give 1.
     */
    public int getVisiableRow() {
        int lowestIndex = -1, highestIndex = -1;        
        if (mAppManager.appItemInited) {
            for (int i = Shell.define.DOCK_NUM_OF_APPITEM - 1; i >= 0; i--) {
                if (mAppManager.appArray[i] != null && mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                    highestIndex = i;
                    break;
                }
            }                      
            for (int i = 0; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                if (mAppManager.appArray[i] != null && mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                    lowestIndex = i;
                    break;
                }
            }          
            
            if (highestIndex == -1) {
                return 0;
            } else if (!Shell.define.IS_PORTRAIT_MODE || 
                 !((highestIndex >= Shell.define.DOCK_COL || lowestIndex >= Shell.define.DOCK_COL) && (highestIndex < Shell.define.DOCK_COL || lowestIndex < Shell.define.DOCK_COL)) ) {
                return 1;
            }
            
            return 2;
        }
        
        return 0;
    }
    
    /**
     * True only in portrait when both the lowest and highest occupied slots are at or past
     * DOCK_COL; an empty dock leaves both at -1 and gives false. With DOCK_COL 4, items at 5 and 6
     * give true, items at 3 and 5 false. Unlike getVisiableRow, slots are not null-checked.
     */
    public boolean onlySecondRowHasAppItem() {
        int lowestIndex = -1, highestIndex = -1;
        boolean visible = false;
        if (mAppManager.appItemInited) {
            for (int i = Shell.define.DOCK_NUM_OF_APPITEM - 1; i >= 0; i--) {
                if (mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                    highestIndex = i;
                    break;
                }
            }                      
            for (int i = 0; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                if (mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                    lowestIndex = i;
                    break;
                }
            }          
            
            visible = (Shell.define.IS_PORTRAIT_MODE && highestIndex >= Shell.define.DOCK_COL && lowestIndex >= Shell.define.DOCK_COL);
        }
                
        return visible;
    }
    
    /**
     * Slots below PAGE1_START_INDEX are the dock's; INVISIBLE keeps each mirror view's space in
     * the layout. DndEventHandler shows mirrors when the sidebar closes and hides them when it
     * opens.
     */
    public void setInvertedIconVisibility(boolean visible) {
        if (mAppManager.appItemInited) {
        	for (int i = 0; i < Shell.define.PAGE1_START_INDEX; i++) {
        		mAppManager.appArray[i].mMirrorIconImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        	}        	
        }
    }
    
    /**
     * Same slot range as setInvertedIconVisibility, applied to item titles; DndEventHandler shows
     * them while the sidebar is open.
     */
    public void setTextVisibility(boolean visible) {
        if (mAppManager.appItemInited) {
        	for (int i = 0; i < Shell.define.PAGE1_START_INDEX; i++) {
        		mAppManager.appArray[i].mTitleTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        	}        	
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Every drop is accepted; onDrop decides what happens to the source.
        return true;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
            Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Leaving the dock reverts any red sea shift and clears the highlight set by onDragOver.
        if (source instanceof AppItem) {
            
            mShell.sideBar.undoRedSeaEffect();
        	
            if (mHighlightItemIndex != -1) {
            	// dragging to the place where cannot put the original AppItem back to the OptionsMenu
            	mAppManager.appArray[mHighlightItemIndex].setHighlightStatus(false);
            	mHighlightItemIndex = -1;
            }
        }
    }    

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (source instanceof AppItem) {
        	
        	// Highlight mode applies only to items from the app menu for which findFreeSlotFrom,
        	// searching from slot 0, finds no slot; otherwise neighbours part around the pointer.
        	boolean bShowHighlight = false;
        	if (mAppManager.isAppMenuItem((AppItem) source)) {
        		int targetItemIndex = mAppManager.findFreeSlotFrom(((AppItem) source).mIndex, 0, false);
            	if (targetItemIndex == -1) {
            		// pushing out items will make OptionsMenu full
            		bShowHighlight = true;
            	}
        	}
        	// The index is used directly, so the coordinates are expected to fall inside the
        	// dock's cells.
        	int targetItemIndex = getTargetItemIndex(x, y);
        	
        	if (bShowHighlight) {
        		// dragging to the place where cannot put the original AppItem back to the OptionsMenu
        		if (mHighlightItemIndex != -1)
        			mAppManager.appArray[mHighlightItemIndex].setHighlightStatus(false);
        		mAppManager.appArray[targetItemIndex].setHighlightStatus(true);
        		mHighlightItemIndex = targetItemIndex;        		
        	} else {
        		// Right side means past the middle of the cell: width 100 and x 270 give 70 > 50,
        		// so true.
        		boolean isRightSide = (x % Shell.define.DOCK_APPITEM_WIDTH) > Shell.define.DOCK_APPITEM_WIDTH / 2 ? true : false;
        		mShell.sideBar.redSeaEffect(((AppItem) source).mIndex, targetItemIndex, isRightSide);
        	}
            
        }
    }
    
    /**
     * Row from y, column from x, then a row-major index: with height 100, width 120 and DOCK_COL
     * 4, x 250 and y 130 give row 1, column 2, slot 6.
     */
    private int getTargetItemIndex(int x, int y) {
        int targetItemIndex = y / Shell.define.DOCK_APPITEM_HEIGHT;
        int indexX = x / Shell.define.DOCK_APPITEM_WIDTH;
        targetItemIndex = targetItemIndex * Shell.define.DOCK_COL + indexX;
        return targetItemIndex;        
    }
    
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (source instanceof AppItem) {
        	
        	// send wallpaper command
        	getLocationOnScreen(Utils.location);
            WallpaperManager.getInstance(getContext()).sendWallpaperCommand(
                    getWindowToken(),
                    WallpaperManager.COMMAND_DROP,
                    Utils.location[0] + x, 
                    Utils.location[1] + y, 0, null);
            
            int targetItemIndex = getTargetItemIndex(x, y);
            AppItem hoveredItem = mAppManager.appArray[targetItemIndex];
            // Dropping an item onto its own slot changes nothing and returns before the panels are
            // relaid out.
            if (hoveredItem == source) {
            	return;
            }
            if (hoveredItem.mItemType == AppItem.ITEM_TYPE_NONE) {
                mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex);
            } else {
            	// new arrangement to push out an appitem for the source to finish its drop
            	boolean bPushRight = true;
            	// Pushing right is kept when findFreeSlotFrom finds a slot between source and
            	// target; otherwise pushing left is used, except that a non-dock source for which
            	// the call with the last argument true also returns -1 is placed straight at the
            	// target, skipping the relayout below.
            	if (mAppManager.findFreeSlotFrom(((AppItem) source).mIndex, targetItemIndex, false) != -1) {
            		// pushing right, and there's a free slot to fill the last item of the page
            	} else {            		            		
                	if (!mAppManager.isDockItem((AppItem) source)) {
                		// pushing out an OptionsMenu item for the source, and check if there's a free slot can fill the out item 
                		int freeSlot = mAppManager.findFreeSlotFrom(((AppItem) source).mIndex, targetItemIndex, true);
                		if (freeSlot == -1) {
                			// no free slot can put back this out item
                			// new arrangement would be DragAppItemToOptionsMenu
                			mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex);
                			return;
                		}                		
                		bPushRight = false;
                    }else {
                    	// no free slot. Push left
                    	bPushRight = false;
                    }
            	}
            	
            	
                // Here the flag is true when x lies in the left half of the cell, e.g. width 100
                // and x 230 give 30 < 50. Then pushing right drops at the target and pushing left
                // at target - 1; in the right half, pushing right drops at target + 1 and pushing
                // left at the target.
                boolean isRightSide = (x % Shell.define.DOCK_APPITEM_WIDTH) < Shell.define.DOCK_APPITEM_WIDTH / 2 ? true : false;

                if (isRightSide) {
                	if (bPushRight) {
                        mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex);
                	} else {
                		mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex - 1);
                	}
                } else {
                	if (bPushRight) {
                		// No slot follows the last one, so this drop is abandoned without a move
                		// or relayout.
                		if (targetItemIndex == Shell.define.DOCK_NUM_OF_APPITEM - 1) {
                			// this is the last item, already there's no space to accept new arrangement
                			return;
                		}                		
                        mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex + 1);
                	} else {
                		mShell.sideBar.appManager.dragItemToItem(((AppItem) source).mIndex, targetItemIndex);
                	}
                }
            }
            // Reached after the empty-slot move and after every push placement, but not after the
            // early returns above.
            mShell.applicationHistory.relayout();
            mShell.mediaPanel.relayout();
        }
    }
   
    @Override
    public void dispatchDraw(Canvas canvas) {
         // Draws the dock's own content first; children are drawn only once the items are inited.
         onDraw(canvas);
         
         if (!mShell.sideBar.appMenu.mAppManager.appItemInited) {
            return;
         }

         final long drawingTime = getDrawingTime();
         
         // Mirror mode needs an empty first row and at least one occupied second-row slot.
         if (Shell.define.IS_PORTRAIT_MODE) {
            boolean bMirrorReflected = true;
            for(int i = 0; i < Shell.define.DOCK_COL; i++) {
                if (mShell.sideBar.appMenu.mAppManager.appArray[i] != null && mShell.sideBar.appMenu.mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                    bMirrorReflected = false;
                    break;
                }
            }
            int firstItemIndex = -1;
            if (bMirrorReflected) {
                for(int i = Shell.define.DOCK_COL; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                    if (mShell.sideBar.appMenu.mAppManager.appArray[i] != null && mShell.sideBar.appMenu.mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
                        firstItemIndex = i; 
                        break;
                    }
                }
                if (firstItemIndex == -1) {
                    bMirrorReflected = false;
                }
            }
            
            
            if (bMirrorReflected) {
                // if only 2nd row has items, draw mirror image
                getLocationOnScreen(Utils.location);
                // How far the two rows reach past the screen bottom, clamped to
                // 0..DOCK_APPITEM_HEIGHT: with height 100, screen 800 and dock top at 650, 650 +
                // 200 - 800 = 50, so items are drawn at y 100 - 50 = 50.
                float shiftItems = (Utils.location[1] + Shell.define.DOCK_APPITEM_HEIGHT * 2) - Shell.define.SCREEN_HEIGHT;
                if( shiftItems > Shell.define.DOCK_APPITEM_HEIGHT ) {
                    shiftItems = Shell.define.DOCK_APPITEM_HEIGHT;
                } else if( shiftItems <= 0 ) {
                    shiftItems = 0;
                }

                // Items are drawn with draw() after translating the canvas to their x, not with
                // drawChild, and only visible ones; first-row children are not drawn.
                for(int i = Shell.define.DOCK_COL; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                    AppItem appItem = mShell.sideBar.appMenu.mAppManager.appArray[i];
                    if (appItem.getVisibility() == View.VISIBLE) {
                        canvas.save();
                        canvas.translate(appItem.mParams.x, Shell.define.DOCK_APPITEM_HEIGHT - shiftItems);  
                        appItem.draw(canvas);
                        canvas.restore();
                    }
                }                                
            } else {
                // Only the first DOCK_NUM_OF_APPITEM children in child order are drawn; re-adding
                // in moveSecondRowItemsToFirstRow changes that order.
                for (int i = 0; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
                    final View child = getChildAt(i);
                    if (child != null && child.getVisibility() == View.VISIBLE) {
                        drawChild(canvas, child, drawingTime);
                    }
                }         
            }
         } else {
            for (int i = 0; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
               final View child = getChildAt(i);
               if (child != null && child.getVisibility() == View.VISIBLE) {
                   drawChild(canvas, child, drawingTime);
               }
            }
        }

    }
}
