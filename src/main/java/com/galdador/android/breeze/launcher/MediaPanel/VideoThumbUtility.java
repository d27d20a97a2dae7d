/*
 * Reads one video's small thumbnail from a shared thumbnail data file on external storage. The
 * file is made of fixed 10000-byte records, one per video id. Each record starts with a flag byte,
 * an 8-byte magic and a 4-byte size, followed by the image bytes. getVideoThumbBitmap opens the
 * file lazily through getVideoThumbFile, checks each field against the file length, decodes the
 * image and then closes the file again with release. The file handle and the read buffer are
 * static and shared, and the lookup is synchronized on the class.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class VideoThumbUtility {
	private static final boolean DEBUG = false;
	
    private static final String TAG = "VideoThumbUtility";
    /**
     * The hashCode of this URI forms part of the data file's name.
     */
    private static final Uri VIDEO_STORAGE_URI = Uri.parse("content://media/external/video/media");
    
    private static final int MINI_THUMB_DATA_FILE_VERSION = 3;
    /**
     * 13 bytes: the created flag, the magic as a long and the image size as an int.
     */
    private static final int HEADER_SIZE = 1 + 8 + 4;
    public static final int BYTES_PER_MINTHUMB = 10000;

    /**
     * One buffer shared by all calls, which take turns: each lookup also closes the file.
     */
    private static final byte[] sVideoThumbData = new byte[BYTES_PER_MINTHUMB];
    /**
     * Opened read-only by getVideoThumbFile and set back to null by release, so the next lookup
     * opens the file again.
     */
    private static RandomAccessFile sVideoThumbFile = null;

    public static void release(){
    	if (sVideoThumbFile != null){
			try {
				sVideoThumbFile.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close video thumb file.", e);
			}finally{
	    		sVideoThumbFile = null;
			}
    	}
    }
    
    private static RandomAccessFile getVideoThumbFile() {
        // When the file is missing, the field stays null, this call returns null and the next call
        // tries again.
        if (sVideoThumbFile == null) {
            String path = getVideoThumbFilePath(VIDEO_STORAGE_URI,
                                                MINI_THUMB_DATA_FILE_VERSION);
            File videoThumbFile = new File(path);
            try {
            	sVideoThumbFile = new RandomAccessFile(videoThumbFile, "r"); 
            } catch (FileNotFoundException ex) {
            	Log.w(TAG, "Failed to find video thumb file.");
            }
        }

        return sVideoThumbFile;
    }

    public static synchronized Bitmap getVideoThumbBitmap(long id, long magic, VideoAlbum album) {
    	Bitmap bitmap = null;
        RandomAccessFile videoThumbFile = getVideoThumbFile();

        if (videoThumbFile != null) {
            // A record's offset is id times the record size. For example, id 3 starts at byte
            // 30000.
            long pos = id * BYTES_PER_MINTHUMB;

            synchronized (videoThumbFile) {
                try {
                    long fileLength = videoThumbFile.length();
                    
                    videoThumbFile.seek(pos);
                    // Each field is read only when the file still holds its bytes, so a short file
                    // yields null instead of an end-of-file error.
                    if (videoThumbFile.getFilePointer() + 1 <= fileLength) {
                        if (videoThumbFile.readByte() == 1) { // 1:The thumb created, 0:Not be created
		                        byte[] data = sVideoThumbData;
		
	                        if (videoThumbFile.getFilePointer() + 8 <= fileLength) {
	                        	long storedMagic = videoThumbFile.readLong();		                        	
	                            // A magic that does not match the caller's marks the record as
	                            // stale, so the lookup gives null.
	                            if (storedMagic != magic) {
	                                return null;
	                            }
	                        
	                            if (videoThumbFile.getFilePointer() + 4 <= fileLength) {
	                            	int size = videoThumbFile.readInt();		                            	
	                                if (videoThumbFile.getFilePointer() + size <= fileLength) {		                     
			                            videoThumbFile.read(data, 0, size);
			                            bitmap = SafeBitmapUtility.decodeByteArray(data, 0, size);
	                                }
                            	}
                        	}
                        }
                    }

                } catch (IOException ex) {
                	Log.e(TAG, "Failed to read data from video thumb file.", ex);
                }
            }
            // The file is closed after every lookup that opened it, so each call opens it again.
            release();
        }
        return bitmap;
    }

    private static String getVideoThumbFilePath(Uri contentUri, int version) {
    	String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM/.thumbnails";
    	// The name is ".thumbdata", the version, a dash and the URI's hashCode, under
    	// DCIM/.thumbnails on external storage.
    	return directoryName + "/.thumbdata" + version + "-" + contentUri.hashCode();
    }
}
