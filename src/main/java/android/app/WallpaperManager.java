/*
 * Declares the wallpaper manager's API with no behavior. Every method returns null or zero, or
 * does nothing, so only the signatures and the three action strings carry meaning here.
 */
package android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;

public class WallpaperManager {
    /**
     * Plain action names for callers to pass along; nothing in this class reads them.
     */
    public static final String COMMAND_TAP = "android.wallpaper.tap";
    public static final String COMMAND_DROP = "android.home.drop";
    public static final String ACTION_LIVE_WALLPAPER_CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

    public static WallpaperManager getInstance(Context context) {
        return null;
    }

    public void suggestDesiredDimensions(int width, int height) {
    }

    public void setBitmap(Bitmap bitmap) throws IOException {
    }

    public int getDesiredMinimumWidth() {
        return 0;
    }

    public int getDesiredMinimumHeight() {
        return 0;
    }

    public WallpaperInfo getWallpaperInfo() {
        return null;
    }

    public IWallpaperManager getIWallpaperManager() {
        return null;
    }

    public void sendWallpaperCommand(IBinder window, String action, int x, int y, int z, Bundle extras) {
    }

}
