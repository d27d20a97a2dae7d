/*
 * Opens the camera on resume and releases it on pause, and starts the preview once both the camera
 * and the surface exist, whichever arrives last. Each preview frame is reduced to four average
 * colours, which are shown on the swatches and kept for the camera button to return.
 */
package com.galdador.android.breeze.launcher.personalization;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galdador.android.breeze.launcher.R;

import java.io.IOException;

/**
 * Picks the colours of the strip wallpaper from the camera: the four swatches show the average
 * colours of four vertical bands of the latest preview frame, and the camera button returns them
 * (RESULT_OK, int[] extra "color"). Back returns RESULT_CANCELED.
 */
public class ColorStripActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = "ColorStripActivity: ";

    private static final int BANDS = 4;

    private SurfaceHolder mHolder;
    /**
     * Set by the surface callbacks; onResume and surfaceCreated each start the preview only when
     * the other resource is ready.
     */
    private boolean mHasSurface = false;
    private Camera mCamera;
    /**
     * Read once on resume; onPreviewFrame assumes every frame has this size.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private View[] mSwatches = new View[BANDS];
    private int[] mColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_strip_layout);

        mHolder = ((SurfaceView) findViewById(R.id.surface)).getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mSwatches[0] = findViewById(R.id.color1);
        mSwatches[1] = findViewById(R.id.color2);
        mSwatches[2] = findViewById(R.id.color3);
        mSwatches[3] = findViewById(R.id.color4);

        findViewById(R.id.camera).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCamera = Camera.open();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mCamera.setPreviewCallback(this);
        if (mHasSurface)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The callback is cleared before release, so no frame is delivered for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            // Without a display the preview is not started.
            Log.e("AcerLauncher", TAG + "setPreviewDisplay", e);
            return;
        }
        mCamera.startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null)
            startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        if (mCamera != null)
            mCamera.stopPreview();
    }

    /**
     * The frame is NV21 (the preview default): a luma plane, then V/U pairs for each 2x2 block.
     * Each block is taken once, with its top-left luma, and added to the band of its column.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        int w = mPreviewWidth;
        int h = mPreviewHeight;
        long[][] sum = new long[BANDS][3];
        int[] count = new int[BANDS];
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                // Chroma starts after the w*h luma bytes, and each chroma row serves two luma rows
                // with w bytes of V then U. In a 640x480 frame, the block at x=10, y=4 reads luma
                // at 2570 and V, U at 308490 and 308491.
                int c = w * h + (y / 2) * w + x;
                // BT.601 studio-range conversion: luma below 16 counts as black, and each channel
                // is clamped to 0..255 before it is summed.
                float l = 1.164f * Math.max(0, (data[y * w + x] & 0xff) - 16);
                int v = (data[c] & 0xff) - 128;
                int u = (data[c + 1] & 0xff) - 128;
                // Band by column: with w=640, columns 0 to 159 fall in band 0, 160 to 319 in band
                // 1, and 480 to 639 in band 3.
                int band = x * BANDS / w;
                sum[band][0] += clamp(l + 1.596f * v);
                sum[band][1] += clamp(l - 0.813f * v - 0.391f * u);
                sum[band][2] += clamp(l + 2.018f * u);
                count[band]++;
            }
        }

        int[] colors = new int[BANDS];
        for (int i = 0; i < BANDS; i++) {
            // Each average is at most 255, so it fits its byte in the opaque 0xAARRGGBB colour.
            colors[i] = 0xff000000 | (int) (sum[i][0] / count[i]) << 16
                    | (int) (sum[i][1] / count[i]) << 8 | (int) (sum[i][2] / count[i]);
            mSwatches[i].setBackgroundColor(colors[i]);
        }
        // Replaced as a whole on each frame, so onClick returns the latest complete set.
        mColors = colors;
    }

    private static int clamp(float c) {
        return c < 0 ? 0 : c > 255 ? 255 : (int) c;
    }

    // Until the first frame there are no colours to return.
    public void onClick(View v) {
        if (mColors == null)
            return;
        Intent data = new Intent();
        data.putExtra("color", mColors);
        setResult(RESULT_OK, data);
        finish();
    }
}
