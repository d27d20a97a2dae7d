/*
 * Holds the fixed values and tunable layout numbers for the app history and item switcher views,
 * mostly sized for a 480 by 800 pixel screen. Static final fields are compile-time or load-time
 * constants shared by every user. Plain instance fields are per-object defaults that a holder of
 * an instance can overwrite, for example for another orientation or resolution. A few fields are
 * computed from others in their initializers, and these run once in declaration order.
 */
package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;

public class ItemBrowserDefine {
	
	/* Debug flags */
	public static final boolean RELEASE = true;
	/**
	 * Both debug flags are the constant false whatever RELEASE holds, because of the trailing &&
	 * false, so any branch guarded by them is a compile-time dead branch.
	 */
	public static final boolean DEBUG_APPHISTORY = !RELEASE && false;
	public static final boolean SHOW_APPHISTORY_DISPATCHDRAW_TIME = !RELEASE && false;
	
	/* Screen size */
	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 800;
	/**
	 * Static but not final, so a change made through any code is seen by every instance and every
	 * reader at once.
	 */
	public static int STATUSBAR_HEIGHT = 25;
	/**
	 * This and the fields below it without static belong to each instance, so one instance can be
	 * changed without affecting another.
	 */
	public boolean IS_PORTRAIT_MODE = true;
	/**
	 * Set as its own literal, so changing SCREEN_HEIGHT does not move this threshold.
	 */
	public int FLING_BOTTOM_POSITION_THRESHOLD = 790;
	
	public int DOCK_APPITEM_WIDTH = 80;
	public int DOCK_APPITEM_HEIGHT = 80;
	
	public final static String BROWSER_CLASSPATH = "com.android.browser.BrowserActivity";
	public final static String MUSIC_CLASSPATH = "com.android.music.MusicBrowserActivity";
	public final static String CAMERA_CLASSPATH = "com.android.camera.VideoCamera";
	public final static String CONTACTS_CLASSPATH = "com.android.contacts.DialtactsContactsEntryActivity";
	public final static String DIALER_CLASSPATH = "com.android.contacts.DialtactsActivity";
	public final static String CALENDAR_CLASSPATH = "com.android.calendar.LaunchActivity";
	public final static String MESSAGE_CLASSPATH = "com.android.mms.ui.ConversationList";
	public final static String MAIL_CLASSPATH = "com.android.email.activity.Welcome";
	public final static String MAP_CLASSPATH = "com.google.android.maps.MapsActivity";
	public final static String GALLERY_CLASSPATH = "com.android.camera.GalleryPicker";
	
	/* Long press threshold */
	public final static long LONG_PRESS_DURATION = 400;
	
	/* Vibrator setting */
	public final static long APPLICATIONHISTORY_VIBRATE_DURATION = 35;
	
	/* Items in ApplicationHistory */
	public final static int APPLICATIONHISTORY_DRAGGING_MASK = 0x99000000;
	/**
	 * Mutable statics starting at 0, so readers must not assume they have been set before use.
	 */
	public static int APPLICATIONHISTORY_DRAGGEDITEM_BG = 0;
	public static int APPLICATIONHISTORY_DRAGGEDITEM_DELETE_BG = 0;
	/**
	 * Copies SCREEN_HEIGHT, giving 800, and the next line copies SCREEN_WIDTH, giving 480, so the
	 * history area follows any change to those two constants.
	 */
	public final static int APPLICATIONHISTORY_HEIGHT = SCREEN_HEIGHT;
	public final static int APPLICATIONHISTORY_WIDTH = SCREEN_WIDTH;
	public final static int APPLICATIONHISTORY_CLEARHISTORY_BG = 0;
	public final static int APPLICATIONHISTORY_CLEARHISTORY_TEXTCOLOR = 0xFFFFFFFF;
	public final static long APPLICATIONHISTORY_CLEARHISTORY_ANIMATION_DURATION = 500;
	public final static int APPLICATIONHISTORY_FLING_DURATION_FACTOR = 500;
	public final static int APPLICATIONHISTORY_APPNAME_COLOR = 0xFFFFFFFF;
	public final static int APPLICATIONHISTORY_APPNAME_FONTSIZE = 14;
	/**
	 * The class-qualified name lets this line read a constant declared further down, which a bare
	 * simple name would reject as an illegal forward reference. The target is a constant variable,
	 * so the value is the font path and not null.
	 */
	public final static String APPLICATIONHISTORY_APPNAME_FONTFACE = ItemBrowserDefine.FRUTR_FONT_PATH;
	public final static int APPLICATIONHISTORY_LASTACCESSTIME_COLOR = 0xFFFFFFFF;
	public final static String APPLICATIONHISTORY_LASTACCESSTIME_FONTFACE = ItemBrowserDefine.FRUTL_FONT_PATH;
			
