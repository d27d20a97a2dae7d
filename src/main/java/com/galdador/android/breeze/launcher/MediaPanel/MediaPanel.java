/*
 * Shows a full-screen media panel: a vertical layout holding a refresh button, a release button
 * and a MediaPanelView inflated from a layout resource. onCreate calls initComponent before the
 * first loadMediaData, and then registers the activity for status callbacks, which only log the
 * media store state. Refresh reloads the view's data. Release clears all album data and marks the
 * view as changed. Pausing finishes the activity, and the following onStop destroys the view.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galdador.android.breeze.launcher.R;

public class MediaPanel extends Activity implements MediaPanelView.MediaPanelStatusCallback {
	private final static String TAG = "MediaPanel";
	MediaPanelView mViewBubble = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		Log.i(TAG, "mMetrics.density" + mMetrics.density + "DoP 100 -> ");
		
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);

		Button refreshButton = new Button(this);
		refreshButton.setText(R.string.media_panel_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "isMediaStoreReady:" + MediaPanelView.isMediaStoreReady(getContentResolver()));
				mViewBubble.loadMediaData();
			}
		});
		
		main.addView(refreshButton);
		
		Button releaseButton = new Button(this);
		releaseButton.setText(R.string.media_panel_release);
		releaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewBubble.clearAllMediaData(MediaPanelView.ALL_TYPE_ALBUM);
				// Nothing is left to show, so the next refresh loads the albums again.
				mViewBubble.setChanged(true);
			}
		});
		
		main.addView(releaseButton);
		
		// The view is inflated without a parent and added to the layout further down. The button
		// listeners can dereference mViewBubble because clicks only arrive after onCreate has
		// assigned it.
		mViewBubble = (MediaPanelView) getLayoutInflater().inflate(R.layout.media_panel, null);
		mViewBubble.initComponent(this);

		mViewBubble.loadMediaData();

		mViewBubble.registerMediaPanelStatus(this);
		
		main.addView(mViewBubble);

		setContentView(main);
		
		Log.i(TAG, "isMediaStoreReady:" + MediaPanelView.isMediaStoreReady(getContentResolver()));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mViewBubble.destroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Finishing on every pause means the panel never stays in the back stack. Leaving it
		// always runs onStop, which releases the view through destroy.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	public void onMediaReady(boolean status) {
		Log.i(TAG, "onMediaReady:" + status);
		Log.i(TAG, "isMediaStoreReady:" + MediaPanelView.isMediaStoreReady(getContentResolver()));
	}
}
