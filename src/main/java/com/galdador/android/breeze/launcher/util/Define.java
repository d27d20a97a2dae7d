/*
 * Collects the launcher's settings in one class: static constants for intent actions, activity
 * class names, colors, font paths, timings and debug switches, plus instance fields for sizes that
 * depend on the screen. Instance fields are set in declaration order when a Define is constructed.
 * Many of them are computed from earlier ones, starting from a 320 by 480 portrait screen, so
 * dock, menu page, task and snapshot sizes all follow from SCREEN_WIDTH, SCREEN_HEIGHT and the
 * grid counts. Assigning a new value to a base field after construction leaves every derived field
 * at its construction-time value. A few static fields are not final, and every instance shares
 * them.
 */
package com.galdador.android.breeze.launcher.util;

import android.view.ViewGroup.LayoutParams;

import com.galdador.android.breeze.launcher.R;

/**
 * Static members are read through the class name. The non-static sizes exist per instance, and
 * each new instance recomputes its derived sizes from the base values it starts with.
 */
public class Define {	
	
	/**
	 * A static final boolean set from a literal is a compile-time constant, like the other static
	 * final primitive and String constants here. Classes that read such a constant get its value
	 * copied in when they are compiled, so after changing one here those readers must be rebuilt.
	 */
	public static final boolean RELEASE = true;		
	public static final int FLING_VELOCITY_THRESHOLD = 100;
	public static final int NOTIFY_WITH_VIBRATE_DURATION = 500;
	
	public static final boolean CLEAR_OBJ = false;
	public boolean IS_PORTRAIT_MODE = true;
    /**
     * SCREEN_WIDTH and SCREEN_HEIGHT are read by later field initializers only once, during
     * construction. With the defaults 320 and 480 they fix the touch pad width, page width, task
     * width and snapshot sizes, and later writes do not reach those fields.
     */
    public int SCREEN_WIDTH = 320;
    public int SCREEN_HEIGHT = 480;
	
	public static final String UI_CHANGED = "com.android.music.uichanged";
	public static final String HAD_ALBUM = "hadAlbum";

	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	public static final String REQ_MUSIC_INFO = "com.android.music.reqinfo";
	public static final String IS_STOP = "isStop";
	public static final String SHOW = "show";
	
	public static final String AP_NAME="AcerLauncher";
	public static final String LAUNCHER_PACKAGE_NAME = "com.galdador.android.breeze.launcher";	
	public static final String LAUNCHER_PREF = "launcher_pref";
    /**
     * Joining constants gives another constant, here
     * "com.galdador.android.breeze.launcher.StartingActivity".
     */
    public static final String STARTING_ACTIVITY_INTENT = LAUNCHER_PACKAGE_NAME + ".StartingActivity";
    public static final String HIDE_SIDEBAR = LAUNCHER_PACKAGE_NAME + ".HideSideBar";
    public static final String SHOW_SIDEBAR = LAUNCHER_PACKAGE_NAME + ".ShowSideBar";

	/**
	 * Unlike its neighbours, this name is not built from LAUNCHER_PACKAGE_NAME: it joins two
	 * literals into "com.galdador.android.breeze.widgetscreen.WidgetScreen".
	 */
	public static final String WIDGETS_CLASSNAME = "com.galdador.android.breeze.widgetscreen" + ".WidgetScreen";
	public static final String PERSONALIZATION_CLASSNAME = LAUNCHER_PACKAGE_NAME + ".personalization.Personalization";
	public static final String SHOW_WIDGET_SCREEN_HINT = "com.galdador.ShowWidgetScreenLayHint";
	// activity class names
	public static final String SIM_TOOLKIT_CLASSNAME = "com.android.stk.StkLauncherActivity";
	/**
	 * The third entry of DEFAULT_TASKS_CLASS_NAME holds this same text as its own literal rather
	 * than naming this constant, so a change here does not carry over there.
	 */
	public static final String DIALER_CLASSPATH = "com.android.contacts.DialtactsActivity";
	public static final String CONTACTS_CLASSPATH = "com.android.contacts.DialtactsContactsEntryActivity";
	public static final String MESSAGE_CLASSPATH = "com.android.mms.ui.ConversationList";
	public static final String CAMERA_CLASSPATH = "com.android.camera.Camera";
	public static final String GALLERY_CLASSPATH = "com.android.camera.GalleryPicker";
	public static final String MUSIC_CLASSPATH = "com.android.music.MusicBrowserActivity";
	public static final String MAIL_CLASSPATH = "com.android.email.activity.Welcome";
	public static final String CALENDAR_CLASSPATH = "com.android.calendar.LaunchActivity";
	public static final String MAP_CLASSPATH = "com.google.android.maps.MapsActivity";
	public static final String BROWSER_CLASSPATH = "com.android.browser.BrowserActivity"; 	

