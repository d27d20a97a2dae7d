package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

/**
 * One media entry of the panel (a photo bucket, a music album or a video): the MediaStore id that
 * names it, the id its picture is read by, its place in the list and the points its image is drawn
 * at. The managers hand these to MediaPanelView and load their thumbnails through loadBitmap.
 */
public abstract class RingItem {
	protected Handler mHandler = null;

	/** Where the image is drawn inside the item's cell; subclasses set both right after super. */
	protected PointF[] mDrawPoints = new PointF[2];

	/** MediaStore id of the entry; thumbnail files are named by it. */
	protected long mId = -1;
	/** Id the entry's picture is read by (an image, an album or a video). */
	protected long mRingItemBitmapId = -1;
	protected int mSeq = -1;

	public RingItem(Handler handler) {
		mHandler = handler;
		for (int i = 0; i < mDrawPoints.length; i++) {
			mDrawPoints[i] = new PointF();
		}
	}

	public void setId(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public void setBitmapId(long id) {
		mRingItemBitmapId = id;
	}

	public void setSeq(int seq) {
		mSeq = seq;
	}

	protected abstract void recycle();
	protected abstract int getWidth();
	protected abstract int getHeight();
	protected abstract int getImageWidth();
	protected abstract int getImageHeight();
	protected abstract String getDisplayText();
	protected abstract Bitmap loadBitmap(ContentResolver contentResolver);

	/**
	 * Lets go of the handler the item was made with; the draw points go back to the cell's origin.
	 */
	protected void recycleRingItem() {
		mHandler = null;
		for (PointF point : mDrawPoints) {
			point.set(0, 0);
		}
	}

	/**
	 * Takes src's ids, sequence and draw points; a null src leaves this item as it is.
	 */
	protected void copy(RingItem src) {
		if (src == null)
			return;
		mId = src.mId;
		mRingItemBitmapId = src.mRingItemBitmapId;
		mSeq = src.mSeq;
		for (int i = 0; i < mDrawPoints.length && i < src.mDrawPoints.length; i++) {
			mDrawPoints[i].set(src.mDrawPoints[i]);
		}
	}

	/**
	 * Returns src scaled, up or down, to the largest size that fits inside width x height with
	 * src's aspect kept; a 400x200 src in 228x213 gives 228x114. Option is not used (always 0).
	 */
	protected static Bitmap scaleBitmapToFit(Bitmap src, int width, int height, int option) {
		float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
		int scaledWidth = Math.max(1, Math.round(src.getWidth() * scale));
		int scaledHeight = Math.max(1, Math.round(src.getHeight() * scale));
		if (scaledWidth == src.getWidth() && scaledHeight == src.getHeight())
			return src;
		return Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
	}
}