	public int APPLICATIONHISTORY_CLEARHISTORY_FONTSIZE = 14;
	public int APPLICATIONHISTORY_CLEARHISTORY_X = 10;
	public int APPLICATIONHISTORY_CLEARHISTORY_Y = 10;
	public int APPLICATIONHISTORY_CLEARHISTORY_WIDTH = 111;
	public int APPLICATIONHISTORY_CLEARHISTORY_HEIGHT = 27;
	public int APPLICATIONHISTORY_TRASHCAN_X = 10;
	public int APPLICATIONHISTORY_TRASHCAN_Y = 10;
	public int APPLICATIONHISTORY_TRASHCAN_WIDTH = 42;
	public int APPLICATIONHISTORY_TRASHCAN_HEIGHT = 42;
	public final static String APPLICATIONHISTORY_CLEARHISTORY_FONTFACE = ItemBrowserDefine.FRUTR_FONT_PATH;
	public int APPLICATIONHISTORY_DRAGGEDITEM_WIDTH = 136;
	public int APPLICATIONHISTORY_DRAGGEDITEM_HEIGHT = 204;
	public int APPLICATIONHISTORY_DRAGGEDITEM_LEFT_PADDING = 6;
	public int APPLICATIONHISTORY_DRAGGEDITEM_TOP_PADDING = 6; 	
	public int APPLICATIONHISTORY_APPNAME_X = 167;
	/**
	 * The three name rows are separate literals 50 pixels apart, with row 0 lowest, so moving one
	 * row does not shift the others.
	 */
	public int APPLICATIONHISTORY_APPNAME_ROW2_Y = 247;
	public int APPLICATIONHISTORY_APPNAME_ROW1_Y = 297;
	public int APPLICATIONHISTORY_APPNAME_ROW0_Y = 347;
	public int APPLICATIONHISTORY_APPNAME_WIDTH = 149;
	public int APPLICATIONHISTORY_APPNAME_HEIGHT = 18;	
	public int APPLICATIONHISTORY_LASTACCESSTIME_X = 167;
	/**
	 * Each access-time row sits 18, 19 and 20 pixels below its name row; these offsets are typed
	 * in rather than computed.
	 */
	public int APPLICATIONHISTORY_LASTACCESSTIME_ROW2_Y = 265;
	public int APPLICATIONHISTORY_LASTACCESSTIME_ROW1_Y = 316;
	public int APPLICATIONHISTORY_LASTACCESSTIME_ROW0_Y = 367;
	public int APPLICATIONHISTORY_LASTACCESSTIME_WIDTH = 149;
	public int APPLICATIONHISTORY_LASTACCESSTIME_HEIGHT = 14;
	public int APPLICATIONHISTORY_LASTACCESSTIME_FONTSIZE = 12;
	public float APPLICATIONHISTORY_POLYTOPOLY_FACTOR1 = 0.171875f; 
	public float APPLICATIONHISTORY_POLYTOPOLY_FACTOR2 = 0.15625f;
	
	public final static int TEXT_SHADOW_COLOR = Color.BLACK;
	public final static int ITEM_ACTIVE_ANIMATION_DURATION = 250;
	public final static int ITEM_DELETE_ANIMATION_DURATION = 250;
	public final static int ITEM_EXCHANGE_ANIMATION_DURATION = 250;
	public final static int ITEM_ACTIVE_ANIMATION_DELTAY = -48; // Move Up 48(0.06) pixels
	public final static float TEXT_SHADOW_DX = 0.5f;
	public final static float TEXT_SHADOW_DY = 0.5f;
	public final static float TEXT_SHADOW_RADIUS= 0.3f;

	
	/* Items in Item Switcher */
	public final static float APPSWITCHVIEWER_FLING_FACTOR = 0.5f;
	public final static int APPSWITCHVIEWER_SCROLLEND_TIMER = 100;
	/**
	 * FILL_PARENT is the layout sentinel meaning "match the parent", not a pixel count, so code
	 * must not do arithmetic on these two sizes.
	 */
	public final static int APPSWITCHVIEWER_WIDTH = LayoutParams.FILL_PARENT;
	public final static int APPSWITCHVIEWER_HEIGHT = LayoutParams.FILL_PARENT;
	public final static int APPSWITCHVIEWER_ITEM_TITLE_FONT_COLOR = 0xFFFFFFFF;
	public final static float APPSWITCHVIEWER_ITEM_TITLE_FONT_SIZE = 30;
	public final static int APPSWITCHVIEWER_ITEM_TEXT_PADDING_LF = 15;
	public final static int APPSWITCHVIEWER_ITEM_TEXT_PADDING_RF = 6;	
	public final static int APPSWITCHVIEWER_ITEM_FADE_LENGTH = 4;
	public final static int APPSWITCHVIEWER_ITEM_FADE_LENGTH_BOTTOM = 6;
	public final static int APPSWITCHVIEWER_RIGHT_PADDING = 35;
	public final static int APPSWITCHVIEWER_LEFT_PADDING = 0;
	public final static int APPSWITCHVIEWER_RIGHT_PADDING_DUMMY_ITEM = 2;
	public final static int APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_LF = 1;
	public final static int APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_RF = 2;	
	public final static int APPSWITCHVIEWER_LEFT_START_OFFSET = 1;
	public final static int APPSWITCHVIEWER_LEFT_START_OFFSET_DUMMY_ITEM_LF = 1;
	public final static int APPSWITCHVIEWER_LEFT_START_OFFSET_DUMMY_ITEM_RF = 1;
	/**
	 * Typed as literals equal to SCREEN_WIDTH and SCREEN_HEIGHT, not linked to them.
	 */
	public int APPSWITCHERCONTAINER_WIDTH = 480;
	public int APPSWITCHERCONTAINER_HEIGHT = 800;
	
