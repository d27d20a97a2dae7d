package com.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;

import com.galdador.android.breeze.launcher.Shell;

public final class Utilities {
    /**
     * Returns the bitmap scaled, aspect kept, to fit a size x size box; a size below 0 means the
     * launcher's icon size (APPICON_WIDTH x APPICON_HEIGHT).
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context, int size) {
        int width = size < 0 ? Shell.define.APPICON_WIDTH : size;
        int height = size < 0 ? Shell.define.APPICON_HEIGHT : size;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float ratio = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmapWidth * ratio)),
                Math.max(1, Math.round(bitmapHeight * ratio)), true);
    }
}
