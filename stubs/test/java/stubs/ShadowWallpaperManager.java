// Host stand-in: the wallpaper service's part of android.app.WallpaperManager under Robolectric
// (named in robolectric.properties; Robolectric's own shadow of it fails on SDK 35). It keeps the
// wallpaper set, the desired size and the live wallpaper component, sends ACTION_WALLPAPER_CHANGED
// after each change as the system does, and records wallpaper commands.
package stubs;

import android.app.IWallpaperManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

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
                sLiveInfo = new WallpaperInfo(context, ri);
            } catch (Exception e) {
                throw new IllegalArgumentException("not a wallpaper service: " + name, e);
            }
            // A live wallpaper replaces the picture.
            sBitmap = null;
            changed();
        }
    };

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
        if (sBitmap == null)
            return null;
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sBitmap);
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

    /** The picture set last, or null when none (or a live wallpaper) is set. */
    public static Bitmap getWallpaperBitmap() {
        return sBitmap;
    }

    public static List<Command> getCommands() {
        return sCommands;
    }

    @Resetter
    public static void reset() {
        sBitmap = null;
        sLiveInfo = null;
        sDesiredWidth = 0;
        sDesiredHeight = 0;
        sCommands.clear();
    }
}