	/* Items in Applications Switch Container */
	public int SNAPSHOT_WIDTH = 130;
	public int SNAPSHOT_HEIGHT = 205;
	/**
	 * Initializers run in order on construction, so the icon width is 130 / 2 = 65, and the icon
	 * height copies that to 65. Assigning SNAPSHOT_WIDTH later does not recompute these values.
	 */
	public int SNAPSHOT_ICON_WIDTH = SNAPSHOT_WIDTH/2;
	public int SNAPSHOT_ICON_HEIGHT = SNAPSHOT_ICON_WIDTH;
	public int SNAPSHOT_ICON_TOP = 60;
	public int SNAPSHOT_TEXT_SIZE = 16;
	/**
	 * With the defaults this gives 60 + 65 + 20 = 145, and the next line gives 145 + 16 + 20 =
	 * 181. Both are fixed at construction.
	 */
	public int SNAPSHOT_TEXTNANME_TOP = SNAPSHOT_ICON_TOP + SNAPSHOT_ICON_HEIGHT + 20;
	public int SNAPSHOT_LADING_TOP = SNAPSHOT_TEXTNANME_TOP + SNAPSHOT_TEXT_SIZE + 20;
	 
	
	/* Pre-defined item values based on 480 x 800 pixels with left-fit */
	/* Modify these values while changing screen resolutions */
	public final static int ITEM_WIDTH_LF = 150;
	public final static int ITEM_HEIGHT_LF = 250;
	public final static int ITEM_WIDTH_RF = 150;
	public final static int ITEM_HEIGHT_RF = 250;
	/**
	 * For LF the image size (279 by 279) differs from the item size (150 by 250), while the RF
	 * image matches its item size.
	 */
	public final static int IMAGE_WIDTH_LF = 279;
	public final static int IMAGE_HEIGHT_LF = 279;
	public final static int IMAGE_WIDTH_RF = 150;
	public final static int IMAGE_HEIGHT_RF = 250;
	public final static int ITEM_LEFT_RIGHT_PADDING = 3;
	public final static int ITEM_BOTTOM_PADDING = 30;
	public final static int ITEM_TOP_PADDING = 0;
	public final static int ITEM_MIRRORIMAGE_HEIGHT = 30;
	/**
	 * These are alpha fractions in the 0 to 1 range, not 0 to 255 channel values.
	 */
	public final static float ITEM_MIRRORIMAGE_FROMALPHA = 0.5f;
	public final static float ITEM_MIRRORIMAGE_TOALPHA = 0.0f;
	public final static int ITEM_SCALE_WIDTH = 28;
	public final static int ITEM_SCALE_HEIGHT = 240;
	
	
	/* Fonts */
	public final static String FRUTL_FONT_PATH = "font/Frutl.ttf";
	/**
	 * Relative paths such as these are looked up from an asset root by whatever loads them, not
	 * from the file system root.
	 */
	public final static String FRUTR_FONT_PATH = "font/Frutr.ttf";
	public final static String FRUTB_FONT_PATH = "font/Frutb.ttf";
	public final static String FRUTI_FONT_PATH = "font/Fruti.ttf";
	public final static String FRUTBI_FONT_PATH = "font/Frutbi.ttf";
	public final static String FRUTBL_FONT_PATH = "font/Frutbl.ttf";
	
}
