// Stand-in for Instacapture's SimpleScreenCapturingListener: receives the captured screen.
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public abstract class SimpleScreenCapturingListener {
    public void onCaptureComplete(Bitmap bitmap) {
    }
}