	public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	public static final String ACTION_INSTALL_SHORTCUT="com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String ACTION_LIVE_WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
	
    //Live Wallpaper
    public static final String LIVE_WALLPAPER_TAP_ACTION = "android.wallpaper.tap";
    public static final String LIVE_WALLPAPER_DROP_ACTION = "android.home.drop";
    
    public static final String LIVE_WALLPAPER_HIDE_ACTION = "hide";
    /**
     * Holds the same text as SHOW above, so a comparison with equals cannot tell the two apart.
     */
    public static final String LIVE_WALLPAPER_SHOW_ACTION = "show";
    
    // New Home Key Intent	
	public static final String HOME_RELEASED_INTENT = "com.galdador.HomeReleased";
	
	//Widget screen
	public static final String WIDGET_SCREEN_PAUSE_INTENT = "com.galdador.android.breeze.widgetscreen.pause";
	public static final String WIDGET_SCREEN_RESUME_INTENT = "com.galdador.android.breeze.widgetscreen.resume";
	
	// Request Notification Intent
	public static final String REQUEST_NOTIFICATION_INTENT = "com.galdador.requestNotification";
	public static final String CANCEL_WELCOM_NOTIFICATION_INTENT = "com.galdador.cancelWelcomNotification";
	
	// Show AppHistory Intent
	public static final String SHOW_APP_HISTORY_INTENT = "com.galdador.showAppHistory";
	// Show DigitalClock Intent
	public static final String SHOW_DIGITAL_CLOCK_INTENT = "com.galdador.showDigitalClock";
	// Show AlbumArt Intent
	public static final String SHOW_ALBUM_ART_INTENT = "com.galdador.showAlbumArt";
	// Show MediaPanel Intent
	public static final String SHOW_MEDIA_PANEL_INTENT = "com.galdador.showMediaPanel";
	    
    // DigitalClock
    public int CLOCK_VIEW_TOP_PADDING = 48;
    
	// StatusBar
    public static int STATUSBAR_HEIGHT = 25;    
    public int STATUSBAR_LINE_NUM_OF_PIXELS = 1;
    /**
     * Colors are packed ARGB ints, as Android's Color uses them, with alpha in the top byte:
     * 0x4C000000 is black at alpha 76 of 255, and 0x19FFFFFF is white at alpha 25.
     */
    public static final int STATUSBAR_COLOR1 = 0x4C000000;
    public static final int STATUSBAR_COLOR2 = 0x3F000000;
    public static final int STATUSBAR_COLOR3 = 0x19FFFFFF;
    public static final int STATUSBAR_COLOR4 = 0x3FFFFFFF;
    /**
     * Copies SCREEN_WIDTH at construction, 320 by default, rather than following it.
     */
    public int STATUSBARTOUCHPAD_WIDTH = SCREEN_WIDTH;
    public int STATUSBARTOUCHPAD_BOTTOM_DELTAY = 10;
    public int STATUSBARTOUCHPAD_TOP_DELTAY = -35;
    
	// Dock
    public static final int DOCK_START_INDEX = 0;
    public int DOCK_ROW = 2;
    public int DOCK_COL = 4;
    public int DOCK_HEIGHT = 160;
    /**
     * Two rows times four columns gives 8 dock slots. The same value becomes PAGE1_START_INDEX, so
     * menu numbering starts right after dock indices 0 to 7.
     */
    public int DOCK_NUM_OF_APPITEM = DOCK_ROW * DOCK_COL;
    public int DOCK_LINE_NUM_OF_PIXELS = 2;
    /**
     * 0xAB000000 is black at alpha 171 of 255.
     */
    public static final int DOCK_BG_COLOR = 0xAB000000;
    public static final int DOCK_LINE_COLOR = 0x19FFFFFF;
    public static final int DOCK_MIRROR_LINE_COLOR = 0x3F000000;
    
