// Host stand-in: the wallpaper service's part of android.app.WallpaperManager under Robolectric
// (named in robolectric.properties; Robolectric's own shadow of it fails on SDK 35). It keeps the
// wallpaper set (answering a plain default picture of the screen's size while none is), the desired
// size and the live wallpaper component (with its info, which names the service alone where
// Robolectric can't read the meta-data), sends ACTION_WALLPAPER_CHANGED after each change as the
// system does, and records wallpaper commands.
package stubs;

import android.app.IWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    /** A command sent to the wallpaper (sendWallpaperCommand). */
    public static class Command {
        public final String action;
        public final int x, y, z;
        public final Bundle extras;

        Command(String action, int x, int y, int z, Bundle extras) {
            this.action = action;
            this.x = x;
            this.y = y;
            this.z = z;
            this.extras = extras;
        }
    }

    private static Bitmap sBitmap;
    private static Bitmap sDefaultBitmap;
    private static WallpaperInfo sLiveInfo;
    private static int sDesiredWidth;
    private static int sDesiredHeight;
    private static final List<Command> sCommands = new ArrayList<>();

    private static final IWallpaperManager sService = new IWallpaperManager.Default() {
        @Override
        public void setWallpaperComponent(ComponentName name) {
            Context context = RuntimeEnvironment.getApplication();
            ResolveInfo ri = new ResolveInfo();
            try {
                ri.serviceInfo = context.getPackageManager().getServiceInfo(name, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("not a wallpaper service: " + name, e);
            }
            try {
                sLiveInfo = new WallpaperInfo(context, ri);
            } catch (Exception e) {
                // Robolectric can't read another app's meta-data: the info names the service alone.
                sLiveInfo = infoWithoutMetaData(ri);
            }
            changed();
        }
    };

    /** A WallpaperInfo made from its parcel form (SDK 35's order), with none of the meta-data's entries. */
    private static WallpaperInfo infoWithoutMetaData(ResolveInfo ri) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(null);   // settings activity
        for (int i = 0; i < 5; i++)
            parcel.writeInt(-1);    // thumbnail, author, description, context uri and its description
        parcel.writeInt(0);         // show metadata in preview
        parcel.writeInt(0);         // supports ambient mode
        parcel.writeString(null);   // settings slice uri
        parcel.writeInt(0);         // supports multiple displays
        parcel.writeInt(1);         // uses the default unfold transition
        ri.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WallpaperInfo info = WallpaperInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return info;
    }

    private static void changed() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        // The service keeps its own copy, as it writes the picture to its file.
        sBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        sLiveInfo = null;
        changed();
    }

    @Implementation
    protected Drawable getDrawable() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        if (sBitmap == null && sDefaultBitmap == null) {
            // The device's built-in wallpaper.
            DisplayMetrics screen = resources.getDisplayMetrics();
            sDefaultBitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            sDefaultBitmap.eraseColor(0xff203848);
        }
        return new BitmapDrawable(resources, sBitmap != null ? sBitmap : sDefaultBitmap);
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        if (width == sDesiredWidth && height == sDesiredHeight)
            return;
        sDesiredWidth = width;
        sDesiredHeight = height;
        changed();
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return sDesiredWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return sDesiredHeight;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return sLiveInfo;
    }

    @Implementation
    protected IWallpaperManager getIWallpaperManager() {
        return sService;
    }

    @Implementation
    protected void sendWallpaperCommand(IBinder windowToken, String action, int x, int y, int z, Bundle extras) {
        sCommands.add(new Command(action, x, y, z, extras));
    }

    /** The picture set last, or null when none is set. */
    public static Bitmap getWallpaperBitmap() {
        return sBitmap;
    }

    public static List<Command> getCommands() {
        return sCommands;
    }

    @Resetter
    public static void reset() {
        sBitmap = null;
        sDefaultBitmap = null;
        sLiveInfo = null;
        sDesiredWidth = 0;
        sDesiredHeight = 0;
        sCommands.clear();
    }
}
