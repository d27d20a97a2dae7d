/*
 * Static wrappers around the BitmapFactory decode calls and the Bitmap create calls that survive
 * running out of memory. Each wrapper makes the call, and on an OutOfMemoryError logs it, asks for
 * a garbage collection and retries once with the same arguments. If the retry also runs out of
 * memory, the wrapper returns null. Only OutOfMemoryError is caught; other exceptions from the
 * wrapped call pass through to the caller. Callers therefore have to handle a null result, whether
 * it comes from a second memory failure or from the wrapped call itself.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * A safe class to create bitmap
 * Critical Android APIs are surrounded with try-catch clauses,
 * this can prevent OutOfMemoryError thrown out of these APIs.
 * It causes lots of problems, when calling BitmapFactory directly.
 *
 */
public class SafeBitmapUtility {
    
    private static final String TAG = "SafeBitmapUtility";
    
    /**
     * Returns null after two memory failures. Decode options, when given, are applied to both
     * attempts.
     */
    public static Bitmap createFromResources (Resources res,
                                             int id, BitmapFactory.Options opts) {
        Bitmap bitmap;
        
        try {
            bitmap = BitmapFactory.decodeResource(res, id, opts);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to decode bitmap from resources, try to do garbage collection.", ex);
            // System.gc is only a request, so the retry can still fail and fall through to null.
            System.gc();
            try {
                bitmap = BitmapFactory.decodeResource(res, id, opts);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to decode bitmap from resources, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * Stream variant. outPadding and opts are passed through unchanged to both attempts.
     */
    public static Bitmap createFromStream (InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap bitmap;
        
        try {
            bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to decode bitmap from stream, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to decode bitmap from stream, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * File descriptor variant, with the same single retry and null result as the others.
     */
    public static Bitmap createFromFileDescriptor (FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap bitmap;
        
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to decode bitmap from file descriptor, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to decode bitmap from file descriptor, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * The copy has src's content. A null result means both attempts ran out of memory.
     */
    public static Bitmap createBitmap (Bitmap src) {
        Bitmap bitmap;
        
        try {
            bitmap = Bitmap.createBitmap(src);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to create bitmap, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(src);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to create bitmap, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * Only memory errors are caught, so width or height values that Bitmap.createBitmap rejects
     * still throw IllegalArgumentException to the caller.
     */
    public static Bitmap createBitmap (int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to create bitmap, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to create bitmap, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * Scales src to dstWidth by dstHeight. filter asks for smoothing while scaling.
     */
    public static Bitmap createScaledBitmap (Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Bitmap bitmap;
        
        try {
            bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to create scaled bitmap, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to create scaled bitmap, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
    
    /**
     * No decode options are passed. BitmapFactory also returns null for bytes it cannot decode, so
     * null here does not always mean memory ran out.
     */
    public static Bitmap decodeByteArray (byte[] data, int offset, int length) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "Failed to decode byte array into bitmap, try to do garbage collection.", ex);
            System.gc();
            try {
                bitmap = BitmapFactory.decodeByteArray(data, offset, length);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to decode byte array into bitmap, memory is really not enough.", e);
                bitmap = null;
            }
        }
        
        return bitmap;
    }
}