	// Launcher
    public int FLING_BOTTOM_POSITION_THRESHOLD = SCREEN_HEIGHT - 10;
	public int ALBUMART_WIDTH = 320;
	public int ALBUMART_HEIGHT = 320;
	public static final boolean SAVE_ALBUMART_BITMAP = false;
	public static final int ALBUMART_MIN_SOURCE_WIDTH = 160;
	public static final int ALBUMART_MIN_SOURCE_HEIGHT = 160;
	public static final int ALBUMART_BACKGROUND_COLOR = 0xFF000000;
	public static final float ALBUMART_MIRROR_ALPHA = 0.8f;
	
    /**
     * Same text as FRUTL_FONT_PATH below, but kept as a separate literal.
     */
    public static final String APPTEXT_FONTFACE = "font/Frutl.ttf";
    public static final int APPTEXT_COLOR = 0xFFFFFFFF;
    public float APPTEXT_FONTSIZE = 12.0f;
    public int APPICON_WIDTH = 48;
    public int APPICON_HEIGHT = 48;
    public int APPITEM_MIRROR_HEIGHT = 22;
    public int APPICON_MIRROR_HEIGHT = 17;
    public int DOCK_APPITEM_WIDTH = 80;
    public int DOCK_APPITEM_HEIGHT = 80;
    
    
    // Gcf message
    public static final String GCF_STK_INTENT = "com.galdador.sms.classzeromessage";
    public static final String GCF_STK_INTENT_MESSAGE = "message";    
	public static final long GCFMSG_SHOWHIDE_ANIMATION_DRUATION = 500;
	public static final int GCF_MESSAGE_LAYOUT_TOP_PADDING = 30;
	public static final int GCF_MESSAGE_LAYOUT_LEFT_PADDING = 30;
	public static final int GCF_MESSAGE_LAYOUT_RIGHT_PADDING = 30;
	
	// for launcher
	public int TOUCH_PANEL_TECH = RESISTIVE;
	public static final int CAPACITIVE = 2;
	public static final int RESISTIVE = 1;
	
	public float DRAG_MOVE_THRESHOLD = 10.0f;
	public static final float DRAG_SCALE_FACTOR = 23f;
	public static final int DRAG_ITEM_ALPHA = 160;

	public static final long LONG_PRESS_DURATION = 400;
	public int VELOCITY_UNIT = 1000;
	public int FLING_MIN_SPEED = 500; // minimum fling speed (pixel/sec)
	public int FLING_NORMAL_SPEED = 1300; // normal speed (pixel/sec)
	public int FLING_MAX_SPEED = 2000; 
	
	public static final float SIDEBAR_FLING_ACCELERATE_FACTOR = 1.0f;

	// AppMenu
	public static final long APPMENU_VIBRATE_DURATION = 100;
	public static final boolean ENABLE_ATTRACTION_EFFECT = false;
	//FPS
	public static final boolean DETECT_FPS = false;
	
    // Tasks Setting
    public static final String[] DEFAULT_TASKS_PACKAGE_NAME = {
        "com.android.calculator2",
        "com.android.browser",
        "com.android.contacts"        
    };
    /**
     * This array, DEFAULT_TASKS_PACKAGE_NAME above and the two arrays below each hold three
     * entries in the same order (calculator, browser, dialer), so entries line up by position
     * across all four. Adding a task means adding it at the same index in every array.
     */
    public static final String[] DEFAULT_TASKS_CLASS_NAME = {
        "com.android.calculator2.Calculator",
        BROWSER_CLASSPATH,
        "com.android.contacts.DialtactsActivity"
    };
    public static final String[] DEFAULT_TASKS_TITLE = {
        "Calculator",
        "Browser",
        "Dialer"
    };
    /**
     * Drawable resource IDs from the generated R class, in the same order as the titles.
     */
    public static final int[] DEFAULT_TASKS_RESOURCE = {
        R.drawable.calculator,
        R.drawable.browser,
        R.drawable.dialer
    };
    
	// Show StatusBar Region
	public static final boolean SHOW_STATUSBAR_REGION = false;
    public static final boolean DEBUG_STATUSBAR = false;
    public static final boolean DEBUG_APPHISTORY = false;
    public static final boolean DEBUG_APPITEM = false;
    public static final boolean DISABLE_POLYTOPOLY_EFFECT = false;
	
