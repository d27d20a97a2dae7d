/*
 * Lets the user pick a home-screen wallpaper from two horizontal rows of thumbnails, and shows the
 * ring and notification volume and tone along with four on/off display switches. The first row
 * lists the default wallpapers plus any stored live, color-strip and user wallpapers, ordered by
 * per-slot access stamps kept in the "wallpaper_pref" shared preferences. The second row offers
 * the live wallpaper chooser, the color-strip editor and the gallery. onCreate loads the stamps
 * before building the first row, and onResume rebuilds the second row whenever onStop has cleared
 * it. Picking an item copies its files into the current wallpaper directory, gives its slot the
 * next access stamp and saves the stamps. Content observers keep the volume icons and tone titles
 * in step with system settings until onDestroy unregisters them.
 */
package com.galdador.android.breeze.launcher.personalization;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click, touch, gesture and checked-change listener. onClick and onTouch tell
 * sources apart by comparing the view against stored fields or its parent row, and the gesture
 * callbacks all return false without consuming anything.
 */
public class Personalization extends Activity
        implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener, CompoundButton.OnCheckedChangeListener {

    private static final boolean ENABLE_DUMMY_PREVIEW = false;

    /**
     * Tags that mark the three fixed items of the user row. onClick and clearPreview compare tags
     * with ==, which works because these same constant String objects are the ones set as tags in
     * loadUserWallpaper.
     */
    private static final String GALLERY_UUID = "{D2C04EE7-7BA6-4f02-A362-EA3E0EB8B038}";
    private static final String COLOR_STRIP_UUID = "{D2C04EE7-7BA6-4f02-A362-EA3E0EB8B039}";
    private static final String LIVE_WALLPAPER_UUID = "{D2C04EE7-7BA6-4f02-A362-EA3E0EB8B040}";

    public static final String NEW_WALL_PAPER_PATH = "new_wall_paper_path";

    private static final String TAG = "Personalization: ";

    private static final int COUNT_EMPTY_PREVIEW_ITEM = 2;

	/**
	 * Portrait thumbnails of the default wallpapers. Entry i pairs with P_IMAGE_PATHS[i] and with
	 * slot i of mAccessTimeArray, so the arrays must keep the same order and length. Adding an
	 * entry shifts the live, color and user slots that follow them, and saved stamps are keyed by
	 * slot index.
	 */
	public final static Integer[] P_THUMB_IDS = {
            R.drawable.wallpaper_thumb_00_p,
            R.drawable.wallpaper_thumb_04_p,
            R.drawable.wallpaper_thumb_01_p,
            R.drawable.wallpaper_thumb_02_p,
            R.drawable.wallpaper_thumb_03_p,
            R.drawable.wallpaper_thumb_05_p,
            R.drawable.wallpaper_thumb_06_p,
            R.drawable.wallpaper_thumb_07_p,
            R.drawable.wallpaper_thumb_08_p,
            R.drawable.wallpaper_thumb_09_p,
            R.drawable.wallpaper_thumb_10_p,
			R.drawable.wallpaper_thumb_11_p,
			R.drawable.wallpaper_thumb_12_p,
			R.drawable.wallpaper_thumb_13_p,
			R.drawable.wallpaper_thumb_14_p,
			R.drawable.wallpaper_thumb_15_p,
			R.drawable.wallpaper_thumb_16_p,
			R.drawable.wallpaper_thumb_17_p,
			R.drawable.wallpaper_thumb_18_p,
			R.drawable.wallpaper_thumb_19_p,
			R.drawable.wallpaper_thumb_20_p,
    };

    /**
     * Landscape thumbnails, paired index by index with L_IMAGE_PATHS; loadDefaultWallpapers picks
     * these only when isPortrait returns false.
     */
    public final static Integer[] L_THUMB_IDS = {
            R.drawable.wallpaper_thumb_04_l,
            R.drawable.wallpaper_thumb_01_l,
            R.drawable.wallpaper_thumb_02_l,
            R.drawable.wallpaper_thumb_03_l,
    };

    /**
     * Paths relative to mDirDefault. onClick finds which slot to stamp by testing whether the
     * chosen path contains one of these strings, and the parent directory of each existing file
     * becomes that thumbnail's tag.
     */
    public static final String[] P_IMAGE_PATHS = {
            "/0/p.png",
            "/4/p.png",
            "/1/p.png",
            "/2/p.png",
            "/3/p.png",
            "/5/p.png",
            "/6/p.png",
			"/7/p.png",
			"/8/p.png",
			"/9/p.png",
			"/10/p.png",
			"/11/p.png",
			"/12/p.png",
			"/13/p.png",
			"/14/p.png",
			"/15/p.png",
			"/16/p.png",
			"/17/p.png",
			"/18/p.png",
			"/19/p.png",
			"/20/p.png",
    };

    private static final String[] L_IMAGE_PATHS = {
            "/4/l.jpg",
            "/1/l.jpg",
            "/2/l.jpg",
            "/3/l.jpg",
    };

    /**
     * Target offset, in pixels, of the start animation's translation.
     */
    private static final float DEAULT_FIRST_X = 4;
    private static final float DEAULT_FIRST_Y = 75;
    /**
     * Thumbnail size in pixels for portrait; the loaders swap the two values for landscape.
     * onCreate divides them by the display size to get the animation's end scale.
     */
    private static final int PREVIEW_HEIGHT = 135;
    private static final int PREVIEW_WIDTH = 90;
    private static final long ANIMATION_DURATION = 500; // 500 ms

    private Context mContext;
    private HorizontalScrollView defaultSView;
    private HorizontalScrollView userSView;
    private LayoutInflater mInflater;
    private LinearLayout frameDefault = null;
    private LinearLayout frameUser = null;
    private GestureDetector mGestureDetector;
    private ImageButton ibtnRing;
    private ImageButton ibtnNotify;
    private Button btnRingTone;
    private Button btnNotify;
    private ToggleButton albumArtToggleButton;
    private ToggleButton digitalClockToggleButton;
    private ToggleButton appHistoryToggleButton;
    private ToggleButton mediaPanelToggleButton;
    private AudioManager m_audioManager;

    /**
     * Built in onCreate and played on each onResume; its end listener recycles the shown bitmap
     * where allowed and hides imWallpaper.
     */
    private AnimationSet mAppStartAnimationSet;

    /**
     * Handlers on which the four content observers deliver changes. Java runs instance
     * initializers in text order, so these must stay declared above the observer fields to exist
     * when those fields are built.
     */
    private Handler mHandlerRing = new Handler();
    private Handler mHandlerNotify = new Handler();
    private Handler mHandlerRingUri = new Handler();
    private Handler mHandlerNotifyUri = new Handler();
    /**
     * mDirCurrent receives copies of the chosen wallpaper's files; mDirDefault is the root that
     * P_IMAGE_PATHS resolve against. Both are set in onCreate.
     */
    private String mDirCurrent = "";
    private String mDirDefault = "";
    /**
     * True until the user row has been built; clearPreview sets it again so the next onResume
     * rebuilds the row.
     */
    private boolean bReload = true;
    /**
     * Highest access stamp handed out so far. loadDefaultWallpapers sets it to the stamp of the
     * most recent slot, and each new choice stores ++mLastAccessTime so the chosen slot sorts
     * first next time.
     */
    private int mLastAccessTime = 0;
    /**
     * One stamp per slot: indices below P_THUMB_IDS.length are default wallpapers, then live,
     * color and user sit at length-3, length-2 and length-1. With 21 defaults that makes 24 slots,
     * with live at 21, color at 22 and user at 23.
     */
    private int[] mAccessTimeArray;
    /**
     * Live wallpaper taken from the chooser or from preferences; the live slot is listed only
     * while this is non-null.
     */
    private ComponentName mLiveWallpaperComponentName;
    /**
     * Set just before the live wallpaper chooser starts, so onRestart knows the return comes from
     * it.
     */
    private boolean mLiveWallpaperChooserShown = false;
    private int mCurrentMaxAccessTime = -1;
    /**
     * m_DownPreview is the thumbnail currently tinted by a press and is cleared on release;
     * m_DownScrollView is the row last touched.
     */
    private ImageView m_DownPreview;
    private HorizontalScrollView m_DownScrollView;

    private ImageView imWallpaper = null;

    ArrayList<Integer> lstDefault = new ArrayList<Integer>();

    /**
     * Called from onStop. Empties the user row and sets bReload so that onResume builds the row
     * again.
     */
    private void clearPreview() {
        bReload = true;

        if( frameUser == null )
            frameUser = (LinearLayout) findViewById(R.id.LinearLayoutUser);

        int count = frameUser.getChildCount();
        for( int i=0; i<count; i++ )
        {
            // The cast holds because loadUserWallpaper adds only inflated ImageViews to this row.
            ImageView v = (ImageView)frameUser.getChildAt( i );
            // Only the gallery thumbnail is our own bitmap; the other previews show drawables of
            // res, whose bitmaps the Resources cache shares with later inflations.
            Bitmap bitmap = v.getTag() == GALLERY_UUID ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
            // Listeners and images are detached before removal so the removed views keep no
            // reference to this activity or its bitmap.
            v.setImageBitmap( null );
            v.setBackgroundDrawable( null );
            v.setOnTouchListener( null );
            v.setOnClickListener( null );
            if( bitmap != null && !bitmap.isRecycled() )
                bitmap.recycle();
        }

        frameUser.removeAllViews();
    }

    @Override
    protected void onStop()
    {
        Log.i("AcerLauncher", "Personalization: ======== onStop ========");

        super.onStop();

        // Because this runs on every stop, the next onResume rebuilds the user row and queries the
        // gallery thumbnail again.
        clearPreview();
    }

    @Override
    protected void onDestroy()
    {
        Log.i("AcerLauncher", "Personalization: ======== onDestroy ========");

        // The observers were registered through the application context's resolver in onCreate,
        // which outlives this activity. Without unregistering here they would keep firing after
        // destruction.
        mContext.getContentResolver().unregisterContentObserver(mNotifyVolumeObserver);
        mContext.getContentResolver().unregisterContentObserver(mRingVolumeObserver);
        mContext.getContentResolver().unregisterContentObserver(mNotifyUriObserver);
        mContext.getContentResolver().unregisterContentObserver(mRingUriObserver);

        // After the observers and, below, the buttons are nulled, any callback still queued on a
        // handler finds its button null, and its null check skips the update.
        mNotifyVolumeObserver = null;
        mRingVolumeObserver = null;
        mNotifyUriObserver = null;
        mRingUriObserver = null;

        ibtnRing.setOnClickListener( null );
        ibtnNotify.setOnClickListener( null );
        btnRingTone.setOnClickListener( null );
        btnNotify.setOnClickListener( null );
        btnRingTone.setOnTouchListener( null );
        btnNotify.setOnTouchListener( null );

        defaultSView.setOnTouchListener( null );
        userSView.setOnTouchListener( null );

        ImageView imageView;
        // frameUser usually has no children here, because onStop has already run clearPreview.
        int count = frameUser.getChildCount();
        for( int i=0; i<count; i++ )
        {
            imageView = (ImageView)frameUser.getChildAt( i );
            imageView.setOnClickListener( null );
            imageView.setBackgroundDrawable( null );
            imageView.setOnTouchListener( null );
        }

        count = frameDefault.getChildCount();
        for( int i=0; i<count; i++ )
        {
            imageView = (ImageView)frameDefault.getChildAt( i );
            imageView.setOnClickListener( null );
            imageView.setBackgroundDrawable( null );
            imageView.setOnTouchListener( null );
        }

        // Drops a pending scroll reset so that it cannot run against the scroll views nulled
        // below.
        initialScrollViewHandler.removeMessages(0);

        WallpaperUtils.closeWallpaperUtils();

        initialScrollViewHandler = null;
        alignScrollViewHandler = null;

        mHandlerRing = null;
        mHandlerNotify = null;
        mHandlerRingUri = null;
        mHandlerNotifyUri = null;

        onScrollTouchListener = null;
        mGestureDetector = null;
        mContext = null;
        defaultSView = null;
        userSView = null;

        ibtnRing = null;
        ibtnNotify = null;
        btnRingTone = null;
        btnNotify = null;
        albumArtToggleButton = null;
        digitalClockToggleButton = null;
        appHistoryToggleButton = null;
        mediaPanelToggleButton = null;

        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.i("AcerLauncher", "Personalization: ======== onRestart ========");

        super.onRestart();

        WallpaperManager wm = WallpaperManager.getInstance(mContext);
        WallpaperInfo info = wm.getWallpaperInfo();

        // Only after the live wallpaper chooser returns with a live wallpaper active: it stores the
        // thumbnail, marks live as most recent and closes the activity.
        if (mLiveWallpaperChooserShown) {
            mLiveWallpaperChooserShown = false;
            if (info != null) {
                // Saves the live thumbnail twice under the app data directory. The first copy is
                // drawn at the drawable's own intrinsic size as the wallpaper file. The second is
                // drawn at a quarter of the screen in each dimension as the row preview, for
                // example 120x200 on a 480x800 screen.
                String dirPath = mContext.getFilesDir().getParent();

                String livedirPath = dirPath + "/wallpapers/live/";
                String livepreviewDirPath = dirPath + "/wallpapers/live/preview";
                WallpaperUtils.createDir(livedirPath);
                WallpaperUtils.createDir(livepreviewDirPath);

                String filePath = livedirPath + File.separator + (isPortrait()? "p.png": "l.png");
                String previewPath = livepreviewDirPath + File.separator + (isPortrait()? "p.png": "l.png");

                Drawable thumbnail = info.loadThumbnail(mContext.getPackageManager());
                // A live wallpaper that declares no thumbnail is shown by its icon.
                if (thumbnail == null) thumbnail = info.loadIcon(mContext.getPackageManager());
                mLiveWallpaperComponentName = info.getComponent();
                Bitmap bmp;
                Canvas canvas;

                System.gc();
                bmp = Bitmap.createBitmap(thumbnail.getIntrinsicWidth(), thumbnail.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);
                thumbnail.setBounds(0, 0, thumbnail.getIntrinsicWidth(), thumbnail.getIntrinsicHeight());
                thumbnail.draw(canvas);
                WallpaperUtils.saveBitmap(this, bmp, filePath);
                bmp.recycle();

                bmp = Bitmap.createBitmap(Shell.define.SCREEN_WIDTH/4, Shell.define.SCREEN_HEIGHT/4, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);
                thumbnail.setBounds(0, 0, Shell.define.SCREEN_WIDTH/4, Shell.define.SCREEN_HEIGHT/4);
                thumbnail.draw(canvas);
                WallpaperUtils.saveBitmap(this, bmp, previewPath);

                // Stamps the live slot (length-3) with a fresh access time so
                // loadDefaultWallpapers lists live first. savePreference also stores the component
                // name just taken from info.
                mAccessTimeArray[mAccessTimeArray.length - 3] = ++mLastAccessTime;
                savePreference();
                // Closes right after a live wallpaper is stored. No result other than the
                // RESULT_CANCELED set in onCreate is returned from this path.
                finish();

                Log.d("AcerLauncher", TAG + "Set live wallpaper = " + info.getComponent().flattenToShortString());
            }
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("AcerLauncher", "Personalization: ======== onPause ========");

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Log.i("AcerLauncher", "Personalization: ======== onResume ========");
        super.onResume();

        // bReload is true on the first resume and after each onStop, so the user row is rebuilt
        // only then. After 50 ms, initialScrollViewHandler starts resetting both rows to the
        // start.
        if( bReload )
        {
            loadUserWallpaper();
            initialScrollViewHandler.sendEmptyMessageDelayed( 0, 50 );

            bReload = false;
        }

        // Plays the shrink animation on every resume. On later resumes imWallpaper holds no
        // drawable, so the end listener's recycle step is skipped.
        imWallpaper.startAnimation(mAppStartAnimationSet);
    }

    @Override
    protected void onStart()
    {
        Log.i("AcerLauncher", "Personalization: ======== onStart ========");

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("AcerLauncher", "Personalization: ======== onCreate ========");

        super.onCreate(savedInstanceState);

        // Order matters below. mContext and m_audioManager must exist before the setup calls use
        // them. loadPreference must fill mAccessTimeArray before loadDefaultWallpapers sorts by it
        // and before the first child is read for the start image.
        setContentView(R.layout.main);

        defaultSView = (HorizontalScrollView) findViewById( R.id.ScrollView01 );
        userSView = (HorizontalScrollView) findViewById( R.id.ScrollView02 );

        mContext = getApplicationContext();
        m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(mContext, this);

        // Current wallpaper files go under the app data directory, beside the live, color and user
        // directories used elsewhere in this class.
        mDirCurrent = mContext.getFilesDir().getParent() + "/wallpapers/current/";
        mDirDefault = "/system/media/wallpaper";

        mInflater = getLayoutInflater();

        setupButton();
        setupVolumeBtn();
        setupToggleButton();

        // Watches the two stream volumes and the default ringtone and notification tone. Each
        // change re-reads the value and updates its button on the observer's handler.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("volume_notification"), false, mNotifyVolumeObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("volume_ring"), false, mRingVolumeObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.DEFAULT_NOTIFICATION_URI, false, mNotifyUriObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.DEFAULT_RINGTONE_URI, false, mRingUriObserver);

        loadPreference();

        loadDefaultWallpapers();

        // Both rows share one touch listener, which records the row being dragged in
        // m_DownScrollView.
        defaultSView.setOnTouchListener( onScrollTouchListener );
        userSView.setOnTouchListener( onScrollTouchListener );

        // The end scale is preview size over display size. On a 480x800 display, scaleX = 90/480 =
        // 0.1875 and scaleY = 135/800 = 0.16875, and the scale pivots at the top-left corner.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float scaleX = (float) PREVIEW_WIDTH / (float) display.getWidth();
        float scaleY = (float) PREVIEW_HEIGHT / (float) display.getHeight();

        TranslateAnimation translateAnimation = new TranslateAnimation( 0, DEAULT_FIRST_X, 0, DEAULT_FIRST_Y );
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, scaleX, 1.f, scaleY, 0, 0);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setDuration(ANIMATION_DURATION);

        // With shareInterpolator set to true, both child animations use the set's accelerate
        // interpolator, and the set's duration is applied to each child.
        mAppStartAnimationSet = new AnimationSet(true);
        mAppStartAnimationSet.setInterpolator(Utils.accelerateInterpolator);
        mAppStartAnimationSet.setDuration(ANIMATION_DURATION);
        mAppStartAnimationSet.addAnimation(scaleAnimation);
        mAppStartAnimationSet.addAnimation(translateAnimation);

        imWallpaper = (ImageView)this.findViewById( R.id.ImageViewWallpaper );

        // The most recently used wallpaper is the first item of the default list
        BitmapDrawable wallpaper = null;
        // The first child is the most recent slot. When its tag holds the live directory, the
        // stored live thumbnail is shown; otherwise the system wallpaper is shown. A default
        // wallpaper whose file was missing has no tag, so the resulting exception is caught and
        // the view starts empty.
        try {
            View v = frameDefault.getChildAt( 0 );
            if (v.getTag().toString().indexOf("/wallpapers/live/") >= 0) {
                String dirPath = mContext.getFilesDir().getParent();
                String livedirPath = dirPath + "/wallpapers/live/";
                String filePath = livedirPath + File.separator + (isPortrait()? "p.png": "l.png");
                wallpaper = new BitmapDrawable(BitmapFactory.decodeFile(filePath));
            } else {
                wallpaper = (BitmapDrawable) mContext.getWallpaper();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // FIT_XY stretches the image to the view's bounds whatever its aspect ratio.
        imWallpaper.setImageDrawable( wallpaper );
        imWallpaper.setScaleType( ImageView.ScaleType.FIT_XY );
        mAppStartAnimationSet.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Only a bitmap decoded here, such as the live thumbnail, is recycled. When the
                // shown drawable or its bitmap is the one getWallpaper returns, it is left alone.
                BitmapDrawable oldwallpaper = (BitmapDrawable)imWallpaper.getDrawable();
                BitmapDrawable wallpaper = (BitmapDrawable) mContext.getWallpaper();

                if (oldwallpaper != null && oldwallpaper != wallpaper && oldwallpaper.getBitmap() != wallpaper.getBitmap()) {
                    Bitmap toRecycle = oldwallpaper.getBitmap();
                    if (toRecycle != null) {
                        toRecycle.recycle();
                    }
                }

                imWallpaper.setImageBitmap( null );
                imWallpaper.setBackgroundDrawable( null );
                imWallpaper.setVisibility( View.GONE );
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });

        // No path in this class sets another result, so callers always receive RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    /**
     * Maps a 0–100 percentage to one of four icons: 0 gives icon 1, 1–33 icon 2, 34–65 icon 3, and
     * 66 or more icon 4. For example, volume 5 of a maximum of 7 gives 500/7 = 71 by integer
     * division, so icon 4.
     */
    private void setVolumeIcon(ImageButton iBtn, int vol) {
        if( vol < 1 ) {
            iBtn.setImageResource( R.drawable.soundicon_personalization1_ );
        } else if( vol > 0 && vol < 34  ) {
            iBtn.setImageResource( R.drawable.soundicon_personalization2_ );
        } else if( vol > 33 && vol < 66  ) {
            iBtn.setImageResource( R.drawable.soundicon_personalization3_ );
        } else if( vol > 65 ) {
            iBtn.setImageResource( R.drawable.soundicon_personalization4_ );
        }
    }

    private void setupVolumeBtn()
    {
        ibtnRing = (ImageButton)findViewById(R.id.ImageButtonRingVol);
        // Multiplies by 100 before dividing by the stream maximum, so integer division does not
        // truncate to 0; volume 3 of 7 gives 300/7 = 42.
        int nRingVolumePercent = m_audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        setVolumeIcon(ibtnRing, nRingVolumePercent);

        ibtnRing.setOnClickListener(this);

        ibtnNotify = (ImageButton)findViewById(R.id.ImageButtonNotifyVol);
        int nNotifyVolumePercent = m_audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        setVolumeIcon(ibtnNotify, nNotifyVolumePercent);

        ibtnNotify.setOnClickListener(this);
    }

    private void setupToggleButton()
    {
        albumArtToggleButton = (ToggleButton)findViewById( R.id.AlbumArtToggleButton );
        digitalClockToggleButton = (ToggleButton)findViewById( R.id.DigitalClockToggleButton );
        appHistoryToggleButton = (ToggleButton)findViewById( R.id.AppHistoryToggleButton );
        mediaPanelToggleButton = (ToggleButton)findViewById( R.id.MediaPanelToggleButton );

        // Each preference defaults to true when absent, and toggle() flips the layout's starting
        // state once for each true value.
        SharedPreferences settings = mContext.getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE);
        //default is ON
        if(settings.getBoolean("show_album_art", true))
            albumArtToggleButton.toggle();
        if(settings.getBoolean("show_digital_clock", true))
            digitalClockToggleButton.toggle();
        if(settings.getBoolean("show_app_history", true))
            appHistoryToggleButton.toggle();
        if(settings.getBoolean("show_media_panel", true))
            mediaPanelToggleButton.toggle();

        // Listeners are attached only after the stored states are applied, so the toggles above
        // neither write preferences nor send broadcasts.
        albumArtToggleButton.setOnCheckedChangeListener(this);
        digitalClockToggleButton.setOnCheckedChangeListener(this);
        appHistoryToggleButton.setOnCheckedChangeListener(this);
        mediaPanelToggleButton.setOnCheckedChangeListener(this);
    }

    private ContentObserver mNotifyUriObserver = new ContentObserver(mHandlerNotifyUri) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if(btnNotify != null)
            {
                // Re-reads the actual default notification tone and shows its title; a URI that
                // yields no Ringtone leaves the old title in place.
                Uri uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION );
                Ringtone ringtone = RingtoneManager.getRingtone(mContext, uriRingtone);
                if(ringtone != null) {
                    btnNotify.setText(ringtone.getTitle(mContext));
                }
            }
        }
    };

    private ContentObserver mRingUriObserver = new ContentObserver(mHandlerRingUri) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if(btnRingTone != null)
            {
                Uri uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE );
                Ringtone ringtone = RingtoneManager.getRingtone(mContext, uriRingtone);
                if(ringtone != null)
                    btnRingTone.setText(ringtone.getTitle(mContext));
            }
        }
    };

    private ContentObserver mRingVolumeObserver = new ContentObserver(mHandlerRing) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if(ibtnRing != null)
            {
                int vol = m_audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                setVolumeIcon(ibtnRing, vol);

                // When notifications follow the ring volume (the system setting is taken as 1 if
                // absent), the notification icon shows the ring percentage too.
                boolean bNotifiesWithRing = Settings.System.getInt(mContext.getContentResolver(),
                        "notifications_use_ring_volume", 1) == 1;

                if(bNotifiesWithRing)
                    setVolumeIcon(ibtnNotify, vol);
            }
        }
    };

    private ContentObserver mNotifyVolumeObserver = new ContentObserver(mHandlerNotify) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if(ibtnNotify != null)
            {
                int vol = m_audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) * 100 / m_audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                setVolumeIcon(ibtnNotify, vol);
            }
        }
    };

    /**
     * Both tone buttons use this activity for press feedback and clicks, show a single marquee
     * line, and start with the current default tone titles. The URI observers keep those titles
     * updated afterwards.
     */
    private void setupButton()
    {
        btnRingTone = (Button)findViewById(R.id.ButtonRingTone);
        btnRingTone.setOnTouchListener(this);
        btnRingTone.setOnClickListener(this);

        btnNotify = (Button)findViewById(R.id.ButtonNotify);
        btnNotify.setOnTouchListener(this);
        btnNotify.setOnClickListener(this);

        btnRingTone.setSingleLine();
        btnRingTone.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        btnRingTone.setHorizontalFadingEdgeEnabled(true);

        btnNotify.setSingleLine();
        btnNotify.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        btnNotify.setHorizontalFadingEdgeEnabled(true);

        Uri uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, uriRingtone);
        if(ringtone != null)
            btnRingTone.setText(ringtone.getTitle(mContext));

        uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(mContext, uriRingtone);
        if(ringtone != null)
            btnNotify.setText(ringtone.getTitle(mContext));
    }

    /**
     * Reads the display metrics but returns true whatever they hold. Every caller therefore takes
     * the portrait branch, with the P_ arrays, p.png file names and 90x135 thumbnails.
     */
    private boolean isPortrait()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return true;
    }

    /**
     * Builds the user row in a fixed order: live wallpaper, color strip, then gallery. Each item
     * uses this activity for press tint and clicks, and its tag tells onClick which item it is.
     */
    private void loadUserWallpaper()
    {
        if( frameUser == null )
            frameUser = (LinearLayout) findViewById(R.id.LinearLayoutUser);

        boolean bPortrait = isPortrait();
        int width;
        int height;
        if( bPortrait )
        {
            width = PREVIEW_WIDTH;
            height = PREVIEW_HEIGHT;
        }
        else
        {
            width = PREVIEW_HEIGHT;
            height = PREVIEW_WIDTH;
        }

        // Load current gallery wallpaper path
        String previewGalleryPath = null;
        // Scans external image thumbnails and keeps the path of the first row. startManagingCursor
        // ties the cursor's lifetime to this activity.
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA
                };
        Cursor cursor = MediaStore.Images.Thumbnails.query(cr, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection);
        if (cursor != null){
            startManagingCursor(cursor);
            if (cursor.moveToFirst()) {
                int idColumn = cursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int pathColumn = cursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                // A row with a negative id or an empty path is skipped. If no row qualifies,
                // previewGalleryPath stays null and the gallery item gets no image.
                do { int id = cursor.getInt(idColumn);
                    String path = cursor.getString(pathColumn);
                    if (id >= 0 && path != null && path.length() != 0) {
                        previewGalleryPath = path;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }

        // Live wallpaper
        ImageView previewLiveWallpaper = (ImageView)mInflater.inflate( R.layout.live_wallpaper_preview, null );
        previewLiveWallpaper.setTag( LIVE_WALLPAPER_UUID );
        // The live and color items are width+10 by height+15, which is 100x150 in portrait. The
        // gallery item below is width+10 by height+10, which is 100x145.
        ViewGroup.MarginLayoutParams liveWallpaperMlp = new ViewGroup.MarginLayoutParams( width+10, height+15 );
        liveWallpaperMlp.setMargins( 1, 0, 1, 0 );
        previewLiveWallpaper.setLayoutParams(new LinearLayout.LayoutParams(liveWallpaperMlp));
        previewLiveWallpaper.setOnTouchListener( this );
        previewLiveWallpaper.setClickable( true );
        previewLiveWallpaper.setOnClickListener( this );
        frameUser.addView( previewLiveWallpaper );

        // Color Strip
        ImageView previewColorStrip = (ImageView)mInflater.inflate( R.layout.color_strip_preview, null );
        previewColorStrip.setTag( COLOR_STRIP_UUID );
        ViewGroup.MarginLayoutParams colorStripMlp = new ViewGroup.MarginLayoutParams( width+10, height+15 );
        colorStripMlp.setMargins( 1, 0, 1, 0 );
        previewColorStrip.setLayoutParams( new LinearLayout.LayoutParams( colorStripMlp ) );
        previewColorStrip.setOnTouchListener( this );
        previewColorStrip.setClickable( true );
        previewColorStrip.setOnClickListener( this );
        frameUser.addView( previewColorStrip );

        // Gallery
        ImageView preview = (ImageView)mInflater.inflate( R.layout.gallery_preview, null );
        // inSampleSize 4 decodes the gallery image at a quarter of its width and height, and that
        // result is scaled to the exact preview size. The decoded bitmap is recycled after
        // scaling, and clearPreview later recycles the thumbnail.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 4;
        Bitmap previewGallery = BitmapFactory.decodeFile(previewGalleryPath, opt);
        Bitmap thumbnail = null;
        if( previewGallery != null )
            thumbnail = Bitmap.createScaledBitmap( previewGallery, width, height, true );
        preview.setImageBitmap( thumbnail );
        if( previewGallery != null )
            previewGallery.recycle();

        preview.setScaleType( ImageView.ScaleType.FIT_XY );
        preview.setPadding( 10, 7, 19, 21 );
        preview.setTag( GALLERY_UUID );

        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams( width+10, height+10 );
        mlp.setMargins( 1, 0, 1, 0 );
        preview.setLayoutParams(new LinearLayout.LayoutParams(mlp));
        frameUser.addView( preview );
        preview.setOnTouchListener( this );
        preview.setClickable( true );
        preview.setOnClickListener( this );
    }

    /**
     * Logs each slot's stamp: the last three are labelled user, color and live, and the rest are
     * named by index+1.
     */
    private void showAccessTimeArray() {
        for (int i = 0; i < mAccessTimeArray.length; i++) {
            if (i == mAccessTimeArray.length - 1) {
                Log.d("AcerLauncher", TAG + "[" + i + "]:" + mAccessTimeArray[i] + " ( user )");
            } else if (i == mAccessTimeArray.length - 2){
                Log.d("AcerLauncher", TAG + "[" + i + "]:" + mAccessTimeArray[i] + " ( color )");
            } else if (i == mAccessTimeArray.length - 3) {
                Log.d("AcerLauncher", TAG + "[" + i + "]:" + mAccessTimeArray[i] + " ( live )");
            } else {
                Log.d("AcerLauncher", TAG + "[" + i + "]:" + mAccessTimeArray[i] + " (wallpaper_thumb_" + (i + 1) + "_p)");
            }
        }
    }

    /**
     * Rebuilds mAccessTimeArray from preferences, and restores the live component if one was
     * saved.
     */
    private void loadPreference() {
        mAccessTimeArray = new int[P_THUMB_IDS.length + 3]; // +3 is for live(-3), color(-2), user(-1)
        SharedPreferences settings = getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE);
        mCurrentMaxAccessTime = settings.getInt("max_access_time", -1);
        // max_access_time is -1 only when nothing was ever saved. In that case stamps run
        // length-i, so with 24 slots index 0 gets 24 and the user slot gets 1, and this default
        // order is saved at once. Otherwise each slot reads key "0", "1" and so on, with 0 for a
        // missing key.
        if (mCurrentMaxAccessTime == -1) {
            // Initialize by assigining access time in order
            for (int i = 0; i < mAccessTimeArray.length; i++) {
                mAccessTimeArray[i] = mAccessTimeArray.length - i;
            }
            mCurrentMaxAccessTime = mAccessTimeArray.length;
            savePreference();
        } else {
            for (int i = 0; i < mAccessTimeArray.length; i++) {
                mAccessTimeArray[i] = settings.getInt(Integer.toString(i), 0);
            }
        }
        // The stored live component lets the live slot be listed, and onClick re-applies it when
        // that slot is chosen.
        String comStr = settings.getString("wallpaper_live_component", null);
        if (comStr != null){
            mLiveWallpaperComponentName = ComponentName.unflattenFromString(comStr);
        }
    }

    /**
     * Writes the live component if it is known, every slot under its index as key, and the largest
     * stamp as max_access_time. That last key also marks the preferences as initialised for
     * loadPreference. commit writes synchronously.
     */
    private void savePreference() {
        SharedPreferences.Editor editor = getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE).edit();

        if (mLiveWallpaperComponentName != null)
            editor.putString("wallpaper_live_component",
                    mLiveWallpaperComponentName.flattenToShortString());

        int maxAccessTime = 0;
        for (int i = 0; i < mAccessTimeArray.length; i++) {
            editor.putInt(Integer.toString(i), mAccessTimeArray[i]);
            if (mAccessTimeArray[i] > maxAccessTime) {
                maxAccessTime = mAccessTimeArray[i];
            }
        }
        editor.putInt("max_access_time", maxAccessTime);

        editor.commit();
    }

    /**
     * Builds the first row by repeated selection over mAccessTimeArray, one thumbnail per slot,
     * most recent first. The first pick gets the current-wallpaper background when it is shown.
     */
    private void loadDefaultWallpapers()
    {
        if( frameDefault == null )
            frameDefault = (LinearLayout) findViewById(R.id.LinearLayoutDefault);

        boolean bPortrait = isPortrait();
        int width;
        int height;
        if( bPortrait )
        {
            width = PREVIEW_WIDTH;
            height = PREVIEW_HEIGHT;
        }
        else
        {
            width = PREVIEW_HEIGHT;
            height = PREVIEW_WIDTH;
        }

        String[] wallpaper_paths = bPortrait? P_IMAGE_PATHS : L_IMAGE_PATHS;
        Integer[] thumb_ids = bPortrait? P_THUMB_IDS : L_THUMB_IDS;

        // get preference in default order
        int usedMaxAccessTime = Integer.MAX_VALUE;
        // Starts above every stamp so the first round may take any slot.
        int usedMaxAccessTimeIndex = -1;
        // Selection pass: each round picks the largest access time below the previous pick, or
        // equal to it at a later index, so the row is built most recent first. For times
        // {3, 5, 1} the order is index 1, then 0, then 2; slots that share a time come in index
        // order.
        for (int index = 0; index < mAccessTimeArray.length; index++) {
            int maxAccessTimeIndex = -1;
            int maxAccessTime = -1;
            for (int i = 0; i < mAccessTimeArray.length; i++) {
                if ((mAccessTimeArray[i] < usedMaxAccessTime ||
                     (mAccessTimeArray[i] == usedMaxAccessTime && i > usedMaxAccessTimeIndex)) &&
                    (mAccessTimeArray[i] > maxAccessTime)) {
                    maxAccessTime = mAccessTimeArray[i];
                    maxAccessTimeIndex = i;
                }
            }
            // find mAccessTimeArray out of bound
            if (maxAccessTimeIndex >= mAccessTimeArray.length) {
                Log.w("AcerLauncher", "Personalization: maxAccessTimeIndex out of bound = " + maxAccessTimeIndex);
                continue;
            }

            // The pick becomes the bound for the next round even when its slot is skipped below,
            // so a skipped slot is not offered again.
            usedMaxAccessTime = maxAccessTime;
            usedMaxAccessTimeIndex = maxAccessTimeIndex;
            // The first pick carries the highest stamp, so later choices that store
            // ++mLastAccessTime rank above every existing slot.
            if (index == 0) mLastAccessTime = maxAccessTime;
            ImageView preview = (ImageView)mInflater.inflate( R.layout.wallpaper_preview, null );
            preview.setScaleType( ImageView.ScaleType.FIT_XY );

            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams( width+10, height+10 );
            mlp.setMargins( 1, 0, 1, 0 );
            preview.setLayoutParams(new LinearLayout.LayoutParams(mlp));

            preview.setOnTouchListener( this );
            preview.setClickable( true );
            preview.setOnClickListener( this );

            // Slots past the thumbnails are the stored wallpapers: thumb_ids.length is live, +1 is
            // color and +2 is user, which is 21, 22 and 23 in portrait. Each is skipped when its
            // files are missing, and live is also skipped when no component is known. The tag is
            // the directory that onClick copies from.
            if (maxAccessTimeIndex >= thumb_ids.length) {
                String dirPath = mContext.getFilesDir().getParent();
                if (maxAccessTimeIndex == thumb_ids.length) {
                    File previewFile = new File(dirPath + "/wallpapers/live/preview" + File.separator + (bPortrait? "p.png" : "l.png"));
                    if (!previewFile.exists()) continue;
                    if (mLiveWallpaperComponentName == null) continue;
                    preview.setImageBitmap(BitmapFactory.decodeFile(previewFile.getPath()));
                    preview.setTag(dirPath + File.separator + "/wallpapers/live/");
                } else if (maxAccessTimeIndex == thumb_ids.length + 1) {
                    File wallpaperFile = new File(dirPath + "/wallpapers/color/" + File.separator + (bPortrait? "p.png" : "l.png"));
                    File previewFile = new File(dirPath + "/wallpapers/color/preview" + File.separator + (bPortrait? "p.png" : "l.png"));
                    if (wallpaperFile == null || !wallpaperFile.exists()) continue;
                    if (previewFile == null || !previewFile.exists()) continue;
                    preview.setImageBitmap(BitmapFactory.decodeFile(previewFile.getPath()));
                    preview.setTag(dirPath + File.separator + "/wallpapers/color/");
                } else if (maxAccessTimeIndex == thumb_ids.length + 2) {
                    File wallpaperFile = new File(dirPath + "/wallpapers/user/" + File.separator + (bPortrait? "p.png" : "l.png"));
                    File previewFile = new File(dirPath + "/wallpapers/user/preview" + File.separator + (bPortrait? "p.png" : "l.png"));
                    if (wallpaperFile == null || !wallpaperFile.exists()) continue;
                    if (previewFile == null || !previewFile.exists()) continue;
                    preview.setImageBitmap(BitmapFactory.decodeFile(previewFile.getPath()));
                    preview.setTag(dirPath + File.separator + "/wallpapers/user/");
                }
            } else {
                // The tag is the wallpaper file's parent directory. A default wallpaper whose file
                // is missing keeps its thumbnail but gets no tag, so onClick ignores it.
                preview.setImageResource( thumb_ids[maxAccessTimeIndex] );
                File wallpaper = new File( mDirDefault + File.separator + wallpaper_paths[maxAccessTimeIndex] );
                if( wallpaper != null && wallpaper.exists() ) {
                    preview.setTag(wallpaper.getParent());
                }
            }

            // Marks the most recent slot as the current wallpaper, provided it was shown.
            if (index == 0) preview.setBackgroundResource(R.drawable.current_thumbnail_bg);

            frameDefault.addView( preview );
        }
    }

    /**
     * Snaps the touched row so that the first two and last two items stay scrolled out of view,
     * less 5 px. With 23 items each 102 px wide (100 plus 1 px margins), the content is 2346 px
     * and offset_first is 2*102-5 = 199. On a 480 px screen, offset_last is 2346-480-204+5 = 1667.
     */
    private void alignScrollview() {
        if( m_DownScrollView == null )
            Log.d("AcerLauncher", TAG + "m_DownScrollView == null");
        else
        {
			int x = m_DownScrollView.getScrollX();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			View container = m_DownScrollView.getChildAt(0);
			int content_width = container.getWidth();
			int width_item = content_width / ((ViewGroup)container).getChildCount();
			int offset_first = 2 * width_item - 5;
			int offset_last = content_width - metrics.widthPixels - 2 * width_item + 5;
			if (x < offset_first) {
                m_DownScrollView.smoothScrollTo(offset_first, 0);
			}
			else if (x > offset_last) {
                m_DownScrollView.smoothScrollTo(offset_last, 0);
			}
        }
	}

	// Aligns the scroll view once scrolling has settled
    private Handler alignScrollViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( m_DownScrollView != null )
            {
				int x = m_DownScrollView.getScrollX();
				// previous_x starts at Integer.MAX_VALUE, so the first poll only records a
				// position. Alignment runs once two polls 50 ms apart differ by under 10 px.
				if ((previous_x != Integer.MAX_VALUE) &&
					Math.abs(x - previous_x) < 10) {
					alignScrollview();
				} else {
					previous_x = x;
					sendEmptyMessageDelayed(0, 50);
				}
			}
		}
    };

	/**
	 * Last polled scroll position; MAX_VALUE means none has been taken yet.
	 */
	int previous_x = Integer.MAX_VALUE;

    /**
     * Attached to both rows. It remembers which row a touch moves, clears a thumbnail's press tint
     * on release, and feeds the gesture detector. Returning the detector's false lets the scroll
     * view keep handling the event.
     */
    View.OnTouchListener onScrollTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if( event.getAction() == MotionEvent.ACTION_UP ) {
                if( m_DownPreview != null )
                    m_DownPreview.clearColorFilter();
                m_DownPreview = null;
			} else {
                m_DownScrollView = (HorizontalScrollView)v;
			}

            return mGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Scrolls both rows back to 0 every 50 ms until the first row reports scroll 0; only
     * defaultSView is checked.
     */
    private Handler initialScrollViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            int x = defaultSView.getScrollX();
            if (x != 0){
                defaultSView.scrollTo(0, 0);
                userSView.scrollTo(0, 0);
                sendEmptyMessageDelayed(0, 50);
            }
        }
    };

    /**
     * Every gesture callback returns false or does nothing, so forwarding events to the detector
     * does not change scrolling.
     */
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    public void onLongPress(MotionEvent e)
    {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onShowPress(MotionEvent e)
    {
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Press feedback for thumbnails and tone buttons. ACTION_DOWN darkens an ImageView with a
     * DARKEN colour filter and remembers it, or turns a button's text black. ACTION_UP or
     * ACTION_CANCEL clears the filter and restores white text. Returning false lets the click
     * still fire.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==  MotionEvent.ACTION_CANCEL )
        {
            if( m_DownPreview != null )
                m_DownPreview.clearColorFilter();
            m_DownPreview = null;
            if( v instanceof Button )
                ((Button)v).setTextColor( Color.WHITE );
        }
        else if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            if( v instanceof ImageView)
            {
                if( v != null )
                {
                    ((ImageView)v).setColorFilter( 0x3c000000, PorterDuff.Mode.DARKEN );
                    m_DownPreview = (ImageView)v;
                }
            }
            else if( v instanceof Button )
            {
                ((Button)v).setTextColor( Color.BLACK );
            }
        }

        return false;
    }

    /**
     * Sets the receiver's own-change flag first, so that it is in place before the wallpaper
     * changes. Only on success does it hand the current wallpaper directory over to
     * WallpaperUtils.setCurrentWallpapers with Shell's portrait flag.
     */
    public void finishActivity(boolean success){
        WallpaperChangedBroadcastReceiver.getInstance().setChangedFromOurselfFlag(success);
        if(success) {

            WallpaperUtils.setCurrentWallpapers(Shell.define.IS_PORTRAIT_MODE, this);
        }
    }

    public void onClick(View v)
    {
        // Thumbnail clicks are recognised by their parent row. The three user-row items are
        // identified by the identity of their tag constants, and every other thumbnail by a path
        // tag.
        View parent = (View)v.getParent();

        if( parent == frameDefault || parent == frameUser )
        {
            ImageView preview = (ImageView)v;
            if( preview.getTag() == GALLERY_UUID )
            {
                // Opens an external gallery's set-wallpaper screen in a new task by explicit class
                // name, marks the request as coming from here, and closes this activity at once.
                Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
                pickWallpaper.putExtra("from_personalization", true);
                pickWallpaper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pickWallpaper.setClassName("com.cooliris.media", "com.cooliris.media.Photographs");
                Personalization.this.startActivity(pickWallpaper);
                finish();
            }
            else if( preview.getTag() == COLOR_STRIP_UUID )
            {
                // The result returns in onActivityResult under REQUEST_START_COLOR_STRIP_ACTIVITY.
                Intent colorStripIntent = new Intent(getApplicationContext(), ColorStripActivity.class);
                startActivityForResult(colorStripIntent, Shell.REQUEST_START_COLOR_STRIP_ACTIVITY);
            }
            else if( preview.getTag() == LIVE_WALLPAPER_UUID )
            {
                // The flag is set before launching so that onRestart, which runs when the chooser
                // returns, stores the chosen live wallpaper.
                Intent pickWallpaper = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                mLiveWallpaperChooserShown = true;
                startActivityForResult(pickWallpaper, Shell.REQUEST_START_LIVE_WALLPAPER_CHOOSER_ACTIVITY);
            }
            else
            {
                // An untagged thumbnail is a default wallpaper whose file was missing, and a click
                // on it does nothing.
                if(preview.getTag() != null)
                {
                    try
                    {
                        String pathOfWallpaper = preview.getTag().toString();
                        {
                            File f = new File(pathOfWallpaper);
                            Time nowTime = new Time();
                            nowTime.setToNow();
                            long lCurrent = nowTime.toMillis(true);
                            f.setLastModified(lCurrent);

                            // The current directory is emptied and recreated, so afterwards it
                            // holds only the chosen wallpaper's files.
                            WallpaperUtils.deleteDir( new File( mDirCurrent ) );
                            WallpaperUtils.createDir( mDirCurrent );

                            // A directory tag gets both p.png and l.png copied. Each copy failure
                            // is caught separately, so one missing orientation does not stop the
                            // other.
                            if( f.isDirectory() )
                            {
                                String fileName = File.separator + "p.png";
                                File portraitSource = new File(pathOfWallpaper + fileName);
                                File portraitDest = new File(mDirCurrent + fileName);
                                try {
                                    WallpaperUtils.copy(portraitSource, portraitDest);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                fileName = File.separator + "l.png";
                                File landscapeSource = new File(pathOfWallpaper + fileName);
                                File landscapeDest = new File(mDirCurrent + fileName);
                                try {
                                    WallpaperUtils.copy(landscapeSource, landscapeDest);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // A plain file is copied under the orientation's name. An
                                // IOException here skips the stamping below and leaves the
                                // activity open.
                                String fileName = File.separator + (isPortrait()? "p.png" : "l.png");
                                File dest = new File( mDirCurrent + fileName );
                                WallpaperUtils.copy( f, dest );
                            }

                            // Only first-row clicks are stamped. For a default wallpaper, the tag
                            // plus "/p.png" contains that slot's relative path, so the slot is
                            // stamped and the loop stops. For example, a tag ending in
                            // "/wallpaper/4" gives ".../4/p.png", which matches index 1.
                            if (parent == frameDefault){
                                String fullPath = pathOfWallpaper + File.separator + "p.png";

                                //preference
                                for (int i = 0; i < mAccessTimeArray.length; i++) {
                                    String path = v.getTag().toString();
                                    if (i < P_IMAGE_PATHS.length) {
                                        if (fullPath.contains(P_IMAGE_PATHS[i])) {
                                            mAccessTimeArray[i] = ++mLastAccessTime;
                                            break;
                                        }
                                    } else if (path.contains("/wallpapers/user/")) {
                                        mAccessTimeArray[mAccessTimeArray.length - 1] = ++mLastAccessTime;
                                    } else if (path.contains("/wallpapers/color/")) {
                                        mAccessTimeArray[mAccessTimeArray.length - 2] = ++mLastAccessTime;
                                    } else if (path.contains("/wallpapers/live/")) {
                                        // Choosing the live slot re-applies the stored component
                                        // through getIWallpaperManager, saves, and closes without
                                        // calling finishActivity. Any failure of that call is
                                        // printed and ignored.
                                        mAccessTimeArray[mAccessTimeArray.length - 3] = ++mLastAccessTime;
                                        if (mLiveWallpaperComponentName != null){
                                            try {
                                                WallpaperManager.getInstance(mContext).getIWallpaperManager().setWallpaperComponent(mLiveWallpaperComponentName);
                                            } catch (Exception e) { e.printStackTrace(); }
                                        }
                                        savePreference();
                                        finish();
                                        return;
                                    }
                                }
                            }

                            // Saves the stamps, then applies the copied files through
                            // finishActivity.
                            savePreference();
                            finishActivity( true );
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if( v == ibtnNotify || v == ibtnRing )
        {
            // Opens VolumeController with the stream to adjust in the "VolumeType" extra.
            Intent intent = new Intent(this,VolumeController.class);
            Bundle bundle = new Bundle();
            if( v == ibtnNotify )
                bundle.putInt("VolumeType", AudioManager.STREAM_NOTIFICATION);
            else
                bundle.putInt("VolumeType", AudioManager.STREAM_RING);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if( v == btnRingTone )
        {
            // The type selector asks for music or ringtones and opens RingtonePicker itself.
            Intent ringtonePickerIntent = new Intent(this, RingtoneTypeSelector.class);
            startActivity(ringtonePickerIntent);
        }
        else if( v == btnNotify )
        {
            // Notification tones go straight to RingtonePicker, with the ringtone type extra set
            // to notifications.
            Intent ringtonePickerIntent = new Intent(this, RingtonePicker.class);
            ringtonePickerIntent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
            startActivity(ringtonePickerIntent);
        }
    }

    /**
     * Stores the switch's new state under its preference key and broadcasts an intent whose action
     * names the switch, with the state in the "show" extra. The broadcast goes out after commit,
     * so a receiver that reads the preference sees the new value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        SharedPreferences settings = getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE);

        Intent intent = new Intent();
        intent.putExtra("show", isChecked);

        SharedPreferences.Editor edit = settings.edit();
        if(buttonView == albumArtToggleButton) {
            edit.putBoolean("show_album_art", isChecked);
            intent.setAction("com.galdador.showAlbumArt");
        }
        else if(buttonView == digitalClockToggleButton) {
            edit.putBoolean("show_digital_clock", isChecked);
            intent.setAction("com.galdador.showDigitalClock");
        }
        else if(buttonView == appHistoryToggleButton) {
            edit.putBoolean("show_app_history", isChecked);
            intent.setAction("com.galdador.showAppHistory");
        }
        else if(buttonView == mediaPanelToggleButton) {
            edit.putBoolean("show_media_panel", isChecked);
            intent.setAction("com.galdador.showMediaPanel");
        }
        edit.commit();

        mContext.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Canceled or failed results are ignored, and so is any result from the live chooser,
        // whose return onRestart handles instead.
        if (resultCode != RESULT_OK) return;

        switch(requestCode) {
            case Shell.REQUEST_START_COLOR_STRIP_ACTIVITY: // Color Strip
                {
                // Renders the chosen colors as equal vertical bands over a full-screen bitmap.
                // Band i spans i*W/n to (i+1)*W/n, so with W = 480 and three colors the bands are
                // 0–160, 160–320 and 320–480. Multiplying before dividing keeps adjacent bands
                // touching with no gaps.
                int[] color = data.getIntArrayExtra("color");
                String dirPath = mContext.getFilesDir().getParent();
                String colordirPath = dirPath + "/wallpapers/color/";
                String colorpreviewDirPath = dirPath + "/wallpapers/color/preview";
                WallpaperUtils.createDir(colordirPath);
                WallpaperUtils.createDir(colorpreviewDirPath);
                String filePath = colordirPath + File.separator + (isPortrait()? "p.png": "l.png");
                String previewPath = colorpreviewDirPath + File.separator + (isPortrait()? "p.png": "l.png");

                Bitmap bmp;
                Canvas canvas;
                System.gc();

                bmp = Bitmap.createBitmap(Shell.define.SCREEN_WIDTH, Shell.define.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);

                // draw
                Paint p = new Paint();
                for( int i=0; i<color.length; i++)
                {
                    p.setColor(color[i]);
                    canvas.drawRect(i*Shell.define.SCREEN_WIDTH/color.length, 0, (i+1)*Shell.define.SCREEN_WIDTH/color.length, Shell.define.SCREEN_HEIGHT, p);
                }

                // The full-size image is saved as the wallpaper file and a quarter-size copy as
                // the row preview. Then the color directory is copied into the current one, and
                // the color slot (length-2) gets a fresh stamp before the change is applied.
                WallpaperUtils.saveBitmap(this, bmp, filePath);

                bmp = Bitmap.createScaledBitmap(bmp, Shell.define.SCREEN_WIDTH/4, Shell.define.SCREEN_HEIGHT/4, false);
                WallpaperUtils.saveBitmap(this, bmp, previewPath);

                WallpaperUtils.copyDirToCurrentWallpaper(this, colordirPath);
                mAccessTimeArray[mAccessTimeArray.length - 2] = ++mLastAccessTime;
                savePreference();
                finishActivity( true );
                }
                break;
            default:
                break;
        }
    }

}
