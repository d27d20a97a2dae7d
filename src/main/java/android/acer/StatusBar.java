/*
 * Shows a status-bar image that is assembled from blocks of pixels received by broadcast, drawn
 * over a generated gradient background. Once registerIntent is called, each received
 * "UpdateStatusBarImage" intent goes to a background handler thread. That thread checks that the
 * view has a size, reads the rectangle, full image size and pixel array, and passes them to a
 * foreground handler. The foreground handler copies them into the shared mStatusBarBitmap and
 * redraws that region. Touches are rebroadcast with their coordinates, and fireStatusBarInfoIntent
 * retries until the view sits at an accepted window offset. uninit tears all of this down and ends
 * the background thread; it unregisters the receiver, so it expects registerIntent to have run
 * first.
 */
package android.acer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StatusBar extends LinearLayout {

    private static final boolean DEBUG_STATUSBAR = false;

    static private final String TAG = "StatusBar";
    /**
     * Message codes; UPDATE_STATUSBAR_IMAGE is handled by both handlers, UPDATE_STATUSBAR_INFO
     * only by the background one.
     */
    private static final int UPDATE_STATUSBAR_IMAGE = 0;
    private static final int UPDATE_STATUSBAR_INFO = 1;

    /**
     * Window y offsets that fireStatusBarInfoIntent accepts; any other y schedules another check.
     */
    private static final int[] VALID_POS_LIST = new int[] {0, 522, 642, 762, 295, 375, 455};
    /**
     * Milliseconds between position checks while the view is not yet at an accepted offset.
     */
    private static final long UPDATE_STATUSBAR_INFO_DELAY = 100;

    private int mStatusbarHeight = 37;
    /**
     * Written only on the foreground handler's thread and recycled in uninit; it is replaced
     * whenever the incoming full size changes.
     */
    public  Bitmap mStatusBarBitmap;
    private Context mContext;
    private StatusBarIntentHandler mStatusBarIntentHandler;
    private BackgroundHandler mBackgroundHandler;
    private ForegroundHandler mForegroundHandler;
    private ImageView mStatusBarImageView;
    /**
     * A one-pixel-wide column holding the vertical gradient, which the background drawable
     * stretches across the view's width.
     */
    private Bitmap mBgBmp;

    private Canvas canvas;
    private Paint paint;
    private IntentFilter mIntentFilter;

    /**
     * ARGB values with alpha in the top byte, e.g. 0xAB000000 is black at alpha 171 of 255.
     */
    private static final int STATUSBAR_COLOR1 = 0xAB000000;
    private static final int STATUSBAR_COLOR2 = 0x5BFFFFFF;
    private static final int STATUSBAR_COLOR3 = 0x3DFFFFFF;
    private static final int STATUSBAR_COLOR4 = 0xAB000000;
    private static final int STATUSBAR_COLOR5 = 0xA5000000;
    private static final int STATUSBAR_COLOR6 = 0x26FFFFFF;

    public StatusBar(Context context) {
        super(context);
        mContext = context;
        mStatusBarIntentHandler = new StatusBarIntentHandler();

        // Intent parsing runs on this thread rather than the UI thread; its looper is quit in
        // uninit.
        HandlerThread handlerThread = new HandlerThread("ThreadHandler", 1);
        handlerThread.start();
        // getLooper waits until the started thread has created its looper, so it must come after
        // start().
        Looper looper = handlerThread.getLooper();

        mBackgroundHandler = new BackgroundHandler(looper);
        // Constructed without a looper, this handler is bound to the thread creating the view, so
        // bitmap and view updates run on that thread.
        mForegroundHandler = new ForegroundHandler();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("UpdateStatusBarImage");

        /* detect screen resolution and set proper statusbar height */
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mScreenWidth =display.getWidth();
        int mScreenHeight =display.getHeight();

        // A 480x800 screen in either orientation gets 37 pixels; 320x480 and every other size get
        // 25.
        if((mScreenWidth == 320 && mScreenHeight == 480) || (mScreenWidth == 480 && mScreenHeight == 320))
            mStatusbarHeight = 25;
        else if((mScreenWidth == 480 && mScreenHeight == 800) || (mScreenWidth == 800 && mScreenHeight == 480))
            mStatusbarHeight = 37;
        else
            mStatusbarHeight = 25;

        mBgBmp = Bitmap.createBitmap(1, mStatusbarHeight, Bitmap.Config.ARGB_8888);
        mBgBmp.eraseColor(STATUSBAR_COLOR1);
        canvas = new Canvas(mBgBmp);
        paint = new Paint();

        paint.setColor(STATUSBAR_COLOR1);
        canvas.drawLine(0,0,0,1,paint);

        paint.setColor(STATUSBAR_COLOR2);
        canvas.drawLine(0,1,0,3,paint);

        paint.setColor(STATUSBAR_COLOR3);
        // Example at height 37: rows 3 up to 37/2 = 18 get the lighter band, and the rows below
        // keep the erased base color.
        canvas.drawLine(0,3,0,(mStatusbarHeight/2),paint);

        paint.setColor(STATUSBAR_COLOR5);
        // The last two rows form the bottom edge, one darker and one lighter.
        canvas.drawLine(0, mStatusbarHeight -2, 0, mStatusbarHeight -1, paint);

        paint.setColor(STATUSBAR_COLOR6);
        canvas.drawLine(0, mStatusbarHeight -1,0, mStatusbarHeight, paint);


        /* draw background bitmap */
        BitmapDrawable bgDrawable = new BitmapDrawable(mBgBmp);
        setBackgroundDrawable(bgDrawable);

        /* create statusbar image view */
        mStatusBarImageView = new ImageView(context);
        addView(mStatusBarImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Asks for a complete image as soon as the view is built.
        fireFullUpdateIntent();

        // Each touch on the image is rebroadcast with its action code, its view-relative x and y,
        // and the view's top and bottom within its parent.
        mStatusBarImageView.setOnTouchListener(new OnTouchListener(){

               @Override
               public boolean onTouch(View v, MotionEvent event) {
                       Intent intent = new Intent();
                       intent.setAction("com.galdador.touchStatusBar");
                       intent.putExtra("action", event.getAction());
                       intent.putExtra("touchX", event.getX());
                       intent.putExtra("touchY", event.getY());
                       intent.putExtra("TopY", v.getTop());
                       intent.putExtra("BottomY", v.getBottom());
                       mContext.sendBroadcast(intent);

                       if(event.getAction() == MotionEvent.ACTION_DOWN) {
                       } else if(event.getAction() == MotionEvent.ACTION_UP) {
                       }
                       // Consuming the event keeps the rest of the gesture, such as moves and the
                       // release, coming to this listener.
                       return true;
               }

        });

    }

    /**
     * Teardown order: stop receiving intents, detach bitmaps from the views before recycling them,
     * then drop pending messages and quit the background looper.
     */
    public void uninit() {
        Log.d(TAG, "uninit");
        unregisterIntent();

        mStatusBarImageView.setOnTouchListener(null);
        mStatusBarImageView.setImageBitmap(null);
        setBackgroundDrawable(null);
        if(mBgBmp != null && mBgBmp.isRecycled() == false) {
            mBgBmp.recycle();
        }

        if(mStatusBarBitmap != null && mStatusBarBitmap.isRecycled() == false) {
            mStatusBarBitmap.recycle();
        }

        removeAllViews();
        // Pending messages are cleared before the looper quits so no queued update touches the
        // recycled bitmaps.
        mBackgroundHandler.removeMessages(UPDATE_STATUSBAR_IMAGE);
        mForegroundHandler.removeMessages(UPDATE_STATUSBAR_IMAGE);
        mBackgroundHandler.removeMessages(UPDATE_STATUSBAR_INFO);
        mBackgroundHandler.getLooper().quit();
    }

    /**
     * Reports every touch as handled, whatever the children returned.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Runs on the main thread and only forwards the intent to the background thread.
     */
    class StatusBarIntentHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mBackgroundHandler.sendMessage(Message.obtain(mBackgroundHandler, UPDATE_STATUSBAR_IMAGE, intent));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Also sent by the background handler when an update arrives before the view has a size.
     */
    public void fireFullUpdateIntent() {
        if(mContext != null) {
            Intent intent = new Intent();
            intent.setAction("AcerStatusBarFullUpdate");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Reads the view's y in its window. If it is not in VALID_POS_LIST, an UPDATE_STATUSBAR_INFO
     * message is posted 100 ms later, and the background handler calls this method again. The
     * checks repeat until a match, e.g. y = 522 with height 37 broadcasts top 522 and bottom 559.
     */
    public void fireStatusBarInfoIntent() {
        int[] location = new int[2];
        getLocationInWindow(location);

        boolean valid = false;
        for(int i=0;i < VALID_POS_LIST.length;i++) {
            if(VALID_POS_LIST[i] == location[1]) {
                valid = true;
                break;
            }
        }

        if(valid == false) {
            mBackgroundHandler.sendEmptyMessageDelayed(UPDATE_STATUSBAR_INFO, UPDATE_STATUSBAR_INFO_DELAY);
        } else {
            fireStatusBarInfoIntent(location[1], (location[1] + getHeight()));
        }
    }

    /**
     * Broadcasts the given bounds unchanged, without checking them.
     */
    public void fireStatusBarInfoIntent(int top, int bottom) {
        Intent intent = new Intent();
        intent.setAction("com.galdador.home.locationStatusBar");
        intent.putExtra("TopY", top);
        intent.putExtra("BottomY", bottom);
        mContext.sendBroadcast(intent);

        Log.i(TAG, "fireStatusBarInfo, topY = " + top + ", bottom = " + bottom);
    }

    /**
     * Sent only when a context is present, like the full-update request.
     */
    public void fireNoUpdateIntent() {
        if(mContext != null) {
            Intent intent = new Intent();
            intent.setAction("AcerStatusBarNoUpdate");
            mContext.sendBroadcast(intent);
        }
    }

    public void registerIntent() {
        if (mContext != null) {
            // Only the system's status bar and apps holding the launcher's permission may send it
            mContext.registerReceiver(mStatusBarIntentHandler, mIntentFilter, "com.galdador.android.breeze.launcher.permission.BROADCAST", null);
        }
    }

    public void unregisterIntent() {
        if (mContext != null) {
            mContext.unregisterReceiver(mStatusBarIntentHandler);
        }
    }


    /**
     * Bundles the pixel array and its target rectangle so both fit in one Message object.
     */
    class UIUpdateInfo {
        int[] pixels;
        Rect rect;

        public UIUpdateInfo(int[] in, Rect out) {
            pixels = in;
            rect = out;
        }
    }

    class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case UPDATE_STATUSBAR_IMAGE:
                    Intent intent = (Intent) msg.obj;
                    if (intent.getAction().equals("UpdateStatusBarImage")) {

                        // A zero width or height means the view has not been laid out yet, so a
                        // full image is requested instead of drawing.
                        if((StatusBar.this.getWidth() !=0) && (StatusBar.this.getHeight() !=0)) {
                            Rect rect = new Rect();
                            // Missing extras default to 0, which gives an empty rectangle that is
                            // dropped just below.
                            rect.left = intent.getIntExtra("l", 0);
                            rect.top = intent.getIntExtra("t", 0);
                            rect.right = intent.getIntExtra("r", 0);
                            rect.bottom = intent.getIntExtra("b", 0);

                            if ((rect.width() == 0) || (rect.height() == 0)) {
                                // The break leaves the switch, discarding this update.
                                break;
                            }

                            // Size of the whole image; it travels to the foreground handler in
                            // arg1 and arg2.
                            int maxW = intent.getIntExtra("maxW", 0);
                            int maxH = intent.getIntExtra("maxH", 0);

                            int[] pixels;
                            // Rows are packed with a stride equal to the rectangle's width, e.g. a
                            // 10x5 rectangle needs 50 ints.
                            pixels = intent.getIntArrayExtra("data");
                            if(pixels == null) {
                                Log.e(TAG, "The pixels is null");
                                break;
                            }

                            UIUpdateInfo uiUpdateInfo = new UIUpdateInfo(pixels, rect);
                            mForegroundHandler.sendMessage(Message.obtain(mForegroundHandler, UPDATE_STATUSBAR_IMAGE, maxW, maxH, uiUpdateInfo));
                        }
                        else
                            StatusBar.this.fireFullUpdateIntent();
                    }
                    break;
                case UPDATE_STATUSBAR_INFO:
                    StatusBar.this.fireStatusBarInfoIntent();
                    break;
                }
            } catch(Exception e) {
                // Exceptions are printed instead of thrown so that one malformed intent does not
                // end the handler thread.
                e.printStackTrace();
            }
        }
    }

    class ForegroundHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case UPDATE_STATUSBAR_IMAGE:
                        int[] pixels = ((UIUpdateInfo) msg.obj).pixels;
                        Rect dstRect = ((UIUpdateInfo) msg.obj).rect;
                        int maxW = msg.arg1;
                        int maxH = msg.arg2;

                    // A change in the full size allocates a new transparent bitmap, so earlier
                    // pixels are lost and only regions sent after it appear.
                    if ((mStatusBarBitmap == null) || (mStatusBarBitmap != null && (mStatusBarBitmap.getWidth() != maxW || mStatusBarBitmap.getHeight() != maxH)))
                        mStatusBarBitmap = Bitmap.createBitmap(maxW, maxH, Bitmap.Config.ARGB_8888);

                    if (mStatusBarBitmap != null)
                        mStatusBarBitmap.setPixels(pixels, 0, dstRect.width(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height());

                    if (mStatusBarImageView != null)
                        mStatusBarImageView.setImageBitmap(mStatusBarBitmap);

                    if (dstRect != null && mStatusBarImageView != null)
                        mStatusBarImageView.invalidate(dstRect);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