	// trace time
	public static final boolean TRACE_DISPATCHTOUCHEVENT = false;
	public static final boolean TRACE_BACK_TO_HOME = false;
	public static final boolean TRACE_APP_LAUNCHING = false;
	public static final boolean TRACE_APP_LAUNCH_ANIMATION = false;
	public static final boolean TRACE_DISPATCHDRAW = false;
	public static final boolean TRACE_STARTUP = false;
	
	public static final boolean SHOW_DRAG_LAYER_DISPATCHDRAW_TIME = false;
	public static final boolean SHOW_SIDE_BAR_DISPATCHDRAW_TIME = false;
	public static final boolean SHOW_DND_ABS_LAYOUT_DISPATCHDRAW_TIME = false;
	public static final boolean SHOW_APPMENU_DISPATCHDRAW_TIME = false;
	
	public static final boolean SHOW_RESPONSE_TIME = false;
	
	public static final boolean DISABLE_LOAD_HINT_CONFIG = false;
	public static final boolean DISABLE_CLEAR_SNAPSHOT_TABLE = false;
	
	// App menu //
	public static final long APPMENU_PAGES_SWITCH_DETECTOR_OVER_TIMEOUT = 1000;
	public static final float APPMENU_PAGES_ATTRACTION_EFFECT_DISTORSION = 0.0001f;
	public static final long APPMENU_PAGES_ATTRACTION_EFFECT_UPDATE_PERIOD = 35;
	public static final float APPMENU_PAGES_PURSUIT_FACTOR = 0.3f;
	
	public static final boolean APPMENU_FILL_WITH_ITEM = false;
	public static final long APPMENU_INFOBAR_HOVER_ANIMATION_DURATION = 200;
	
	public static final long APPMENU_PAGINATION_HOVER_FOCUED_TIMEOUT_START_BOUND = 300;
	public static final long APPMENU_PAGINATION_HOVER_FOCUED_TIMEOUT_END_BOUND = 1000;
	
	public int APPMENU_INFOBAR_HEIGHT = 25;
	public int APPMENU_INFOBAR_HOVER_HEIGHT = 80;
	public static final int APPMENU_INFOBAR_BG = R.drawable.pagination_bg;
	public static final int APPMENU_PAGINATION_UNFOCUSED_PAGE_COLOR = 0xFF424242;
	public static final int APPMENU_PAGINATION_FOCUSED_PAGE_COLOR = 0xFFFFFFFF;
	public static final String APPMENU_PAGINATION_TEXT_FONTFACE = "font/Frutl.ttf";
	public int APPMENU_PAGINATION_TEXT_SIZE = 9;
	public int APPMENU_PAGINATION_HOVERD_TEXT_SIZE = 47;
	public static final int APPMENU_PAGINATION_BUBBLE_TEXT_COLOR = 0xFF000000;
	public int APPMENU_PAGINATION_TEXT_WIDTH = 12;
	public int APPMENU_PAGINATION_HOVERD_TEXT_WIDTH = 70;
	public int APPMENU_PAGINATION_SCROLL_DETECTOR_WIDTH = 30;
	public float APPMENU_PAGINATION_SCROLLING_SPEED = 0.8f;
	public int  APPMENU_PAGINATION_BUBBLE_WIDTH = 70;
	public int  APPMENU_PAGINATION_BUBBLE_HEIGHT = 90;
	public int APPMENU_PAGINATION_BUBBLE_TEXT_SIZE = 50;
	
	public int APPMENU_TRASHCAN_BUBBLE_LEFT_PADDING = 17;
	public int APPMENU_TRASHCAN_BUBBLE_TOP_PADDING = 15;
	public int APPMENU_TRASHCAN_BUBBLE_WIDTH = 37;
	public int APPMENU_TRASHCAN_BUBBLE_HEIGHT = 43;
	
	public int APPMENU_APPITEM_WIDTH = 80;
	public int APPMENU_APPITEM_HEIGHT = 80;
    public int APPMENU_PAGE_ROW = 3;
    public int APPMENU_PAGE_COL = 4;
    /**
     * Three rows times four columns gives 12 apps per menu page; each PAGEn_START_INDEX below
     * steps by this amount.
     */
    public int APPMENU_PAGE_MAX_APP = APPMENU_PAGE_ROW * APPMENU_PAGE_COL;
    public static final int APPMENU_PAGE_DIST = 20;
    /**
     * Screen width plus the gap between pages: 320 + 20 = 340 by default.
     */
    public int APPMENU_PAGE_WIDTH = SCREEN_WIDTH + APPMENU_PAGE_DIST;
    /**
     * 80 × 3 = 240 by default.
     */
    public int APPMENU_PAGE_HEIGHT = APPMENU_APPITEM_HEIGHT * APPMENU_PAGE_ROW;
    public int APPMENU_PAGES_MAX_PAGE = 12;
    public static final int APPMENU_TRASHCAN_HOVER_X = 16;
    
    public int APPMENU_PAGES_TOP_PADDING = 15;    
    public int APPMENU_PAGES_BOTTOM_PADDING = 15;
    public int APPMENU_PAGES_WIDTH = SCREEN_WIDTH;
    /**
     * 240 + 15 + 15 = 270. Declaration order matters here, because Java rejects an initializer
     * that names a later-declared field by its simple name.
     */
    public int APPMENU_PAGES_HEIGHT = APPMENU_PAGE_HEIGHT + APPMENU_PAGES_TOP_PADDING + APPMENU_PAGES_BOTTOM_PADDING;

    public int APPMENU_PAGES_SWITCH_DETECTOR_WIDTH = 25;
    
    public static final int APPMENU_TRASHCAN_LEFT_PADDING = 0;
    public static final int APPMENU_TRASHCAN_BOTTOM_PADDING = 0;
    
    /**
     * Reads the static STATUSBAR_HEIGHT at construction: 480 − 25 − 160 = 295 by default. Because
     * STATUSBAR_HEIGHT is static and not final, changing it before an instance is created changes
     * this value for that new instance.
     */
    public int APPMENU_HEIGHT = SCREEN_HEIGHT - STATUSBAR_HEIGHT - DOCK_HEIGHT;

    
    /**
     * Menu pages follow the dock slots in one flat index space: page 1 starts at 8, page 2 at 20,
     * page 3 at 32, and so on in steps of 12.
     */
    public int PAGE1_START_INDEX = DOCK_NUM_OF_APPITEM;
    public int PAGE2_START_INDEX = PAGE1_START_INDEX + APPMENU_PAGE_MAX_APP;
    public int PAGE3_START_INDEX = PAGE2_START_INDEX + APPMENU_PAGE_MAX_APP;
    public int PAGE4_START_INDEX = PAGE3_START_INDEX + APPMENU_PAGE_MAX_APP;
    public int PAGE5_START_INDEX = PAGE4_START_INDEX + APPMENU_PAGE_MAX_APP;
    public int PAGE6_START_INDEX = PAGE5_START_INDEX + APPMENU_PAGE_MAX_APP;
	public int PAGE7_START_INDEX = PAGE6_START_INDEX + APPMENU_PAGE_MAX_APP;
	public int PAGE8_START_INDEX = PAGE7_START_INDEX + APPMENU_PAGE_MAX_APP;
	public int PAGE9_START_INDEX = PAGE8_START_INDEX + APPMENU_PAGE_MAX_APP;
	public int PAGE10_START_INDEX = PAGE9_START_INDEX + APPMENU_PAGE_MAX_APP;
	public int PAGE11_START_INDEX = PAGE10_START_INDEX + APPMENU_PAGE_MAX_APP;
	/**
	 * With the defaults this is 8 + 11 × 12 = 140, so page 12 covers indices 140 to 151.
	 */
	public int PAGE12_START_INDEX = PAGE11_START_INDEX + APPMENU_PAGE_MAX_APP;
    
	/**
	 * Counts the dock slots plus all menu pages: 8 + 3 × 4 × 12 = 152, one past the last index of
	 * page 12. It redoes the products instead of reusing DOCK_NUM_OF_APPITEM and
	 * APPMENU_PAGE_MAX_APP, which gives the same value from the same inputs.
	 */
	public int SIDEBAR_MAX_APP = DOCK_ROW * DOCK_COL + APPMENU_PAGE_ROW * APPMENU_PAGE_COL * APPMENU_PAGES_MAX_PAGE; 
	
	// TrashCan
	public int APPMENU_TRASHCAN_X = 16;
    public int APPMENU_TRASHCAN_Y = 278;
    
    public int APPMENU_TRASHCAN_WIDTH = 9;
    public int APPMENU_TRASHCAN_HEIGHT = 10;
    public int APPMENU_TRASHCAN_HOVER_Y = 234;
    public int APPMENU_TRASHCAN_HOVER_WIDTH = 37;
    public int APPMENU_TRASHCAN_HOVER_HEIGHT = 42;
    
    // Scheduling for animation
	public static final int TASK_ANIMATION_MESSAGE_DELAYED = 50;
	public static final int APPITEM_DRAG_ENTER_MESSAGE_DELAYED = 100;
	public static final int APPITEM_DRAG_EXIT_MESSAGE_DELAYED = 100;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, the number of milliseconds in one day; the L suffixes make
	 * the product long arithmetic.
	 */
	public static final long APPITEM_HIGH_LIGHT_EFFECT_TIMEOUT = 24L*60L*60L*1000L;
	public static final long APPITEM_REDSEAEFFECT_ANIMATION_DURATION = 300;
	public static final int APPITEM_REARRANGE_ANIMATION_DURATION = 200;
	public static final long TASK_ACTIVE_ANIMATION_DURATION = 250;
	public static final long TASK_DELETE_ANIMATION_DURATION = 250;
	public static final long TASK_EXCHANGE_ANIMATION_DURATION = 250;
    
	public static final long MEDIAPANEL_SHOWHIDE_ANIMATION_DURATION = 250;
	public static final long APPLICATIONHISOTRY_SHOWHIDE_ANIMATION_DURATION = 250;
	public static final long HOMECLOCK_SHOWHIDE_ANIMATION_DURATION = 250;
    public static final long APPLICATIONHISTORY_CLEARHISTORY_ANIMATION_DURATION = 500;
    public static final long HINT_ALPHA_ANIMATION_DURATION = 400;
    
	public static final long SIDEBAR_SHOWHIDE_ANIMATION_DURATION = 250;
   
    // Task
    public int TASK_WIDTH = (int) (SCREEN_WIDTH / 3.5f);
    /**
     * TASK_WIDTH above is (int)(320 / 3.5f) = 91 by default, the cast dropping the fraction of
     * 91.43. The height is MATCH_PARENT, Android's −1 marker for filling the parent, not a pixel
     * count.
     */
    public static final int TASK_HEIGHT = LayoutParams.MATCH_PARENT;
    public static final int TASK_TOP_PADDING = 0;
    public int TASK_BOTTOM_PADDING = 30;
    public static final int TASK_LEFT_RIGHT_PADDING = 3;
    /**
     * Copies TASK_WIDTH, 91 by default.
     */
    public int TASK_IMAGE_WIDTH = TASK_WIDTH;
    public int TASK_IMAGE_HEIGHT = 130;
    public int TASK_MIRRORIMAGE_HEIGHT = 30;
    public static final float TASK_MIRRORIMAGE_FROMALPHA = 0.5f;
    public static final float TASK_MIRRORIMAGE_TOALPHA = 0.0f;
    public int TASK_SCALE_HEIGHT = 40;
	public int TASK_SCALE_WIDTH = 28;
    
	public int TASK_ACTIVE_ANIMATION_DELTAX = -227;
	public int TASK_ACTIVE_ANIMATION_DELTAY = -48;
	/**
	 * 320 / 225f ≈ 1.422 by default. The f suffix keeps the division in floating point, where an
	 * int divisor would truncate it to 1.
	 */
	public float TASK_ACTIVE_ANIMATION_SCALEX = SCREEN_WIDTH/225f;
	/**
	 * 480 / 375f = 1.28 by default.
	 */
	public float TASK_ACTIVE_ANIMATION_SCALEY = SCREEN_HEIGHT/375f;

    // MediaPanel
	public int MEDIAPANEL_DRAGGERBAR_WIDTH = 15;
	public int MEDIAPANEL_WIDTH = SCREEN_WIDTH;
	public int MEDIAPANEL_HEIGHT = SCREEN_HEIGHT;
    /**
     * Places the close button 19 pixels past the dragger bar: 15 + 19 = 34 by default.
     */
    public int MEDIAPANEL_CLOSEPANEL_X = MEDIAPANEL_DRAGGERBAR_WIDTH+19;
    public int MEDIAPANEL_CLOSEPANEL_Y = 16;
    public int MEDIAPANEL_CLOSEPANEL_WIDTH = 47;
    public int MEDIAPANEL_CLOSEPANEL_HEIGHT = 47;
   
    // ApplicationHistory
    
    public int APPLICATIONHISTORY_WIDTH = SCREEN_WIDTH;
    public int APPLICATIONHISTORY_HEIGHT = SCREEN_HEIGHT;
    
    public int APPLICATIONHISTORY_DRAGGERBAR_WIDTH = 15;
    public int APPLICATIONHISTORY_DRAGGERBAR_HEIGHT = 60;
    
    public int APPLICATIONHISTORY_CLEARHISTORY_X = 10;
    public int APPLICATIONHISTORY_CLEARHISTORY_Y = 10;
    public int APPLICATIONHISTORY_CLEARHISTORY_WIDTH = 111;
    public int APPLICATIONHISTORY_CLEARHISTORY_HEIGHT = 27;
    public int APPLICATIONHISTORY_CLEARHISTORY_FONTSIZE = 14;
    public static final String APPLICATIONHISTORY_CLEARHISTORY_FONTFACE = "font/Frutr.ttf";
    public static final int APPLICATIONHISTORY_CLEARHISTORY_TEXTCOLOR = 0xFFFFFFFF;
    public static final int APPLICATIONHISTORY_CLEARHISTORY_BG = R.drawable.clear_history_btn_n;
    /**
     * 0x99000000 is black at alpha 153 of 255.
     */
    public static final int APPLICATIONHISTORY_DRAGGING_MASK = 0x99000000;
    /**
     * Not final, so this field and the delete background below are static drawable IDs shared by
     * every reader; an assignment to either is seen everywhere.
     */
    public static int APPLICATIONHISTORY_DRAGGEDTASK_BG = R.drawable.drag_history_bg;
    public static int APPLICATIONHISTORY_DRAGGEDTASK_DELETE_BG = 
    		R.drawable.draghistory_deletestroke;
    public static final int APPLICATIONHISTORY_FLING_DURATION_FACTOR = 500;
    public static final float APPSWITCHVIEWER_FLING_FACTOR = 0.5f;
    public static final int APPSWITCHVIEWER_SCROLLEND_TIMER = 100;
    public static final int APPSWITCHVIEWER_RIGHT_PADDING = 35;
    public static final int APPSWITCHVIEWER_WIDTH = LayoutParams.MATCH_PARENT;
    public static final int APPSWITCHVIEWER_HEIGHT = LayoutParams.MATCH_PARENT;
    
    
    public int APPLICATIONHISTORY_CLOSEHISTORY_X = 414;
    public int APPLICATIONHISTORY_CLOSEHISTORY_Y = 16;
    public int APPLICATIONHISTORY_CLOSEHISTORY_WIDTH = 47;
    public int APPLICATIONHISTORY_CLOSEHISTORY_HEIGHT = 47;
    
    public int APPLICATIONHISTORY_TRASHCAN_X = 10;
    public int APPLICATIONHISTORY_TRASHCAN_Y = 10;
    public int APPLICATIONHISTORY_TRASHCAN_WIDTH = 42;
    public int APPLICATIONHISTORY_TRASHCAN_HEIGHT = 42;

    public int APPLICATIONHISTORY_DRAGGEDTASK_WIDTH = 136;
    public int APPLICATIONHISTORY_DRAGGEDTASK_HEIGHT = 204;
    public int APPLICATIONHISTORY_DRAGGEDTASK_LEFT_PADDING = 6;
    public int APPLICATIONHISTORY_DRAGGEDTASK_TOP_PADDING = 6;
    
    public int APPLICATIONHISTORY_APPNAME_X = 167;
    /**
     * Row y positions fall as the row number rises: row 2 at 247, row 1 at 297, row 0 at 347, 50
     * pixels apart. The matching last-access-time rows below sit 18, 19 and 20 pixels under them.
     */
    public int APPLICATIONHISTORY_APPNAME_ROW2_Y = 247;
    public int APPLICATIONHISTORY_APPNAME_ROW1_Y = 297;
    public int APPLICATIONHISTORY_APPNAME_ROW0_Y = 347;
    public int APPLICATIONHISTORY_APPNAME_WIDTH = 149;
    public int APPLICATIONHISTORY_APPNAME_HEIGHT = 18;
    public static final String APPLICATIONHISTORY_LASTACCESSTIME_FONTFACE = "font/Frutl.ttf";
    public static final int APPLICATIONHISTORY_LASTACCESSTIME_COLOR = 0xFFFFFFFF;
    public int APPLICATIONHISTORY_LASTACCESSTIME_X = 167;
    public int APPLICATIONHISTORY_LASTACCESSTIME_ROW2_Y = 265;
    public int APPLICATIONHISTORY_LASTACCESSTIME_ROW1_Y = 316;
    public int APPLICATIONHISTORY_LASTACCESSTIME_ROW0_Y = 367;
    public int APPLICATIONHISTORY_LASTACCESSTIME_WIDTH = 149;
    public int APPLICATIONHISTORY_LASTACCESSTIME_HEIGHT = 14;
    public float APPLICATIONHISTORY_POLYTOPOLY_FACTOR1 = 0.171875f;
    public float APPLICATIONHISTORY_POLYTOPOLY_FACTOR2 = 0.15625f;
    
    public int ITEM_BROWSER_TOP_PADDING = 90;
    
    /**
     * 320 − 91 − 35 + 1 = 195 by default. It reads TASK_WIDTH and APPSWITCHVIEWER_RIGHT_PADDING,
     * so it must stay declared after TASK_WIDTH.
     */
    public int APPSWITCHVIEWER_LEFT_PADDING = SCREEN_WIDTH - TASK_WIDTH - APPSWITCHVIEWER_RIGHT_PADDING + 1;
    
    public static final long DRAG_APP_HISTORY_VIBRATE_DURATION = 35;
    public static final long DRAG_APP_ICON_VIBRATE_DURATION = 70;
    public static final long LAUNCH_ACTIVITY_VIBRATE_DURATION = 70;
    
    // snapshot
    public int FULL_SNAPSHOT_WIDTH = SCREEN_WIDTH;
    public int FULL_SNAPSHOT_HEIGHT = SCREEN_HEIGHT;
    /**
     * FULL_SNAPSHOT_WIDTH above copies SCREEN_WIDTH, so the icon is 160 wide and, through the next
     * line, 160 tall.
     */
    public int FULL_SNAPSHOT_ICON_WIDTH = FULL_SNAPSHOT_WIDTH / 2;
    public int FULL_SNAPSHOT_ICON_HEIGHT = FULL_SNAPSHOT_ICON_WIDTH;
    public int FULL_SNAPSHOT_ICON_TOP = 60;
    public int FULL_SNAPSHOT_TEXT_SIZE = 16;
    /**
     * 60 + 160 + 20 = 240 by default.
     */
    public int FULL_SNAPSHOT_TEXTNANME_TOP = FULL_SNAPSHOT_ICON_TOP + FULL_SNAPSHOT_ICON_HEIGHT + 20;
    public int FULL_SNAPSHOT_LADING_TOP = FULL_SNAPSHOT_TEXTNANME_TOP + FULL_SNAPSHOT_TEXT_SIZE + 20;
    /**
     * 160 by 240 by default, half the screen in each direction; integer division drops an odd
     * pixel.
     */
    public int THUMB_SNAPSHOT_WIDTH = SCREEN_WIDTH/2;
    public int THUMB_SNAPSHOT_HEIGHT = SCREEN_HEIGHT/2;
    
    // STK postion preferencs'
    public static final String STK_POS_PREF = "stk_position";
    
    // Bitmap 
    public static final int TEXT_SHADOW_COLOR = 0xFF000000;
    public static final float TEXT_SHADOW_RADIUS = 0.3f;
    public static final float TEXT_SHADOW_DX = 0.5f;    
    public static final float TEXT_SHADOW_DY = 0.5f;
    
    /**
     * The six font paths differ only in file name. APPTEXT_FONTFACE,
     * APPMENU_PAGINATION_TEXT_FONTFACE and APPLICATIONHISTORY_LASTACCESSTIME_FONTFACE repeat this
     * file's FRUTL_FONT_PATH text, and APPLICATIONHISTORY_CLEARHISTORY_FONTFACE repeats
     * FRUTR_FONT_PATH, each as a separate literal.
     */
    public static final String FRUTR_FONT_PATH = "font/Frutr.ttf";
    public static final String FRUTL_FONT_PATH = "font/Frutl.ttf";
    public static final String FRUTI_FONT_PATH = "font/Fruti.ttf";    
    public static final String FRUTBI_FONT_PATH = "font/Frutbi.ttf";    
    public static final String FRUTB_FONT_PATH = "font/Frutb.ttf";
    public static final String FRUTBL_FONT_PATH = "font/Frutbl.ttf";
    
    public int PICKER_DIALOG_TITLE_TEXT_SIZE = 20;
    public int PICKER_DIALOG_CONTENT_TEXT_SIZE = 20;
    public int PICKER_DIALOG_ICON_SIZE = 58;
}
